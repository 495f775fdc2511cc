/*
 * Shows the entry screen for submissions and opens AdviceReleaseActivity with an "AdviceType"
 * extra chosen by the tapped view. The six numbered views form two sets of three, and matching
 * views in each set lead to the same type and analytics event. onCreate inflates the layout, wires
 * every click to onClick, and only then loads the logged-in user. onClick needs that user: with no
 * user it does nothing, and with a user whose type id is not 1 it calls showNoticeDialog instead
 * of opening the form.
 */
package com.norvizo.watchfield.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.ListUtils;

public class AdviceActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Set once in onCreate from ListUtils.getLoginUser and read on every click; while it is null
     * the six submission views do nothing.
     */
    private UserLoginEntity userLogin;

    @Override
    protected void initViews() {
        super.initViews();
        this.initListeners();

        // These six ids come in pairs handled alike in onClick: 2131230832 and 2131230820 send
        // type 1, 2131230833 and 2131230821 send type 3, and 2131230834 and 2131230822 send type
        // 2.
        this.findViewCompat(2131230832).setOnClickListener(this);
        this.findViewCompat(2131230833).setOnClickListener(this);
        this.findViewCompat(2131230834).setOnClickListener(this);
        this.findViewCompat(2131230820).setOnClickListener(this);
        this.findViewCompat(2131230821).setOnClickListener(this);
        this.findViewCompat(2131230822).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) this.findViewCompat(R.id.t_title)).setText("投诉建议");
        this.findViewCompat(R.id.v_back).setOnClickListener(this);
    }

    public void onClick(View v) {
        // Built before the switch so every branch can share it; the finish branch simply leaves it
        // unused.
        Intent intent = new Intent(this, AdviceReleaseActivity.class);
        switch (v.getId()) {
            // The only case that does not depend on the login state.
            case 2131230932:
                AdviceActivity.this.finish();
                break;
            case 2131230832:
                if (userLogin != null) {
                    // Only users with type id 1 reach the form and the analytics event; every
                    // other type gets the notice dialog.
                    if (userLogin.getTypeId() == 1) {
                        ListUtils.onEvent(this, "advice_report");
                        // AdviceReleaseActivity reads this as its adviceType and sets its title,
                        // hint and category buttons from it.
                        intent.putExtra("AdviceType", 1);
                        this.startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }
                break;
            case 2131230833:
                if (userLogin != null) {
                    if (userLogin.getTypeId() == 1) {
                        ListUtils.onEvent(this, "advice_property");
                        intent.putExtra("AdviceType", 3);
                        this.startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }
                break;
            case 2131230834:
                if (userLogin != null) {
                    if (userLogin.getTypeId() == 1) {
                        ListUtils.onEvent(this, "advice_community");
                        intent.putExtra("AdviceType", 2);
                        this.startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }

                }
                break;
            case 2131230820:
                if (userLogin != null) {
                    if (userLogin.getTypeId() == 1) {
                        ListUtils.onEvent(this, "advice_report");
                        intent.putExtra("AdviceType", 1);
                        this.startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }
                break;
            case 2131230821:
                if (userLogin != null) {
                    if (userLogin.getTypeId() == 1) {
                        ListUtils.onEvent(this, "advice_property");
                        intent.putExtra("AdviceType", 3);
                        this.startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }
                break;
            case 2131230822:
                if (userLogin != null) {
                    if (userLogin.getTypeId() == 1) {
                        ListUtils.onEvent(this, "advice_community");
                        intent.putExtra("AdviceType", 2);
                        this.startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_advice);
        initViews();
        // Loaded after initViews, so listeners already exist but cannot fire until onCreate
        // returns, by which time the field is set.
        userLogin = ListUtils.getLoginUser(this.getApplicationContext());
    }
}
