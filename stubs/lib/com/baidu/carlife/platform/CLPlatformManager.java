/*
 * Stand-in for the Baidu CarLife platform SDK class CLPlatformManager: lets the app's code run; talks to no host app and starts none.
 * - CarLife counts as installed (so CarLifeService goes on to init) and jumpToCarlife answers true.
 * - init keeps the callback in callback; the host's requests reach the app only when a test or
 *   launcher calls callback.onCarlifeRequest. destroy drops it.
 * - sendResp keeps every answer, in order, in sentResponses and answers 0 (sent). A song-data
 *   chunk's bytes are copied, as the service reuses its buffer for the next chunk.
 */
package com.baidu.carlife.platform;

import android.content.Context;

import com.baidu.carlife.platform.response.CLGetSongDataResp;
import com.baidu.carlife.platform.response.CLResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CLPlatformManager {

    private static CLPlatformManager instance;

    public CLPlatformCallback callback;
    public final List<CLResponse> sentResponses = new ArrayList<CLResponse>();

    private CLPlatformManager() {
    }

    public static synchronized CLPlatformManager getInstance() {
        if (instance == null) {
            instance = new CLPlatformManager();
        }
        return instance;
    }

    public static boolean isCarlifeInstalled(Context context) {
        return true;
    }

    public static boolean jumpToCarlife(Context context) {
        return true;
    }

    public void enableDebugMode(boolean enable) {
    }

    public boolean init(Context context, String appKey, CLPlatformCallback callback) {
        this.callback = callback;
        return true;
    }

    public synchronized int sendResp(CLResponse response) {
        if (response instanceof CLGetSongDataResp) {
            CLGetSongDataResp dataResp = (CLGetSongDataResp) response;
            if (dataResp.songData != null && dataResp.songData.data != null) {
                dataResp.songData.data = Arrays.copyOf(dataResp.songData.data, dataResp.songData.len);
            }
        }
        sentResponses.add(response);
        return 0;
    }

    public void destroy() {
        callback = null;
    }
}
