/*
 * Shows a five-page image introduction in a ViewPager and, on creation, a privacy dialog.
 * initViews builds the image pages and hands them to the Mypager adapter; tapping the fifth page
 * opens LoginActivity. The dialog's click listener switches on each button's String tag: accepting
 * stores a version string under KEY_PRO_USER_VERSION, and rejecting shows a reject tip. The two
 * agreement tags open AgreementActivity with a page path, and accept-and-exit finishes the guide.
 * The GestureDetector callbacks all return false, so they consume no touch events.
 */
package com.norvizo.watchfield.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvizo.watchfield.view.dialog.ConfirmDialog;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.Mypager;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.util.PreferenceUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    /**
     * Kept as a field so the click listener built in showPrivacyDialog can dismiss the same
     * dialog.
     */
    private ConfirmDialog privacyDialog;

    ViewPager viewPager;
    /**
     * List position equals page index, and the last entry is the clickable page.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    Mypager pagerAdapter;
    Context context = null;
    /**
     * One false is added for each page in initViews.
     */
    ArrayList<Boolean> pageFlags = new ArrayList<Boolean>();

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Example: a drag from x=400 to x=200 gives 200, over the 120 px threshold. Both
        // directions still end in false, so a fling is never consumed here.
        if (e1.getX() - e2.getX() > 120) {
            return false;
        } else if (e1.getX() - e2.getX() < -120) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private void selectPage(int pageIndex) {
        // Called from onPageSelected with the page the pager has just selected.
        viewPager.setCurrentItem(pageIndex);
    }


    /**
     * 隐私政策弹窗
     */
    private void showPrivacyDialog() {

        privacyDialog = new ConfirmDialog(GuideActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeated taps on the dialog buttons that come too quickly.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                String tag = (String) v.getTag();

                switch (tag) {
                    case "TAG_PRO_ACCEPT"://我已阅读并同意
                        privacyDialog.dismiss();
                        // Saving this key marks the policy as accepted; the dialog is only
                        // dismissed, and the guide stays open.
                        PreferenceUtil.putString(GuideActivity.this, "KEY_PRO_USER_VERSION", "1.1.2");
                        break;
                    case "TAG_PRO_REJECT"://不同意
                        privacyDialog.dismiss();
                        // Dismisses the dialog first, then shows the reject tip through the same
                        // dialog object.
                        privacyDialog.showRejectTip();
                        break;
                    case "TAG_PRO_USER"://用户协议
                        // Passes a relative page path with the title from resources, and the
                        // dialog stays open.
                        AgreementActivity.start(GuideActivity.this, getResources().getString(R.string.label_agreement_text), "/static/html5/protocol/service_protocol.html");
                        break;
                    case "TAG_PRO_PRI"://隐私政策
                        AgreementActivity.start(GuideActivity.this, getResources().getString(R.string.label_agreement_privacy), "/static/html5/protocol/privacy_protocol.html");
                        break;
                    // Unlike accept, this path also finishes the guide.
                    case "TAG_PRO_ACCEPT_EXIT"://同意并退出
                        privacyDialog.dismiss();
                        finish();
                        break;
                    default:
                        privacyDialog.dismiss();
                        break;

                }
            }
        });

        // A separate listener for the user agreement link opens the same page as the TAG_PRO_USER
        // case.
        privacyDialog.setUserAgreementListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.start(GuideActivity.this, getResources().getString(R.string.label_agreement_text), "/static/html5/protocol/service_protocol.html");
            }
        });

        privacyDialog.show();

    }

    private void setPageListener() {
        // Each selected page is routed to selectPage.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pageIndex) {
                selectPage(pageIndex);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        context = this;

        viewPager = (ViewPager) findViewCompat(R.id.viewPager);
        pagerAdapter = new Mypager();
        viewPager.setAdapter(pagerAdapter);

        // Builds exactly five pages, each loading its own intro drawable.
        for (int i = 0; i < 5; i++) {
            ImageView imgScrollPage = new ImageView(context);
            imgScrollPage.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imgScrollPage.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                imgScrollPage.setImageResource(R.drawable.intro_page1);
            } else if (i == 1) {
                imgScrollPage.setImageResource(R.drawable.intro_page2);
            } else if (i == 2) {
                imgScrollPage.setImageResource(R.drawable.intro_page3);
            } else if (i == 3) {
                imgScrollPage.setImageResource(R.drawable.intro_page4);
            } else if (i == 4) {
                imgScrollPage.setImageResource(R.drawable.intro_page5);
                // Only the last page gets a click listener, and it leads on to LoginActivity.
                imgScrollPage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openActivity(LoginActivity.class, null, true);
                    }
                });
            }
            pageViews.add(imgScrollPage);
            pageFlags.add(false);
        }

        // The adapter receives the full list once, after all five pages exist.
        pagerAdapter.setPages(pageViews);
        // Passing false leaves the pager's parents free to intercept touch events.
        viewPager.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_thin_guide);
        initViews();
        // Views are built before the page listener is set, since setPageListener needs viewPager;
        // the privacy dialog is shown last, over the first page.
        setPageListener();
        showPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

}
