package com.torvovio.platform.view.datetime;

/**
 * @Description Wheel scrolled listener interface.
 *
 */
public interface OnWheelScrollListener {
    /**
     * Takes the datetime WheelView, not the areawheel one of the same name.
     */
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
