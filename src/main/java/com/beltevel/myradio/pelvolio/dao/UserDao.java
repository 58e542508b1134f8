/*
 * Builds the account requests: liking audio, following and unfollowing radios, importing data,
 * device activation, old user checks, login and logout. Most methods put their fields in a
 * LinkedHashMap, which keeps insertion order, and POST it through the inherited addRequest with a
 * TypeReference for the reply. isOldUser is the one call made without a method or fields. Simple
 * acknowledgements are read as BaseResponse<String>, while activation, old user checks and login
 * use CommonResponse with their data models.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.beltevel.myradio.pelvolio.dao.model.ActiveData;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.IsOldUserData;
import com.beltevel.myradio.pelvolio.dao.model.UserData;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.user.UserManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDao extends BaseDao {

	private static final String KEY_FLAG = "flag";
	private static final String KEY_RADIO_ID = "radioid";
	private static final String KEY_AUDIO_ID = "audioid";
	private static final String KEY_TYPE = "type";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "password";
	/**
	 * Kept for the device field lookups in getInstallIdRequestParams.
	 */
	private Context mContext;

	public UserDao(Context context, String interfaceTag) {
		super(context, interfaceTag);
		mContext = context;
	}

	public void likeAudio(String rid, String aid, JsonResultCallback callback) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_RADIO_ID, rid);
		params.put(KEY_AUDIO_ID, aid);
		TypeReference<BaseResponse<String>> ref = new TypeReference<BaseResponse<String>>() {
		};
		addRequest(Request.Method.POST,params, REQUEST_LIKE_AUDIO, ref, callback);
	}

	public void followRadio(String rid, String aid, String code,
			JsonResultCallback callback) {
		// A non-empty code is appended as the page query value; for example, code 3 gives
		// radio/followed?page=3. A null or empty code leaves the bare URL.
		String url_follow_radio = REQUEST_FOLLOW_RADIO;
		if (!TextUtils.isEmpty(code)) {
			url_follow_radio += "?page=" + code;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_RADIO_ID, rid);
		params.put(KEY_AUDIO_ID, aid);
		TypeReference<BaseResponse<String>> ref = new TypeReference<BaseResponse<String>>() {
		};
		addRequest(Request.Method.POST,params, url_follow_radio, ref, callback);
	}

	public void unfollowRadio(String rid, String code, JsonResultCallback callback) {
		String url_unfollow_radio = REQUEST_UNFOLLOW_RADIO;
		if (!TextUtils.isEmpty(code)) {
			url_unfollow_radio += "?page=" + code;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_RADIO_ID, rid);
		TypeReference<BaseResponse<String>> ref = new TypeReference<BaseResponse<String>>() {
		};
		addRequest(Request.Method.POST,params, url_unfollow_radio, ref, callback);
	}

	/**
	 * Sends one unfollow per radio with an empty page code and callbacks that do nothing, so
	 * results and errors are dropped. An empty list sends nothing; a null list throws
	 * NullPointerException at the loop.
	 */
	public void unfollowAllRadios(List<DataListItem> radios) {
		for (DataListItem item : radios) {
			unfollowRadio(String.valueOf(item.getRid()), "", new JsonResultCallback() {

				@Override
				public void onResult(Object result) {
				}

				@Override
				public void onError(int status) {
				}
			});
		}
	}

	public void importData(Context context, JsonResultCallback callback) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The only field is flag, set to 1.
		params.put(KEY_FLAG, "1");
		TypeReference<BaseResponse<String>> ref = new TypeReference<BaseResponse<String>>() {
		};
		addRequest(Request.Method.POST,params, IMPORT_DATA, ref, callback);
	}
	
    public void activeDevice(Context context, JsonResultCallback callback) {
    	  Map<String, String> params = getInstallIdRequestParams();
    	  addRequest(Request.Method.POST,params, REQUEST_ACTIVE, new TypeReference<CommonResponse<ActiveData>>(){}, callback);
	}
	/**
	 * Collects the activation fields in a fixed order, read from DeviceInfo, NetworkUtil and
	 * UserManager: app id, channel, version, OS version, model, manufacturer, device type,
	 * resolution, screen size, MAC address, IMEI and status.
	 */
	private Map<String, String> getInstallIdRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        // 应用标识
        params.put("appid", "10004");
        // 安装渠道
        params.put("channel", DeviceInfo.getChannel(mContext));

        // 客户端版本号
        params.put("version", DeviceInfo.getVersionName(mContext));
        // 手机操作系统版本
        params.put("osversion", DeviceInfo.getOsVersion());
        // 设备名称
        params.put("devicename", DeviceInfo.getModel());
        // 设备厂商
        params.put("producer", DeviceInfo.getManufacturer());
        // 设备类型
        params.put("devicetype", DeviceInfo.getDevice());
        // 设备分辨率
        params.put("resolution", DeviceInfo.getResolution(mContext));
        // 屏幕尺寸
        params.put("screensize", DeviceInfo.getScreenSize(mContext));
        // 网卡的硬件地址
        String macAddress = NetworkUtil.getMacAddress(mContext);
        params.put("mac", macAddress);
        // 唯一设备号
        // 无IMEI的设备返回null，表单中null值无法编码
        String imei = DeviceInfo.getDeviceId(mContext);
        params.put("imei", imei == null ? "" : imei);
        // status carries the stored version read from UserManager.
        params.put("status", UserManager.getInstance(mContext).getStoredVersion());
        return params;
	}
	
	public void isOldUser(Context context, JsonResultCallback callback) {
        addRequest(REQUEST_IS_OLD, new TypeReference<CommonResponse<IsOldUserData>>(){}, callback);
	}
	
	/**
	 * The callback comes before type, userName and pwd in the signature. The fields are posted as
	 * type, username and password in that order, and the reply is parsed into UserData.
	 */
	public void login(Context context, JsonResultCallback callback,String type,String userName,String pwd) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put(KEY_TYPE, type);
        params.put(KEY_USER_NAME, userName);
        params.put(KEY_PASSWORD, pwd);
        addRequest(Request.Method.POST,params,REQUEST_LOGIN, new TypeReference<CommonResponse<UserData>>(){}, callback);
	}
	
	public void logout(Context context, JsonResultCallback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Posts an empty field map, so the request carries no fields of its own.
        addRequest(Request.Method.POST,params,REQUEST_LOGOUT, new TypeReference<BaseResponse<String>>(){}, callback);
	}
	
}
