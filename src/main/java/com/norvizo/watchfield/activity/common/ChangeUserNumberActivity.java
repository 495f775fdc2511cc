/*
 * Shows the logged-in phone number and leads into the number-change flow. init formats the login
 * number from AccountHelper.getLoginEntity with StringUtil.formatPhoneNumber, and leaves the text
 * untouched when there is no entity. The change button records a "modify_phone" event and opens
 * CheckPassWordActivity; the title back button closes the screen.
 */
package com.norvizo.watchfield.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.StringUtil;

/**
 * 切换手机、更换手机号
 *
 */
public class ChangeUserNumberActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and init runs after it, so getView finds the
        // views.
        setContentView(R.layout.activity_user_change_number);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();
        TextView phoneNumber = (TextView) getView(R.id.phone_num);

        UserLoginEntity loginVo = AccountHelper.getLoginEntity(this);

        if (null != loginVo) {
            phoneNumber.setText(StringUtil.formatPhoneNumber(loginVo.getLoginNum()));
        }

        getView(R.id.sumit_change_phone).setOnClickListener(this);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();

        TextView titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText(R.string.update_phone_number);
        getView(R.id.btn_top_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sumit_change_phone:

                // The event is recorded once per tap, before navigation starts.
                AccountHelper.trackEvent(this, "modify_phone");
                gotoActivity(CheckPassWordActivity.class);
                break;
            case R.id.btn_top_info:
                finish();
                break;
        }
    }
}
