package com.rl.provice;

/**
* 滚轮滚动事件监听器 
*/
public interface OnWheelScrollListener {

    /**
     * 滚动开始时回调
     * 
     * @param wheel
     *            当前滚轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时回调
     * 
     * @param wheel
     *            当前滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
