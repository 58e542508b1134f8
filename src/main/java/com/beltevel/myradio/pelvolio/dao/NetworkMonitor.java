/*
 * Tracks the device's connectivity as one of four status codes and tells registered listeners when
 * that code changes. A single shared instance reads the status once at construction. After that, a
 * connectivity broadcast receiver re-reads it on each broadcast, and that receiver is registered
 * with the context only while at least one listener exists. Each broadcast runs
 * isNetStatusChanged, which recomputes the status through populateNetworkStatus and stores it.
 * Listeners are called with the new and previous codes only when the two differ.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkMonitor {
    private static final Logger logger = LoggerFactory.getLogger(NetworkMonitor.class);

    /**
     * Status codes handed to listeners; populateNetworkStatus returns exactly one of these four.
     */
    public static final int STATUS_NO_NETWORK = 0;

    public static final int STATUS_WIFI = 1;
    public static final int STATUS_MOBILE = 2;
    public static final int STATUS_UNKNOWN = 3;

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static NetworkMonitor mInstance;

    private ConnectivityManager mConnectivityManager;
    private final Context mContext;
    /**
     * Last status seen. init sets it at construction and isNetStatusChanged overwrites it, so the
     * previous value must be read before that call.
     */
    private int mNetStatus = STATUS_NO_NETWORK;

    private List<OnNetworkStatusChangedListener> mListeners = new ArrayList<OnNetworkStatusChangedListener>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Captured before isNetStatusChanged runs, because that call replaces mNetStatus with
            // the new code.
            int oldNetStatus = mNetStatus;
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The extras below are only logged; whether to notify rests on the recomputed code
                // alone. A broadcast that leaves the code unchanged, such as moving from one Wi-Fi
                // network to another (1 to 1), notifies nobody.
                if (isNetStatusChanged()) {
                    String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
                    boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
                    boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    logger.debug("connectivity has changed extraInfo : " + extraInfo + " , isFailover : " + isFailOver
                            + " , noConnectivity : " + noConnection + " , reason : " + reason);
                    logger.debug("new status {} old status {}", mNetStatus, oldNetStatus);
                    // Listeners run in registration order with (new, old); for example, dropping
                    // from Wi-Fi to mobile delivers (2, 1).
                    for (OnNetworkStatusChangedListener l : mListeners) {
                        l.onStatusChanged(mNetStatus, oldNetStatus);
                    }
                }
            }
        }
    };

    private NetworkMonitor(Context context) {
        mContext = context;
        init(context);
    }

    public static NetworkMonitor getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new NetworkMonitor(context);
        }
        return mInstance;
    }

    /**
     * Null and already registered listeners are ignored. The receiver is registered only when the
     * count goes from zero to one, so it is registered once however many listeners join.
     */
    public void registerNetworkStatusChangeListener(OnNetworkStatusChangedListener listener) {
        if (null != listener && !mListeners.contains(listener)) {
            if (mListeners.size() == 0) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mReceiver, filter);
            }
            mListeners.add(listener);
        }
    }

    public void removeNetworkStatusChangeListener(OnNetworkStatusChangedListener listener) {
        // Removing a listener that was never added does nothing, so unregisterReceiver is not
        // reached while the receiver is unregistered. Removing the last listener unregisters it.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
            if (mListeners.size() == 0) {
                mContext.unregisterReceiver(mReceiver);
            }
        }
    }

    private void init(Context context) {
        if (null == mConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        mNetStatus = populateNetworkStatus();
    }

    private boolean isNetStatusChanged() {
        int oldNetStatus = mNetStatus;
        int newNetStatus = populateNetworkStatus();
        if (oldNetStatus != newNetStatus) {
            mNetStatus = newNetStatus;
            return true;
        }
        return false;
    }

    /**
     * Maps the active network to a status. No active network, or one that is not connected, gives
     * STATUS_NO_NETWORK. The mobile family gives STATUS_MOBILE. Wi-Fi, WiMAX and Ethernet all
     * count as STATUS_WIFI. Any other connected type, such as Bluetooth, gives STATUS_UNKNOWN.
     */
    private int populateNetworkStatus() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (null != info) {
            boolean isConnected = info.isConnected();
            if (isConnected) {
                int type = info.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        return STATUS_MOBILE;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_ETHERNET:
                        return STATUS_WIFI;
                    default:
                        return STATUS_UNKNOWN;
                }
            }
        }
        return STATUS_NO_NETWORK;
    }

    /**
     * Implementations receive the code after the change first and the code before it second; both
     * are STATUS_ constants.
     */
    public interface OnNetworkStatusChangedListener {
        /**
         * Called when network status changed.
         * 
         * @param newStatusCode The network status code after changed.
         * @see #STATUS_NO_NETWORK
         * @see #STATUS_MOBILE
         * @see #STATUS_WIFI
         * @see #STATUS_UNKNOWN
         */
        void onStatusChanged(int newStatusCode, int oldStausCode);
    }
}
