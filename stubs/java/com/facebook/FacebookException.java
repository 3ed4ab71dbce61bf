// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
