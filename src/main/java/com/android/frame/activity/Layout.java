/*
 * Class annotation giving the layout id passed to setContentView; it is inherited, so a base class
 * can supply it.
 */
package com.android.frame.activity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
// 页面布局注释
@Target({ ElementType.TYPE })
public @interface Layout {
	int id();
}
