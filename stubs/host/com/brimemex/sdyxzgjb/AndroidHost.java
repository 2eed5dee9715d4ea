// Stand-in for the Android device and its launcher, through Robolectric: it opens the activity
// (MainActivity unless -Dactivity names another) as the launcher does, plays the device where
// Robolectric has nothing (the logo video reaching its end, free space on the storage, the
// device's id), lets the main looper and its clock run, and prints what the screen shows and
// what the stand-ins log.
// -Dseconds: how long each start runs (20); -Dstarts: how many starts in a row (1); -Dpress:
// positive or negative, the button pressed on each dialog; -Dback=true: the back key at the end;
// -Dupdate.server: the update server's folder (stubs/host/shell/jni/EngineStandIn.java).
package com.brimemex.sdyxzgjb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Random;

import shell.gamelib.GameContext;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Class<? extends Activity> activityClass = Class.forName(System.getProperty("activity", MainActivity.class.getName())).asSubclass(Activity.class);
        // The device's id, which Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        for (int start = 1; start <= Integer.getInteger("starts", 1); start++) {
            System.out.println("== start " + start);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(BuildConfig.APPLICATION_ID, activityClass.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
            Activity activity = controller.get();
            // The external storage mounted, 4 GB free.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
            View video = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
            if (video instanceof VideoView) {
                System.out.println("logo video playing; it reaches its end");
                shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
            }
            run(activity, Integer.getInteger("seconds", 20));
            if (Boolean.getBoolean("back")) {
                System.out.println("back key");
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                run(activity, 2);
            }
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs the main looper for that many seconds in steps of 100 ms, giving the background
     * threads time too, and prints the screen whenever it changes.
     */
    private void run(Activity activity, int seconds) throws InterruptedException {
        String shown = "";
        AlertDialog answered = null;
        for (int step = 0; step <= seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            StringBuilder screen = new StringBuilder();
            dump(activity.getWindow().getDecorView(), screen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append(" | dialog: ").append(shadowOf(dialog).getMessage());
                for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    if (dialog.getButton(button).getVisibility() == View.VISIBLE) {
                        screen.append(" [").append(dialog.getButton(button).getText()).append(']');
                    }
                }
            }
            screen.append(" | status ").append(GameContext.GAME_STATUS).append(activity.isFinishing() ? " | finishing" : "");
            if (!screen.toString().equals(shown)) {
                shown = screen.toString();
                System.out.println(String.format("%5.1fs %s", step / 10D, shown));
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started " + started + " " + started.getData());
            }
            String press = System.getProperty("press");
            if (press != null && dialog != null && dialog.isShowing() && dialog != answered) {
                answered = dialog;
                System.out.println("pressing " + press);
                dialog.getButton(press.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
    }

    private static void dump(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            screen.append(text.length() > 0 ? " \"" + text + "\"" : "");
        } else if (view instanceof ProgressBar) {
            screen.append(" bar ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        } else if (!(view instanceof ViewGroup)) {
            screen.append(' ').append(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
