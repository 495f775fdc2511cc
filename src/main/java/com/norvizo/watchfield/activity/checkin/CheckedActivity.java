/*
 * Shows a fixed confirmation screen for a completed check-in. onCreate inflates the layout and
 * calls initViews. That path paints the root background, sets the title and wires the back button
 * to finish. The class also offers a dial action that opens the phone dialer with a fixed number.
 * A status-bar setup makes the bar translucent on KitKat and newer and tints it with the same
 * background color as the root layout.
 */
package com.norvizo.watchfield.activity.checkin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.StatusBarHelper;

public class CheckedActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // The root layout and title are set up here rather than in initViews, which reaches them
        // only through its call to initListeners after super.initViews.
        rootLayout = (LinearLayout) findViewCompat(R.id.root_layout);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.app_background_color));
        TextView titleText = (TextView) findViewCompat(R.id.tv_title);
        titleText.setText("已办理入住");

        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Takes a View so it fits the signature Android needs for a layout android:onClick handler.
     * ACTION_DIAL only fills in the dialer with the fixed number, and the user still places the
     * call.
     */
    public void gotoTelAction(View view) {

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000-000-000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        // Translucent status exists only from KitKat on, so older versions skip the flag and go
        // straight to the tint setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucent;
            window.setAttributes(attributes);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.app_background_color));
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintResource(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hjapp_checkin_checked);

        initViews();
    }

}
