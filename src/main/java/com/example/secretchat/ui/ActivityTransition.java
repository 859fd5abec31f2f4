/*
 * Declares an annotation kept at runtime and placed on types, holding one int that code can read
 * back from an annotated class by reflection.
 */
package com.example.secretchat.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 切换Activity时的动画效果Annotation
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityTransition {

	int value();

}
