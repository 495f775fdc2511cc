/*
 * Shows a date-and-time dialog fragment and reports the chosen minute through a DatePickListener.
 * DatePickerBuilder creates the instance and copies the fragment manager, listener and starting
 * date into it, and show() then displays it with that manager. onCreateDialog seeds the date and
 * time pickers from the starting date, or from the current time when none was given. The two
 * buttons turn the picker values into a callback.
 */
package com.norvizo.watchfield.view.dateview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.norvizo.watchfield.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择弹窗：年月日 + 时分（24小时制）
 * "确定" gives the picked minute to onDatePicked; "清除" calls onDateCleared.
 */
@SuppressWarnings("deprecation")
public class DateTimePicker extends DialogFragment {

    /**
     * Set only by DatePickerBuilder.build, and show() depends on it, so a picker must come from
     * the builder before show() is called.
     */
    private FragmentManager fragmentManager;
    // Not kept across a recreation; a recreated picker closes without callbacks.
    private DatePickListener listener;
    private Date initialDate;

    /**
     * Uses the fixed tag "DateTimePicker" for the fragment transaction.
     */
    public void show() {
        show(fragmentManager, "DateTimePicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // Calendar.getInstance starts at the current time in the default zone, so with no starting
        // date the pickers open on now.
        Calendar calendar = Calendar.getInstance();
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }
        // Calendar months are zero-based, as DatePicker expects, so the value passes through
        // unchanged. No change listener is attached.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear() zeroes every field first, so seconds and milliseconds from the
                        // current time do not leak in. Picking 14:05 yields that day at
                        // 14:05:00.000 in the default zone.
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // With no listener the button only closes the dialog, since AlertDialog
                        // buttons dismiss it after onClick.
                        if (listener != null) {
                            listener.onDatePicked(picked.getTime());
                        }
                    }
                })
                .setNegativeButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateCleared();
                        }
                    }
                })
                .create();
    }

    public static class DatePickerBuilder {
        private FragmentManager fragmentManager;
        private DatePickListener listener;
        private Date initialDate;

        public DatePickerBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public DatePickerBuilder setListener(DatePickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 初始显示的时间，null为当前时间
         */
        public DatePickerBuilder setInitialDate(Date date) {
            initialDate = date;
            return this;
        }

        /**
         * Each call makes a fresh picker holding the builder's current values. Later setter calls
         * do not reach pickers already built.
         */
        public DateTimePicker build() {
            DateTimePicker picker = new DateTimePicker();
            picker.fragmentManager = fragmentManager;
            picker.listener = listener;
            picker.initialDate = initialDate;
            return picker;
        }
    }
}
