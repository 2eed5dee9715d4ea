package shell.gamelib;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import shell.jni.UpdateCodeJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.Param;

/**
 * GameContext.HANDLER, on the main thread. Message 1 shows the dialog named by "dailogType"
 * (its message filled with "updateSize" where given), 2 copies the resources, 7 downloads the
 * media of "type".
 */
public class GameHandler extends Handler {

    public GameHandler() {
        super(Looper.getMainLooper());
    }

    public void sendMsg(int what, Object... params) {
        sendMessage(obtainMessage(what, new Param(params)));
    }

    @Override
    public void handleMessage(Message msg) {
        Param param = (Param) msg.obj;
        switch (msg.what) {
            case 1:
                DialogTipsManager.DialogEnum type = (DialogTipsManager.DialogEnum) param.get("dailogType");
                String updateSize = param.getString("updateSize");
                DialogTipsManager.getInstance().show(type, updateSize == null ? type.getMessage() : String.format(type.getMessage(), updateSize));
                break;
            case 2:
                copyRes();
                break;
            case 7:
                downloadMedia(param.getInt("type"));
                break;
            default:
                break;
        }
    }

    /**
     * Copies the assets under copy_res and copy_code into PATH_SDCARD_RES off the main thread,
     * counting the bytes in I_PROGRESS_VALUE; then stores versionNum and goes on loading.
     */
    private void copyRes() {
        // The copy's bar (DrawCleanProgress) polls while the status is UPDATE.
        GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE;
        GameContext.I_PROGRESS_VALUE = 0;
        GameContext.WELCOM_AND_LOADING_VIEW.setProgressShow(GameWelcomeView.PROGRESS_COPY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager assets = GameContext.CONTEXT.getAssets();
                    copyAssets(assets, AppUtil.getTextString("copy_res"), new File(GameContext.PATH_SDCARD_RES));
                    copyAssets(assets, AppUtil.getTextString("copy_code"), new File(GameContext.PATH_SDCARD_RES));
                } catch (IOException e) {
                    sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR);
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        GameContext.SHELL_SP.edit().putInt("versionNum", AppUtil.getVersionCode(GameContext.CONTEXT)).commit();
                        GameWelcomeView.NEED_COPY_RES = false;
                        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
                    }
                });
            }
        }).start();
    }

    /**
     * An asset path that lists children is a folder.
     */
    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        target.mkdirs();
        byte[] buffer = new byte[8192];
        for (String name : assets.list(path)) {
            String child = path + "/" + name;
            if (assets.list(child).length > 0) {
                copyAssets(assets, child, new File(target, name));
                continue;
            }
            File file = new File(target, name);
            // Robolectric's AssetManager lists a folder's files with their subfolders.
            file.getParentFile().mkdirs();
            try (InputStream in = assets.open(child); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    GameContext.I_PROGRESS_VALUE += read;
                }
            }
        }
    }

    /**
     * Downloads the media off the main thread. At its end the stage is finished and the paks'
     * md5s are stored, so the next start's checkPakBag passes; then the update check.
     */
    private void downloadMedia(final int type) {
        GameManager.GameStatus.DOWNLOAD_MEDIA.setFinish(false);
        GameContext.WELCOM_AND_LOADING_VIEW.setProgressShow(GameWelcomeView.PROGRESS_DOWNLOAD_MEDIA, "progressTip", AppUtil.getTextString("progress_download_media"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = UpdateCodeJava2C.downloadMedia(type, GameContext.PATH_SDCARD_RES_TEMP, GameContext.PATH_SDCARD_RES);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != 0) {
                            sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FAILD);
                            return;
                        }
                        GameManager.GameStatus.DOWNLOAD_MEDIA.setFinish(true);
                        GameContext.SHELL_SP.edit()
                                .putString("media1Md5", UpdateCodeJava2C.getFileMd5(GameContext.PATH_SDCARD_RES + "media1.pak"))
                                .putString("media2Md5", UpdateCodeJava2C.getFileMd5(GameContext.PATH_SDCARD_RES + "media2.pak"))
                                .commit();
                        GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
                    }
                });
            }
        }).start();
    }
}
