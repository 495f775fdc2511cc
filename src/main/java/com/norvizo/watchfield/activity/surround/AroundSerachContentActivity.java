/*
 * Shows the nearby-search result screen: onCreate inflates the container layout, then
 * showAroundFragment puts a new AroundFragment into R.id.container_PSF through one committed
 * fragment transaction.
 */
package com.norvizo.watchfield.activity.surround;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.fragment.AroundFragment;

/**
 * 周边搜索结果页
 */
public class AroundSerachContentActivity extends BaseActivity {

    /**
     * 显示AroundFragment
     */
    public void showAroundFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Uses replace rather than add, so each call swaps out any fragment already in the
        // container instead of stacking another on top.
        transaction.replace(R.id.container_PSF, new AroundFragment());
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundsearch_contentsfragment);
        showAroundFragment();
    }

}
