/*
 * Shows one emergency contact, received as an EmergencyPhoneVo under the extra
 * "EmergencyContactVo". A default avatar is chosen by contact type and is replaced by a remote
 * image when the contact has a path. Type 1 shows a police number and work unit, while types 2 to
 * 4 show a colored remark and the organization address. Tapping the phone row opens a confirmation
 * dialog whose left button opens the system dialer with the number filled in.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.emergency.EmergencyPhoneVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.view.CircularImage;

import me.jamesxu.androidspan.AndroidSpan;

/**
 * 紧急求助电话详情页
 */
public class EmergencyPhoneDetailActivity extends BaseActivity implements
        OnClickListener {

    private LinearLayout rootLayout;

    private CircularImage avatarView;

    /**
     * Set in onCreate before initViews, which reads every displayed value from it.
     */
    private EmergencyPhoneVo contactVo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361864);
        if (getIntent() == null) {
            finish();
            return;
        }
        // This key must match the one the phone list uses when it starts this screen.
        contactVo = (EmergencyPhoneVo) getIntent().getSerializableExtra(
                "EmergencyContactVo");
        initViews();
    }

    @Override
    protected void initViews() {
        // Title bar setup runs first, then every view is filled from contactVo.
        super.initViews();
        initListeners();
        avatarView = (CircularImage) findViewCompat(R.id.photo);
        TextView nameView = (TextView) findViewCompat(R.id.name);
        TextView jobView = (TextView) findViewCompat(R.id.job);
        TextView addressView = (TextView) findViewCompat(R.id.organization);
        TextView phoneNumberView = (TextView) findViewCompat(R.id.phone_number);
        TextView descView = (TextView) findViewCompat(R.id.desc_parttwo);
        TextView introductionView = (TextView) findViewCompat(R.id.introduction);
        View policeNumLayout = findViewCompat(R.id.policeNumberLayout);
        TextView policeNumberView = (TextView) findViewCompat(R.id.policeNumber);

        findViewCompat(R.id.phone_layout).setOnClickListener(this);
        // 按类型选择默认头像
        int imgRes = 0;
        switch (contactVo.getType()) {
            case 1:
                imgRes = 2131165470;
                break;
            case 2:
                imgRes = 2131165471;
                break;
            case 3:
                imgRes = 2131165472;
                break;
            default:
                imgRes = 2131165473;
                break;
        }
        avatarView.setImageDrawable(ContextCompat.getDrawable(this, imgRes));
        String avatarPath = contactVo.getAvatarPath();
        // The remote avatar is loaded only for a non-blank path; otherwise the default drawable
        // stays.
        if (!FormatUtil.isBlank(avatarPath)) {
            ListUtils.loadImage(true, imgRes, avatarPath, avatarView);
        }
        nameView.setText(contactVo.getName());
        phoneNumberView.setText(contactVo.getPhone());
        // The job line is the description EnumStatus holds for this type under
        // emergency_telephone_type.
        jobView.setText(EnumStatus.getDescByType(
                StatusType.emergency_telephone_type, contactVo.getType()));
        // 类型为派出所时显示特有的布局
        switch (contactVo.getType()) {
            // For type 1, the remark line is hidden, the police number row is shown, and the
            // address field shows the work unit instead of an address.
            case 1: // 派出所
                descView.setVisibility(View.GONE);
                policeNumLayout.setVisibility(View.VISIBLE);
                policeNumberView.setText(contactVo.getPersonPoliceNumber());
                addressView.setText(contactVo.getPersonWorkUnit());
                break;
            // Types 2 to 4 build a two-part colored remark with AndroidSpan and show the
            // organization address. A type outside 1 to 4 matches neither branch, so these views
            // keep their layout defaults.
            case 2:
            case 3:
            case 4:
                descView.setVisibility(View.VISIBLE);
                policeNumLayout.setVisibility(View.GONE);
                AndroidSpan spanBuilder = new AndroidSpan();
                spanBuilder.drawForegroundColor("", ContextCompat.getColor(this, 2131034344));
                spanBuilder.drawForegroundColor("" + contactVo.getRemark(), ContextCompat
                        .getColor(this, 2131034332));
                descView.setText(spanBuilder.getSpanText());
                addressView.setText(contactVo.getOrgAddress());
                break;
        }
        introductionView.setText(contactVo.getIntroduction() + "");
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        // Paints the title bar with the same color resource used for the status bar tint.
        rootLayout = (LinearLayout) findViewCompat(R.id.titlrbar_layout);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, 2131034368));
        TextView titleView = (TextView) findViewCompat(R.id.tv_title);
        findViewCompat(R.id.img_title_left).setOnClickListener(this);
        titleView.setText("");
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        // On KitKat and later the status bar turns translucent, and the helper tints it to match
        // the title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        StatusBarHelper statusBar = new StatusBarHelper(this);
        statusBar.setStatusBarTintColor(ContextCompat.getColor(this, 2131034368));
        statusBar.setLightMode(true);
        statusBar.setAlpha(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.phone_layout:
                dialPhone(contactVo.getPhone());
                break;
        }
    }

    /**
     * @Title: dialPhone
     * @Description: 跳转到拨号界面
     */
    protected void dialPhone(final String number) {
        String title = getString(2131558925);
        loadingDialog = new MessageDialog(this, 2131624138, title,
                "");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        TextView content_tv = (TextView) loadingDialog
                .findViewById(R.id.phone_num);
        content_tv.setText(number);
        content_tv.setTextColor(ContextCompat.getColor(this, 2131034178));
        content_tv.setTextSize(25);
        content_tv.setVisibility(View.VISIBLE);
        loadingDialog.setLeftButton(0, "",
                new OnClickListener() {
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + number + ""));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        loadingDialog.setRightButton(0, "",
                new OnClickListener() {
                    public void onClick(View v) {
                        // The right button only closes the dialog.
                        loadingDialog.dismiss();
                    }
                });
    }

}
