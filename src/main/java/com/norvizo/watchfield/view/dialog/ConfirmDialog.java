/*
 * Shows a fixed-layout dialog that starts as an agreement prompt and can be switched to a reject
 * prompt or to a plain confirm dialog. The constructor wires one click listener to the cancel
 * view, the confirm view and the two link views, and sizes the window. setAgreementTexts and
 * setTexts then rewrite those same views. In the agreement states, the listener tells which action
 * was chosen from the tags on cancelView and confirmView. Because every state reuses these views,
 * a value set by one state stays until another state overwrites it.
 */
package com.norvizo.watchfield.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norvizo.watchfield.R;

/**
 * 协议确认弹窗。
 * Agreement form: the views tagged TAG_PRO_ACCEPT, TAG_PRO_REJECT, TAG_PRO_USER and TAG_PRO_PRI
 * go to the listener; the 《用户服务协议》 link inside the text goes to the user agreement
 * listener. showRejectTip shows the reject form, whose buttons are tagged TAG_PRO_ACCEPT_EXIT and
 * TAG_PRO_ACCEPT. setTexts turns it into a plain dialog whose tv_cancel and tv_confirm buttons go
 * to the listener.
 */
public class ConfirmDialog extends Dialog {

    private static final String USER_AGREEMENT = "《用户服务协议》";
    private static final String AGREEMENT_TITLE = "用户服务协议和隐私政策";
    private static final String AGREEMENT_CONTENT = "感谢您的信任！我们非常重视您的个人信息和隐私保护。"
            + "请您在使用前仔细阅读" + USER_AGREEMENT + "和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。";
    private static final String REJECT_TITLE = "温馨提示";
    private static final String REJECT_CONTENT = "您需要同意" + USER_AGREEMENT
            + "和《隐私政策》后才能继续使用，不同意将退出应用。";

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private View linksLayout;
    /**
     * Read at click time, so it may be set after the dialog is built. While it is null, tapping
     * the link does nothing.
     */
    private View.OnClickListener userAgreementListener;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        linksLayout = findViewById(R.id.ll_agreement_links);
        cancelView.setOnClickListener(listener);
        confirmView.setOnClickListener(listener);
        findViewById(R.id.tv_user_agreement).setOnClickListener(listener);
        findViewById(R.id.tv_privacy_agreement).setOnClickListener(listener);

        // The transparent background lets the layout's own shape show. The width is 85% of the
        // screen, truncated to an int: 918 px on a 1080 px display. The height wraps the content.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The agreement must be answered with a button.
        setCancelable(false);
        // Runs after the views are found, since it writes to them.
        setAgreementTexts(AGREEMENT_TITLE, AGREEMENT_CONTENT, "不同意", "TAG_PRO_REJECT");
    }

    public void setUserAgreementListener(View.OnClickListener listener) {
        userAgreementListener = listener;
    }

    /**
     * 拒绝协议后的二次确认：退出或同意并继续
     */
    public void showRejectTip() {
        // Only the cancel text and tag differ from the first prompt, so the listener can tell an
        // exit from a first refusal by the tag.
        setAgreementTexts(REJECT_TITLE, REJECT_CONTENT, "退出应用", "TAG_PRO_ACCEPT_EXIT");
        show();
    }

    /**
     * 普通确认框：标题、内容、取消、确定
     */
    public void setTexts(String title, String content, String cancel, String ok) {
        titleView.setText(title);
        contentView.setText(content);
        // A null or empty content hides the text view, so no blank gap follows the title.
        contentView.setVisibility(content == null || content.length() == 0 ? View.GONE : View.VISIBLE);
        cancelView.setText(cancel);
        confirmView.setText(ok);
        linksLayout.setVisibility(View.GONE);
        setCancelable(true);
    }

    private void setAgreementTexts(String title, String content, String cancel, String cancelTag) {
        titleView.setText(title);
        SpannableString text = new SpannableString(content);
        // content must contain USER_AGREEMENT. Both callers pass constants built around it, so
        // start is its first occurrence and the span covers exactly that bracketed title.
        int start = content.indexOf(USER_AGREEMENT);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (userAgreementListener != null) {
                    userAgreementListener.onClick(widget);
                }
            }
        }, start, start + USER_AGREEMENT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(text);
        // LinkMovementMethod is what routes taps on the TextView to its ClickableSpan.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        cancelView.setText(cancel);
        cancelView.setTag(cancelTag);
        confirmView.setText("同意");
        confirmView.setTag("TAG_PRO_ACCEPT");
    }
}
