/*
 * Runtime-retained method annotation listing the view ids whose clicks the method handles; one
 * method may cover several ids.
 */
package com.valtavik.fast.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方法响应点击的视图id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ViewBindUtil$OnClick {
    int[] value();
}
