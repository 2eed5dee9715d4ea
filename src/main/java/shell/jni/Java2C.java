package shell.jni;

/**
 * The native game engine (libInterfaceJava2C, loaded by AppUtil.mLoadLibrary). Its calls run on
 * the game's GL thread unless said otherwise.
 */
public class Java2C {

    public static native void setPlatformChannel(String channel);

    /**
     * Starts the engine on the resources in resPath, drawing at width x height.
     */
    public static native void startGame(String resPath, int width, int height);

    /**
     * Draws one frame.
     */
    public static native void onDrawFrame();

    public static native void exitGame();

    /**
     * The signed-in account, URL-encoded JSON.
     */
    public static native void setAccountString(String account);

    public static native void accountChange();

    /**
     * The back key while playing; called on the UI thread.
     */
    public static native void keycodeBack();
}
