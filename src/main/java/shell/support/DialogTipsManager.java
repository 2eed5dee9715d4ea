/*
 * Shows the loading flow's dialogs and acts on the answer. show builds a dialog that only its
 * buttons can close, and OK goes to confirm. confirm checks again, runs the pending update,
 * fetches the forced package, deletes a stale force.apk or finishes the activity. Downloads run in
 * download on a background thread and return through GameContext.HANDLER. On success the next step
 * runs; on failure message 1 comes back here as the UPDATE_FAILD dialog.
 */
package shell.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.gamelib.GameWelcomeView;
import shell.jni.UpdateCodeJava2C;
import shell.jni.UpdateResJava2C;

/**
 * The loading flow's dialogs, on GameContext.CONTEXT. The error dialogs close the game; a
 * declined update closes it too.
 */
public class DialogTipsManager {

    /**
     * Order matters: show gives a cancel button to UPDATE and to every constant after it, so the
     * error dialogs stay before UPDATE.
     */
    public enum DialogEnum {
        NOT_IN_NETWORK, NOT_ENOUGH_FREE, EXTERNAL_STORAGE_ERROR, UPDATE_FAILD, UPDATE_CONTINUE_CHECK,
        UPDATE, UPDATE_FORCE, UPDATE_FORCE_APK_EXIST, EXIT_GAME;

        /**
         * The string resource dialog_ and the lower-case name, as dialog_update_faild.
         */
        public String getMessage() {
            // For example, NOT_ENOUGH_FREE gives dialog_not_enough_free; Locale.ROOT keeps the
            // lower-casing the same whatever the device's language.
            return AppUtil.getTextString("dialog_" + name().toLowerCase(Locale.ROOT));
        }
    }

    private static DialogTipsManager instance;

    public static DialogTipsManager getInstance() {
        if (instance == null) {
            instance = new DialogTipsManager();
        }
        return instance;
    }

    public void show(final DialogEnum type, String message) {
        // With setCancelable(false) neither the back key nor a touch outside closes the dialog, so
        // the flow only moves on through a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(AppUtil.getTextString("dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirm(type);
                    }
                });
        if (type.compareTo(DialogEnum.UPDATE) >= 0) {
            builder.setNegativeButton(AppUtil.getTextString("dialog_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Quitting is declined; every other question declined closes the game.
                    if (type != DialogEnum.EXIT_GAME) {
                        GameContext.CONTEXT.finish();
                    }
                }
            });
        }
        builder.show();
    }

    private void confirm(DialogEnum type) {
        // The error dialogs and EXIT_GAME reach the default branch, so their OK finishes the
        // activity.
        GameWelcomeView welcomeView = GameContext.WELCOM_AND_LOADING_VIEW;
        switch (type) {
            case UPDATE_CONTINUE_CHECK:
                welcomeView.checkUpdate();
                break;
            case UPDATE:
                runUpdate(welcomeView);
                break;
            case UPDATE_FORCE:
                downloadApk(welcomeView);
                break;
            case UPDATE_FORCE_APK_EXIST:
                // The package already present is removed before checking again.
                AppUtil.delete(new File(GameContext.PATH_SDCARD_RES + "force.apk"));
                welcomeView.checkUpdate();
                break;
            default:
                GameContext.CONTEXT.finish();
                break;
        }
    }

    /**
     * Runs the update that checkUpdate left in GameContext.UPDATE_TYPE: a code update checks
     * again when it ends, a resource update starts the game.
     */
    private void runUpdate(final GameWelcomeView welcomeView) {
        // A package update by address only opens the offered link; nothing is downloaded and the
        // loading flow stays where it is.
        if (GameContext.UPDATE_TYPE == UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL) {
            GameContext.CONTEXT.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateResJava2C.getApkUrl())));
            return;
        }
        final boolean code = GameContext.UPDATE_TYPE == UpdateRelatedEnum.UPDATE_CODE;
        // The static flag stays true while the code download runs and is cleared before the next
        // check.
        GameWelcomeView.UPDATE_CODE = code;
        welcomeView.setProgressShow(code ? GameWelcomeView.PROGRESS_UPDATE_CODE : GameWelcomeView.PROGRESS_UPDATE_RES,
                "progressTip", AppUtil.getTextString(code ? "progress_update_code" : "progress_update_res"), "showVersion", true);
        download(new Runnable() {
            @Override
            public void run() {
                if (code) {
                    GameWelcomeView.UPDATE_CODE = false;
                    welcomeView.checkUpdate();
                } else {
                    GameManager.getInstance().goGameTask.run();
                }
            }
        }, code ? 1 : 2);
    }

    /**
     * Fetches force.apk, stores its md5 and starts its install.
     */
    private void downloadApk(GameWelcomeView welcomeView) {
        final String forceApkPath = GameContext.PATH_SDCARD_RES + "force.apk";
        welcomeView.setProgressShow(0, "progressTip", AppUtil.getTextString("progress_download_apk"));
        download(new Runnable() {
            @Override
            public void run() {
                // The md5 is stored before the installer starts, because the install may take the
                // app out of the foreground.
                GameContext.SHELL_SP.edit().putString("forceMd5", UpdateCodeJava2C.getFileMd5(forceApkPath)).commit();
                AppUtil.installApk(GameContext.CONTEXT, forceApkPath);
            }
        }, 3);
    }

    /**
     * Runs the download (1 code, 2 resources, 3 the package) off the main thread, then next on
     * the main thread where it succeeded, else the failure dialog.
     */
    private void download(final Runnable next, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = GameContext.PATH_SDCARD_RES;
                // For what 1 the code goes to PATH_DATA and its version file to res; for 2 the
                // resources go to res; any other value downloads the package to res + force.apk.
                int result = what == 1 ? UpdateCodeJava2C.updateCode(res, GameContext.PATH_DATA)
                        : what == 2 ? UpdateResJava2C.updateRes(res) : UpdateResJava2C.downloadApk(res + "force.apk");
                if (result == 0) {
                    // The handler is on the main looper, so next runs on the main thread and can
                    // touch the views.
                    GameContext.HANDLER.post(next);
                } else {
                    GameContext.HANDLER.sendMsg(1, "dailogType", DialogEnum.UPDATE_FAILD);
                }
            }
        }).start();
    }
}
