/*
 * Runs the appsflyer plug-in through its hooks and checks, in order, the AF_ events it logs under
 * the AppsFlyer tag. Time passes by idling Robolectric's main looper, and first-login times are
 * written straight to shared preferences.
 */
package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.appsflyer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The AppsFlyer plug-in as the platform core hosts it, its events read off the AppsFlyer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerPluginTest {
    /**
     * Milliseconds in a day, held as a long so that days * DAY uses long arithmetic. For example,
     * 31 days is 2,678,400,000 ms, which is past the int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final appsflyer plugin = new appsflyer();

    /** The plug-in's lists are static and only grow: each test starts from empty ones. */
    @Before
    public void clearPluginLists() throws Exception {
        // The fields are static, so they are read with get(null). The map is cleared as a Map and
        // the three lists as collections.
        for (String name : new String[]{"mAppsflyersGameEventMap", "mAFLevelList", "mAFRemainList", "mAFOnLineList"}) {
            java.lang.reflect.Field field = appsflyer.class.getDeclaredField(name);
            field.setAccessible(true);
            Object list = field.get(null);
            if (list instanceof Map) ((Map<?, ?>) list).clear(); else ((Collection<?>) list).clear();
        }
    }

    /**
     * null keeps the activity's own settings. Otherwise these properties are used, including
     * af_currency=JPY and the given af_eventpoint JSON.
     */
    private void init(String eventpoint) throws Exception {
        PlatformConfig config = eventpoint == null ? PlatformConfig.build(activity) : PlatformConfig.build(SdkTestSupport.withProperties(activity,
                "debug_mode=0\nscreen_orientation=6\nchannel_id=c\napp_key=k\ncmbi_channel_id=m\ncmbi_app_key=mk\naf_currency=JPY\naf_eventpoint=" + eventpoint));
        plugin.init(activity, config);
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().map(l -> l.msg).filter(m -> m.startsWith("AF_"))
                .collect(Collectors.toList());
    }

    private static GoodsItem goods(double price) {
        GoodsItem item = new GoodsItem();
        item.setGoodsPrice(price);
        return item;
    }

    /**
     * Stores now minus the given days under the first-login key.
     */
    private void firstLoginDaysAgo(int days) {
        PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, System.currentTimeMillis() - days * DAY);
    }

    @Test
    public void initStartsTheOnlineTimerWhileTheAppIsInTheForeground() throws Exception {
        init(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals(List.of("AF_ONLINE_MINUTE_10 {}", "AF_ONLINE_MINUTE_20 {}"), events());
    }

    @Test
    public void gameStartedSendsEachDueRemainDayOncePerInstall() throws Exception {
        init(null);
        firstLoginDaysAgo(8);
        plugin.gameStarted(activity, null);
        plugin.gameStarted(activity, null);
        // With the first login 8 days back, only the first gameStarted is expected to send remain
        // days, namely 2 and 7. The second call sends just AF_STARTGAME.
        assertEquals(List.of("AF_STARTGAME {}", "AF_REMAIN_2DAYS {}", "AF_REMAIN_7DAYS {}", "AF_STARTGAME {}"), events());
    }

    @Test
    public void aRemainDayStartedInTheAfternoonIsNotDueBeforeItsDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Sets the local clock to 15:00. For example, with UTC hour 3: (15 - 3 + 36) % 24 - 12 =
        // -12, and 3 - 12 wraps to 15. The + 36 keeps the sum positive, so the offset stays
        // between -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        try {
            init(null);
            Calendar firstLogin = Calendar.getInstance();
            firstLogin.add(Calendar.DATE, -1);
            // The first login is yesterday at 06:00, which is 33 hours before 15:00 today. No
            // remain event is expected yet.
            firstLogin.set(Calendar.HOUR_OF_DAY, 6);
            PlatformPropertySP.SetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());
            plugin.gameStarted(activity, null);
            assertEquals(List.of("AF_STARTGAME {}"), events());
        } finally {
            // The default time zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void payAndPaymentResultsSendTheRoundedRevenueAndTheFirstPayOnce() throws Exception {
        init(null);
        // With no currency set, 4.999 is expected as revenue 5.00 in USD, quantity 1.
        plugin.pay(activity, "order-1", goods(4.999));
        plugin.onCallAnysis(0, goods(9.995));
        plugin.onCallAnysis(0, goods(1));
        plugin.onCallAnysis(0, "not goods");
        // The first paid result is expected to send AF_FIRSTPAY before its AF_PURCHASE, later
        // results only AF_PURCHASE, and a non-GoodsItem nothing. 9.995 is expected to appear as
        // 9.99.
        List<String> events = events();
        assertEquals(List.of("AF_ORDER", "AF_FIRSTPAY", "AF_PURCHASE", "AF_PURCHASE"),
                events.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList()));
        assertTrue(events.get(0).contains("af_revenue=5.00") && events.get(0).contains("af_currency=USD")
                && events.get(0).contains("af_quantity=1"));
        assertTrue(events.get(1).contains("af_revenue=9.99") && events.get(3).contains("af_revenue=1.00"));
    }

    @Test
    public void loginsSendTheLoginAndTheRegisterOnceWithItsTime() throws Exception {
        init(null);
        plugin.onCallAnysis(1, null);
        plugin.onCallAnysis(1, null);
        // Only the first login is expected to add AF_REGISTER, and it stores a first-login time
        // above 0.
        assertEquals(List.of("AF_LOGIN {}", "AF_REGISTER {}", "AF_LOGIN {}"), events());
        assertTrue((Long) PlatformPropertySP.GetValueFormSP(activity, appsflyer.FIRSTLOGINTIMEKEY, 0L) > 0);
    }

    @Test
    public void listedLevelsAndMappedGameEventsAreSent() throws Exception {
        init(null);
        // The level is expected to be trimmed, so " 20 " gives AF_Level_20 and the call returns
        // null. Level 15 sends nothing, and non-JSON text returns "".
        assertNull(plugin.doSetExtData(activity, "{\"RoleLevel\":\" 20 \"}", "RoleLevelUp"));
        plugin.doSetExtData(activity, "{\"RoleLevel\":\"15\"}", "RoleLevelUp");
        assertEquals("", plugin.doSetExtData(activity, "level 30", "RoleLevelUp"));
        // Game event 1001 is expected to map to AF_TUTORIAL_COMPLETE; 999 sends nothing.
        plugin.onPrintAdGameEvent(activity, "1001", "");
        plugin.onPrintAdGameEvent(activity, "999", "");
        assertEquals(List.of("AF_Level_20 {}", "AF_TUTORIAL_COMPLETE {}"), events());
    }

    @Test
    public void listsFallBackToDefaultsAndUnlimitSendsEveryLevel() throws Exception {
        // Remain "10,5" and online "15" are expected to fall back to the defaults: days 2, 3, 7,
        // 14 and 30 for a first login 31 days back, and minute 5. Under UNLIMIT, level 7 is sent.
        init("{\"event\":{},\"level\":\"UNLIMIT\",\"remain\":\"10,5\",\"online\":\"15\"}");
        firstLoginDaysAgo(31);
        plugin.gameStarted(activity, null);
        plugin.doSetExtData(activity, "{\"RoleLevel\":\"7\"}", "RoleLevelUp");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(List.of("AF_STARTGAME {}", "AF_REMAIN_2DAYS {}", "AF_REMAIN_3DAYS {}", "AF_REMAIN_7DAYS {}",
                "AF_REMAIN_14DAYS {}", "AF_REMAIN_30DAYS {}", "AF_Level_7 {}", "AF_ONLINE_MINUTE_5 {}"), events());
    }

    @Test
    public void remainAndOnlineStepsCountToTheirEnds() throws Exception {
        // Remain "3,9" is expected to give days 2, 5 and 8, and online "1,2" to give minutes 1 and
        // 2 within three minutes.
        init("{\"event\":{},\"remain\":\"3,9\",\"online\":\"1,2\"}");
        firstLoginDaysAgo(9);
        plugin.gameStarted(activity, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(List.of("AF_STARTGAME {}", "AF_REMAIN_2DAYS {}", "AF_REMAIN_5DAYS {}", "AF_REMAIN_8DAYS {}",
                "AF_ONLINE_MINUTE_1 {}", "AF_ONLINE_MINUTE_2 {}"), events());
    }

    @Test
    public void aMalformedEventPointEndsInitBeforeTheTimerAndTheCurrency() throws Exception {
        // The JSON has no event map. The only expected event is the order, its currency is not
        // JPY, and four hours of looper time bring no online event.
        init("{\"level\":\"5\"}");
        plugin.pay(activity, "order-1", goods(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertEquals(1, events().size());
        assertTrue(events().get(0).contains("af_currency=") && !events().get(0).contains("JPY"));
    }
}
