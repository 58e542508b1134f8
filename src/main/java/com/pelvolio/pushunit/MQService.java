/*
 * Keeps an MQTT subscription open for the app and records a statistics event for each message that
 * arrives. onCreate registers a broadcast receiver and builds the topics, but no connection is
 * made until onBind gets the init action with a broker address or the receiver gets the reset
 * broadcast. Both of those call connect(), which replaces any existing connection and calls
 * subscribe() once the connect succeeds. connectionState is set from the callbacks as the link
 * moves between the states listed on the field, and onDestroy unregisters the receiver and
 * disconnects.
 */
package com.pelvolio.pushunit;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;

import java.net.URISyntaxException;
import java.util.UUID;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.codec.MQTTFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(MQService.class);

    /**
     * Static, so an address set by onBind is kept for later connect() calls and for later
     * instances of this service in the same process.
     */
    private static String brokerUrl = "tcp://203.0.113.10:1883";

    //0 初始化状态, 1 未连接状态, 2 已连接未订阅, 3 已连接已订阅
    private static int connectionState = 0;

    protected MQTT mqtt;

    protected String appVersion;

    private ResetReceiver resetReceiver;
    private CallbackConnection connection;
    /**
     * Stays null if the package lookup in onCreate fails, and then subscribe() does nothing after
     * connecting.
     */
    private Topic[] topics;

    @Override
    public void onCreate() {
        super.onCreate();
        resetReceiver = new ResetReceiver();
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(resetReceiver, resetReceiver.getIntentFilter());

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            // every install of the app, and every install of this version
            topics = new Topic[] { new Topic(getPackageName(), QoS.AT_LEAST_ONCE),
                    new Topic(getPackageName() + "/" + appVersion, QoS.AT_LEAST_ONCE) };
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        connectionState = 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        //重新设置broker地址
        if(intent != null && "mqservice.init.com".equals(intent.getAction())){
            String pushAddress = intent.getStringExtra("key_broker");
            if (!TextUtils.isEmpty(pushAddress)) {
                try {
                    brokerUrl = "tcp://" + pushAddress;
                    connect();
                } catch (URISyntaxException e) {
                    logger.error("init URISyntaxException error");
                    e.printStackTrace();
                }
            }
        }
        // MQBinder has no methods, so binding serves only to pass the broker address.
        return new MQBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resetReceiver);
        if (connection != null) {
            connection.disconnect(null);
        }
        connectionState = 0;
    }

    private String getClientId() {
        SharedPreferences sp = getSharedPreferences(getClass().getSimpleName(), 0);
        String ret;
        if(sp.getString("client_id", null) == null){
            // A UUID has 32 hex digits once dashes are removed. The first 23 are kept because MQTT
            // 3.1, set in connect(), allows client ids of at most 23 characters. The id is stored,
            // so later connections reuse it and the persistent session below stays tied to the
            // same id.
            ret = UUID.randomUUID().toString().replace("-", "").substring(0, 23);
            sp.edit().putString("client_id", ret).commit();
            logger.info("new uuid {}", ret);
        }else{
            ret = sp.getString("client_id", null);
            logger.info("load uuid {}", ret);
        }
        return ret;
    }


    private void connect() throws URISyntaxException {
        mqtt = new MQTT();
        mqtt.setHost(brokerUrl);
        mqtt.setClientId(getClientId());
        // With cleanSession false the broker keeps the subscriptions and queued AT_LEAST_ONCE
        // messages for this client id while it is offline.
        mqtt.setCleanSession(false);
        mqtt.setKeepAlive((short) 60);
        mqtt.setVersion("3.1");
        // Reconnect delays start at 10 and double on each try (10, 20, 40, and so on) until they
        // are capped at 30000.
        mqtt.setConnectAttemptsMax(10l);
        mqtt.setReconnectDelay(10l);
        mqtt.setReconnectDelayMax(30000l);
        mqtt.setReconnectBackOffMultiplier(2);

        mqtt.setTracer(new Tracer(){
            @Override
            public void onReceive(MQTTFrame frame) {
                logger.info("recv: {}", frame);
            }

            @Override
            public void onSend(MQTTFrame frame) {
                logger.info("send: {}", frame);
            }

            @Override
            public void debug(String message, Object... args) {
                logger.info("debug: {},{}", message, args);
            }
        });

        // Drops the previous connection first, so a reset or a second bind does not leave two
        // clients using the same id.
        if (connection != null) {
            connection.disconnect(null);
        }
        connection = mqtt.callbackConnection();
        connection.listener(new Listener() {

            public void onPublish(UTF8Buffer topic, Buffer payload, Runnable onComplete) {
                String s = new String(payload.toByteArray());
                logger.info("=============receive msg================: {}", s);
                StatisticsManager.getInstance(MQService.this).
                        sendEventWithIdAndRefer("101011", "101011", "", "", "2");
                // Tells the client library that the message is handled, so it can finish the
                // AT_LEAST_ONCE delivery.
                onComplete.run();
            }

            @Override
            public void onFailure(Throwable value) {
                logger.info("===========connect failure===========");
                // After this, a new connection comes only from another connect() call.
                connection.disconnect(null);
                connectionState = 1;
            }

            @Override
            public void onDisconnected() {
                logger.info("====mqtt disconnected=====");
                connectionState = 1;
            }

            @Override
            public void onConnected() {
                logger.info("====mqtt connected=====");
            }
        });

        connection.connect(new Callback<Void>() {

            @Override
            public void onFailure(Throwable value) {
                logger.info("============连接失败：{} ============" + value.getLocalizedMessage());
                connectionState = 1;
            }

            @Override
            public void onSuccess(Void v) {
                // State 2 is reached here, and state 3 is set only in the subscribe callback.
                connectionState = 2;
                logger.info("============已连接============");
                subscribe();
            }

        });
    }

    private void subscribe() {
        if(topics != null && connection != null) {
            connection.subscribe(topics, new Callback<byte[]>() {

                @Override
                public void onSuccess(byte[] qoses) {
                    logger.info("========订阅成功=======");
                    connectionState = 3;
                }

                @Override
                public void onFailure(Throwable value) {
                    logger.info("========订阅失败=======");
                    // A failed subscribe drops the link rather than staying connected with no
                    // topics.
                    connection.disconnect(null);
                    connectionState = 1;
                }
            });
        }
    }

    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.pelvolio.pushunit.RESET_MQTT".equals(intent.getAction())) {
                try {
                    connect();
                } catch (URISyntaxException e) {
                    logger.error("ServiceReceiver URISyntaxException error");
                    e.printStackTrace();
                }
            }
        }

        public IntentFilter getIntentFilter() {
            // onCreate registers with this filter, so its action must match the one checked in
            // onReceive.
            IntentFilter ret = new IntentFilter();
            ret.addAction("com.pelvolio.pushunit.RESET_MQTT");
            return ret;
        }

    }

    public class MQBinder extends Binder {
    }
}
