/*
 * Stand-in for the QQ SDK interface IUiListener: receives the QQ app's or server's answer (a org.json.JSONObject on
 * completion); lets the app's code run.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
