/*
 * Stands in for ActiveAndroid's @Column annotation (com.activeandroid), which no registry serves:
 * marks a field, in a Model class or any superclass of it, as a stored column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();
}
