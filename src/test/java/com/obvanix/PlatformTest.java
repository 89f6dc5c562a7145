/*
 * Checks PlatformConfig.build, which gathers the settings file common.properties from the
 * context's assets, the package info and the device into one config. The first test uses the app's
 * own assets; the others wrap the activity with SdkTestSupport.withProperties, so build reads a
 * custom text instead. Errors are read back from the PDPlatform log at ERROR level. The last test
 * checks the window flags and locale of the SDK's payment web screen.
 */
package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * A fresh plain activity per test, used as the context for build and as the English baseline
     * in the last test.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * The five keys given in every custom settings text; cmbi_app_key is left out so a test can
     * add it or check the error for its absence.
     */
    private static final String REQUIRED = "debug_mode=2\nscreen_orientation=1\nchannel_id=c\napp_key=k\ncmbi_channel_id=m\n";

    /**
     * Keeps only ERROR-level messages under PDPlatform, so info lines such as printState's do not
     * count.
     */
    private static List<String> errors() {
        return ShadowLog.getLogsForTag("PDPlatform").stream().filter(l -> l.type == android.util.Log.ERROR)
                .map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void buildReadsTheShippedSettingsThePackageAndTheDevice() {
        // Values come from the shipped settings, the packaged app name and versions, and Build;
        // the IP only has to be non-empty.
        PlatformConfig config = PlatformConfig.build(activity);
        assertEquals(PlatformConfig.MODE_DEBUG, config.getDebugMode());
        assertTrue(config.isLandscape());
        assertEquals("1001", config.getChannelId());
        assertEquals("obvanix-demo-key", config.getAppKey());
        assertEquals("2001", config.getCmbiAppId());
        assertEquals("obvanix-demo-mbi-key", config.getCmbiAppKey());
        assertEquals("1.0.0", config.getSdkVersionName());
        assertEquals(1, config.getSdkVersionCode());
        assertEquals("1", config.getOfficalFlag());
        assertEquals("1", config.getFullScreen_flag());
        assertEquals("Obvanix SDK", config.getAppName());
        assertEquals("1.0", config.getAppVersionName());
        assertEquals(1, config.getAppVersionCode());
        assertEquals(activity.getPackageName(), config.getPackagename());
        assertEquals(Build.MODEL, config.getPhoneModel());
        assertEquals(Build.VERSION.RELEASE, config.getPhoneSystem());
        assertFalse(config.getIp().isEmpty());
        assertEquals("USD", PlatformConfig.getChannelParam("af_currency"));
        // printState logs the settings; one line must read exactly "appKey = obvanix-demo-key".
        config.printState();
        assertTrue(ShadowLog.getLogsForTag("PDPlatform").stream().anyMatch(l -> l.msg.equals("appKey = obvanix-demo-key")));
    }

    @Test
    public void optionalKeysTakeDefaultsAndOnlySixIsLandscape() throws Exception {
        // The required keys, plus cmbi_app_key and two keys with empty values; no sdk version,
        // push flag or full-screen flag is given.
        PlatformConfig config = PlatformConfig.build(SdkTestSupport.withProperties(activity, REQUIRED + "cmbi_app_key=mk\nim_flag=\necid=\n"));
        // debug_mode=2 gives MODE_ANTENATAL, and screen_orientation=1 is not landscape.
        assertEquals(PlatformConfig.MODE_ANTENATAL, config.getDebugMode());
        assertFalse(config.isLandscape());
        assertEquals("unKnow", config.getSdkVersionName());
        assertEquals(0, config.getSdkVersionCode());
        assertEquals("0", config.getPushFlag());
        // Empty values are handled per key: im_flag stays empty, while an empty ecid becomes "0".
        assertEquals("", config.getImFlag());
        assertEquals("0", config.getEcid());
        assertEquals("0", config.getFullScreen_flag());
    }

    @Test
    public void aMissingRequiredKeyGivesNullAndLogsThatKeyAlone() throws Exception {
        // Without cmbi_app_key, build returns null, and the error log holds exactly one line,
        // naming cmbiAppKey.
        assertNull(PlatformConfig.build(SdkTestSupport.withProperties(activity, REQUIRED)));
        assertEquals(List.of("cmbiAppKey is null"), errors());
    }

    @Test
    public void baseScreenKeepsTheScreenOnDrawsIntoTheCutoutAndTakesTheChosenLanguage() {
        // The payment screen opens a bundled asset page; setup takes it through create, start and
        // resume.
        Activity screen = Robolectric.buildActivity(PDUCPaymentActivity.class,
                new Intent().putExtra("url", "file:///android_asset/pd_sdk_service.html")).setup().get();
        WindowManager.LayoutParams params = screen.getWindow().getAttributes();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Short-edges mode lets the window draw into the display cutout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
        // The screen's resources use Japanese while the plain activity keeps English, so the
        // language is applied to that screen alone.
        assertEquals("ja", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
