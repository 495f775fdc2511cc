/*
 * Shows a modal dialog with a title and optional body text: the constructor stores both strings,
 * and onCreate later inflates the layout and copies them into its text views, hiding the body when
 * the content is blank.
 */
package com.norvizo.watchfield.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beizi.ad.R;

public class TitleContentDialog extends Dialog {

    /**
     * Held until onCreate runs, because the views do not exist when the constructor is called.
     */
    String title;
    String content;
    TextView titleView;
    TextView contentView;

    public TitleContentDialog(Context context, int themeResId, String title, String content) {
        super(context, themeResId);
        this.title = title;
        this.content = content;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDetachedFromWindow();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局资源id
        setContentView(R.layout.dialog_title_content);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        contentView = (TextView) findViewById(com.kwad.sdk.R.id.content);

        // Blank content sets the body view to GONE so it takes no layout space; otherwise the view
        // is shown and filled.
        if (FormatUtil.isBlank(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        Button confirmButton = (Button) findViewById(R.id.confirm_button);
    }
}
