/*
 * Builds signed request URLs for the in-vehicle open-platform endpoints. It passes each URL to
 * addAutoRequest or addRequest along with a fastjson TypeReference describing the expected
 * response shape. The signed calls compute a signature with getAutoSign from the HTTP method
 * label, the bare endpoint URL, the app id and the secret key. They then append the app id, the
 * signature and call-specific parameters to the query string. The flag passed to addAutoRequest is
 * 1 for the endpoints signed as post and 0 for those signed as get.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.auto.AutoAcitveData;
import com.beltevel.myradio.pelvolio.auto.AutoCategoryItem;
import com.beltevel.myradio.pelvolio.auto.AutoRadioList;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginDataList;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 车载接口访问
 */
public class AutoDao extends BaseDao {
    //POST请求标识
    private static final String HTTP_POST = "post";
    //get请求标识
    private static final String HTTP_GET = "get";

    /**
     * Used only by getAutoPluginDataList to read the app's version code.
     */
    private Context mContext;

    private String getAutoSign(String http_method_type, String appId, String secretKey, String url) {
        String encode2;
        try {
            String s = http_method_type + url + appId + secretKey;
            encode2 = Md5Utils.getMd5(URLEncoder.encode(s,"UTF-8").toLowerCase());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encode2 = "";
        }
        return encode2;
    }

    public void autoActive(String appId, String secretKey, String carId, JsonResultCallback callback) {

        String sign = getAutoSign(HTTP_POST, appId, secretKey, "http://open.radio-platform.example/v1/app/active");
        // The sign was computed over exactly this base URL. Query values are appended raw, without
        // URL-encoding, and the secret key itself is never placed in the URL.
        String url = "http://open.radio-platform.example/v1/app/active" + "?appid=" + appId + "&sign=" + sign + "&carid=" + carId;
        addAutoRequest(1, null, url, new TypeReference<CommonResponse<AutoAcitveData>>() {
        }, callback);
    }

    public AutoDao(Context context, String requestTag) {
        super(context, requestTag);
        mContext = context;
    }

    /**
     * @param bundle   appId,secretKey,carid,datatime,devicetype,imsi,network,osversion,speed,x,y
     * @param callback
     */
    public void autoInit(Bundle bundle, JsonResultCallback callback) {

        // A missing key yields null. String concatenation turns a null into the text "null", both
        // inside the signed string and in the query.
        String appId = bundle.getString("KEY_APP_ID");
        String secretKey = bundle.getString("KEY_SECRET_KEY");
        String sign = getAutoSign(HTTP_POST, appId, secretKey, "http://open.radio-platform.example/v1/app/init");

        String carId = bundle.getString("KEY_CAR_ID");
        // This value is sent under the query name datetime.
        String datatime = bundle.getString("KEY_DATATIME");
        String devicetype = bundle.getString("KEY_DEVICE_TYPE");
        String imsi = bundle.getString("KEY_IMSI");
        String network = bundle.getString("KEY_NETWORK");
        String osversion = bundle.getString("KEY_OS_VERSION");
        String speed = bundle.getString("KEY_SPEED");
        String x = bundle.getString("KEY_LONGITUDE");
        String y = bundle.getString("KEY_LATITUDE");

        String url = "http://open.radio-platform.example/v1/app/init"
                + "?appid=" + appId
                + "&sign=" + sign
                + "&carid=" + carId
                + "&datetime=" + datatime
                + "&devicetype=" + devicetype
                + "&imsi=" + imsi
                + "&network=" + network
                + "&osversion=" + osversion
                + "&speed=" + speed
                + "&x=" + x
                + "&y=" + y;

        // The expected response data is a plain string.
        addAutoRequest(1, null, url, new TypeReference<CommonResponse<String>>() {
        }, callback);
    }

    public void getAutoCategoryList(String appId, String secretKey, String openId, JsonResultCallback callback) {
        String sign = getAutoSign(HTTP_GET, appId, secretKey, "http://open.radio-platform.example/v1/category/sublist");
        String url = "http://open.radio-platform.example/v1/category/sublist"
                + "?appid=" + appId
                + "&sign=" + sign
                + "&openid=" + openId + "&source=1";
        addAutoRequest(0, null, url, new TypeReference<CommonListResponse<AutoCategoryItem>>() {
        }, callback);
    }

    public void getAutoRadioList(String appId, String secretKey, String openId, String cId, JsonResultCallback callback) {
        String sign = getAutoSign(HTTP_GET, appId, secretKey, "http://open.radio-platform.example/v1/content/list");
        String url = "http://open.radio-platform.example/v1/content/list"
                + "?appid=" + appId
                + "&sign=" + sign
                + "&openid=" + openId
                + "&cid=" + cId + "&page=1&size=50";
        addAutoRequest(0, null, url, new TypeReference<CommonResponse<AutoRadioList>>() {
        }, callback);
    }

    /**
     * 获取车机插件列表
     *
     * @param callback
     */
    public void getAutoPluginDataList(JsonResultCallback callback) {
        // This request is unsigned and goes through addRequest. The %s receives the integer
        // version code, so a code of 12 becomes basevcode=12.
        String url = String.format("http://api.radio-platform.example/api/v3.1/terminal/pluginlist?basevcode=%s",
                Integer.valueOf(DeviceInfo.getVersionCode(mContext)));

        addRequest(url, new TypeReference<CommonResponse<AutoPluginDataList>>() {
        }, callback);
    }
}
