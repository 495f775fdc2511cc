/*
 * Shows a screen for confirming family relationships among the residents taken from the app helper
 * at creation. A one-row outer list holds a grid of those residents. Tapping a resident fetches
 * the "EnumRelationOfHouseHolder" dictionary, shows it in a picker dialog, and on selection sends
 * a save request whose reply arrives as a message on the activity's handler. Buttons in the row
 * open the add-family and add-pet screens with request code 10. When either returns OK, a flag is
 * set so that leaving by the back icon or back key reports RESULT_OK. The residents list is shared
 * by the grid adapter and the grid click listener, so both index it by the same grid position.
 */
package com.norvizo.watchfield.activity.discover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.DicSelectDialog;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.NoScrollGridView;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jamesxu.androidspan.AndroidSpan;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyfamilyShipSureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set when an add screen returns RESULT_OK and read on exit, so the caller is told RESULT_OK
     * even if no relation was saved on this screen.
     */
    private boolean dataChanged = false;
    private TextView title;
    private XListView mListView;
    /**
     * Backing data for the outer list. After setupAdapter it holds exactly one empty map, so the
     * outer list shows a single row whose content is built entirely in FamilyListAdapter.getView.
     */
    private List<Map<String, ?>> dataMap = new ArrayList<Map<String, ?>>();
    /**
     * Read by ResidentAdapter for its count and items and by the grid click listener, so grid
     * position i maps directly to residents.get(i). It is replaced in onCreate by the helper's
     * list.
     */
    private List<ResidentBaseInfoVo> residents = new ArrayList<ResidentBaseInfoVo>();
    /**
     * Created lazily by getHandler, so the save request and its reply use the same instance.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfamilyshipsure);
        // Must run before setupAdapter, because the grid adapter reads residents when the list
        // first draws.
        residents = App.getInstance().getHelper().getResidentList();
        setupViews();
        setupAdapter();
    }

    private void setupViews() {
        title = (TextView) findViewCompat(R.id.title);
        title.setText("确认家人关系");
        findViewCompat(R.id.left_back).setOnClickListener(this);
        mListView = (XListView) findViewCompat(R.id.listview);
        // Pull-to-refresh and load-more are both turned off because the single row never pages.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
    }

    private void setupAdapter() {
        // One empty entry makes SimpleAdapter report a count of one. With empty from/to arrays,
        // nothing is bound from the entry.
        dataMap.clear();
        Map<String, String> entry = new HashMap<String, String>();
        dataMap.add(entry);
        FamilyListAdapter adapter = new FamilyListAdapter(this, dataMap, R.layout.item_myfamilyship_sure_list,
                new String[]{},
                new int[]{});
        mListView.setAdapter(adapter);
    }

    /**
     * Lazily creates the ActivityHandler. It is passed to saveOrUpdateRelation as the receiver of
     * the reply messages.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is shared by the add-family and add-pet buttons, so an OK from either
        // one marks the data as changed. Other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 10) {
            dataChanged = true;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.left_back) {
            // Only a prior OK from an add screen sets a result. Otherwise the caller gets the
            // default result.
            if (dataChanged) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only sets the result. The key is still passed to super, so back navigation proceeds as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && dataChanged) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The dialog is created before the fetch so the callback can show it once the dictionary
     * arrives. The two ids travel through DicListCallback to the save call.
     */
    private void showRelationPicker(String residentname, String from_resident_id, String to_resident_id) {
        DicSelectDialog dialog = new DicSelectDialog(this, residentname);
        DicUtils.getInstance().getDicList("EnumRelationOfHouseHolder", new DicListCallback(dialog, from_resident_id, to_resident_id));
    }

    /**
     * Static, with a weak reference, so pending messages do not keep the activity alive. Messages
     * that arrive after it is gone or finishing are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<MyfamilyShipSureActivity> activityRef;

        public ActivityHandler(MyfamilyShipSureActivity activity) {
            activityRef = new WeakReference<MyfamilyShipSureActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            MyfamilyShipSureActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Progress is dismissed before branching, because any reply ends the request started
            // in onDicSelected.
            activity.dismissProgress();
            switch (msg.what) {
                // 5603 is the first message id given to saveOrUpdateRelation. Its bundle carries
                // "code" and "message", and only code "200" closes the screen with RESULT_OK.
                case 5603:
                    String code = msg.getData().get("code").toString();
                    String message1 = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    } else {
                        // Any other code shows the returned code and message, and the screen stays
                        // open so the user can pick again.
                        activity.showErrorToast(activity, code, message1, true);
                    }
                    break;
                // -5001 is the second id given to saveOrUpdateRelation. It reads the same two
                // bundle keys as 5603.
                case -5001:
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;
                default:
                    // Any other message id gets a generic request-failed toast.
                    ToastUtils.showShort(activity, activity.getString(R.string.text_toast_request_fialed));
                    break;
            }

        }
    }

    /**
     * Caches the outer row's views in the row's tag, so lookups happen only once per inflated row.
     */
    public class FamilyViewHolder {
        NoScrollGridView gridView;
        Button addFamilyButton;
        TextView footerText;
        TextView addPetButton;
    }

    /**
     * Inflates and fills the row itself, then hands the filled convertView to SimpleAdapter. With
     * empty from/to arrays, SimpleAdapter binds nothing over it.
     */
    class FamilyListAdapter extends SimpleAdapter {
        Context context;
        LayoutInflater inflater;

        public FamilyListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, final ViewGroup parent) {
            FamilyViewHolder holder = null;
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_myfamilyship_sure_list, parent, false);
                holder = new FamilyViewHolder();
                holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
                holder.addFamilyButton = (Button) convertView.findViewById(R.id.button_add_familyship);
                holder.addPetButton = (TextView) convertView.findViewById(R.id.button_add_pet);
                holder.footerText = (TextView) convertView.findViewById(R.id.text_foot);
                convertView.setTag(holder);
            } else {
                holder = (FamilyViewHolder) convertView.getTag();
            }
            // A fresh ResidentAdapter is set on every bind, so the grid reads the current
            // residents list each time the row is drawn.
            holder.gridView.setAdapter(new ResidentAdapter());
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String from_resident_id = "";
                    String to_resident_id = "";
                    // Null ids become empty strings. Example: residentid 42 with a null relationId
                    // sends from "42" and to "".
                    if (null != residents.get(i).getResidentid()) {
                        from_resident_id = residents.get(i).getResidentid().toString();
                    }
                    if (null != residents.get(i).getRelationId()) {
                        to_resident_id = residents.get(i).getRelationId().toString();
                    }
                    showRelationPicker(residents.get(i).getResidentname(), from_resident_id, to_resident_id);
                }
            });
            holder.addFamilyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyfamilyShipSureActivity.this, AddMyFimalyActivity.class);
                    // Both add buttons use request code 10, which onActivityResult checks.
                    startActivityForResult(intent, 10);
                }
            });
            holder.addPetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyfamilyShipSureActivity.this, AddMyPetActivity.class);
                    startActivityForResult(intent, 10);
                }
            });

            // The footer is three colored segments appended in order, and the middle one uses a
            // different color from the outer two.
            AndroidSpan span = new AndroidSpan();

            span.drawForegroundColor("添加家人/宠物后返回", ContextCompat.getColor(context,R.color.tips_text));
            span.drawForegroundColor("我的家人", ContextCompat.getColor(context,R.color.bbb_bg));
            span.drawForegroundColor("页面查看", ContextCompat.getColor(context,R.color.tips_text));
            holder.footerText.setText(span.getSpanText());

            // convertView is already filled, so SimpleAdapter reuses it instead of inflating a new
            // view.
            return super.getView(position, convertView, parent);
        }

    }

    /**
     * Inner class linking the steps: dictionary fetch, then dialog, then save request. It keeps
     * the two ids of the tapped resident.
     */
    class DicListCallback implements DicUtils.IDicCallback {
        DicSelectDialog dialog;
        MyfamilyShipSureActivity activity = MyfamilyShipSureActivity.this;
        String residentId;
        String relationId;

        public DicListCallback(DicSelectDialog dialog, String residentId, String relationId) {
            this.dialog = dialog;
            this.residentId = residentId;
            this.relationId = relationId;
        }

        @Override
        public void onError(String message) {
            // On a fetch error only a toast is shown, and the dialog never opens.
            ToastUtils.showShort(activity, message);
        }

        @Override
        public void onSuccessList(List<DicVO> dicVoList) {
            // The dialog is shown only after the list arrives, with a listener that starts the
            // save.
            dialog.show(dicVoList, new DicItemSelectCallback());
        }

        class DicItemSelectCallback implements DicSelectDialog.DicSelectListener {
            @Override
            public void onDicSelected(DicVO dicVo) {
                // Stored in the activity's progressDialog so that ActivityHandler's
                // dismissProgress call can close it when the reply arrives.
                activity.progressDialog = LoadingDialog.show(activity, getString(R.string.text_progress_only),
                        false, null);
                // The chosen code is turned into a string by concatenation. 5603 and -5001 are the
                // message ids that ActivityHandler switches on.
                LookdoorApi.saveOrUpdateRelation(5603,
                        -5001, residentId, relationId,
                        dicVo.getCode() + "", activity.getHandler());
            }
        }
    }

    /**
     * Grid adapter over the shared residents list, with one cell per resident.
     */
    class ResidentAdapter extends BaseAdapter {

        public ResidentAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ResidentViewHolder holder;
            if (convertView == null) {
                holder = new ResidentViewHolder();
                v = LayoutInflater.from(MyfamilyShipSureActivity.this).inflate(
                        R.layout.item_myfamily_grid, null);
                holder.nameText = (TextView) v.findViewById(R.id.text_name);
                holder.statusText = (TextView) v.findViewById(R.id.text_status);
                // The status text is hidden when the cell is created. Recycled cells keep the same
                // holder, so it stays hidden.
                holder.statusText.setVisibility(View.GONE);
                holder.avatarView = (ImageView) v.findViewById(R.id.image_photo);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ResidentViewHolder) v.getTag();
            }
            holder.nameText.setText(getItem(position).getResidentname());
            String url = getItem(position).getHeaderImagUrl();
            // A blank URL falls back to the default avatar. Setting it explicitly stops a recycled
            // cell from showing the previous resident's image.
            if (!FormatUtil.isBlank(url)) {
                ListUtils.loadImage(true, R.drawable.image_default_avatar, url, holder.avatarView);
            } else {
                holder.avatarView.setImageResource(R.drawable.image_default_avatar);
            }
            return v;
        }

        @Override
        public ResidentBaseInfoVo getItem(int i) {
            // Returns the element directly, typed as ResidentBaseInfoVo, so getView needs no cast.
            return residents.get(i);
        }

        class ResidentViewHolder {
            ImageView avatarView;
            TextView nameText;
            TextView statusText;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since residents carry no separate row id here.
            return position;
        }

        @Override
        public int getCount() {
            return residents.size();
        }
    }
}
