/*
 * Tests SplashActivity from launch to hand-off, using AppStart's helpers to create it and wait out
 * its timer. On first launch it shows the splash image, then a consent screen whose text has four
 * links, each opening a full-width policy dialog. Tapping agree stores game_agreePrivacy and
 * game_native_version 1 through SPUtils and starts AppActivity with the launch extras. With
 * consent stored at version 1 it goes straight to the game, but version 0 asks again. Disagreeing
 * exits the process and stores nothing. A second launch while the game runs passes its intent on
 * and closes. The system bars stay hidden throughout.
 */
package pridarel.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pridarel.games.AppStart.created;
import static pridarel.games.AppStart.waitOut;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridarel.api.SPUtils;
import com.pridarel.api.Utils;
import com.pridarel.lib.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The assertions mask with HIDDEN, so any other system UI flags the activity sets do not
     * matter.
     */
    private static final int HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static SPUtils sp() {
        // Utils is initialised before every SPUtils access, so the preferences are read from the
        // current application.
        Utils.init(RuntimeEnvironment.getApplication());
        return SPUtils.getInstance();
    }

    /**
     * Writes the values an earlier agreement would have left, with the native version under test.
     */
    private static void storeConsent(int nativeVer) {
        sp().put("game_agreePrivacy", true);
        sp().put("game_native_version", nativeVer);
    }

    @Test
    public void firstLaunchShowsSplashThenConsent() throws Exception {
        ActivityController<SplashActivity> c = created(null);
        // The splash image is present right after create, before the timer has run.
        assertNotNull(((ImageView) c.get().findViewById(R.id.splash)).getDrawable());
        SplashActivity splash = waitOut(c);
        assertEquals("用户服务协议和隐私保护政策", ((TextView) splash.findViewById(R.id.title)).getText().toString());
        Spanned text = (Spanned) ((TextView) splash.findViewById(R.id.context)).getText();
        assertTrue(text.toString().contains("（福运）"));
        assertEquals(4, text.getSpans(0, text.length(), ClickableSpan.class).length);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void linkOpensTextWithBoldPhrasesAndCloses() throws Exception {
        SplashActivity splash = waitOut(created(null));
        TextView context = splash.findViewById(R.id.context);
        Spanned text = (Spanned) context.getText();
        // The link is found by its position in the text rather than by span order, since getSpans
        // does not promise order.
        int at = text.toString().indexOf("《隐私保护政策》");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(context);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("隐私保护政策", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        Spanned body = (Spanned) ((TextView) dialog.findViewById(R.id.context)).getText();
        assertTrue(body.toString().startsWith("隐私保护政策Privacy Protection Policy\n1. 我们收集的信息\n"));
        int bold = body.toString().indexOf("唯一标识、头像、昵称");
        // Exactly one bold span covers the phrase.
        assertEquals(1, body.getSpans(bold, bold + 1, StyleSpan.class).length);
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreeStoresConsentAndOpensGameThenLaterLaunchesGoStraightIn() throws Exception {
        // The launch extra has to come out on the intent that starts the game.
        Bundle extras = new Bundle();
        extras.putString("room", "42");
        SplashActivity splash = waitOut(created(extras));
        splash.findViewById(R.id.surebtn).performClick();
        assertTrue(splash.isFinishing());
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("42", game.getStringExtra("room"));
        assertTrue(sp().getBoolean("game_agreePrivacy"));
        // Version 1 is stored. The next test shows that consent stored as 0 is not accepted.
        assertEquals(1, sp().getInt("game_native_version"));

        // This relaunch finds the stored consent, so it finishes and starts the game without ever
        // showing surebtn.
        SplashActivity again = waitOut(created(null));
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.surebtn));
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentForAnOlderNativeVerIsAskedAgain() throws Exception {
        storeConsent(0);
        SplashActivity splash = waitOut(created(null));
        assertNotNull(splash.findViewById(R.id.surebtn));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void disagreeEndsProcessStoringNothing() throws Exception {
        SplashActivity splash = waitOut(created(null));
        // While this manager is installed, System.exit throws instead of ending the test JVM.
        // checkPermission is overridden empty, so every other check passes, including putting the
        // old manager back in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the status, so the catch can check that the exit code is 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            splash.findViewById(R.id.closebtn).performClick();
            // Reached only if the click returns without trying to exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertFalse(sp().getBoolean("game_agreePrivacy"));
        // -1 is what this getInt gives here, since no version was ever stored.
        assertEquals(-1, sp().getInt("game_native_version"));
    }

    @Test
    public void secondLaunchWhileGameRunsHandsIntentOnAndCloses() throws Exception {
        storeConsent(1);
        // With consent at version 1, the first splash goes straight in, and the game is created
        // from the intent it started.
        ActivityController<AppActivity> game = AppStart.next(waitOut(created(null)));
        Bundle extras = new Bundle();
        extras.putString("room", "7");
        // Only create() runs: the second splash must finish at once, start nothing, and pass its
        // launch intent to the running game. The game's adapters log that hand-off as onNewIntent
        // with SplashActivity.
        SplashActivity second = created(extras).get();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("LogSdkAdapter").stream()
                .anyMatch(l -> l.msg.startsWith("onNewIntent [SplashActivity, Intent { act=android.intent.action.MAIN")));
        game.pause().stop().destroy();
    }

    @Test
    public void splashHidesSystemBarsOnCreateFocusAndResume() throws Exception {
        ActivityController<SplashActivity> c = created(null);
        View decor = c.get().getWindow().getDecorView();
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
        // The flags are cleared between steps, so each assertion proves that the step that
        // followed hid the bars again: create, the start and resume in waitOut, and regaining
        // focus.
        decor.setSystemUiVisibility(0);
        waitOut(c);
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
        decor.setSystemUiVisibility(0);
        c.windowFocusChanged(true);
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
    }
}
