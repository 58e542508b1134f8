/*
 * Stand-in for the Baidu CarLife platform SDK interface CLPlatformCallback: what the CarLife host hands the app (connection, its requests
 * and answers, errors); lets the app's code run.
 */
package com.baidu.carlife.platform;

import com.baidu.carlife.platform.request.CLRequest;
import com.baidu.carlife.platform.response.CLResponse;

public interface CLPlatformCallback {

    void onConnected();

    void onCarlifeResponse(CLResponse response);

    void onCarlifeRequest(CLRequest request);

    void onCarlifeError(int error, String msg);
}
