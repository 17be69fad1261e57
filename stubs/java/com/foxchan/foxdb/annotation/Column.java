// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column options. Every non-static field that is not @Transient is stored, in a column named
 * after the field; this annotation only adds constraints.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    int length() default 255;

    boolean nullable() default true;

    /** Used for a value left null on save and for rows that existed before the column was added. */
    String defaultValue() default "";
}
