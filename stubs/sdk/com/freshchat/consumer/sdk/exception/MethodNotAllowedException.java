package com.freshchat.consumer.sdk.exception;

/** Stand-in for the Freshchat SDK's exception (see Freshchat): thrown for a call before init. */
public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}
