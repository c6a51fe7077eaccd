/*
 * Stand-in for the PG library's @Parcelable marker (com.baoyz.pg, not served by any registry).
 * The real library generates Parcelable wrappers from it; the classes marked here are passed
 * between screens as Serializable, so the marker carries no behaviour.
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
