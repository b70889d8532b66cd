package com.daldevio.calendar;

/**
 * Action mode enum
 */
enum CalendarAction {
    CALENDAR_DEFAULT,
    CALENDAR_NONE,
    CALENDAR_TOUCH,
    /**
     * Leftward counterpart of CALENDAR_RIGHT, the right-swipe mode below.
     */
    CALENDAR_LEFT,
    /**
     * 这是往右滑动的动作模式
     */
    CALENDAR_RIGHT
}
