/*
 * Presents a list of DicVO entries as a single-choice dialog at the bottom of the screen and hands
 * the confirmed entry to a DicSelectListener. show builds the dialog only on its first call. The
 * list, adapter and listener captured then are what every later call displays and reports to.
 * showWithSelected calls show first, because listView exists only after that, then checks the
 * entry whose code equals the given id. The optional relation string only changes the title text.
 */
package com.norvizo.watchfield.view;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

import java.util.List;

/**
 * 将字典值显示在对话框中
 *
 */
public class DicSelectDialog {
    private BaseActivity activity;
    private Dialog dialog;
    ListView listView;
    /**
     * Optional name placed into the title; when it is null or empty the generic prompt is shown
     * instead.
     */
    private String relation;

    public DicSelectDialog(BaseActivity a) {
        activity = a;
    }

    public DicSelectDialog(BaseActivity a, String relation) {
        activity = a;
        this.relation = relation;
    }

    @SuppressWarnings("deprecation")
    public void show(List<DicVO> items, final DicSelectListener l) {
        // Layout, adapter and button handlers are built once and kept through the dialog field, so
        // a second call with other items still shows the first list and reports to the first
        // listener.
        if (dialog == null) {
            View layout = LayoutInflater.from(activity).inflate(R.layout.biz_dic_select_array_dialog, null);
            listView = (ListView) layout.findViewById(R.id.biz_common_lv_dialog);
            TextView titleView = (TextView) layout.findViewById(R.id.biz_common_title_dialog);
            if (TextUtils.isEmpty(relation)) {
                titleView.setText("请选择");
            } else {
                titleView.setText(String.format("与%s的关系", relation));
            }
            View cancelView = layout.findViewById(R.id.biz_common_tv_cancel_dialog);
            Button okView = (Button) layout.findViewById(R.id.biz_common_btn_ok_select);

            final DicAdapter adapter = new DicAdapter(items);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // With no row checked the list returns -1, which getItem turns into null, so
                    // OK then just closes the dialog without calling the listener.
                    int checkedItemPosition = listView.getCheckedItemPosition();
                    DicVO selectedVal = adapter.getItem(checkedItemPosition);
                    if(selectedVal != null) {
                        l.onDicSelected(selectedVal);
                    }
                    dialog.dismiss();
                }
            });
            // Bottom gravity with full width and wrap-content height makes the dialog sit as a
            // sheet along the bottom of the screen.
            dialog = new Dialog(activity, R.style.biz_common_dialog_check);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * 把Id相同的关系显示为默认值
     * @param relationId 例如：父亲 ， 需要传递父亲再字典中对应的id
     */
    public void showWithSelected(List<DicVO> items, final DicSelectListener l, int relationId) {
        Log.i("tata", "relation id " + items);
        show(items, l);
        if (items != null && items.size() > 0 && listView != null) {
            // relation starts at 0, so when no entry has a matching code the first entry is
            // checked. With codes 3, 5 and 7 and an id of 5, the loop stops at index 1.
            int size = items.size(), relation = 0;
            for (int i = 0; i < size; i++) {
                if (items.get(i).getCode() == relationId) {
                    relation = i;
                    Log.i("tata", "relation  " + items.get(i).getName());
                    break;
                }
            }
            // Checking the row here also makes getCheckedItemPosition return it if OK is pressed
            // without touching the list.
            listView.setItemChecked(relation, true);
        }
    }

    class DicAdapter extends BaseAdapter {
        private List<DicVO> items;

        public DicAdapter(List<DicVO> i) {
            items = i;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            if (v == null) {
                // Recycled rows are reused as they are; the item layout's root must be a
                // CheckedTextView for the cast below and for the single-choice check mark to show.
                v = LayoutInflater.from(activity).inflate(R.layout.biz_dic_dialog_item, null);
            }
            CheckedTextView t = (CheckedTextView) v;
            t.setText(items.get(i).getName());
            return v;
        }

        @Override
        public DicVO getItem(int i) {
            // The range check lets callers pass -1 or any out-of-range position and get null
            // instead of an exception.
            if(i >= 0 && i < items.size()) {
                return items.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply the positions.
            return i;
        }
    }

    public interface DicSelectListener {
        /**
         * 用户选择了某项。
         */
        void onDicSelected(DicVO selectedVal);
    }
}
