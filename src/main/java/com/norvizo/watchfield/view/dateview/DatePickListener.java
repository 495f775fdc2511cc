package com.norvizo.watchfield.view.dateview;

import java.util.Date;

/**
 * DateTimePicker的回调
 */
public interface DatePickListener {
    /**
     * 点击确定：选中的日期和时间（分钟）
     */
    void onDatePicked(Date date);

    /**
     * 点击清除
     */
    void onDateCleared();
}
