package com.daldevio.calendar;

/**
 * When a date is selected
 */
public interface OnCalendarSelectedListener {
    /**
     * Callback when selected
     *
     * @param year  year
     * @param month month
     * @param day   day
     */
    public void onSelected(int year, int month, int day);
}
