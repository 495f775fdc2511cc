/*
 * First step of changing the phone number: shows the logged-in user's number in masked form.
 * Tapping the change button records a "modify_phone" event and opens CheckPassWordActivity, where
 * the password is confirmed before the new number is entered. The back button finishes the screen.
 */
package com.norvizo.watchfield.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

/**
 * 更换手机号码首页
 *
 */
public class ChangeUserNumberActivity extends BaseActivity implements OnClickListener {
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        TextView tv_phonenum_info=(TextView) findViewCompat(R.id.tv_phonenum_info);
        UserLoginEntity currentUser=ListUtils.getLoginUser(this);
        // With no logged-in user, the label keeps its text from the layout.
        if (currentUser!=null){
            tv_phonenum_info.setText(FormatUtil.maskPhone(currentUser.getLoginNum()));
        }
        findViewCompat(R.id.tv_huan).setOnClickListener(this);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView title_text = (TextView) findViewCompat(R.id.title_text);
        title_text.setText(R.string.update_phonenumber);
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_huan:
                ListUtils.onEvent(this,"modify_phone");
                openActivity(CheckPassWordActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_user_number);
        // The layout is set before super.onCreate, and initViews then binds views from it.
        super.onCreate(savedInstanceState);
        initViews();
    }

}
