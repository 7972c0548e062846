/*
 * Base for tab pages. It disables the touch mask during network calls and gives no-op selection
 * hooks that subclasses override.
 */
package com.rl.fragment.main;

import com.ui.abs.fragment.AbsTitleNetFragment;

/**
 * Tab 为五个按钮，显示一个选中一个，并且点内里面的子项
 * 
 */
public abstract class TabContentFragment extends AbsTitleNetFragment {

	@Override
	protected boolean isTouchMaskForNetting() {
		return false;
	}

	/**
	 * 选中，当选中时就显示这个界面
	 */
	public  void  onSelect(){};
	
	/**
	 * 未选中，已选中之后就会显示其它界面，主要是在点返回出栈时使用
	 */
	public  void  onNoSelect(){};
	
}
