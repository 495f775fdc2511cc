/*
 * Shows a dialog of full-width buttons, built in code and anchored to the bottom of the screen.
 * The builder packs the titles and the touch-outside flag into the fragment arguments, hands the
 * listener over directly, and adds the fragment. onCreateDialog rebuilds the buttons from those
 * arguments each time the dialog is made. A title button marks the sheet as not cancelled,
 * dismisses it and reports its index, while the cancel button, back and an outside touch only
 * dismiss. onDismiss then reports once, with the cancel flag, and drops the listener.
 */
package com.norvizo.watchfield.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出的按钮列表（如 拍照 / 从相册中选择），最下面是取消按钮。
 * Button index 0 is the first of the other button titles. onDismiss reports isCancel true unless
 * one of those buttons closed the sheet.
 */
public class ActionSheet extends DialogFragment {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

    // Not kept across a recreation; a recreated sheet only closes without callbacks.
    private ActionSheetListener listener;
    /**
     * Stays true for every way of closing except a title button, which clears it.
     */
    private boolean isCancel = true;

    public static ActionSheetBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ActionSheetBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 10);
        root.setPadding(padding, padding, padding, padding);

        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                final int index = i;
                Button button = createButton(context, titles[i], false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be cleared before dismiss(), because the dismissal leads to
                        // onDismiss, which reads this flag.
                        isCancel = false;
                        dismiss();
                        if (listener != null) {
                            // The index is the title's position in the array, counted from 0, and
                            // it is reported after the dismiss call.
                            listener.onSheetItemClick(ActionSheet.this, index);
                        }
                    }
                });
                // The first title button has no top margin, and later ones sit 1 dp apart.
                root.addView(button, buttonParams(context, i == 0 ? 0 : 1));
            }
        }
        Button cancelButton = createButton(context, cancelTitle, true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A 10 dp gap sets the cancel button apart from the titles. With no titles it is the only
        // button.
        root.addView(cancelButton, buttonParams(context, 10));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // This flag decides only whether a touch outside the window closes the sheet; the back key
        // still cancels it.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_OUTSIDE));
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded white buttons show on their own, and
        // the window is pinned to the bottom at full width.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
            // Cleared so that each listener gets onDismiss at most once.
            listener = null;
        }
    }

    private static Button createButton(Context context, String title, boolean bold) {
        Button button = new Button(context);
        button.setText(title);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.rgb(0, 122, 255));
        if (bold) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 6));
        button.setBackground(background);
        return button;
    }

    private static LinearLayout.LayoutParams buttonParams(Context context, int topMarginDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
        lp.topMargin = dp(context, topMarginDp);
        return lp;
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels, rounded to the nearest pixel: 6 dp at density 1.75 gives
        // (int)(10.5 + 0.5) = 11.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class ActionSheetBuilder {
        private Context context;
        private FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public ActionSheetBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public ActionSheetBuilder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public ActionSheetBuilder setCancelButtonTitle(int strId) {
            return setCancelButtonTitle(context.getString(strId));
        }

        public ActionSheetBuilder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public ActionSheetBuilder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheetBuilder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            // Set on the instance because a listener cannot go into the arguments Bundle.
            sheet.listener = listener;
            // Added with no container, so only the dialog shows. Committing with state loss lets
            // show() run after the activity has saved its state, but then the transaction can be
            // lost if the activity is restored.
            fragmentManager.beginTransaction().add(sheet, "ActionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }

    public interface ActionSheetListener {
        void onSheetItemClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }
}
