// Stand-in for the Facebook SDK's FacebookException (share dialog stand-in).
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Only this constructor exists, unlike the SDK's several.
     */
    public FacebookException(String message) {
        super(message);
    }
}
