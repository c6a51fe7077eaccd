/*
 * Stand-in for PG (com.baoyz.pg, not served): the annotation that marks a class for PG's generated
 * Parcelable. Here it marks only; the marked classes travel as Serializable.
 */
package com.baoyz.pg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Parcelable {
}
