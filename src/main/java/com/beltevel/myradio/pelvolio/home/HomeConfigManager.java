/*
 * Fetches the app's start-up configuration once and exposes its feature switches, share counts,
 * share texts and the float-layer data loaded for each enabled switch. requestInitData sends the
 * request through InitDataCallback, which stores the result, requests the float layers whose
 * switches are on and, if the push switch is on, fetches the push broker and binds MQService to
 * it. Until the matching reply arrives, the getters return false, 0 or an empty string, and the
 * float getters return null. The initRequesting and initLoaded flags stop a second request from
 * starting while one is pending or after a success.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.beltevel.myradio.pelvolio.dao.FloatLayerDao;
import com.beltevel.myradio.pelvolio.dao.InitDataDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.model.FloatLayerData;
import com.beltevel.myradio.pelvolio.dao.model.InitData;
import com.beltevel.myradio.pelvolio.dao.model.PushAddress;
import com.pelvolio.pushunit.MQService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className：HomeConfigManager
 * @package：com.beltevel.myradio.pelvolio.home
 */
public class HomeConfigManager {

    /**
     * volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HomeConfigManager instance;

    public static final String TAG = HomeConfigManager.class.getSimpleName();
    private static final Logger LOGGER = LoggerFactory.getLogger(HomeConfigManager.class);

    /**
     * Context from the first getInstance call; later calls with another context still get this
     * one.
     */
    private Context context;
    private InitData initData = null;
    private boolean initRequesting = false;
    private boolean initLoaded = false;
    /**
     * One callback object is reused for every request, and its delegate is replaced by the
     * caller's callback each time a request starts.
     */
    private InitDataCallback initCallback = new InitDataCallback();
    private FloatLayerData playerShareFloat;
    private FloatLayerData playerShareTipsFloat;
    private FloatLayerData playerLikeFloat;
    private FloatLayerData bannerFloat;

    private HomeConfigManager(Context context) {
        this.context = context;
    }

    /**
     * The unlocked check avoids taking the lock after creation, and the locked check stops two
     * threads from both creating an instance.
     */
    public static HomeConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeConfigManager.class) {
                if (instance == null) {
                    instance = new HomeConfigManager(context);
                }
            }
        }

        return instance;
    }

    public void requestInitData(JsonResultCallback callback){
        // While a request is pending or after a successful load the call does nothing, and the
        // callback passed in is never called.
        if(!initRequesting && !initLoaded) {
            initCallback.delegate = callback;
            new InitDataDao(context, TAG).getInitData(initCallback);
            // InitDataCallback clears this on success and on error, so a failed load can be
            // requested again.
            initRequesting = true;
        }
    }

    /**
     * Each switch getter reads initData, which stays null until the first successful load, and
     * returns false when the data or its switches are absent.
     */
    public boolean isBannerEnabled(){
        boolean ret = false;
        if(initData != null){
            InitData.Switches switches = initData.getSwitches();
            if(switches != null){
                ret = switches.isSetBanner();
            }
        }
        return ret;
    }

    public boolean isPlayerShareTipsEnabled(){
        boolean ret = false;
        if(initData != null){
            InitData.Switches switches = initData.getSwitches();
            if(switches != null){
                ret = switches.isPlayerShareTips();
            }
        }
        return ret;
    }

    public boolean isPlayerShareEnabled(){
        boolean ret = false;
        if(initData != null){
            InitData.Switches switches = initData.getSwitches();
            if(switches != null){
                ret = switches.isPlayerShareFlow();
            }
        }
        return ret;
    }

    public boolean isPlayerLikeEnabled(){
        boolean ret = false;
        if(initData != null){
            InitData.Switches switches = initData.getSwitches();
            if(switches != null){
                ret = switches.isPlayerLikeFlow();
            }
        }
        return ret;
    }

    public boolean isShareReportEnabled(){
        boolean ret = false;
        if(initData != null){
            InitData.Switches switches = initData.getSwitches();
            if(switches != null){
                ret = switches.isShareReport();
            }
        }
        return ret;
    }

    /**
     * Count getters return 0 when no data or no count section has been loaded.
     */
    public int getLikeShareCount(){
        int count = 0;
        if(initData != null){
            InitData.CountShare share = initData.getCountshare();
            if(share != null){
                count = share.getLikeShare();
            }
        }
        return count;
    }

    public int getTopicShareCount(){
        int count = 0;
        if(initData != null){
            InitData.CountShare share = initData.getCountshare();
            if(share != null){
                count = share.getTopicShare();
            }
        }
        return count;
    }

    /**
     * Text getters return the empty string when no data or no word section has been loaded.
     */
    public String getPlayerLikeWeibo(){
        String word = "";
        if(initData != null){
            InitData.WordShare share = initData.getWordshare();
            if(share != null){
                word = share.getPlayerLikeWeibo();
            }
        }
        return word;
    }

    public String getPlayerShareWeibo(){
        String word = "";
        if(initData != null){
            InitData.WordShare share = initData.getWordshare();
            if(share != null){
                word = share.getPlayerShareWeibo();
            }
        }
        return word;
    }

    /**
     * Float getters return null until the matching float-layer request succeeds, and that request
     * is sent only when its switch is on.
     */
    public FloatLayerData getPlayerShareFloatLayer() {
        return playerShareFloat;
    }

    public FloatLayerData getPlayerShareTipsFloatLayer() {
        return playerShareTipsFloat;
    }

    public FloatLayerData getPlayerLikeFloatLayer() {
        return playerLikeFloat;
    }

    public FloatLayerData getBannerFloatLayer(){
        return bannerFloat;
    }

    private void requestBannerFloatLayer(){
        // The string argument selects which float layer is fetched; each of the four layer
        // requests passes its own value. A result of any other type leaves the field unchanged.
        new FloatLayerDao(context, TAG).getFloatLayerData("5", new JsonResultCallback() {

            @Override
            public void onResult(Object result) {
                LOGGER.info("requestBannerFloatLayer, success, data: {}", result);
                if(result instanceof FloatLayerData){
                    FloatLayerData data = (FloatLayerData)result;
                    bannerFloat = data;
                }
            }

            @Override
            public void onError(int errorCode) {
                // Errors are only logged, and the field keeps its previous value.
                LOGGER.error("requestBannerFloatLayer, error: {}", errorCode);
            }
        });
    }

    private void requestPlayerLikeFloatLayer(){
        //请求悬浮层数据
        new FloatLayerDao(context, TAG).getFloatLayerData("4", new JsonResultCallback() {

            @Override
            public void onResult(Object result) {
                LOGGER.info("requestPlayerLikeFloatLayer, success, data: {}", result);
                if(result instanceof FloatLayerData){
                    FloatLayerData data = (FloatLayerData)result;
                    playerLikeFloat = data;
                }
            }

            @Override
            public void onError(int errorCode) {
                LOGGER.error("requestPlayerLikeFloatLayer, error: {}", errorCode);
            }
        });
    }

    private void requestPlayerShareFloatLayer(){
        //请求悬浮层数据
        new FloatLayerDao(context, TAG).getFloatLayerData("2", new JsonResultCallback() {

            @Override
            public void onResult(Object result) {
                LOGGER.info("requestPlayerShareFloatLayer, success, data: {}", result);
                if(result instanceof FloatLayerData){
                    FloatLayerData data = (FloatLayerData)result;
                    playerShareFloat = data;
                }
            }

            @Override
            public void onError(int errorCode) {
                LOGGER.error("requestPlayerShareFloatLayer, error: {}", errorCode);
            }
        });
    }

    private void requestPlayerShareTipsFloatLayer(){
        //请求悬浮层数据
        new FloatLayerDao(context, TAG).getFloatLayerData("3", new JsonResultCallback() {

            @Override
            public void onResult(Object result) {
                LOGGER.info("requestPlayerShareTipsFloatLayer, success, data: {}", result);
                if(result instanceof FloatLayerData){
                    FloatLayerData data = (FloatLayerData)result;
                    playerShareTipsFloat = data;
                }
            }

            @Override
            public void onError(int errorCode) {
                LOGGER.error("requestPlayerShareTipsFloatLayer, error: {}", errorCode);
            }
        });
    }

    /**
     * Reads the switches from initData, so it must run after initData is set. Each enabled switch
     * starts its own request, and the replies can fill their fields in any order.
     */
    private void requestFloatLayers(){
        //请求悬浮层数据
        if(isBannerEnabled()){
            requestBannerFloatLayer();
        }

        if(isPlayerLikeEnabled()){
            requestPlayerLikeFloatLayer();
        }

        if(isPlayerShareEnabled()){
            requestPlayerShareFloatLayer();
        }

        if(isPlayerShareTipsEnabled()){
            requestPlayerShareTipsFloatLayer();
        }
    }

    /**
     * Both callbacks only log; the binder is not kept.
     */
    private ServiceConnection pushConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGGER.info("MQService connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOGGER.info("MQService disconnected");
        }
    };

    /**
     * Asks the server for the MQTT broker and binds MQService with it; MQService connects on bind.
     */
    private void requestPushBroker(){
        new InitDataDao(context, TAG).getKaolaPushBoker(new JsonResultCallback() {

            @Override
            public void onResult(Object result) {
                LOGGER.info("requestPushBroker, success, data: {}", result);
                // The broker is passed as host:port, so host h and port 1883 give "h:1883".
                if(result instanceof PushAddress){
                    PushAddress address = (PushAddress)result;
                    Intent intent = new Intent(context, MQService.class);
                    intent.setAction("mqservice.init.com");
                    intent.putExtra("key_broker", address.getHost() + ":" + address.getPort());
                    // Binds through the application context, so the binding does not depend on the
                    // context this manager holds. BIND_AUTO_CREATE creates the service if it is
                    // not running.
                    context.getApplicationContext().bindService(intent, pushConnection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void onError(int errorCode) {
                LOGGER.error("requestPushBroker, error: {}", errorCode);
            }
        });
    }

    /**
     * Wraps the caller's callback and updates the manager's state before forwarding, so the
     * delegate already sees the new switches and flags.
     */
    private class InitDataCallback implements JsonResultCallback{

        public JsonResultCallback delegate;

        @Override
        public void onResult(Object result) {
            LOGGER.info("InitData, success, data: {}", result);
            if(result instanceof InitData){
                InitData data = (InitData)result;
                // Stored before requestFloatLayers because that method and the switch getters read
                // this field.
                initData = data;

                requestFloatLayers();
                if(data.getSwitches() != null && data.getSwitches().isKaolaPush()){
                    requestPushBroker();
                }

                initLoaded = true;
            }else{
                // A result that is not InitData counts as not loaded, so a later requestInitData
                // tries again, yet it is still handed to the delegate as a result.
                initLoaded = false;
            }

            initRequesting = false;
            if(delegate != null){
                delegate.onResult(result);
            }
        }

        @Override
        public void onError(int errorCode) {
            LOGGER.error("InitData, error: {}", errorCode);
            // Clearing both flags lets the next requestInitData call start a fresh request.
            initRequesting = false;
            initLoaded = false;

            if(delegate != null){
                delegate.onError(errorCode);
            }
        }
    }
}
