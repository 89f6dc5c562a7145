/*
 * Drives ChannelAccessImpl.login through the consent dialog, the login fragments and guest login.
 * It clicks views found by resource name and idles the main looper so that posted UI work is done
 * before each assertion.
 */
package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvanix.pd.UI.jp.Account.PDSDKLoginFragmentSpinner;
import com.obvanix.pd.UI.jp.Account.PDSDKMainFragment;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The game's channel login: consent, the login screens, guest login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
    /**
     * One server serves every test in the class; it starts before the first test and stops after
     * the last.
     */
    @ClassRule
    public static final ExternalResource SERVER = SdkTestSupport.server();
    private Activity game;
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() {
        game = SdkTestSupport.game();
    }

    private void login() {
        // Each pair the game's listener receives is kept as "userId token".
        new ChannelAccessImpl().login(game, new Bundle(), (userId, token) -> logins.add(userId + " " + token));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        // The fragment placed in the game's content view, or null while no login screen is shown.
        return game.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourcesUtil.getId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for guest login on the screen shown; done when the game has the login or an error shows. */
    private void guestLogin() throws InterruptedException {
        screen().getView().findViewById(ResourcesUtil.getId("pd_sdk_guest_login_btn")).performClick();
        Dialog guest = ShadowDialog.getLatestDialog();
        // Counted before the click, so that a second guest login in the same test is still
        // detected.
        int before = logins.size();
        click(guest, "pd_sdk_dialog_ok");
        // The condition reads as: logins grew || (a new, non-progress dialog is showing). So an
        // error dialog replacing the guest dialog also ends the wait.
        SdkTestSupport.await(() -> logins.size() > before || ShadowDialog.getLatestDialog() != guest
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void consentWithBothBoxesStoresItAndOpensTheLoginScreen() {
        login();
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_1"))).setChecked(true);
        // With only one box checked, the dialog stays up, the need-confirm toast shows and no
        // screen opens.
        click(consent, "pd_sdk_user_comfirm_iv");
        assertTrue(consent.isShowing());
        assertEquals(game.getString(ResourcesUtil.getString("pd_sdk_User_need_confirm__tips")), ShadowToast.getTextOfLatestToast());
        assertNull(screen());

        ((CheckBox) consent.findViewById(ResourcesUtil.getId("pd_sdk_user_checkBox_2"))).setChecked(true);
        click(consent, "pd_sdk_user_comfirm_iv");
        assertFalse(consent.isShowing());
        // Consent is stored as "1" under isConfirmed, the same key the next test sets to skip the
        // dialog.
        assertEquals("1", SPUtils.getConfigSP("isConfirmed"));
        assertEquals(PDSDKMainFragment.class, screen().getClass());
    }

    @Test
    public void storedConsentGoesStraightToTheLoginScreen() {
        SPUtils.setConfigSP("isConfirmed", "1");
        login();
        // No dialog at all is expected; the main fragment shows at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(PDSDKMainFragment.class, screen().getClass());
    }

    @Test
    public void consentLinksOpenTheirPagesAndBackAsksToQuit() {
        login();
        Dialog consent = ShadowDialog.getLatestDialog();
        click(consent, "pd_sdk_user_imageView_2");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(PDUCPaymentActivity.class.getName(), page.getComponent().getClassName());
        // The second link opens the web page screen with the policy asset as its url extra.
        assertEquals("file:///android_asset/pd_sdk_policy.html", page.getStringExtra("url"));

        consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg")), shadowOf(quit).getMessage());
        // Back asks to quit with the back tip message but leaves the consent dialog up.
        assertTrue(consent.isShowing());
    }

    @Test
    public void guestLoginFromEitherScreenGivesTheGameThisDevicesAccount() throws Exception {
        SPUtils.setConfigSP("isConfirmed", "1");
        login();
        guestLogin();
        assertEquals(1, logins.size());
        assertTrue(logins.get(0).startsWith("guest_"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen());

        login();
        Spinner accounts = screen().getView().findViewById(ResourcesUtil.getId("pd_sdk_account_spinner"));
        assertEquals(PDSDKLoginFragmentSpinner.class, screen().getClass());
        // The second login finds the stored account and shows the spinner screen with its user id
        // first. Guest login is then expected to give the same id and token again.
        assertEquals(logins.get(0).split(" ")[0], accounts.getAdapter().getItem(0));
        guestLogin();
        assertEquals(List.of(logins.get(0), logins.get(0)), logins);
    }

    @Test
    public void guestLoginRefusedShowsTheErrorAndKeepsEitherScreen() throws Exception {
        // With ANDROID_ID emptied, guest login is expected to be refused with an error message
        // containing 1001, and the main screen stays.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        SPUtils.setConfigSP("isConfirmed", "1");
        login();
        guestLogin();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("pd_sdk_dialog_msg")))
                .getText().toString().contains("1001"));
        assertEquals(PDSDKMainFragment.class, screen().getClass());

        // One stored account makes the next login show the spinner screen. The old fragment is
        // removed first so that the new screen replaces it.
        SPUtils.setConfigSP(PDSDKMainFragment.ACCOUNTS, "{\"guest_1\":\"t\"}");
        game.getFragmentManager().beginTransaction().remove(screen()).commitNow();
        login();
        guestLogin();
        // OK closes the error dialog, leaving the spinner screen and no login.
        click(ShadowDialog.getLatestDialog(), "pd_sdk_dialog_ok");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PDSDKLoginFragmentSpinner.class, screen().getClass());
        assertTrue(logins.isEmpty());
    }
}
