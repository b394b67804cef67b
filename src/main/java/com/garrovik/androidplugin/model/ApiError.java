/*
 * Holds an API error message that starts empty and is never null.
 */
package com.garrovik.androidplugin.model;

public class ApiError {

    private final String message;

    public ApiError() {
        this.message = "";
    }

    public String getMessage() {
        return message;
    }

}
