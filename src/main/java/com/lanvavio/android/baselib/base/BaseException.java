/*
 * A checked exception type with no added fields or constructors.
 */
package com.lanvavio.android.baselib.base;

@SuppressWarnings("serial")
public class BaseException extends Exception
{

}
