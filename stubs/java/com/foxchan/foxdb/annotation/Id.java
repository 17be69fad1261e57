// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The primary key: a String id gets a random UUID on save, a number id is autoincremented. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
