/*
 * Runs the startup screen of the shell and drives the checks that come before the game starts.
 * normalCopy shows a two-image slideshow and decides whether bundled assets must be copied. If no
 * copy is needed, normalprocess queues logoInTask, which runs either checkDownloadMedia or
 * checkUpdate; checkUpdate asks the native code and resource updaters for versions and turns each
 * result into a handler message, or into goGameTask. setProgressShow picks one of the inner
 * Runnables, and that Runnable polls native download counters on GameContext.HANDLER while
 * GameManager reports the matching status. The steps share state through static GameContext fields
 * and through NEED_COPY_RES and UPDATE_CODE.
 */
package shell.gamelib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wanmei.easdk_lib.EASdkPlatform;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import shell.jni.Java2C;
import shell.jni.UpdateCodeJava2C;
import shell.jni.UpdateResJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.Param;
import shell.support.ResourceUtil;
import shell.support.UpdateRelatedEnum;

public class GameWelcomeView extends ImageView {

    /**
     * Looked up again on each setProgressShow call, and the Draw runnables all use the latest
     * lookup, so setProgressShow must run before any of them is posted.
     */
    private GameProgressBar gameProgressBar;
    /**
     * Total byte count from needCopyMaxSize, used by DrawCleanProgress as the divisor for its
     * percentage.
     */
    private long copySizeMax;
    /**
     * Each progress Runnable is created on first use by setProgressShow and then reused, so
     * reposting always targets the same instance and its fields.
     */
    private DrawCleanProgress drawCleanProgress;
    private DrawUpdateResProgress drawUpdateResProgress;
    private DrawUpdateCodeProgress drawUpdateCodeProgress;
    private DrawInitProgress drawInitProgress;
    private DrawDownloadMediaProgress drawDownloadMediaProgress;
    /**
     * Read by DrawUpdateCodeProgress; while false, that runnable shows a full bar and no KB text.
     */
    public static boolean UPDATE_CODE = false;
    public static boolean NEED_COPY_RES = false; //是否需要拷贝资源

    /**
     * Values for setProgressShow's type argument. Any other value, such as the 0 passed by
     * logoInTask, only resets the bar's texts and visibility.
     */
    public static final int PROGRESS_COPY = 1;
    public static final int PROGRESS_UPDATE_RES = 2;
    public static final int PROGRESS_INITGAME = 3;
    public static final int PROGRESS_CHECK_UPDATE = 5;
    public static final int PROGRESS_DOWNLOAD_MEDIA = 6;
    public static final int PROGRESS_UPDATE_CODE = 7;
    private boolean runone;
    /**
     * Registers this view in GameContext.WELCOM_AND_LOADING_VIEW, which normalCopy and other code
     * use to reach it.
     */
    public GameWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GameContext.WELCOM_AND_LOADING_VIEW = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && !runone) {
            runone = true;
        }
    }

    /**
     * Starts the check sequence 100 ms later on the shared handler.
     */
    public void normalprocess() {
        GameContext.HANDLER.postDelayed(logoInTask, 100);
    }

    /**
     * While NEED_COPY_RES stays true, this reposts itself at once, so it spins on the handler
     * until the flag is cleared outside this class. After that, the tip is set and the checks run
     * in two separately posted messages, so they happen in different handler turns.
     */
    private Runnable logoInTask = new Runnable() {
        @Override
        public void run() {
            if (GameWelcomeView.NEED_COPY_RES) {
                GameContext.HANDLER.post(logoInTask);
            } else {
                GameContext.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgressShow(0,"progressTip", AppUtil.getTextString("progress_check_update"));
                        GameContext.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // && stops early, so builds that are not CDN-media go straight to
                                // checkUpdate. A true result means checkDownloadMedia already sent
                                // message 7 and set DOWNLOAD_MEDIA status, so the update check is
                                // skipped here.
                                if (GameContext.isCdnMedia() && checkDownloadMedia()) {

                                } else {
                                    checkUpdate();
                                }

                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Both bitmaps are decoded when this field is set up during construction, after super(context,
     * attrs), so getContext() and getResources() already work. They are scaled to
     * GameContext.WIDTH and HEIGHT, which must be set before the view is inflated.
     */
    private Runnable fadeInTask = new Runnable() {
        private Bitmap loading1 = ResourceUtil.readBitMap(
                getContext(),
                getResources(),
                ResourceUtil.getDrawableId(getContext(), "loading1"),
                GameContext.WIDTH,
                GameContext.HEIGHT);
        private Bitmap loading2 = ResourceUtil.readBitMap(
                getContext(),
                getResources(),
                ResourceUtil.getDrawableId(getContext(), "loading2"),
                GameContext.WIDTH,
                GameContext.HEIGHT);
        private Bitmap loadingNow = loading1;

        @Override
        public void run() {
            setImageBitmap(loadingNow);

            // Swaps the images so that each run shows the other one, once every 5000 ms.
            loadingNow = loadingNow == loading1 ? loading2 : loading1;

            // The image set just above is still applied, so the last frame stays on screen once
            // the game is PLAYING.
            if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
                return;
            }
            GameContext.HANDLER.postDelayed(fadeInTask, 5000);
        }
    };

    /**
     * Starts the slideshow first, so it runs even when the copy path below stops early on a
     * dialog.
     */
    public void normalCopy() {
        GameContext.HANDLER.post(fadeInTask);

        checkCopyRes();

        if (NEED_COPY_RES) {
            // The free-space threshold is 500 for fully-media builds and 1000 otherwise, in the
            // units AppUtil.haveEnoughFree uses.
            int freeMin = GameContext.isFullyMedia() ? 500 : 1000;
            try {
                if (!AppUtil.haveEnoughFree(AppUtil.getSDCardPath(getContext()), freeMin)) {
                    GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE);
                    return;
                }
            } catch (Exception e) {
                // A storage failure shows its dialog directly instead of sending a handler message
                // as the low-space case does.
                DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR, DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR.getMessage());
                return;
            }


            // Both resource folders are wiped before the copy. forceMd5 is blanked so that
            // checkUpdate won't install a leftover force.apk afterwards.
            AppUtil.clearResFile(GameContext.CONTEXT, GameContext.PATH_SDCARD_RES);
            AppUtil.clearResFile(GameContext.CONTEXT,  GameContext.PATH_DATA + File.separator);
            GameContext.SHELL_SP.edit().putString("forceMd5", "").commit();

            GameContext.HANDLER.sendMsg(2);
        } else {
            GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
        }
    }

    /**
     * Returns false only when checkPakBag reports 0 and the Sound folder exists. Every other path
     * sends message 7, with type 2 for a missing Sound folder, 1 when validationMedia reports 0,
     * and 0 otherwise.
     */
    public boolean checkDownloadMedia() {
        String media1Md5 = GameContext.SHELL_SP.getString("media1Md5", "");
        String media2Md5 = GameContext.SHELL_SP.getString("media2Md5", "");
        // Set before the checks, so DrawDownloadMediaProgress always uses its three-part tips for
        // downloads started here.
        GameContext.DOWNLOAD_MEDIA_TYPE = 3;
        if (UpdateCodeJava2C.checkPakBag(
                GameContext.PATH_SDCARD_RES,
                media1Md5,
                media2Md5) == 0) {
            if (!new File(GameContext.PATH_SDCARD_RES + File.separator + "Sound").exists()) {
                GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
                GameContext.HANDLER.sendMsg(7, "type", 2);
                return true;
            } else {
                return false;
            }
        }

        if (UpdateCodeJava2C.validationMedia(
                2,
                GameContext.PATH_SDCARD_RES_TEMP,
                GameContext.PATH_SDCARD_RES,
                GameContext.DOWNLOAD_MEDIA_TYPE) == 0) {
            GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
            GameContext.HANDLER.sendMsg(7, "type", 1);
            return true;
        }

        String mediaVer = UpdateCodeJava2C.getBaseVersion(GameContext.PATH_SDCARD_RES);

        // Drops the last two characters when the string is longer than 3. For example, "1.2.300"
        // becomes "1.2.3", while "1.2" is compared as it is.
        mediaVer = (mediaVer.length() > 3 ? mediaVer.substring(0, mediaVer.length() - 2) : mediaVer);

        // If the media version differs from the app's versionName, the temp folder is deleted and
        // the media scanner is asked to rescan that path.
        if (!mediaVer.equals(AppUtil.getVersionName(getContext()))) {
            File videoFile = new File(GameContext.PATH_SDCARD_RES_TEMP);
            AppUtil.delete(videoFile);
            Intent videoScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile));
            getContext().sendBroadcast(videoScanIntent);
        }

        GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
        GameContext.HANDLER.sendMsg(7, "type", 0);
        return true;
    }

    /**
     * Runs two phases in order: the code update first, then the resource update. Every exit
     * reports through a handler message, except the one that installs force.apk.
     */
    public void checkUpdate() {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("StartUpdate", 1);
        //记录进入热更新检测事件
        EASdkPlatform.getInstance ().recordEvent ( "StartUpdate" , map );

        if (!AppUtil.networkConnected(getContext())) {
            GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
            return;
        }

        UpdateCodeJava2C.setPlatForm(GameContext.CHANNEL_BI_KEY);
        int result = UpdateCodeJava2C.checkVersion(GameContext.PATH_SDCARD_RES, AppUtil.getPackageName(getContext()));
        UpdateRelatedEnum updateResource = UpdateRelatedEnum.getType(result);
        // Failures of the code-version check stop here, before the resource phase.
        if (updateResource.equals(UpdateRelatedEnum.RESULT_FAILURE)) {
            GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FAILD);
            return;
        } else if (updateResource.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)) {
            GameContext.UPDATE_TYPE = UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE;
            GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_CONTINUE_CHECK);
            return;

        } else if (!(updateResource.equals(UpdateRelatedEnum.UPDATE_PACKAGE)
                || updateResource.equals(UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL))) {
            GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(UpdateCodeJava2C.checkCodeVersion());
            if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_CODE)) {

                GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE_CODE;
                // The size is asked for the code type when the first check found nothing to do,
                // and for the first check's own type otherwise.
                String updateSize = UpdateCodeJava2C.getUpdateFileSize((updateResource.equals(UpdateRelatedEnum.UPDATE_NONE) ? GameContext.UPDATE_TYPE : updateResource).typeCode);
                GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE, "updateSize", updateSize);
                return;
            }
        }

        // The InterfaceJava2C library is loaded from PATH_DATA only after the code phase, and
        // before the UpdateResJava2C and Java2C calls below.
        AppUtil.mLoadLibrary(GameContext.PATH_DATA, "InterfaceJava2C");
        UpdateResJava2C.initHttpJava2C(getContext().getAssets());

        UpdateResJava2C.setPlatForm(GameContext.CHANNEL_BI_KEY);
        Java2C.setPlatformChannel(GameContext.CHANNEL_BI_KEY);
        //检查资源版本
        result = UpdateResJava2C.checkVersion(GameContext.PATH_SDCARD_RES, AppUtil.getPackageName(getContext()));

        // Overwrites the UPDATE_TYPE stored by the code phase; from here on it holds the resource
        // result.
        GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(result);
        if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_FAILURE)) { //检查版本操作失败
            GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FAILD);
        } else if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)) {
            GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_CONTINUE_CHECK);
        } else if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_NONE)) { //不需要升级
            // No resource update is needed, so the game starts without any dialog.
            GameContext.HANDLER.post(GameManager.getInstance().goGameTask);
        } else {
            // The UPDATE status is what keeps DrawUpdateResProgress and DrawCleanProgress polling.
            GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE;
            String updateSize = UpdateResJava2C.getUpdateFileSize(GameContext.UPDATE_TYPE.typeCode);

            if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_PACKAGE)) {
                File file = new File(GameContext.PATH_SDCARD_RES + "force.apk");

                // An existing force.apk whose md5 matches the non-empty forceMd5 is installed at
                // once. Any other force.apk only shows a dialog. normalCopy blanks forceMd5, so
                // after a fresh copy a leftover file is never installed.
                String forceMd5 = GameContext.SHELL_SP.getString("forceMd5", "");
                if (!forceMd5.isEmpty() && file.exists() && forceMd5.equals(UpdateCodeJava2C.getFileMd5(file.getPath()))) {
                    AppUtil.installApk(GameContext.CONTEXT, file.getPath());
                    return;

                } else {
                    if (file.exists()) {
                        GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FORCE_APK_EXIST);
                        return;
                    }
                }

                // A forced package download needs 400 free on PATH_SDCARD_RES, in haveEnoughFree's
                // units, before its dialog is offered.
                if (!AppUtil.haveEnoughFree(GameContext.PATH_SDCARD_RES, 400)) {
                    GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE);
                    return;
                }

                GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FORCE, "updateSize", updateSize);

            } else {
                GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.UPDATE, "updateSize", updateSize);
            }

        }
    }

    /**
     * A copy is needed when the stored versionNum differs from the app's versionCode, or when
     * either version XML is missing. An absent key reads as 0, so a first run copies whenever
     * versionCode is not 0.
     */
    public void checkCopyRes() {
        int versionNum = GameContext.SHELL_SP.getInt("versionNum", 0);
        File resVersion = new File(GameContext.PATH_SDCARD_RES + "resVersion.xml");
        File codeVersion = new File(GameContext.PATH_SDCARD_RES + "codeVersion.xml");

        NEED_COPY_RES = versionNum != AppUtil.getVersionCode(getContext())
                || !codeVersion.exists()
                || !resVersion.exists();
    }

    /**
     * Adds up each asset's available() count as its size. Under copy_code it reads one level.
     * Under copy_res it reads two levels, treating names without a dot as folders. An IOException
     * returns the sum counted so far, possibly 0.
     */
    private long needCopyMaxSize() {
        long size = 0;
        try {
            String copyRes = AppUtil.getTextString("copy_res");
            String copyCode = AppUtil.getTextString("copy_code");

            String[] res = getResources().getAssets().list(copyRes);
            String[] code = getResources().getAssets().list(copyCode);

            for (String value : code) {
                size += getResources().getAssets().open(copyCode + "/" + value).available();
            }
            for (String value : res) {
                if (!value.contains(".")) {
                    String[] resChild = getResources().getAssets().list(copyRes + "/" + value);
                    for (String child : resChild) {
                        size += getResources().getAssets().open(copyRes + "/" + value + "/" + child).available();
                    }
                } else {
                    size += getResources().getAssets().open(copyRes + "/" + value).available();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * params are parsed by Param as key/value pairs, such as "progressTip" followed by its text or
     * "showVersion" followed by a flag.
     */
    public void setProgressShow(int type, Object... params) {
        Param p = new Param(params);
        gameProgressBar = GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "progressBar"));
        gameProgressBar.initText();
        gameProgressBar.setAllVisibility(VISIBLE);
        gameProgressBar.setTextTip(p.getString("progressTip"));
        switch (type) {
            // Records the CheckVer event, replaces the tip with the copy text and measures the
            // assets before DrawCleanProgress starts painting percentages.
            case PROGRESS_COPY:
                {

                    HashMap<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("CheckVer" , 1);
                    EASdkPlatform.getInstance ().recordEvent ("CheckVer" , eventMap);


                gameProgressBar.setTextTip(AppUtil.getTextString("progress_copy_tip"));
                gameProgressBar.setProgress(100);
                copySizeMax = needCopyMaxSize();
                if (drawCleanProgress == null) {
                    drawCleanProgress = new DrawCleanProgress();
                }
                GameContext.HANDLER.post(drawCleanProgress);
                break;
                }
            case PROGRESS_UPDATE_CODE:
            {
                if (drawUpdateCodeProgress == null) {
                    drawUpdateCodeProgress = new DrawUpdateCodeProgress();
                }
                // sizeMax is reset to 0, so the first poll sees any non-zero native total as new
                // and sets the bar's max.
                drawUpdateCodeProgress.sizeMax = 0;
                gameProgressBar.setMax(0);
                gameProgressBar.setTextProgressTip("");
                GameContext.HANDLER.post(drawUpdateCodeProgress);
                break;
            }
            case PROGRESS_UPDATE_RES:
                {
                if (drawUpdateResProgress == null) {
                    drawUpdateResProgress = new DrawUpdateResProgress();
                }

                // Both version strings lose their last two characters for display. For example,
                // "2.0.100" is shown as "2.0.1".
                if (p.getBoolean("showVersion")) {
                    String curVersion = UpdateResJava2C.getCurVersion(GameContext.PATH_SDCARD_RES);
                    String upVersion = UpdateResJava2C.getUpVersion();


                    curVersion = AppUtil.getTextString("progress_res_cur_version") + " " + curVersion.substring(0, curVersion.length() - 2);
                    upVersion = AppUtil.getTextString("progress_res_up_version") + " " + upVersion.substring(0, upVersion.length() - 2);

                    gameProgressBar.setTextResCurVersion(curVersion);
                    gameProgressBar.setTextResUpVersion(upVersion);
                }


                drawUpdateResProgress.sizeMax = 0;
                gameProgressBar.setMax(0);
                gameProgressBar.setTextProgressTip("");
                GameContext.HANDLER.post(drawUpdateResProgress);
                break;
                }
            // Records GetServer, clears the version labels and fixes the max at 100, because
            // DrawInitProgress counts in percent.
            case PROGRESS_INITGAME:
                {
                HashMap<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("GetServer" , 1);
                EASdkPlatform.getInstance ().recordEvent ("GetServer" , eventMap);

                gameProgressBar.setTextResCurVersion("");
                gameProgressBar.setTextResUpVersion("");
                gameProgressBar.setMax(100);
                if (drawInitProgress == null) {
                    drawInitProgress = new DrawInitProgress();
                }
                GameContext.HANDLER.post(drawInitProgress);
                break;
                }
            case PROGRESS_DOWNLOAD_MEDIA :
                {
                if (drawDownloadMediaProgress == null) {
                    drawDownloadMediaProgress = new DrawDownloadMediaProgress();
                }
                GameContext.HANDLER.post(drawDownloadMediaProgress);
                break;
                }
            // No break here, so this falls into default, which does nothing more.
            case PROGRESS_CHECK_UPDATE :
                {
                gameProgressBar.setTextProgressTip("");
                gameProgressBar.getProgressTextView().setVisibility(GONE);
            }
            default:
                {
                break;
                }
        }
    }

    /**
     * Polls the native resource download every 25 ms while GameManager reports UPDATE. It stops
     * when validation begins or the network drops; after a drop, nothing in this class restarts
     * it.
     */
    private class DrawUpdateResProgress implements Runnable {

        public int sizeMax;

        @Override
        public void run() {
            if (!AppUtil.networkConnected(getContext())) {
                GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
                return;
            }

            // Integer division turns bytes into KB; for example, 1536000 bytes becomes 1500 KB.
            int curDownLoadSize = UpdateResJava2C.getCurDownLoadSize() / 1024;
            int downloadSize = (int) (UpdateResJava2C.getDownLoadSize() / 1024);
            // The bar's max changes only when the native total changes and isn't 0, so a total not
            // yet known keeps the earlier max.
            if (sizeMax != downloadSize && downloadSize != 0) {
                sizeMax = downloadSize;

                gameProgressBar.setMax(sizeMax);
            }

            String textTip = "";
            if (sizeMax > 0) {
                textTip = curDownLoadSize + "KB/" + sizeMax + "KB";
                gameProgressBar.setProgress( curDownLoadSize );
            }
            gameProgressBar.setTextProgressTip(textTip);

            // Once validation starts, the bar is filled and no further poll is queued.
            if (UpdateResJava2C.getIsValidation()) {
                gameProgressBar.setTextTip(AppUtil.getTextString("progress_res_validate"));
                gameProgressBar.setTextProgressTip("");
                gameProgressBar.setProgress(gameProgressBar.getMax());
            } else {
                if (GameManager.onGoing(GameManager.GameStatus.UPDATE)) {
                    GameContext.HANDLER.postDelayed(drawUpdateResProgress, 25);
                }
            }
        }
    }

    /**
     * Works like the resource poller but reads UpdateCodeJava2C and runs while status is
     * UPDATE_CODE. It has no validation stop, so only a status change or a network drop ends it.
     */
    private class DrawUpdateCodeProgress implements Runnable {

        public int sizeMax;

        @Override
        public void run() {
            if (!AppUtil.networkConnected(getContext())) {
                GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
                return;
            }

            int curDownLoadSize = UpdateCodeJava2C.getCurDownLoadSize() / 1024;
            int downloadSize = (int) (UpdateCodeJava2C.getDownLoadSize() / 1024);
            if (sizeMax != downloadSize && downloadSize != 0) {
                sizeMax = downloadSize;

                gameProgressBar.setMax(sizeMax);
            }

            String textTip = "";
            if (sizeMax > 0) {
                textTip = curDownLoadSize + "KB/" + sizeMax + "KB";

                gameProgressBar.setProgress( curDownLoadSize );
                if (!GameWelcomeView.UPDATE_CODE) {
                    gameProgressBar.setProgress(gameProgressBar.getMax());
                    textTip = "";
                }
            }
            gameProgressBar.setTextProgressTip(textTip);

            if (GameManager.onGoing(GameManager.GameStatus.UPDATE_CODE)) {
                GameContext.HANDLER.postDelayed(drawUpdateCodeProgress, 25);
            }
        }
    }

    /**
     * Reads the same UpdateCodeJava2C counters as the code poller and runs while status is
     * DOWNLOAD_MEDIA. The main tip follows DOWNLOAD_MEDIA_TYPE and the native 1-based file index.
     */
    private class DrawDownloadMediaProgress implements Runnable {

        /**
         * Built on first use for type 2 or 3 and then reused by this instance.
         */
        private String[] textTips = null;
        public int sizeMax;

        @Override
        public void run() {
            if (!AppUtil.networkConnected(getContext())) {
                GameContext.HANDLER.sendMsg(1, "dailogType", DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
                return;
            }

            int curDownLoadSize = UpdateCodeJava2C.getCurDownLoadSize() / 1024;
            int downloadSize = (int) (UpdateCodeJava2C.getDownLoadSize() / 1024);
            if (sizeMax != downloadSize && downloadSize != 0) {
                sizeMax = downloadSize;

                gameProgressBar.setMax(sizeMax);
            }

            String textTip = "";
            if (sizeMax > 0) {
                String progressTip = curDownLoadSize + "KB/" + sizeMax + "KB";

                // When the download is finished, or the counts are equal, the bar is filled with
                // the validate tip and textTip stays empty, so the KB text is cleared.
                if (GameContext.GAME_STATUS.isFinish() || curDownLoadSize == sizeMax) {
                    gameProgressBar.setTextTip(AppUtil.getTextString("progress_res_validate"));
                    gameProgressBar.setProgress(sizeMax);
                } else {
                    // With 0 KB received, the main tip is left unchanged and only the KB text is
                    // shown.
                    if (curDownLoadSize != 0) {
                        gameProgressBar.setProgress( curDownLoadSize );
                        int curIndex = UpdateCodeJava2C.getCurDownLoadIndex();
                        switch (GameContext.DOWNLOAD_MEDIA_TYPE) {
                            case 1 :
                                textTip = AppUtil.getTextString("progress_download_media");
                                break;

                            case 2 :
                                if (textTips == null) {
                                    textTips = new String[]{
                                            AppUtil.getTextString("progress_download_media") + "(1/2)",
                                            AppUtil.getTextString("progress_download_media") + "(1/2)",
                                            AppUtil.getTextString("progress_download_sound") + "(2/2)"
                                    };
                                }
                                // For type 2, indices 1 and 2 both show the media "(1/2)" text and
                                // index 3 shows the sound "(2/2)" text.
                                textTip = textTips[curIndex - 1];
                                break;

                            case 3 :
                                if (textTips == null) {
                                    textTips = new String[]{
                                            AppUtil.getTextString("progress_download_media") + "(1/3)",
                                            AppUtil.getTextString("progress_download_media") + "(2/3)",
                                            AppUtil.getTextString("progress_download_sound") + "(3/3)",
                                    };
                                }
                                // For type 3, an index of 2 selects "(2/3)". Any other type leaves
                                // textTip empty, so the main tip is kept.
                                textTip = textTips[curIndex - 1];
                                break;
                        }
                        if (!textTip.isEmpty()) {
                            gameProgressBar.setTextTip(textTip);
                        }
                    }
                    // Below the main tip, the KB counter is shown, for example "2048KB/8192KB".
                    textTip = progressTip;
                }
            }
            gameProgressBar.setTextProgressTip(textTip);

            if (GameManager.onGoing(GameManager.GameStatus.DOWNLOAD_MEDIA)) {
                GameContext.HANDLER.postDelayed(drawDownloadMediaProgress, 25);
            }
        }
    }

    /**
     * Shows a timed percentage, not a measured one. Steps 0 to 89 come every 50 ms, about 4.5 s in
     * total. After 89 is shown, the count becomes 90 and the delay rises to 1000 ms, so 90 to 100
     * take about 11 s more. Once PLAYING, the delay becomes 0 and stays 0 for the rest of the
     * count.
     */
    private class DrawInitProgress implements Runnable {

        public int progress = 0;
        public int delayed = 50;

        @Override
        public void run() {

            gameProgressBar.setProgress(progress);
            gameProgressBar.setTextProgressTip(progress + "%");

            if (++ progress >= 90 && progress < 100) {
                delayed = 1000;
            }

            if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
                delayed = 0;
            }

            // After 100 is shown, progress becomes 101 and the loop ends, so 100 is the last value
            // shown.
            if (progress <= 100) {
                GameContext.HANDLER.postDelayed(drawInitProgress, delayed);
            }
        }
    }

    /**
     * Paints copy progress as I_PROGRESS_VALUE / copySizeMax * 100, capped at 100, every 50 ms
     * while status is UPDATE. For example, 30 MB copied of 120 MB shows 25%.
     */
    private class DrawCleanProgress implements Runnable {
        private boolean finish;
        @Override
        public void run() {

            // With copySizeMax at 0, the double division gives Infinity, which is capped to 100,
            // or NaN when I_PROGRESS_VALUE is also 0, which the cast turns into 0.
            int progress = (int) Math.min(GameContext.I_PROGRESS_VALUE * 1D / copySizeMax * 100D, 100D);
            gameProgressBar.setProgress(progress);
            gameProgressBar.setTextProgressTip(progress + "%");

            if (GameManager.onGoing(GameManager.GameStatus.UPDATE) && !finish) {
                GameContext.HANDLER.postDelayed(drawCleanProgress, 50);
            }
            // finish is updated after the repost check, so the first run that reaches 100 still
            // queues one more run, and that run then stops.
            finish = progress >= 100;
        }
    }
}
