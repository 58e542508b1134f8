/*
 * Collects device, display, SIM, package and channel facts for the running app and formats some of
 * them into tag strings. Lookups that query system services or the package manager catch
 * exceptions and fall back to an empty string, null, 0 or a default name. Channel detection opens
 * the installed package archive and looks for a marker entry. The tag builders chain that channel,
 * a shortened version name and an IMSI-based operator code into underscore-joined strings. No
 * method changes any static field, so calls do not depend on one another.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获得设备属性辅助类
 *
 */
public class DeviceUtil {
    private static final Logger logger = LoggerFactory.getLogger(DeviceUtil.class);

    private static int mActionNum = 0;

    /**
     * 获得设备型号
     *
     * @return
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获得设备制造商信息
     *
     * @return
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 获得设备参数(Build.DEVICE)
     *
     * @return String
     */
    public static String getDevice() {
        return android.os.Build.DEVICE;
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return
     */
    public static String getScreenSize(Context context) {
        String mSceenSize = "";
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels;
            float screenHeight = dm.heightPixels;

            // Dividing pixels by dots per inch gives each side in inches, and the diagonal follows
            // by Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0 inches and a
            // diagonal of about 4.5894, which the rounding below turns into "4.59".
            float x = screenWidth / dm.xdpi;
            float y = screenHeight / dm.ydpi;

            double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            // 保留两位小数
            mSceenSize = "" + Math.round(100.0 * screenInches) / 100.0;
        } catch (Throwable e) {
            // On any failure the error is logged and the empty string set above is returned.
            logger.error("getScreenSize error: ", e);
        }

        return mSceenSize;
    }

    /**
     * 获得SIM卡IMSI
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        String imsiStr = "";
        try {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // getSubscriberId can return null when no SIM is readable, and it throws
            // SecurityException without the phone-state permission; both cases end as "".
            imsiStr = telManager.getSubscriberId();
            if (imsiStr == null)
                imsiStr = "";

        } catch (Exception e) {
            imsiStr = "";
        }
        return imsiStr;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Width in raw pixels, taken from the application context's resources, not in inches or
        // dp.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    // 获得屏幕高度
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context
     * @return
     */
    public static String getScreenResolution(Context context) {
        String revolusion = "";
        try {
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            int width = metric.widthPixels; // 屏幕宽度（像素）
            int height = metric.heightPixels; // 屏幕高度（像素）
            // Formatted as width, "*", height, e.g. "1080*1920".
            revolusion = width + "*" + height;
        } catch (Exception e) {
            revolusion = "";
        }
        return revolusion;
    }

    /**
     * 获得SDK版本号
     *
     * @return
     */
    public static String getSDKVersion() {
        // The API level as a decimal string, such as "28".
        return android.os.Build.VERSION.SDK;
    }

    /**
     * 获得操作系统版本号
     *
     * @return
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取运营商名称
     *
     * @param context
     * @return
     */
    public static int getProvidersName(Context context) {
        int providerInt = 0;
        String IMSI = getIMSI(context);
        if (IMSI != null) {
            // The start of the IMSI is matched against fixed prefixes: three prefixes give 1, one
            // gives 2 and another gives 3. Anything else, including the "" that getIMSI returns on
            // failure, leaves 0.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                    || IMSI.startsWith("46007")) {
                // 中国移动
                providerInt = 1;
            } else if (IMSI.startsWith("46001")) {
                // 中国联通
                providerInt = 2;
            } else if (IMSI.startsWith("46003")) {
                // 中国电信
                providerInt = 3;
            }
        }
        return providerInt;
    }

    /**
     * 获取meta_data标签指定数据
     *
     * @param tagName
     * @return
     */
    public static String getMetaData(Context context, String tagName) {
        String channelID = null;
        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Only a missing package is caught, and then null is returned. A meta-data bundle that
            // lacks the tag also yields null.
            channelID = aInfo.metaData.getString(tagName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelID;
    }

    /**
     * 获取豌豆荚渠道编号
     *
     * @param context
     * @return
     */
    public static String getWandoujiaId(Context context) {
        String id;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Any exception, such as a missing meta-data bundle, yields "" instead; a bundle
            // without this key still yields null.
            id = appInfo.metaData.getString("WANDOUJIA_ID");
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    /**
     * 获取豌豆荚渠道验证标志
     *
     * @param context
     * @return
     */
    public static String getWandoujiaAuthKey(Context context) {
        String authKey;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Same lookup and fallback as getWandoujiaId, reading the "WANDOUJIA_AUTH_KEY" entry.
            authKey = appInfo.metaData.getString("WANDOUJIA_AUTH_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            authKey = "";
        }
        return authKey;
    }

    /**
     * 获取手机imei号
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The device id is returned as reported, which may be null. "" is returned only
                // when the manager is missing or the call throws.
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取渠道名称
     *
     * @param context
     * @return
     */
    public static String getChannelTag(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "beltevel";

        ZipFile zipfile = null;
        try {
            // Opens the installed package file itself as an ordinary zip, to find a marker entry
            // rather than read manifest data.
            zipfile = new ZipFile(sourceDir);

            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry in archive order whose path begins with "META-INF/channel" is
                // used, and later matches are ignored.
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle whether the scan found a match, ran to
            // the end or threw.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Keeps everything after the first underscore, so "META-INF/channel_abc-def" gives
        // "abc-def". A name with no underscore, or only a trailing one, splits into one part and
        // falls back to "beltevel".
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        }

        return "beltevel";
    }

    /**
     * 获得包名信息
     */
    public static String getPackageName() {
        // A fixed literal, independent of the Context's actual package name.
        return "com.beltevel.myradio.auto";
    }

    /**
     * 获得应用程序版本名称信息
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Stays "" if the package lookup throws; the failure is logged rather than propagated.
            version = packInfo.versionName;
        } catch (Throwable e) {
            logger.error("Failed to get versionName", e);
        }
        return version;
    }

    /**
     * 获得应用程序版本号信息
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 signals that the package info could not be read.
            return 0;
        }
    }

    /**
     * 获得设备类型
     */
    public static String getDeviceType() {
        return "0";
    }

    /**
     * 获得经度
     */
    public static String getLongitude() {
        return "";
    }

    /**
     * 获得纬度
     */
    public static String getLat() {
        return "";
    }

    /**
     * 获得极光推送标签
     */
    public static String getJpushTagChannelVersion(Context context) {
        return getJpushChannel(context) + "_" + getVersionForJpush(context);
    }

    /**
     * 获得极光推送标签
     */
    public static String getJpushTagChannelVersionOperator(Context context) {
        int operatorInt = 0;
        String IMSI = getIMSI(context);
        if (IMSI != null) {
            // Uses its own prefix-to-code table, separate from getProvidersName's: two prefixes
            // give 0, one gives 1, one gives 3, and no match also gives 0. The code is appended
            // last, as in "abc_def_3x1x0_1".
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                // 中国移动
                operatorInt = 0;
            } else if (IMSI.startsWith("46001")) {
                // 中国联通
                operatorInt = 1;
            } else if (IMSI.startsWith("46003")) {
                // 中国电信
                operatorInt = 3;
            }
        }
        return getJpushChannel(context) + "_" + getVersionForJpush(context) + "_" + operatorInt;
    }

    /**
     * 获得极光推送渠道
     */
    public static String getJpushChannel(Context context) {
        // Hyphens become underscores, so "abc-def" turns into "abc_def".
        return getChannelTag(context).replace("-", "_");
    }

    /**
     * 获得极光推送版本号
     */
    private static String getVersionForJpush(Context context) {
        String version = getVersionName(context);
        String newVersion = version;
        if (version.split("\\.").length - 1 > 2) {
            newVersion = version.substring(0, version.lastIndexOf("."));
        }
        // Dots become "x", so "3.1.0" gives "3x1x0".
        return newVersion.replace(".", "x");
    }
}
