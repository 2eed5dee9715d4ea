/*
 * Tests the start path: SDK setup and the alternating loading images when no server answers, the
 * first-start copy and its skip on a later start, and the rules for when a copy is needed. Also
 * covers the free-space and storage failures, and the engine start on the GL thread with the
 * loading views removed. The asserts read dialogs, files under the resource path, shared
 * preferences and engine log lines.
 */
package com.brimemex.sdyxzgjb;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import shell.gamelib.GameContext;
import shell.gamelib.GameProgressBar;
import shell.gamelib.GameWelcomeView;
import shell.support.DialogTipsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 2 and 6: the start, the first-run resource copy and the game's start.
 */
public class LoadingTest extends AppCase {

    private static int shownColor() {
        // Pixel (0,0) of the shown bitmap tells which loading image is up.
        return ((BitmapDrawable) GameContext.WELCOM_AND_LOADING_VIEW.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void startInitsSdkAndAlternatesLoadingImages() {
        // No update server: the check fails and the loading screen stays.
        launch(true);
        runUntil(() -> dialog() != null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(GameContext.SDK_INIT_SUCCESS);
        assertTrue(GameContext.ASDK instanceof NoneSDK);
        assertEquals(DialogTipsManager.DialogEnum.UPDATE_FAILD.getMessage(), dialogMessage());
        int first = shownColor();
        // After one 5 s step the image differs, and after the next it is back to the first, so two
        // images alternate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(first, shownColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(first, shownColor());
    }

    @Test
    public void firstStartCopiesResourcesAndSecondDoesNot() throws Exception {
        playing();
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "resVersion.xml").exists());
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "codeVersion.xml").exists());
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "data/placeholder.txt").exists());
        // versionNum is recorded by the copy; the next test sets 1070004 to make a copy needed
        // again.
        assertEquals(1070005, GameContext.SHELL_SP.getInt("versionNum", 0));
        controller.pause().stop().destroy();
        launch(true);
        // Two startGame lines mean the second start also reached the game, while the CheckVer line
        // appears once across both starts.
        runUntil(() -> count(log("Engine"), "startGame") == 2);
        assertEquals(1, count(log("EASdk"), "CheckVer "));
    }

    @Test
    public void copyIsNeededForAnotherVersionOrAMissingVersionFile() throws Exception {
        playing();
        GameWelcomeView view = GameContext.WELCOM_AND_LOADING_VIEW;
        view.checkCopyRes();
        assertFalse(GameWelcomeView.NEED_COPY_RES);
        GameContext.SHELL_SP.edit().putInt("versionNum", 1070004).commit();
        view.checkCopyRes();
        assertTrue(GameWelcomeView.NEED_COPY_RES);
        GameContext.SHELL_SP.edit().putInt("versionNum", 1070005).commit();
        // With the matching number but codeVersion.xml gone, a copy is needed again.
        new File(GameContext.PATH_SDCARD_RES, "codeVersion.xml").delete();
        view.checkCopyRes();
        assertTrue(GameWelcomeView.NEED_COPY_RES);
    }

    @Test
    public void copyStopsWithoutFreeSpaceOrStorage() throws Exception {
        server();
        launch(false);
        // One idle runs the copy step posted by the ended video; with no free space registered, it
        // stops at the dialog and writes nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE.getMessage(), dialogMessage());
        assertFalse(new File(GameContext.PATH_SDCARD_RES, "resVersion.xml").exists());
        controller.pause().stop().destroy();
        launch(true);
        // Removing storage after launch makes a direct normalCopy() call show the storage error;
        // its positive button finishes the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GameContext.WELCOM_AND_LOADING_VIEW.normalCopy();
        assertEquals(DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR.getMessage(), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameStartsOnGlThreadAndLoadingScreenLeaves() throws Exception {
        server();
        launch(true);
        GameProgressBar bar = activity.findViewById(R.id.progressBar);
        runUntil(() -> log("Engine").contains("startGame"));
        // The logged size and thread name show that startGame ran on the GL thread, not the test's
        // thread.
        assertTrue(log("Engine").contains("320x470 on GLThread"));
        // Waits until the bar reads 100% before checking that both views were detached.
        runUntil(() -> "100%".contentEquals(bar.getProgressTextView().getText()));
        assertNull(GameContext.WELCOM_AND_LOADING_VIEW.getParent());
        assertNull(bar.getParent());
    }
}
