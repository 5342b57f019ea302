/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.MessageTag): names a message content type on the
 * wire (value) and how the client keeps it (flag bits: ISPERSISTED stores it in the conversation,
 * ISCOUNTED also counts it as unread).
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 2;

    String value();

    int flag() default ISPERSISTED | ISCOUNTED;
}
