/*
 * Gathers the SDK's runtime settings into one object whose instance fields are final. build reads
 * device details and package info, then reads keys from the common.properties file through
 * PropertiesUtil. It fills defaults for the optional flags and returns null when a required key is
 * missing. The constructor also stores the given Context in the static mContext, which
 * getChannelParam uses later to read any other key from the same file.
 */
package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.NetWorkUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

public class PlatformConfig {
    //common.properties 中的配置键
    private static final String DEBUG_MODE = "debug_mode";//运行模式
    private static final String ORIENTATION = "screen_orientation";//竖屏 or 横屏
    private static final String CHANNEL_ID = "channel_id";
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String SDK_VERSION_NAME = "sdk_version_name";
    private static final String SDK_VERSION_CODE = "sdk_version_code";
    private static final String CMBI_APP_ID = "cmbi_channel_id";
    private static final String CMBI_APP_KEY = "cmbi_app_key";
    private static final String SHARE_FLAG = "share_flag";
    private static final String OFFICAL_FLAG = "offical";
    private static final String IM_FLAG = "im_flag";
    private static final String VOICE_FLAG = "voice_flag";
    private static final String PUSH_FLAG = "push_flag";
    private static final String FULLSCREEN_FLAG = "fullscreen_flag";
    /**
     * Read into ecid. Unlike the five flags checked with == null in build, an empty value here is
     * replaced by "0" as well as a missing one.
     */
    private static final String PD_EX_CHANNEL_ID = "ecid";


    /**
     * Holds the integer parsed from debug_mode in build. The MODE_ constants below are named for
     * its values.
     */
    private final int debugMode;
    private final boolean landscape;
    private final String appName;
    private final String channelId;
    private final String appKey;
    private final String ip;
    private final String sdkVersionName;
    private final int sdkVersionCode;
    private final String appVersionName;
    private final String packagename;
    private final int appVersionCode;
    private final String deviceId;
    private final String cmbiAppId;
    private final String cmbiAppKey;
    private final int hashcode;
    private final String push_flag;
    private final String phoneModel;
    private final String phoneSystem;
    /**
     * Static and shared by all instances. Each constructor call overwrites it, so it holds the
     * Context of the most recently constructed config, and it is null until one exists.
     */
    public static Context mContext;
    private final String share_flag;
    private final String offical_flag;
    private final String im_flag;
    private final String voice_flag;
    private final String fullScreen_flag;
    private final String ecid;

    public String getEcid() {
        return ecid;
    }

    /**
     * build passes the parsed debug_mode number through without checking that it matches one of
     * these values.
     */
    public static final int MODE_ON_LINE = 0;//正常运行
    public static final int MODE_DEBUG = 1;//调式运行
    public static final int MODE_ANTENATAL = 2;//测试



    public String getAppName() {
        return appName;
    }


    public String getAppVersionName() {
        return appVersionName;
    }


    public int getAppVersionCode() {
        return appVersionCode;
    }


    public String getSdkVersionName() {
        return sdkVersionName;
    }


    public int getSdkVersionCode() {
        return sdkVersionCode;
    }


    public String getIp() {
        return ip;
    }


    public String getDeviceId() {
        return deviceId;
    }


    public int getDebugMode() {
        return debugMode;
    }


    public boolean isLandscape() {
        return landscape;
    }


    public String getChannelId() {
        return channelId;
    }


    public String getAppKey() {
        return appKey;
    }


    public String getCmbiAppId() {
        return cmbiAppId;
    }


    public String getCmbiAppKey() {
        return cmbiAppKey;
    }

    public String getShareFlag() {
        return share_flag;
    }

    public String getOfficalFlag() {
        return offical_flag;
    }

    public String getImFlag() {
        return im_flag;
    }

    public String getVoice_flag() {
        return voice_flag;
    }

    public String getFullScreen_flag() {
        return fullScreen_flag;
    }

    /**
     * Reads the key from common.properties at call time rather than from a stored field. It
     * depends on the static mContext set by the constructor, so a call made before any config is
     * constructed passes a null context.
     */
    public static String getChannelParam(String param) {
        return PropertiesUtil.getString(mContext, "common.properties", param);
    }

    public String getPushFlag() {
        return push_flag;
    }


    /**
     * Logs only the mode, the orientation and the two key pairs, not the whole config.
     */
    public void printState() {
        PlatformLog.d("Debug Mode = " + debugMode);
        PlatformLog.d("Landscape = " + landscape);
        PlatformLog.d("appKey = " + appKey);
        PlatformLog.d("cmbiAppId = " + cmbiAppId);
        PlatformLog.d("cmbiAppKey = " + cmbiAppKey);
    }

    /**
     * Stores each value as given, without validation. Only the package name and the FWLUtil code
     * are derived here, from the context, which is also published to the static mContext.
     */
    public PlatformConfig(Context context,
                          String appName,
                          String appVersionName,
                          int appVersionCode,
                          String sdkVersionName,
                          int sdkVersionCode,
                          String ip,
                          String deviceId,
                          int debugMode,
                          boolean landscape,
                          String channelId,
                          String appKey,
                          String cmbi_app_id,
                          String cmbi_app_key,
                          String push_flag,
                          String phoneModel,
                          String phoneSystem,
                          String share_flag,
                          String offical_flag,
                          String im_flag,
                          String voice_flag,
                          String fullScreen_flag,
                          String ecid) {
        // This must come first because the next two lines read the package name and the code
        // through mContext.
        mContext = context;
        this.appName = appName;
        this.packagename = mContext.getPackageName();
        this.hashcode = FWLUtil.getCode(mContext);
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.sdkVersionName = sdkVersionName;
        this.sdkVersionCode = sdkVersionCode;
        this.ip = ip;
        this.deviceId = deviceId;
        this.debugMode = debugMode;
        this.landscape = landscape;
        this.channelId = channelId;
        this.appKey = appKey;
        this.cmbiAppId = cmbi_app_id;
        this.cmbiAppKey = cmbi_app_key;
        this.push_flag = push_flag;
        this.phoneModel = phoneModel;
        this.phoneSystem = phoneSystem;
        this.share_flag = share_flag;
        this.offical_flag = offical_flag;
        this.im_flag = im_flag;
        this.voice_flag = voice_flag;
        this.fullScreen_flag = fullScreen_flag;
        this.ecid = ecid;
    }

    /**
     * 获取通信地址，设备ID，启动模式等配置；缺少必需项时返回 null
     */
    public static PlatformConfig build(Context context) {

        // None of these device and package details is required, so their values go into the config
        // as returned.
        String ip = NetWorkUtils.getLocalIpAddress(context);

        String deviceId = SystemUtils.getDeviceId(context);

        String applicationName = getApplicationName(context);

        String appVersionName = getAppVersionName(context);

        int appVersionCode = getAppVersionCode(context);


        String sdkVersionName = PropertiesUtil.getString(context,
                "common.properties", SDK_VERSION_NAME);

        int sdkVersionCode = PropertiesUtil.getInteger(context,
                "common.properties", SDK_VERSION_CODE);

        // These stay empty strings unless an exception replaces both with "PD_None". If getModel
        // succeeds but getSystemVersion throws, the model that was already read is overwritten as
        // well.
        String phoneModel = "";
        String phoneSystem = "";

        try {
            phoneModel = SystemUtils.getModel();
            phoneSystem = SystemUtils.getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get phone info error ,just use default PD_None");
            phoneModel = "PD_None";
            phoneSystem = "PD_None";
        }


        // The remaining values all come from the same properties file. The checks below decide
        // which of them are optional and which are required.
        String debugMode = PropertiesUtil.getString(context,
                "common.properties", DEBUG_MODE);

        String orientation = PropertiesUtil.getString(context,
                "common.properties", ORIENTATION);

        String channelId = PropertiesUtil.getString(context,
                "common.properties", CHANNEL_ID);

        String appKey = PropertiesUtil.getString(context,
                "common.properties", APP_KEY);

        String cmbiAppid = PropertiesUtil.getString(context,
                "common.properties", CMBI_APP_ID);

        String cmbiAppKey = PropertiesUtil.getString(context,
                "common.properties", CMBI_APP_KEY);

        String push_flag = PropertiesUtil.getString(context,
                "common.properties", PUSH_FLAG);

        String share_flag = PropertiesUtil.getString(context,
                "common.properties", SHARE_FLAG);

        String offical_flag = PropertiesUtil.getString(context,
                "common.properties", OFFICAL_FLAG);

        String im_flag = PropertiesUtil.getString(context,
                "common.properties", IM_FLAG);

        String voice_flag = PropertiesUtil.getString(context,
                "common.properties", VOICE_FLAG);

        String fullscreen_flag = PropertiesUtil.getString(context,
                "common.properties", FULLSCREEN_FLAG);

        String ecid = PropertiesUtil.getString(context,
                "common.properties", PD_EX_CHANNEL_ID);


        // If the SDK version name is missing it falls back to "unKnow", and each missing feature
        // flag falls back to "0", so these never reach the constructor as null.
        if (sdkVersionName == null) {
            PlatformLog.i("sdkVersion is null");
            sdkVersionName = "unKnow";
        }

        // This flag and the four after it are tested with == null, so an empty string in the file
        // is kept as empty. ecid and fullscreen_flag use TextUtils.isEmpty instead, so an empty
        // value there also becomes "0".
        if (push_flag == null) {
            PlatformLog.i("push_flag is null, set 0");
            push_flag = "0";
        }

        if (im_flag == null) {
            PlatformLog.i("im_flag is null, set 0");
            im_flag = "0";
        }

        if (share_flag == null) {
            PlatformLog.i("share_flag is null, set 0");
            share_flag = "0";
        }

        if (offical_flag == null) {
            PlatformLog.i("offical_flag is null, set 0");
            offical_flag = "0";
        }

        if (voice_flag == null) {
            PlatformLog.i("voice_flag is null, set 0");
            voice_flag = "0";
        }

        if (TextUtils.isEmpty(ecid)) {
            PlatformLog.i("ecid is null, set 0");
            ecid = "0";
        }

        if (TextUtils.isEmpty(fullscreen_flag)) {
            PlatformLog.i("fullscreen_flag is null, set 0");
            fullscreen_flag = "0";
        }

        // Required keys are checked in this order, and only the first missing one is logged. For
        // example, if both channel_id and app_key are absent, only "channelId is null" appears and
        // build returns null.
        if (debugMode == null) {
            PlatformLog.e("debugMode is null");
        } else if (orientation == null) {
            PlatformLog.e("orientation is null");
        } else if (channelId == null) {
            PlatformLog.e("channelId is null");
        } else if (appKey == null) {
            PlatformLog.e("appKey is null");
        } else if (cmbiAppid == null) {
            PlatformLog.e("cmbiAppid is null");
        } else if (cmbiAppKey == null) {
            PlatformLog.e("cmbiAppKey is null");
        } else {
            // Integer.valueOf throws NumberFormatException for a non-numeric debug_mode, so such a
            // file makes build throw rather than return null. landscape is true only when
            // screen_orientation is exactly "6", and any other value gives false.
            return new PlatformConfig(context,
                    applicationName,
                    appVersionName,
                    appVersionCode,
                    sdkVersionName,
                    sdkVersionCode,
                    ip,
                    deviceId,
                    Integer.valueOf(debugMode),
                    orientation.equals("6"),
                    channelId,
                    appKey,
                    cmbiAppid,
                    cmbiAppKey,
                    push_flag,
                    phoneModel,
                    phoneSystem,
                    share_flag,
                    offical_flag,
                    im_flag,
                    voice_flag,
                    fullscreen_flag,
                    ecid);
        }
        // Reached only when one of the required keys was missing.
        return null;
    }

    /**
     * Looks up the label through the application context's PackageManager, using this package's
     * name.
     */
    private static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Returns "unKnow" only when the package lookup throws. Otherwise it returns the package's
     * versionName, which may itself be null.
     */
    private static String getAppVersionName(Context context) {
        String versionName = "unKnow";
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != packageInfo) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * Falls back to 0 when the package lookup throws.
     */
    private static int getAppVersionCode(Context context) {
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != packageInfo) {
            versionCode = packageInfo.versionCode;
        }

        return versionCode;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneSystem() {
        return phoneSystem;
    }

    /**
     * Returns the same field as getPushFlag.
     */
    public String getPush_flag() {
        return push_flag;
    }

    public String getPackagename() {
        return packagename;
    }

    /**
     * Returns the value FWLUtil.getCode computed from the context at construction.
     */
    public int getHashcode() {
        return hashcode;
    }
}
