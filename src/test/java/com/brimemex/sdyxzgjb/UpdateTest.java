/*
 * Tests the update side of the start. The update check runs against a series of server folders,
 * each giving its own dialog. A confirmed code then resource update runs on to the game, a
 * confirmed package update installs the fetched APK, and the media download shows per-file texts.
 * Each server() call rewrites the folder the property points to, so it changes what the next check
 * sees. The asserts read dialogs, bar texts, files, shared preferences and log lines.
 */
package com.brimemex.sdyxzgjb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.gamelib.GameProgressBar;
import shell.gamelib.GameWelcomeView;
import shell.jni.UpdateCodeJava2C;
import shell.support.DialogTipsManager.DialogEnum;
import shell.support.UpdateRelatedEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3, 4 and 5: the media download, the update check and running an update.
 */
public class UpdateTest extends AppCase {

    /**
     * Runs the update check and gives the message of the dialog it shows, closed again.
     */
    private String check() {
        // Idles the looper so the dialog the check posts is showing before it is read.
        GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        String message = dialogMessage();
        if (message != null) {
            // Dismissing it keeps dialog() from returning this one on the next call.
            dialog().dismiss();
        }
        return message;
    }

    private static String sized(DialogEnum type, String size) {
        // Puts the size into the message format, for example UPDATE with 2.0KB.
        return String.format(type.getMessage(), size);
    }

    @Test
    public void updateCheckAnswersEachServer() throws Exception {
        playing();
        System.clearProperty("update.server");
        assertEquals(DialogEnum.UPDATE_FAILD.getMessage(), check());
        server("resVersion.xml", "<version>1.7.5.1</version><file>a.txt</file>");
        assertEquals(DialogEnum.UPDATE_CONTINUE_CHECK.getMessage(), check());
        // 2048 code bytes show as 2.0KB and set the UPDATE_CODE status; 1536 resource bytes below
        // show as 1.5KB.
        server("codeVersion.xml", "<version>1.7.5.1</version><file>a.lua</file>", "code/a.lua", bytes(2048));
        assertEquals(sized(DialogEnum.UPDATE, "2.0KB"), check());
        assertTrue(GameManager.onGoing(GameManager.GameStatus.UPDATE_CODE));
        server("resVersion.xml", "<version>1.7.5.1</version><file>a.txt</file>", "res/a.txt", bytes(1536));
        assertEquals(sized(DialogEnum.UPDATE, "1.5KB"), check());
        assertEquals(UpdateRelatedEnum.UPDATE_RES, GameContext.UPDATE_TYPE);
        server("codeVersion.xml", "<version>1.7.6.0</version><url>http://localhost/app</url>");
        check();
        assertEquals(UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL, GameContext.UPDATE_TYPE);
        server("codeVersion.xml", "<version>1.7.6.0</version>", "force.apk", bytes(1024));
        assertEquals(sized(DialogEnum.UPDATE_FORCE, "1.0KB"), check());
        File apk = new File(GameContext.PATH_SDCARD_RES, "force.apk");
        // An APK already present without a matching recorded checksum gives the APK-exists
        // message, both with no recorded value and with a different one.
        write(apk, "unverified");
        assertEquals(DialogEnum.UPDATE_FORCE_APK_EXIST.getMessage(), check());
        GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button on that dialog finishes the activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        GameContext.SHELL_SP.edit().putString("forceMd5", "recorded").commit();
        assertEquals(DialogEnum.UPDATE_FORCE_APK_EXIST.getMessage(), check());
        // Once forceMd5 equals the file's checksum, no dialog shows and the APK goes to the
        // installer.
        GameContext.SHELL_SP.edit().putString("forceMd5", UpdateCodeJava2C.getFileMd5(apk.getPath())).commit();
        assertNull(check());
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        apk.delete();
        // Resetting drops the registered free space, so the next check finds too little.
        ShadowStatFs.reset();
        assertEquals(DialogEnum.NOT_ENOUGH_FREE.getMessage(), check());
        // Free space is still missing here, yet the network message shows, so no network is
        // reported before free space.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(DialogEnum.NOT_IN_NETWORK.getMessage(), check());
    }

    @Test
    public void confirmedCodeThenResourceUpdateRunToTheGame() throws Exception {
        // 100000 and 200000 bytes show as 97KB and 195KB, since 100000/1024 ≈ 97.7 and 200000/1024
        // ≈ 195.3, rounded down.
        server("codeVersion.xml", "<version>1.7.5.1</version><file>a.lua</file>", "code/a.lua", bytes(100000),
                "resVersion.xml", "<version>1.7.5.2</version><file>ui/b.txt</file>", "res/ui/b.txt", bytes(200000));
        launch(true);
        GameProgressBar bar = activity.findViewById(R.id.progressBar);
        Set<String> seen = new HashSet<>();
        // Each step records the bar texts and confirms any dialog, so both updates are accepted as
        // they appear.
        runUntil(() -> {
            texts(bar, seen);
            if (dialog() != null) {
                press(AlertDialog.BUTTON_POSITIVE);
            }
            return GameManager.onGoing(GameManager.GameStatus.PLAYING);
        });
        // Code lands under PATH_DATA and resources under the resource path, and resVersion.xml is
        // rewritten to the new version.
        assertTrue(new File(GameContext.PATH_DATA, "a.lua").exists());
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "ui/b.txt").exists());
        assertTrue(new String(Files.readAllBytes(new File(GameContext.PATH_SDCARD_RES, "resVersion.xml").toPath())).contains("1.7.5.2"));
        assertTrue(seen.contains("Updating the game…") && seen.contains("Updating resources…"));
        assertTrue(seen.contains("Current version: 1.7.5") && seen.contains("New version: 1.7.5"));
        assertTrue(seen.stream().anyMatch(text -> text.matches("\\d+KB/97KB")));
        assertTrue(seen.stream().anyMatch(text -> text.matches("\\d+KB/195KB")));
        assertFalse(GameWelcomeView.UPDATE_CODE);
    }

    @Test
    public void confirmedPackageUpdateInstallsTheFetchedApk() throws Exception {
        server("codeVersion.xml", "<version>1.7.6.0</version>", "force.apk", bytes(5000));
        launch(true);
        runUntil(() -> dialog() != null);
        press(AlertDialog.BUTTON_POSITIVE);
        // forceMd5 is recorded once the download ends; by then the file holds all 5000 bytes and
        // an install intent has been started.
        runUntil(() -> !GameContext.SHELL_SP.getString("forceMd5", "").isEmpty());
        assertEquals(5000, new File(GameContext.PATH_SDCARD_RES, "force.apk").length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void mediaDownloadShowsEachFileThenChecksForUpdates() throws Exception {
        // The two 200000-byte media files make the 390KB total (400000/1024 ≈ 390.6, rounded
        // down).
        server("media1.pak", bytes(200000), "media2.pak", bytes(200000), "Sound/a.ogg", bytes(100000));
        open(true);
        GameProgressBar bar = activity.findViewById(R.id.progressBar);
        Set<String> seen = new HashSet<>();
        // true means a download was started.
        assertTrue(GameContext.WELCOM_AND_LOADING_VIEW.checkDownloadMedia());
        runUntil(() -> {
            texts(bar, seen);
            return log("EASdk").contains("StartUpdate");
        });
        // With nothing local yet, the download type is 0.
        assertTrue(log("Engine").contains("downloadMedia type 0"));
        assertTrue(seen.contains("Downloading media(1/3)") && seen.contains("Downloading media(2/3)"));
        assertTrue(seen.contains("Downloading sound(3/3)"));
        assertTrue(seen.stream().anyMatch(text -> text.matches("\\d+KB/390KB")));
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "Sound/a.ogg").exists());
        assertFalse(GameContext.SHELL_SP.getString("media1Md5", "").isEmpty());
        // Finished: the bar stays full under the validation text.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the bar is its ProgressBar, which stays at its maximum once finished.
        ProgressBar progress = (ProgressBar) bar.getChildAt(1);
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(seen.contains("Validating resources…"));
    }

    @Test
    public void mediaCheckChoosesTheDownloadType() throws Exception {
        File server = server("media1.pak", "one", "media2.pak", "two", "Sound/a.ogg", "a");
        open(true);
        GameWelcomeView view = GameContext.WELCOM_AND_LOADING_VIEW;
        String res = GameContext.PATH_SDCARD_RES;
        write(new File(res, "media1.pak"), "one");
        write(new File(res, "media2.pak"), "two");
        write(new File(res, "Sound/a.ogg"), "a");
        // With both checksums recorded and every file present, no download is needed.
        GameContext.SHELL_SP.edit().putString("media1Md5", "f97c5d29941bfb1b2fdab0874906ab82")
                .putString("media2Md5", "b8a9f715dbb64fd5c56e7783c6820a61").commit();
        assertFalse(view.checkDownloadMedia());
        new File(res, "Sound/a.ogg").delete();
        new File(res, "Sound").delete();
        // Removing only the sound file and its folder starts a type 2 download.
        assertTrue(view.checkDownloadMedia());
        runUntil(() -> log("Engine").contains("downloadMedia type 2"));
        // An empty media1 checksum, with both media files in the temp folder, starts a type 1
        // download.
        GameContext.SHELL_SP.edit().putString("media1Md5", "").commit();
        write(new File(GameContext.PATH_SDCARD_RES_TEMP, "media1.pak"), "one");
        write(new File(GameContext.PATH_SDCARD_RES_TEMP, "media2.pak"), "two");
        assertTrue(view.checkDownloadMedia());
        runUntil(() -> log("Engine").contains("downloadMedia type 1"));
        assertTrue(new File(server, "media1.pak").exists());
    }
}
