/*
 * Base for Robolectric tests that drive MainActivity through its start. Each test writes a
 * temporary update-server folder and points the update.server property at it. It then opens the
 * activity on mounted storage, ends the logo video by hand and pumps the main looper until a
 * condition holds. Helpers read the latest showing dialog, press its buttons, gather progress-bar
 * texts and filter INFO log lines by tag. The temporary-folder rule and the before/after hooks
 * reset shared state between tests.
 */
package com.brimemex.sdyxzgjb;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher and AndroidHost do, against an update server folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * FileProvider keeps each authority's folders in a static cache, and each test has others.
     */
    @Before
    public void clearFileProviderCache() throws ReflectiveOperationException {
        // Without clearing, a test could get paths resolved against an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void clearServer() {
        // Clearing lets a later test that never calls server() see no server, which LoadingTest
        // relies on for a failed check.
        System.clearProperty("update.server");
    }

    /**
     * An update server with these files (name, content pairs), else version 1.7.5.0 of all.
     */
    protected File server(String... files) throws IOException {
        File folder = tmp.newFolder();
        // The defaults are written first, so a pair in files with the same name overwrites them.
        write(new File(folder, "codeVersion.xml"), "<version>1.7.5.0</version>");
        write(new File(folder, "resVersion.xml"), "<version>1.7.5.0</version>");
        // Files come as name, content pairs; with an odd count, files[i + 1] throws for the last
        // name.
        for (int i = 0; i < files.length; i += 2) {
            write(new File(folder, files[i]), files[i + 1]);
        }
        System.setProperty("update.server", folder.getPath());
        return folder;
    }

    protected static void write(File file, String content) throws IOException {
        // Creates subfolders so names such as code/a.lua or Sound/a.ogg can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens MainActivity on a mounted storage, free space on it when freeSpace; the logo plays.
     */
    protected MainActivity open(boolean freeSpace) {
        // setup() runs create, start and resume, so the start and the video are already under way
        // before storage and free space are set below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (freeSpace) {
            // Registers 1 << 20 (1048576) total, free and available blocks for the external files
            // folder; without this, launch(false) ends at the NOT_ENOUGH_FREE dialog in
            // LoadingTest.
            ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
        }
        return activity;
    }

    protected MainActivity launch(boolean freeSpace) {
        open(freeSpace);
        endVideo();
        return activity;
    }

    protected void endVideo() {
        // The VideoView that MediaOperate adds with addContentView is expected at index 1 of the
        // content frame.
        VideoView video = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // Robolectric's VideoView never finishes playing, so the listener is called directly;
        // MediaOperate then removes the view and starts the copy.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /**
     * A first start with nothing to update, until the game plays.
     */
    protected MainActivity playing() throws IOException {
        server();
        launch(true);
        runUntil(() -> GameManager.onGoing(GameManager.GameStatus.PLAYING));
        return activity;
    }

    /**
     * Runs the main looper in steps of 50 ms, with time for the other threads, until the
     * condition holds; fails after 20 s.
     */
    protected void runUntil(BooleanSupplier condition) {
        // The condition is checked before each step, so one already true runs no step; each step
        // moves looper time 50 ms, and the 5 ms real sleep lets worker threads progress.
        for (int step = 0; step < 400 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            // The message carries the game status, the showing dialog and every INFO line, to show
            // where the start stopped.
            throw new AssertionError("not reached; status " + GameContext.GAME_STATUS + ", dialog " + dialogMessage() + "\n" + log(null));
        }
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed latest dialog counts as none, so UpdateTest's check() can close one and get
        // null on its next call.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static void press(int button) {
        // Throws a NullPointerException when no dialog is showing; idle() then runs whatever the
        // click posted.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String bytes(int size) {
        // size copies of 'x', so bytes(2048) is 2048 bytes in UTF-8 and is shown as 2.0KB.
        return new String(new char[size]).replace('\0', 'x');
    }

    protected static void texts(ViewGroup bar, Set<String> seen) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                seen.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
    }

    protected static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the end still counts: "a,b," split
        // on "," gives three pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    protected static String dialogMessage() {
        return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
    }

    /**
     * What the stand-ins logged under tag (all for null).
     */
    protected static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only INFO lines are kept, and a null tag matches every tag.
            if (item.type == Log.INFO && (tag == null || item.tag.equals(tag))) {
                lines.append(item.tag).append(": ").append(item.msg).append('\n');
            }
        }
        return lines.toString();
    }
}
