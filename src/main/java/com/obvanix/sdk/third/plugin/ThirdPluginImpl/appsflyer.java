/*
 * Bridges game and payment events to the AppsFlyer SDK. init reads the channel key and a JSON
 * config string to fill static tables: a map from game event to AppsFlyer event, a level
 * allow-list, retention day offsets and online-minute marks. It then schedules the online timers
 * on a main-thread Handler. The later callbacks (gameStarted, doSetExtData, onPrintAdGameEvent,
 * pay, onCallAnysis) consult those tables and send events through printAppsflyerEvent, which needs
 * the mActivity that init sets. The first-login time, the first-pay flag and each sent retention
 * day are kept in shared preferences, so those events are not repeated on later runs.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class appsflyer implements ThirdPluginlAccessible, AnalysisAccessible {
    private static final Long FIVE_MIN = Long.valueOf(300000);
    public static final String AF_FIREST_LOGIN = "AF_REGISTER";
    public static final String AF_CREATE_ORDER = "AF_ORDER";
    public static final String AF_REMAIN_PREX = "AF_REMAIN_";
    public static final String AF_REMAIN_SUBX = "DAYS";
    public static final String AF_REMAIN_14 = "AF_REMAIN_14DAYS";
    public static final String AF_REMAIN_30 = "AF_REMAIN_30DAYS";
    public static final String AF_PURCHASE = "AF_PURCHASE";

    /**
     * These static tables are shared by every instance of this class and live for the whole
     * process. init only appends to them.
     */
    private static HashMap<String, String> mAppsflyersGameEventMap = new HashMap();
    private static ArrayList<String> mAFLevelList = new ArrayList();
    private static ArrayList<String> mAFRemainList = new ArrayList();
    private static ArrayList<String> mAFOnLineList = new ArrayList();

    public static final String AF_REMAIN_7 = "AF_REMAIN_7DAYS";
    public static final String AF_REMAIN_2 = "AF_REMAIN_2DAYS";
    public static final String AF_REMAIN_3 = "AF_REMAIN_3DAYS";
    public static final String AF_LEVEL_UP = "AF_Level_";
    public static final String AF_ONLINE = "AF_ONLINE_MINUTE_"; //在线

    private static final String REMOTE_PREX = "remote_";
    private static final Long THIRTY_MIN = Long.valueOf(1800000);
    private static final String PREDICTION_PREX = "prediction_";
    private static final String PREDICTION_FALSE_END = "_false";

    public static final String REMAIN_2 = "pd_appsflyer_remain_2";
    public static final String REMAIN_3 = "pd_appsflyer_remain_3";
    public static final String REMAIN_7 = "pd_appsflyer_remain_7";
    public static final String REMAIN_14 = "pd_appsflyer_remain_14";
    public static final String REMAIN_30 = "pd_appsflyer_remain_30";
    public static final String REMAIN_PREX_SP = "pd_appsflyer_remain_";
    public static final String FIRSTPAYKEY = "pd_appsflyer_first_pay_flag";
    public static final String FIRSTLOGINTIMEKEY = "pd_appsflyer_first_time";

    public static final String AF_FIRST_PURCHASE = "AF_FIRSTPAY";
    public static final String AF_LOGIN = "AF_LOGIN";
    /**
     * One minute in milliseconds. It turns an online mark into a delay, so "5" becomes 300000 ms.
     */
    private static final Long MIN = Long.valueOf(60000);


    /**
     * The raw JSON config string. It holds a required "event" object and optional "level",
     * "remain" and "online" strings.
     */
    String af_eventpoint;
    private Activity mActivity;
    /**
     * Bound to the main looper, so the online timers run on the UI thread. onDestroy clears every
     * callback on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The currency code attached to each revenue event. It is filled near the end of init.
     */
    String af_currency = "";

    @Override
    public void init(Activity activity, PlatformConfig config) {
        PlatformLog.d("appsflyer init ->start");
        this.mActivity = activity;
        String appslfyer_key = PlatformConfig.getChannelParam("pd_appslfyer_key");


        // Turns on the SDK's debug logging for every build.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The conversion listener only logs. No attribution data is stored or passed on.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(final Map<String, String> conversionData) {
                PlatformLog.d("appsflyer onInstallConversionDataLoaded here");
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                PlatformLog.d("appsflyer onInstallConversionFailure " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                PlatformLog.d("appsflyer onInstallConversionFailure ");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PlatformLog.d("appsflyer onAttributionFailure ");
            }
        };
        // init is called before startTracking. Tracking is started with the Application rather
        // than the Activity.
        AppsFlyerLib.getInstance().init(appslfyer_key, conversionDataListener, activity);
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());


        af_eventpoint = PlatformConfig.getChannelParam("af_eventpoint");

        // An empty config only logs here. Parsing it below then throws, and the catch returns
        // before the online timers start and before af_currency is read.
        if (TextUtils.isEmpty(af_eventpoint)) {
            PlatformLog.d("appsflyer 打点信息没有配置");
        }

        try {
            JSONObject object = new JSONObject(af_eventpoint);
            // A missing "event" object throws, which aborts the whole config parse.
            JSONObject gamevents = object.getJSONObject("event");

            Iterator<String> it = gamevents.keys();
            while (it.hasNext()) {
                String gameevent = it.next();
                String appsflyersevnet = gamevents.getString(gameevent);
                PlatformLog.d("appsflyers 列表 gameevent:" + gameevent + "--appsflyersevnet :" + appsflyersevnet);
                mAppsflyersGameEventMap.put(gameevent, appsflyersevnet);
            }

            // "unlimit", which is also the value used when the key is missing, leaves the level
            // list empty. doSetExtData then sends every level. For example "10, 20" gives
            // ["10","20"] after trimming.
            String level_info = object.optString("level", "unlimit");

            if (!level_info.equalsIgnoreCase("unlimit")) {
                String[] buffer = level_info.split(",");
                for (String level : buffer) {
                    mAFLevelList.add(level.trim());
                }
            }

            // The format is "step,end" in days, but counting always starts at 2. For example,
            // "5,30" gives 2,7,12,17,22,27. A value with no comma falls back to the defaults.
            String remain_info = object.optString("remain");
            // optString gives "" for a missing key, and splitting "" yields one element, so a
            // missing value also takes the default branch.
            String[] remain_buffer = remain_info.split(",");

            if (TextUtils.isEmpty(remain_info) || remain_buffer.length < 2) {
                mAFRemainList.add("2");
                mAFRemainList.add("3");
                mAFRemainList.add("7");
                mAFRemainList.add("14");
                mAFRemainList.add("30");
            } else {
                // A non-numeric part throws NumberFormatException, and the catch ends init early.
                int remainStep = Integer.parseInt(remain_buffer[0]);
                int remainendDate = Integer.parseInt(remain_buffer[1]);
                // An end below the step, such as "10,5", falls back to the default days.
                if (remainendDate < remainStep) {
                    mAFRemainList.add("2");
                    mAFRemainList.add("3");
                    mAFRemainList.add("7");
                    mAFRemainList.add("14");
                    mAFRemainList.add("30");
                } else {
                    for (int i = 2; i <= remainendDate; i += remainStep) {
                        mAFRemainList.add(String.valueOf(i));
                    }
                }
            }


            PlatformLog.d("af remain list :" + mAFRemainList.toString());

            // The format is "step,end" in minutes. Unlike the remain days, counting starts at the
            // step: "10,30" gives 10,20,30. A missing value, a value with no comma, or an end
            // below the step gives 5 and 180.
            String online_info = object.optString("online");

            String[] online_buffer = online_info.split(",");

            if (TextUtils.isEmpty(online_info)) {
                mAFOnLineList.add("5");
                mAFOnLineList.add("180");
            } else {

                if (online_buffer.length < 2) {
                    mAFOnLineList.add("5");
                    mAFOnLineList.add("180");
                } else {
                    int step = Integer.parseInt(online_buffer[0]);
                    int endOnline = Integer.parseInt(online_buffer[1]);
                    if (endOnline < step) {
                        mAFOnLineList.add("5");
                        mAFOnLineList.add("180");
                    } else {
                        for (int i = step; i <= endOnline; i += step) {
                            mAFOnLineList.add(String.valueOf(i));
                        }
                    }
                }
            }

            PlatformLog.d("af online list :" + mAFOnLineList.toString());

        } catch (Exception e) {
            PlatformLog.e("appsflyers 打点信息解析出错");
            return;
        }

        startOnlineLoginTimer();

        af_currency = PlatformConfig.getChannelParam("af_currency");

        if (TextUtils.isEmpty(af_currency)) {
            PlatformLog.d("appsflyer 没有配置币种信息");
        }
        PlatformLog.d("appsflyer init ->end");
    }

    /**
     * Each online mark becomes one delayed task, timed from this call rather than from login. A
     * mark whose delay ends while the app is in the background is dropped and not retried.
     */
    private void startOnlineLoginTimer() {
        PlatformLog.d("start Online check");
        if (mAFOnLineList.size() == 0) {
            PlatformLog.d("Online list is empty ");
        } else {
            for (String online : mAFOnLineList) {
                PlatformLog.d("add af Online event :" + online);
                // A mark of "5" gives 5 * 60000 = 300000 ms and the event AF_ONLINE_MINUTE_5.
                Long delaytime = Long.parseLong(online.trim()) * MIN;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SystemUtils.isAppOnForeground(mActivity)) {
                            printAppsflyerEvent(AF_ONLINE + online, new HashMap<String, Object>());
                        }
                    }
                }, delaytime);
            }

        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Passing null removes every pending online timer on this handler.
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Activity activity, boolean auto) {

    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("appsflyers gameStarted ->start");
        // AF_STARTGAME is sent on every call. Only the retention events are deduplicated.
        printAppsflyerEvent("AF_STARTGAME", new HashMap<String, Object>());
        checkForRemain(activity);
        PlatformLog.d("appsflyers gameStarted ->start");
    }

    private void checkForRemain(Activity activity) {

        // 0L is read when onCallAnysis has not yet stored a first-login time.
        Long firstlgointime = (Long) PlatformPropertySP.GetValueFormSP(activity, FIRSTLOGINTIMEKEY, 0L);
        if (mAFRemainList.size() == 0) {
            PlatformLog.d("remain list is empty ");
        } else {

            // Start of the next day, compared against first login time plus each remain day count
            Calendar calendarNow = Calendar.getInstance();
            // Milliseconds are not cleared, so calendarNow keeps the current millisecond within
            // tomorrow's first second.
            calendarNow.set(Calendar.HOUR_OF_DAY, 0);
            calendarNow.set(Calendar.MINUTE, 0);
            calendarNow.set(Calendar.SECOND, 0);

            calendarNow.add(Calendar.DATE, 1);

            for (String remain_day : mAFRemainList) {
                int delaydays = Integer.parseInt(remain_day);
                Calendar calendarday = Calendar.getInstance();

                calendarday.setTimeInMillis(firstlgointime);
                calendarday.add(Calendar.DATE, delaydays);

                // A day d fires on the calendar day that is d days after first login, at any hour.
                // Suppose first login was at 15:00 and d is 2. On the next day, tomorrow's
                // midnight equals the day-2 mark at 00:00, which is before 15:00, so nothing is
                // sent. On the day after that, tomorrow's midnight is past 15:00, so the event is
                // sent.
                if (calendarNow.after(calendarday)) {
                    PlatformLog.d("满足留存的打点要求 days :" + delaydays);
                    String eventId = AF_REMAIN_PREX + remain_day + AF_REMAIN_SUBX;

                    // The key pd_appsflyer_remain_<day> records that a day was sent. It is read
                    // through the given activity but written through mActivity.
                    if (!PlatformPropertySP.HasKeyFormSP(activity, REMAIN_PREX_SP + remain_day)) {
                        printAppsflyerEvent(eventId, new HashMap<String, Object>());
                        PlatformLog.d("set appsflyers :" + eventId + " successed");
                        PlatformPropertySP.SetValueFormSP(mActivity, REMAIN_PREX_SP + remain_day, "1");
                    } else {
                        PlatformLog.d("appsflyers " + eventId + " already upload");
                    }

                }
            }
        }
    }

    @Override
    public void pay(Activity activity, String orderNo, GoodsItem goodsItem) {

        PlatformLog.d("appsflyers pay start");

        // A null item only logs, and no order event is sent.
        if (goodsItem != null) {

            double price = goodsItem.getGoodsPrice();

            Map<String, Object> maps = new HashMap<>();

            // new BigDecimal(double) takes the exact binary value before rounding half-up to two
            // places, so 4.5 gives "4.50". Revenue is sent as a string.
            String amount = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

            maps.put("af_revenue", amount);
            maps.put("af_currency", af_currency);
            maps.put("af_quantity", "1");

            printAppsflyerEvent(AF_CREATE_ORDER, maps);

        } else {
            PlatformLog.d("appsflyer goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
        }
        PlatformLog.d("firebase pay end");
    }

    @Override
    public boolean payHistory(Activity context) {
        return false;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean isShow, int index, int count) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean apiAvailable(int type) {
        return false;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        PlatformLog.d("appsflyers doSetExtData start data:" + data + "type :" + type);


        // Only the "RoleLevelUp" type is handled. Every other type falls through to the return
        // below.
        if (type.equals("RoleLevelUp")) {
            PlatformLog.d("check update for level list");
            try {

                // data must be JSON with a "RoleLevel" field. Missing or malformed data lands in
                // the catch and returns "".
                String levelup = new JSONObject(data).getString("RoleLevel").trim();

                PlatformLog.d("find af upload level ,do upload");

                if (mAFLevelList.size() == 0) {
                    printAppsflyerEvent(AF_LEVEL_UP + levelup, new HashMap<String, Object>());
                } else {
                    // The match is on exact strings, so "010" does not match a configured "10".
                    if (mAFLevelList.contains(levelup)) {
                        printAppsflyerEvent(AF_LEVEL_UP + levelup, new HashMap<String, Object>());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("appsflyers 解析levelup 数据失败");
                return "";
            }
        }


        // Every call that gets past the level handling returns null. "" is returned only after a
        // parse failure above.
        try {

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.d("appsflyers 解析levelup 数据失败");
        }

        return "";
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    @Override
    public void onPrintAdGameEvent(Activity activity, String eventID, String dropValue) {
        PlatformLog.d("appsflyers onPrintAdGameEvent start evenid: " + eventID);


        // Game event ids missing from the configured "event" map are ignored.
        if (mAppsflyersGameEventMap.containsKey(eventID)) {
            PlatformLog.d("找到对应的eventID：" + eventID);
            printAppsflyerEvent(mAppsflyersGameEventMap.get(eventID), new HashMap<String, Object>());
        } else {
            PlatformLog.d("对应ID不需要上传appsflyers");
        }
    }

    @Override
    public void onCallAnysis(int ret_code, Object param) {

        PlatformLog.d("appsflyer onCallAnysis! code :" + ret_code);

        // Code 0 is handled as a purchase and code 1 as a login. Any other code sends nothing.
        if (ret_code == 0) {
            if (param instanceof GoodsItem) {
                GoodsItem goodsItem = (GoodsItem) param;

                double price = goodsItem.getGoodsPrice();

                Map<String, Object> maps = new HashMap<>();

                String amount = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

                maps.put("af_revenue", amount);
                maps.put("af_currency", af_currency);
                maps.put("af_quantity", "1");

                // FIRSTPAYKEY marks that AF_FIRSTPAY was sent. AF_PURCHASE below is sent on every
                // purchase with the same revenue map.
                if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) {
                    PlatformLog.d("处理支付回调的AppsFlyer打点");
                    PlatformLog.d("第一次支付需要打点");
                    printAppsflyerEvent(AF_FIRST_PURCHASE, maps);
                    PlatformPropertySP.SetValueFormSP(mActivity, FIRSTPAYKEY, "1");
                } else {
                    PlatformLog.d("已经上传过了,不再上传打点");
                }


                printAppsflyerEvent(AF_PURCHASE, maps);


            } else {
                PlatformLog.d("appsflyer onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");
            }
        } else if (1 == ret_code) {

            Map<String, Object> maps = new HashMap<>();
            // AF_LOGIN is sent on every login. AF_REGISTER is sent only when no first-login time
            // is stored yet.
            printAppsflyerEvent(AF_LOGIN, maps);

            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTLOGINTIMEKEY)) {
                Long localtime = System.currentTimeMillis();
                PlatformLog.d("appsflyers set firstlogin time :" + localtime);
                printAppsflyerEvent(AF_FIREST_LOGIN, new HashMap<String, Object>());
                // This timestamp is the base from which checkForRemain counts retention days.
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTLOGINTIMEKEY, localtime);
            }

        }
    }

    private void printAppsflyerEvent(String EventID, Map<String, Object> map) {
        PlatformLog.d("appsflyers printevent ：" + EventID);
        // Events raised before init sets mActivity are dropped without logging an error.
        if (mActivity != null) {
            AppsFlyerLib.getInstance().trackEvent(mActivity, EventID, map);
        }
    }
}
