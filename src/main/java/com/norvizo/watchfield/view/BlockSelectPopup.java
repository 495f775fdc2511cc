/*
 * Shows a list of block entries in a drop-down popup and reports taps through a callback. The
 * constructor hands the inflated content view to PopupWindow as focusable, full width and
 * wrap-content height. initViews then binds the list to a BlockAdapter2, makes outside touches
 * close the popup and passes dismissal on to a second listener. Both listeners may be set before
 * or after showing, because the click and dismiss handlers read the fields only when an event
 * arrives.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.adapter.list.BlockAdapter2;
import com.norvizo.watchfield.util.ViewUtil;

import java.util.List;

public class BlockSelectPopup extends PopupWindow {
    private Context context;
    private List<BlockInfoVo> blocks;
    private View contentView;
    private BlockSelectListener listener;
    private BlockDismissListener dismissListener;

    public BlockSelectPopup(View contentView, Context context, List<BlockInfoVo> blocks) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.blocks = blocks;
        this.contentView = contentView;
        initViews();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 the height is recomputed as screen height minus the anchor's visible bottom
        // edge. For example, a 1920-pixel display with the anchor ending at 300 gives 1620. Below
        // 24 the wrap-content height from the constructor stays.
        if(Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }

        super.showAsDropDown(anchor);
    }

    private void initViews() {
        ListView listView = (ListView) contentView.findViewById(R.id.biz_common_lv_region);
        ArrayAdapter<BlockInfoVo> adapter = new BlockAdapter2(context);
        adapter.addAll(blocks);
        listView.setAdapter(adapter);
        ViewUtil.setListViewHeight(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id come straight from the ListView, which has no header rows here,
                // so position indexes the blocks list in the order it was passed in.
                if(listener != null) {
                    listener.onBlockSelected(BlockSelectPopup.this, position, id);
                }
            }
        });


        this.setOutsideTouchable(true);
        // A non-null background drawable is set alongside outside-touchable so that touches
        // outside the popup close it.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.biz_common_anim_pop_up);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

    }


    public void setBlockSelectListener(BlockSelectListener listener) {
        this.listener = listener;
    }

    public void setBlockDismissListener(BlockDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface BlockSelectListener {
        void onBlockSelected(BlockSelectPopup pop, int position, long id);
    }

    public interface BlockDismissListener {
        void onDismiss();
    }


}
