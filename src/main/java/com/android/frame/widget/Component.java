/*
 * Runtime-retained marker annotation for fields. It has no members, so it only flags a field for
 * code that reads annotations by reflection.
 */
package com.android.frame.widget;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target(ElementType.FIELD)
public @interface Component {
}
