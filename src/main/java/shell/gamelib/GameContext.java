package shell.gamelib;

import android.app.Activity;
import android.content.SharedPreferences;

import shell.support.AppUtil;
import shell.support.GameWebView;
import shell.support.UpdateRelatedEnum;
import shell.thirdpart.AdvertisingSdk;
import shell.thirdpart.ThirdPartSdk;

/**
 * The shell's shared state. GameManager.onCreate fills the activity, handler, preferences, paths
 * and size; MainActivity sets SDK and ASDK.
 */
public class GameContext {
    public static Activity CONTEXT;
    public static GameHandler HANDLER;
    public static SharedPreferences SHELL_SP;
    public static ThirdPartSdk SDK;
    public static AdvertisingSdk ASDK;
    public static GameWebView GAME_WEB_VIEW;
    public static GameWelcomeView WELCOM_AND_LOADING_VIEW;

    public static String CHANNEL_BI_KEY = "";
    public static boolean SPEECH_TRANSLATE;
    public static boolean SDK_INIT_SUCCESS;
    public static boolean SDK_INIT_FAIL;
    public static boolean GAME_LOGIN;
    public static boolean USER_LOGIN;

    public static int WIDTH;
    public static int HEIGHT;
    /**
     * The game's resources; ends with a separator.
     */
    public static String PATH_SDCARD_RES;
    /**
     * Where media downloads land before they move into PATH_SDCARD_RES; ends with a separator.
     */
    public static String PATH_SDCARD_RES_TEMP;
    /**
     * The app's data folder, where code updates land; no separator at the end.
     */
    public static String PATH_DATA;

    public static int DOWNLOAD_MEDIA_TYPE;
    public static GameManager.GameStatus GAME_STATUS;
    public static UpdateRelatedEnum UPDATE_TYPE;
    /**
     * Bytes copied so far by the resource copy.
     */
    public static volatile long I_PROGRESS_VALUE;

    /**
     * The media come from the update server (the build's media_type is cdn).
     */
    public static boolean isCdnMedia() {
        return "cdn".equals(AppUtil.getTextString("media_type"));
    }

    /**
     * The media come inside the package (the build's media_type is fully).
     */
    public static boolean isFullyMedia() {
        return "fully".equals(AppUtil.getTextString("media_type"));
    }
}
