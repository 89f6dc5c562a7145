/*
 * A single Robolectric test that plays the host's part for the SDK on one activity, in a fixed
 * order: the native plug-in calls, then channel login and Google Play billing while a local SDK
 * server runs, then the analytics plug-in. Work that the code posts to the main thread is run by
 * idling the main looper, so each idle call follows the step whose posted work the next step
 * needs. Login waits for its asynchronous answer by polling a one-slot array, and the other steps
 * print their results from their listeners.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.android.vending.billing.BillingServiceStandIn;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.payplugin.google.IabHelper.GPPayHelper;
import com.obvanix.sdk.payplugin.google.IabHelper.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.appsflyer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.sun.net.httpserver.HttpServer;
import com.torbenix.lss.EJVoice;
import com.torbenix.miscutil.AppStatus;
import com.torbenix.miscutil.LogService;
import com.torbenix.miscutil.ValueReader;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The README's start: under Robolectric it does the hosts' part (Unity's player activity, the
 * game's scripts, the SDK's platform core and the player's taps) on input that it gives, and
 * prints what comes back; log lines, those of the stand-ins among them, go to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The main looper that every step idles to run the work queued on the main thread.
     */
    private static final Looper MAIN = Looper.getMainLooper();

    @Test
    public void run() throws Exception {
        // Set before the activity is created, so the log lines written during its start-up also
        // reach standard output.
        ShadowLog.stream = System.out;
        // Robolectric takes the activity through create, start and resume before returning it.
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        unityPlugins();

        // The platform core's start, on a device with an id, Google Play and the SDK's server.
        PlatformConfig config = PlatformConfig.build(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // This is the action and package that IabHelper.startSetup binds, so its bindService
        // connects to this binder instead of failing with
        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new BillingServiceStandIn());
        // The server starts before login and pay.
        HttpServer server = SdkServer.start(SdkServer.PORT);
        try {
            login(activity);
            pay(activity);
        } finally {
            // A delay of 0 stops the server at once, and the finally block stops it even when
            // login or pay throws, which frees the port.
            server.stop(0);
        }
        analytics(activity, config);
    }

    private static void unityPlugins() {
        System.out.println("GetMemoryInfo: " + AppStatus.GetMemoryInfo());
        LogService.LogInfo("hello from the game");
        System.out.println("app_name: " + ValueReader.getMiscStringValueByName("app_name"));
        // The quotes around the value make an empty answer visible in the output.
        System.out.println("missing: '" + ValueReader.getMiscStringValueByName("missing") + "'");

        EJVoice.Initialize("VoiceObject");
        // Runs whatever Initialize posted to the main thread before the permission check.
        shadowOf(MAIN).idle();
        System.out.println("CheckPermission: " + EJVoice.CheckPermission(1));
        // The recording goes to the same path that gets media info below, so playing it back finds
        // a known source.
        EJVoice.StartRecording("/tmp/example.3gp");
        System.out.println("amplitude: " + EJVoice.GetRecordingAmplitude() + " of " + EJVoice.GetAmplitudeValueRange());
        EJVoice.StopRecording();
        // Robolectric's player knows only the sources that it is told of: a recording, a missing file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/example.3gp"), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Preparing this source throws, so the last StartPlaying call takes the player's failure
        // path.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/tmp/missing.3gp"), new java.io.FileNotFoundException("/tmp/missing.3gp"));
        EJVoice.StartPlaying("/tmp/example.3gp", 1f);
        // The media info gives a 500 ms duration with no preparation delay, so idling for one
        // second runs the clock past the end of the playback.
        shadowOf(MAIN).idleFor(Duration.ofSeconds(1));
        EJVoice.StopPlaying();
        EJVoice.StartPlaying("/tmp/missing.3gp", 1f);
    }

    /** The game's channel login; the player consents and logs in as guest. */
    private static void login(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store the answer; it stays null until the callback
        // runs.
        String[] result = new String[1];
        new ChannelAccessImpl().login(activity, new Bundle(), (userId, token) -> result[0] = userId + " / " + token);
        // The newest dialog after the login call is taken as the consent dialog, and both its
        // check boxes must be ticked before the confirm button is clicked.
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"))).setChecked(true);
        ((CheckBox) consent.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"))).setChecked(true);
        consent.findViewById(ResourcesUtil.getId("pd_sdk_user_comfirm_iv")).performClick();
        // Runs queued main-thread work, such as a committed fragment transaction, so the guest
        // login button exists in the activity before it is looked up.
        shadowOf(MAIN).idle();
        activity.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_btn")).performClick();
        // The OK button of the newest dialog triggers the guest login request; PDSDKMainFragment
        // wires it to guestLogin.
        ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("pd_sdk_dialog_ok")).performClick();
        // Polls at most 500 times at 10 ms, about five seconds, and idles each round so that
        // answers posted to the main thread can run; if none arrives, null is printed.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(MAIN).idle();
        }
        System.out.println("login result: " + result[0]);
    }

    /** The game's Google Play set-up, a purchase (the stand-in store answers unpaid) and an order patch. */
    private static void pay(Activity activity) {
        PayAccessImpl payAccess = new PayAccessImpl(code -> System.out.println("pay result: " + code));
        // Set-up results reach one of the two listener methods below.
        GPPayHelper.getInstance().init(activity, true, "public-key", new GPPayHelper.GooglePayInitListener() {
            public void onInitSuccess() {
                System.out.println("billing set up");
            }

            public void onInitError() {
                System.out.println("billing set-up failed");
            }
        });
        // Runs queued main-thread work, such as the billing service's connection callback, before
        // the purchase is started.
        shadowOf(MAIN).idle();
        GPPayHelper.getInstance().doPay("gold.100", "order-1", new GPPayHelper.GooglePayListener() {
            public void onPaySuccess(Purchase info, String productId, String data, String signature) {
                System.out.println("paid " + productId);
            }

            public void onPayError(int errorCode) {
                System.out.println("purchase not paid, response " + errorCode);
            }
        });
        // Runs after the purchase, with null as its second argument.
        payAccess.doOrderPatch(activity, null, true);
        System.out.println("order patch done");
    }

    /** The platform core hosting the AppsFlyer plug-in; the events reach its stand-in's log. */
    private static void analytics(Activity activity, PlatformConfig config) {
        appsflyer plugin = new appsflyer();
        // init comes first, before the other calls to the plug-in, and uses the config built at
        // the start of run.
        plugin.init(activity, config);
        // Code 1 reports a login, with no parameter.
        plugin.onCallAnysis(1, null);
        plugin.gameStarted(activity, null);
        GoodsItem goods = new GoodsItem();
        goods.setGoodsPrice(4.99);
        plugin.pay(activity, "order-1", goods);
        // Code 0 reports a payment, with the goods priced at 4.99.
        plugin.onCallAnysis(0, goods);
        // The data is a JSON string and the type names the event, "RoleLevelUp".
        plugin.doSetExtData(activity, "{\"RoleLevel\":\"10\"}", "RoleLevelUp");
        plugin.onPrintAdGameEvent(activity, "1001", "");
        // Idles ten minutes of main-looper time, so any task that the plug-in posted with a delay
        // of up to that long gets to run.
        shadowOf(MAIN).idleFor(Duration.ofMinutes(10));
    }
}
