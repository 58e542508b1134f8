/*
 * Shared constants for the exchange between an audio content service, a plugin and its client.
 * They cover message codes, Bundle keys, flag values, player and audio states, and dialog types.
 * Nothing here has behaviour, but both sides must use the same numbers. Changing a value breaks
 * any peer built with the old one.
 */
package com.pelvolio.sdk.auto;

public class AutoConstants {
    //交互向Auto音频内容Service服务定义的消息
    public static final int WHAT_AUTOSERVICE_PLAY = 0x11001;
    public static final int WHAT_AUTOSERVICE_PAUSE = 0x11002;
    public static final int WHAT_AUTOSERVICE_SEEK = 0x11003;
    public static final int WHAT_AUTOSERVICE_PLAY_PREVIOUS = 0x11004;
    public static final int WHAT_AUTOSERVICE_PLAY_NEXT = 0x11005;
    public static final int WHAT_AUTOSERVICE_PLAY_SOMEONE = 0x11006;//某一个节目
    public static final int WHAT_AUTOSERVICE_REQUEST_RADIOLIST = 0x11008;//请求电台数据
    public static final int WHAT_AUTOSERVICE_PLAY_OFFALBUM = 0x11009;//播放离线专辑
    public static final int WHAT_AUTOSERVICE_WAIT_TIME = 0x11011;//等待时间
    /**
     * Codes in this group are declared out of order: INIT 0x11010 sits before 0x11011 in value but
     * after it in the file, and DISCONNECT 0x11007 comes last. Check the whole group for a free
     * value before adding one.
     */
    public static final int WHAT_AUTOSERVICE_INIT = 0x11010;
    public static final int WHAT_AUTOSERVICE_REQUEST_OFFALBUMS = 0x11012; //请求离线专辑
    public static final int WHAT_AUTOSERVICE_REQUEST_OFFITEMS_BYALBUM = 0x11013;//请求某个专辑下面的离线项目
    public static final int WHAT_AUTOSERVICE_PLAY_SOME_OFFALBUM = 0x11014;//播放某个离线专辑

    public static final int WHAT_AUTOSERVICE_DISCONNECT = 0x11007;//断开连接
    //交互向Auto插件服务定义的消息
    public static final int WHAT_AUTOSERVICE_LAUNCHED_OK = 0x12010; //AutoService Launched OK
    /**
     * Plugin-bound codes stay in the 0x120xx range, apart from the service-bound 0x110xx codes and
     * the client 0x210xx codes, so every code is distinct across groups.
     */
    public static final int WHAT_AUTOSERVICE_LAUNCHED_FAILED = 0x12011; //AutoService Launched Failed
    public static final int WHAT_AUTOSERVICE_LAUNCHED_FAILED_AS_BLUETOOTH_FAILED = 0x12012;
    public static final int WHAT_AUTOSERVICE_UN_LAUNCH_PLUGIN = 0x12013;
    public static final int WHAT_AUTOSERVICE_PLUGIN_LOST_MYDATA = 0x12014;//数据处于lost的状态
    public static final int WHAT_AUTOSERVICE_RESP_LAUNCHSYNC = 0x12015;//响应launchsync
    public static final int WHAT_AUTOSERVICE_PLUGIN_LOCKSCREEN_STATE = 0x12016;//锁屏状态

    public static final int WHAT_AUTOSERVICE_EXIT_APP = 0x12017;//退出应用

    //Auto插件本身的用户交互消息
    public static final int WHAT_AUTOCLIENT_PLAY_OFF_EXCP = 0x21001;
    public static final int WHAT_AUTOCLIENT_SHOWALERT = 0x21002;
    public static final int WHAT_AUTOCLIENT_LAUNCHING = 0x21003;
    public static final int WHAT_AUTOCLIENT_UPDATE_PROGRESS = 0x21004;
    public static final int WHAT_AUTOCLIENT_REQUEST_RADIOLIST_FAILED = 0x21005;
    public static final int WHAT_AUTOCLIENT_REQUEST_RADIOLIST_SUCCESS = 0x21006;

    public static final int WHAT_AUTOCLIENT_SHOW_DIALOG = 0x21008;//显示对话框
    public static final int WHAT_AUTOCLIENT_REQUEST_OFFALBUMS_SUCCESS = 0x21009;//收到离线专辑
    /**
     * 0x21007 fills the gap between 0x21006 and 0x21008 even though it is declared later.
     */
    public static final int WHAT_AUTOCLIENT_SHOULD_LOCKSCREEN = 0x21007;//需要锁屏了
    public static final int WHAT_AUTOCLIENT_REQUEST_OFFALBUMS_FAILED = 0x21010;//离线音频请求失败
    public static final int WHAT_AUTOCLIENT_REQUEST_OFFITEMS_SUCCESS = 0x21011;//收到某个专辑的离线音频的信息

    //同步数据的区域
    public static final int WHAT_SYNC_DATA_TO_PLUGIN = 0x11110;
    /**
     * 0x11110 and 0x11111 share the 0x11 prefix of the service-bound codes but lie above 0x11014,
     * so they do not collide with them.
     */
    public static final int WHAT_SYNC_DATA_REQUEST = 0x11111;

    //Bundle的数据用kv进行传递
    public static final String KEY_AUTODIALOG = "KEY_AUTODIALOG";
    public static final String KEY_LOCKSTAT = "KEY_LOCKSTAT";
    public static final String KEY_RADIOLIST = "KEY_RADIOLIST";
    public static final String KEY_RADIO_ID = "KEY_RADIO_ID";
    public static final String KEY_RADIO_NAME = "KEY_RADIO_NAME";
    public static final String KEY_RADIO_PIC_URL = "KEY_RADIO_PIC_URL";
    public static final String KEY_AUDIOINFO = "KEY_AUDIOINFO";
    public static final String KEY_ISMUSIC = "KEY_ISMUSIC";
    public static final String KEY_ALERT_MESSGE = "KEY_ALERT_MESSGE";
    public static final String KEY_OFF_STARTINDEX = "KEY_OFF_STARTINDEX";
    public static final String KEY_ALBUM_ID = "KEY_ALBUM_ID";
    public static final String KEY_CAR_ID = "KEY_CAR_ID";
    public static final String KEY_APP_NAME = "KEY_APP_NAME";
    public static final String KEY_APP_ID = "KEY_APP_ID";
    public static final String KEY_SECRET_KEY = "KEY_SECRET_KEY";
    /**
     * 5555, 6666 and the 7777 declared below with the flags are distinct, so a receiver can tell
     * the three launching-client values apart.
     */
    public static final int NO_LAUNCHING_CLIENT = 6666;
    public static final int YES_LAUNCHING_CLIENT = 5555;


    /**
     * flag--kv的flag用int来表示
     **/
    //插件内部服务提前初始化了
    public static final int FLAG_INITSDKEARLIER = -1;
    public static final int OFF_LAUNCHING_CLIENT = 7777;
    //Player的状态
    public static final int PLAYING_STATE = 333;
    public static final int PAUSED_STATE = 444;
    //音频的状态
    public static final int STATE_ON_INTERRUPT = 39168;
    public static final int STATE_ON_END = 39185;
    public static final int STATE_ON_PAUSED = 39202;
    public static final int STATE_ON_FAILED = 39219;
    public static final int STATE_ON_PLAYING = 39236;
    public static final int STATE_ON_PREPARING = 39253;
    public static final int STATE_ON_LOAD_FAILED = 39270;
    public static final int STATE_ON_LOAD_SUCCEED = 39287;
    public static final int STATE_ON_LOADING = 39304;
    public static final int STATE_ON_IDLE = 39321;

    /**
     * Dialog types also step by 17 (30549, 30566, 30583) and lie well below the audio state
     * values.
     */
    public static class DialogType {
        public static final int ON_NETWork = 30549;
        public static final int NetWork_2G3G4G = 30566;
        public static final int NetWork_Error = 30583;
    }

}
