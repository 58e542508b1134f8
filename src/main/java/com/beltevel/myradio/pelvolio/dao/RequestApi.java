/*
 * Holds the server endpoint strings used by the request classes. Each constant is a host base
 * joined to a path. Those with %s or %d are String.format templates that callers fill; the rest
 * are used as they are. A %d slot needs an integral argument, so passing a String to one throws
 * IllegalFormatConversionException, while %s accepts any value.
 */
package com.beltevel.myradio.pelvolio.dao;

public interface RequestApi {

	public final static String GENERAL_BASE_URI = "http://api.radio-app.example/";
	/**
	 * Versioned prefix shared by the content, playback and report endpoints below.
	 */
	public final static String KAOLA_GENERAL_BASE = GENERAL_BASE_URI
			+ "api/v3.1/";

	public final static String REQUEST_INIT_DATA = KAOLA_GENERAL_BASE
			+ "terminal/init";
	/**
	 * 版本审核
	 */
	public final static String REQUEST_VERSION_CHECK = KAOLA_GENERAL_BASE
			+ "terminal/vc";
	public final static String REQUEST_CATEGORY_LIST = KAOLA_GENERAL_BASE
			+ "category/list?fid=%s";

	public final static String REQUEST_MY_RADIO_DATA = KAOLA_GENERAL_BASE
			+ "play/myradio?pagesize=%d&pagenum=%d";
	public final static String REQUEST_RECOMMEND_RADIO_DATA = KAOLA_GENERAL_BASE
			+ "play/recommendradio";

	public final static String REQUEST_RECOMMEND_AUDIO = KAOLA_GENERAL_BASE
			+ "play/recommendaudio";

	public final static String REQUEST_WELCOME_PICTURE = KAOLA_GENERAL_BASE
			+ "terminal/focus";
	public final static String REQUEST_FLOAT_LAYER = KAOLA_GENERAL_BASE
			+ "floatlayer?position=%s";
	public final static String REQUEST_SURVEY = KAOLA_GENERAL_BASE
			+ "user/interest?interesting=%s";

	public final static String REQUEST_PGC_PLAYLIST = KAOLA_GENERAL_BASE
			+ "radio/playlist?radioid=%d&clockid=%s";
	public final static String REQUEST_PRE_OR_NEXT_AUDIO = KAOLA_GENERAL_BASE
			+ "play/next?radioid=%d&currentplayid=%d&isnext=%d";
	public final static String REQUEST_ALBUM_PLAYLIST = KAOLA_GENERAL_BASE
			+ "album/audiolist?rid=%d&sorttype=%d&pagesize=%d&pagenum=%d";
	public final static String REQUEST_AUDIO_INFO = KAOLA_GENERAL_BASE
			+ "resource/audioinfo?id=%d";
	/**
	 * The id is a path segment, not a query value: 3 gives play/interrupted/3.
	 */
	public final static String REQUEST_INTERRUPTED_DATA = KAOLA_GENERAL_BASE
			+ "play/interrupted/%d";

	public final static String REQUEST_PUBLIC_RADIO_LIST = KAOLA_GENERAL_BASE
			+ "typeradio/list?ids=%s";
	public final static String REQUEST_RECOMMEND_LIST = KAOLA_GENERAL_BASE
			+ "resource/list?ids=%s";
	/**
	 * Five slots in the order words, cid, sorttype, pagesize, pagenum. words is a %s slot and the
	 * other four are %d slots, so they must be integral.
	 */
	public final static String REQUEST_SEARCH = KAOLA_GENERAL_BASE
			+ "resource/search?words=%s&cid=%d&sorttype=%d&pagesize=%d&pagenum=%d";
	public final static String REQUEST_RADIO_INFO = KAOLA_GENERAL_BASE
			+ "resource/radioinfo?rtype=%s&rid=%s";

	public final static String REQUEST_MY_RADIO_UPDATE_REPORT = KAOLA_GENERAL_BASE
			+ "album/updatereport?albumid=%d";
	/**
	 * Like the album list template but without sorttype: rid, pagesize, pagenum.
	 */
	public final static String REQUEST_ALBUM_UPDATE_PLAYLIST = KAOLA_GENERAL_BASE
			+ "album/newaudiolist?rid=%d&pagesize=%d&pagenum=%d";
	public final static String REQUEST_RECYCLE_REPORT = KAOLA_GENERAL_BASE
			+ "play/report";

	public final static String REQUEST_SHARE_REPORT = KAOLA_GENERAL_BASE
			+ "sharereport";

	public final static String KAOLA_STATISTICS_BASE_URI="http://msg.radio-app.example/";
	public final static String USER_CENTER_BASE_URI = "http://user.radio-app.example/";
	public final static String PASSWORD_BASE_URI = "http://passport.radio-app.example/";

	/**
	 * User center and passport paths add a v4/ segment on top of their hosts.
	 */
	public final static String USER_CENTER_BASE = USER_CENTER_BASE_URI + "v4/";
	public final static String PASSWORD_BASE = PASSWORD_BASE_URI + "v4/";

	/**
	 * Built on the bare user center host, without the v4/ segment.
	 */
	public final static String REQUEST_INITPUSH = USER_CENTER_BASE_URI
			+ "push/api/getserver";// 无线推送

	// 登录start
	public final static String REQUEST_IS_OLD = PASSWORD_BASE + "user/isold";
	public final static String REQUEST_LOGIN = PASSWORD_BASE + "user/login";
	public final static String REQUEST_LOGOUT = PASSWORD_BASE + "user/logout";
	public final static String REQUEST_ACTIVE = PASSWORD_BASE + "app/active";
	public final static String IMPORT_DATA = USER_CENTER_BASE + "radio/import";
	public final static String REQUEST_FOLLOW_RADIO = USER_CENTER_BASE
			+ "radio/followed";
	public final static String REQUEST_UNFOLLOW_RADIO = USER_CENTER_BASE
			+ "radio/unfollow";
	public final static String REQUEST_LIKE_AUDIO = USER_CENTER_BASE
			+ "audio/like";
	// 登录end
	
	// 统计接口start
	public final static String REQUEST_STATISTICS_COMMON = KAOLA_STATISTICS_BASE_URI + "t.gif?%s";
	/**
	 * The common statistics template takes a whole prebuilt query string in its single %s. This
	 * error endpoint has no slot; StatisticsDao sends its fields as a POST body.
	 */
	public final static String REQUEST_STATISTICS_ERROR = KAOLA_STATISTICS_BASE_URI + "e.gif";
	
}
