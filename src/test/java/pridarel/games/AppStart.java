/*
 * Launches the app as a launcher would and prints each screen's view tree, instead of asserting.
 * It waits out the splash timer, opens the 《用户服务协议》 link, closes the dialog and taps 同意. It then
 * opens the AppActivity that the splash started, marks the engine ready and sends a battery
 * broadcast. Finally it prints the scripts and LogSdkAdapter lines that resulted.
 * SplashActivityTest reuses created, waitOut and next, so changing their timing or stopping points
 * changes those tests too.
 */
package pridarel.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridarel.GameTest;
import com.pridarel.api.NativeHelper;
import com.pridarel.lib.R;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): runs the app as a launcher would and prints what each screen shows.
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** SplashActivity as the launcher creates it, before its timer starts. */
    static ActivityController<SplashActivity> created(Bundle extras) {
        // An explicit class name in the app's package, together with the MAIN/LAUNCHER action and
        // category, matches a launcher start. Extras are optional and are copied on, so tests can
        // check that they reach the game.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pridarel.jxmj", SplashActivity.class.getName());
        if (extras != null) intent.putExtras(extras);
        // Only create() runs, so callers can inspect the splash before its timer has run.
        return Robolectric.buildActivity(SplashActivity.class, intent).create();
    }

    /** Shows the created splash and waits out its 2 s timer: the consent screen or the game next. */
    static SplashActivity waitOut(ActivityController<SplashActivity> c) throws InterruptedException {
        // Drives the rest of the lifecycle up to a visible window before polling.
        SplashActivity splash = c.start().postCreate(null).resume().visible().get();
        // The loop polls at most 100 × 50 ms, about 5 s of real time, and idles the main looper
        // after each sleep so posted work runs. It stops once the splash finishes or surebtn (the
        // consent button) appears. If neither happens, it returns anyway.
        for (int i = 0; i < 100 && !splash.isFinishing() && splash.findViewById(R.id.surebtn) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    /** Opens the activity the given one started, as the system would. */
    static ActivityController<AppActivity> next(Activity from) {
        // setup() runs the game activity's whole start-up on the intent the splash started, as the
        // system would.
        return Robolectric.buildActivity(AppActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    static void print(String title, View v) {
        System.out.println(title);
        print(v, "  ");
    }

    private static void print(View v, String indent) {
        String what = v.getClass().getSimpleName();
        // Only ids whose top byte is 0x7f, the app's own resource package, are named by their
        // entry. For example, 0x7f0a0012 >> 24 gives 0x7f. Framework ids and views without an id
        // print only their class.
        if (v.getId() > 0 && v.getId() >> 24 == 0x7f) {
            what += " @id/" + v.getResources().getResourceEntryName(v.getId());
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            what += " \"" + text + "\"";
            if (text instanceof Spanned) {
                Spanned s = (Spanned) text;
                Object[] spans = s.getSpans(0, s.length(), Object.class);
                // getSpans does not promise text order, so spans are sorted by start. Only bold
                // and link spans are listed, each with the text it covers.
                Arrays.sort(spans, Comparator.comparingInt(s::getSpanStart));
                for (Object span : spans) {
                    if (span instanceof StyleSpan || span instanceof ClickableSpan) {
                        what += "\n" + indent + "  " + (span instanceof StyleSpan ? "bold: " : "link: ")
                                + s.subSequence(s.getSpanStart(span), s.getSpanEnd(span));
                    }
                }
            }
        } else if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            what += d == null ? " (empty)" : " image " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
        } else if (v.getBackground() instanceof ColorDrawable) {
            // The mask drops the alpha byte, so 0xFF336699 prints as #336699.
            what += String.format(" colour #%06X", ((ColorDrawable) v.getBackground()).getColor() & 0xFFFFFF);
        }
        System.out.println(indent + what);
        if (v instanceof ViewGroup) {
            // Children are printed depth-first, two more spaces deep per level.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> c = created(null);
        print("== splash", c.get().getWindow().getDecorView());
        SplashActivity splash = waitOut(c);
        print("== consent (after 2 s)", splash.findViewById(R.id.surebtn).getRootView());
        TextView text = splash.findViewById(R.id.context);
        Spanned s = (Spanned) text.getText();
        // Clicks the first link span returned, which the printed heading takes to be the user
        // agreement.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("== tapped 《用户服务协议》", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.close).performClick();
        System.out.println("== close tapped, dialog showing: " + dialog.isShowing());
        splash.findViewById(R.id.surebtn).performClick();
        System.out.println("== 同意 tapped, splash finishing: " + splash.isFinishing());
        AppActivity game = next(splash).get();
        print("== game activity", game.getWindow().getDecorView());
        // Without this, the battery broadcast is dropped instead of becoming a script, as
        // AppActivityTest checks.
        NativeHelper.setEngineInitSuccess();
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        System.out.println("== engine ready, battery at 80%; scripts the engine was handed:");
        GameTest.scripts().forEach(x -> System.out.println("  " + x));
        System.out.println("== what the SDK stand-in received:");
        ShadowLog.getLogsForTag("LogSdkAdapter").forEach(l -> System.out.println("  " + l.msg));
    }
}
