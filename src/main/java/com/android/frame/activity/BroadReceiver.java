/*
 * Marks a method to run when a broadcast to its activity carries this key in the "BROAD" extra.
 */
package com.android.frame.activity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用于接收广播调用的函数方法
 * 
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface BroadReceiver {
	String key();
}
