package com.rl.provice;

/**
* 滚轮滑动的监听器
*
*/
public interface OnWheelChangedListener {

    /**
     * 回调
     * 
     * @param wheel
     *            这个滚轮
     * @param oldValue
     *            滚轮滑动以前的值
     * @param newValue
     *            滚轮滑动以后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
