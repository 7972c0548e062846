package com.rl.provice;

/**
* 滚轮适配器
*/
public interface WheelAdapter {

    /**
     * 获取条目总数
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 得到条目
     * 
     * @param index
     *            条目下标
     * @return 条目字符
     */
    String getItem(int index);

    /**
     * 返回最大长度
     * 
     * @return 最大长度
     */
    int getMaximumLength();
}
