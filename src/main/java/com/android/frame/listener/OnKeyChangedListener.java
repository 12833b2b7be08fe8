/*
 * Single-method callback that receives a content string.
 */
package com.android.frame.listener;

/**
 * 按键内容变化时的回调函数
 */
public interface OnKeyChangedListener {
	void onKey(String content);
}
