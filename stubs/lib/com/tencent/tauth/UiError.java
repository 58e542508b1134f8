/*
 * Stand-in for the QQ SDK class UiError: a failed QQ call; lets the app's code run.
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
