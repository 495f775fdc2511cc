/*
 * Shows an alert dialog with two date pickers, start and end, and reports both dates to an
 * OnDateRangeSetListener when the positive button is pressed. The constructor inflates the layout
 * and makes this dialog each picker's change listener. It then widens every inner NumberPicker to
 * a width scaled by screen density, and can hide the day column through reflection. Picker values
 * are saved to and restored from the instance-state bundle under six keys, so a recreated dialog
 * keeps its selection.
 */
package com.norvizo.watchfield.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.norvizo.watchfield.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DateRangePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private final DatePicker startPicker;
    private final DatePicker endPicker;
    private final OnDateRangeSetListener listener;
    /**
     * Kept for resizeNumberPicker, which casts it to Activity; inflation uses the themed context
     * from getContext instead.
     */
    private Context context;

    /**
     * Months follow DatePicker's zero-based numbering, so 0 is January. Passing false for
     * isShowDay hides the day spinner in both pickers.
     */
    public DateRangePickerDialog(Context context, int theme, OnDateRangeSetListener callBack, int startYear, int startMonthOfYear, int startDayOfMonth, int endYear, int endMonthOfYear, int endDayOfMonth, boolean isShowDay) {
        super(context, theme);
        this.context = context;

        listener = callBack;

        Context themeContext = getContext();
        // Both buttons route to onClick, which acts only on BUTTON_POSITIVE, so the negative
        // button just closes the dialog.
        setButton(BUTTON_POSITIVE, "确 定", this);
        setButton(BUTTON_NEGATIVE, "取 消", this);
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_pickerrange, null);
        setView(view, 0, 0, 0, 0);

        startPicker = (DatePicker) view.findViewById(R.id.datePicker_start);
        endPicker = (DatePicker) view.findViewById(R.id.datePicker_end);
        startPicker.init(startYear, startMonthOfYear, startDayOfMonth, this);
        endPicker.init(endYear, endMonthOfYear, endDayOfMonth, this);
        resizeNumberPickers((FrameLayout) startPicker);
        resizeNumberPickers((FrameLayout) endPicker);
        if (!isShowDay) {
            hideDaySpinner(startPicker);
            hideDaySpinner(endPicker);
        }
    }

    private void resizeNumberPickers(FrameLayout datePicker) {
        List<NumberPicker> npList = findNumberPickers((ViewGroup) datePicker);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            notifyDateSelected();
        }
    }

    /**
     * The picker's id decides which one changed; that picker is re-initialised with its new date,
     * and this dialog stays its listener.
     */
    public void onDateChanged(DatePicker view, int yearOfYear, int monthOfYear, int dayOfMonth) {
        if (view.getId() == R.id.datePicker_start) {
            startPicker.init(yearOfYear, monthOfYear, dayOfMonth, this);
        }
        if (view.getId() == R.id.datePicker_end) {
            endPicker.init(yearOfYear, monthOfYear, dayOfMonth, this);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys match the ones written in onSaveInstanceState; getInt returns 0 for a missing
        // key.
        int yearOfYear = savedInstanceState.getInt("start_year");
        int monthOfYear = savedInstanceState.getInt("start_month");
        int dayOfMonth = savedInstanceState.getInt("start_day");
        startPicker.init(yearOfYear, monthOfYear, dayOfMonth, this);
        int endyearOfYear = savedInstanceState.getInt("end_year");
        int endmonthOfYear = savedInstanceState.getInt("end_month");
        int enddayOfMonth = savedInstanceState.getInt("end_day");
        endPicker.init(endyearOfYear, endmonthOfYear, enddayOfMonth, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("start_year", startPicker.getYear());
        state.putInt("start_month", startPicker.getMonth());
        state.putInt("start_day", startPicker.getDayOfMonth());
        state.putInt("end_year", endPicker.getYear());
        state.putInt("end_month", endPicker.getMonth());
        state.putInt("end_day", endPicker.getDayOfMonth());

        return state;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Walks the children depth first, collecting NumberPicker children and searching LinearLayout
     * children recursively. The first nested LinearLayout that yields pickers returns its list at
     * once, so later siblings are not visited and pickers already gathered at this level are
     * dropped. A null group, or one with no pickers, gives an empty list, and resizeNumberPickers
     * then does nothing.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void resizeNumberPicker(NumberPicker np) {
        // The constructor's context must be an Activity, or this cast throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int W = displayMetrics.widthPixels;
        int H = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.densityDpi;
        System.out.println("Width = " + W + "========Height = " + H + "=========displayMetrics " + displayWidth);
        // Width grows linearly with densityDpi, reaching 140 px at 480 dpi. At 320 dpi it is 44800
        // / 480 = 93; at 240 dpi it would be 70, so it is raised to the 90 px floor.
        int size = (140 * displayWidth) / 480;
        if (size < 90) {
            size = 90;
        }
        Log.d("resizeNumberPicker", "size" + size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each picker gets this fixed width, content height and 5 px side margins, replacing its
        // current layout params.
        params.setMargins(5, 0, 5, 0);
        np.setLayoutParams(params);
    }

    /**
     * Finds the private mDaySpinner field declared on the picker's concrete class and sets that
     * view to GONE, leaving the year and month spinners; a null picker is ignored.
     */
    private void hideDaySpinner(DatePicker mDatePicker) {
        if (mDatePicker == null)
            return;
        Field[] datePickerfFields = mDatePicker.getClass().getDeclaredFields();
        for (Field datePickerField : datePickerfFields) {
            if ("mDaySpinner".equals(datePickerField.getName())) {
                datePickerField.setAccessible(true);
                Object dayPicker = new Object();
                try {
                    dayPicker = datePickerField.get(mDatePicker);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Clearing focus first ends any edit still in progress in a spinner before the values are
     * read.
     */
    private void notifyDateSelected() {
        if (listener != null) {
            startPicker.clearFocus();
            endPicker.clearFocus();
            listener.onDateRangeSet(startPicker, startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                    endPicker, endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
        }
    }

    /**
     * Receives both pickers with their year, zero-based month and day. It is called only when the
     * positive button is pressed and a listener was supplied.
     */
    public interface OnDateRangeSetListener {

        void onDateRangeSet(DatePicker startView, int startYear, int startMonthOfYear, int startDayOfMonth,
                            DatePicker endView, int endYear, int endMonthOfYear, int endDayOfMonth);
    }

}
