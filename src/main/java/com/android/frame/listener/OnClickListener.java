package com.android.frame.listener;

import com.android.frame.widget.Widget;

/**
 * 基类的点击事件
 *  
 */
public interface OnClickListener {
	/**
	 * @param widget
	 *            基类控件
	 */
	void onClick(Widget widget);
}
