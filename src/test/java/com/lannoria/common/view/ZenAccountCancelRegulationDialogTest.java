/*
 * Walks the account cancellation dialog through its flow against a local PlatformServer. The
 * notice page loads in a WebView, confirm needs the agreement checkbox, a second AlertDialog shows
 * tips and sends the cancellation, and the answer turns the dialog into a finish view or a toast.
 * setUp starts the server, inits ZGSDK with a new activity, logs in u1, clears the dialog's
 * private singleton and shows the notice.
 */
package com.lannoria.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.TestWait;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.server.PlatformServer;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ZenAccountCancelRegulationDialogTest {
    private PlatformServer server;
    private Activity activity;
    private AlertDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZGSDK.getInstance().init(activity);
        login("u1");
        Field instance = ZenAccountCancelRegulationDialog.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null); // each test starts a fresh flow
        dialog = ZenAccountCancelRegulationDialog.getInstance().showNoticeDialog(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String userId) {
        // A null id logs out; otherwise Gson builds a ZGUserInfo holding only userId.
        ZGSDK.getInstance().setUserInfo(userId == null ? null
                : new Gson().fromJson("{\"userId\":\"" + userId + "\"}", ZGUserInfo.class));
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms, checks the second confirm dialog's tips and clicks its confirm (run at the next idle). */
    private AlertDialog confirmTwice(AlertDialog previous, String tips) throws Exception {
        click(R.id.zg_zcrd_blue_btn);
        // The second dialog may not exist yet after the click, so this polls until the latest
        // AlertDialog differs from the previous one.
        TestWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tips, shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return second;
    }

    private void toast(String text) throws Exception {
        // Polls until the latest toast carries this text; the assert then reports it if that never
        // happens.
        TestWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readConfirmCancelsAccountThenExits() throws Exception {
        // A zgCUInfo file is made in filesDir so the test can see that a successful cancellation
        // deletes it.
        File cache = new File(activity.getFilesDir(), "zgCUInfo");
        assertTrue(cache.createNewFile());
        WebView page = view(R.id.zg_acrd_wv);
        String url = shadowOf(page).getLastLoadedUrl();
        // The notice URL sits on the server host at /micro/agreement/show and carries
        // protocol=cancellation.
        assertTrue(url, url.startsWith(server.getHost() + "/micro/agreement/show?") && url.contains("protocol=cancellation"));
        // Confirming before the checkbox is ticked only toasts a warning and opens no second
        // dialog.
        click(R.id.zg_zcrd_blue_btn);
        assertEquals(activity.getString(R.string.zg_account_cancellation_warning_tips), ShadowToast.getTextOfLatestToast());
        click(R.id.zg_acrd_cb);
        confirmTwice(dialog, "Cancel account u1?");
        toast("account u1 cancelled");
        assertFalse(cache.exists());
        // After success, the page, confirm area and back icon go INVISIBLE, and the finish area
        // shows the server's text with the button turned into exit.
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.zg_acrd_confirm_area).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.zg_acrd_iv_back).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.zg_acrd_finish_area).getVisibility());
        assertEquals("Account u1 is cancelled.", ((TextView) view(R.id.tv_reconfirm_dialog_content)).getText().toString());
        assertEquals("退出游戏", ((TextView) view(R.id.zg_zcrd_blue_btn)).getText().toString());
        // The exit button finishes the activity.
        click(R.id.zg_zcrd_blue_btn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keptTipsUsedWhenServerSendsNoneAndFinishTextFallsBackStyled() throws Exception {
        login(null);
        // Tips kept in cancellation_config under tips_content are shown when the server sends none
        // for a logged-out user.
        activity.getSharedPreferences("cancellation_config", 0).edit().putString("tips_content", "kept tips").commit();
        click(R.id.zg_acrd_cb);
        confirmTwice(dialog, "kept tips");
        // The user is read again when the cancellation is sent, so u2 is the account cancelled.
        login("u2"); // logged in by the time the cancellation is sent
        toast("account u2 cancelled");
        TextView desc = view(R.id.tv_reconfirm_dialog_content);
        // With no finish text from the server, the dialog falls back to the string resource, with
        // one ClickableSpan from 74 to 115.
        assertEquals(activity.getString(R.string.zg_account_cancellation_regulations_finish_dialog_desc), desc.getText().toString());
        Spanned text = (Spanned) desc.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(74, text.getSpanStart(span));
        assertEquals(115, text.getSpanEnd(span));
    }

    @Test
    @Config(qualifiers = "land")
    public void refusedOrUnreachableRequestsToastAndCloseIconDismisses() throws Exception {
        login(null);
        click(R.id.zg_acrd_cb);
        // Logged out with no kept tips, the tips are empty.
        AlertDialog second = confirmTwice(dialog, "");
        // The server refuses a cancellation with no user; the second dialog can still be confirmed
        // again afterwards.
        toast("please log in first");
        confirmTwice(second, "");
        // With the server gone, the request fails and the network error toast shows.
        server.stop();
        toast(activity.getString(R.string.zg_account_logout_network_error_tips));
        // Confirm on the notice with the server down ends in the toast below.
        click(R.id.zg_zcrd_blue_btn);
        toast("出现问题了，请稍后重试！");
        // The back icon dismisses the whole dialog.
        click(R.id.zg_acrd_iv_back);
        assertFalse(dialog.isShowing());
    }
}
