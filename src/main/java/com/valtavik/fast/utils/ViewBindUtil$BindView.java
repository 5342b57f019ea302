/*
 * Runtime-retained field annotation whose value is the view id the field corresponds to, readable
 * through reflection.
 */
package com.valtavik.fast.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记字段对应的视图id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBindUtil$BindView {
    int value();
}
