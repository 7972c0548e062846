package com.rl.provice;

/**
 * 滚轮条目点击事件监听器
 *
 */
public interface OnWheelClickedListener {

    /**
     * 滚轮条目点击事件回调
     * 
     * @param wheel
     *            滚轮
     * @param itemIndex
     *            点击的条目下标
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
