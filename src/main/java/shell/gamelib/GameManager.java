package shell.gamelib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import shell.jni.Java2C;
import shell.support.AppUtil;
import shell.support.ResourceUtil;

/**
 * Runs the game in MainActivity: the loading screen first, then the game's GL view.
 */
public class GameManager {

    public enum GameStatus {
        UPDATE, UPDATE_CODE, DOWNLOAD_MEDIA, PLAYING;

        private boolean finish;

        /**
         * Whether this stage's work has ended.
         */
        public boolean isFinish() {
            return finish;
        }

        public void setFinish(boolean finish) {
            this.finish = finish;
        }
    }

    private static GameManager instance;
    private GLSurfaceView gameView;

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public static boolean onGoing(GameStatus status) {
        return GameContext.GAME_STATUS == status;
    }

    /**
     * Fills GameContext and shows the loading screen, whose GameWelcomeView registers itself.
     */
    public void onCreate(Activity activity) {
        GameContext.CONTEXT = activity;
        GameContext.HANDLER = new GameHandler();
        GameContext.SHELL_SP = activity.getSharedPreferences("shell", Context.MODE_PRIVATE);
        // Plain concatenation: where no external storage is mounted Android gives no folder, and
        // normalCopy's storage check shows the error.
        String sdcard = activity.getExternalFilesDir(null) + File.separator;
        GameContext.PATH_SDCARD_RES = sdcard + "res" + File.separator;
        GameContext.PATH_SDCARD_RES_TEMP = sdcard + "temp" + File.separator;
        GameContext.PATH_DATA = activity.getFilesDir().getAbsolutePath();
        GameContext.GAME_STATUS = null;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        GameContext.WIDTH = metrics.widthPixels;
        GameContext.HEIGHT = metrics.heightPixels;
        activity.setContentView(ResourceUtil.getIdentifier(activity, "game_loading", "layout"));
    }

    /**
     * Shows the init progress, puts the game's view under the loading screen and starts the
     * engine on its GL thread; once it has started the game is PLAYING and the loading screen
     * leaves.
     */
    public Runnable goGameTask = new Runnable() {
        @Override
        public void run() {
            final GameWelcomeView welcomeView = GameContext.WELCOM_AND_LOADING_VIEW;
            welcomeView.setProgressShow(GameWelcomeView.PROGRESS_INITGAME, "progressTip", AppUtil.getTextString("progress_init_game"));
            gameView = new GLSurfaceView(GameContext.CONTEXT);
            gameView.setEGLContextClientVersion(2);
            gameView.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    Java2C.onDrawFrame();
                }
            });
            final ViewGroup root = (ViewGroup) welcomeView.getParent();
            root.addView(gameView, 0);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Java2C.startGame(GameContext.PATH_SDCARD_RES, GameContext.WIDTH, GameContext.HEIGHT);
                    GameContext.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            GameContext.GAME_STATUS = GameStatus.PLAYING;
                            root.removeView(welcomeView);
                            root.removeView(GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "progressBar")));
                        }
                    });
                }
            });
        }
    };

    /**
     * Queues the task on the game's GL thread, the thread the engine runs on.
     */
    public void runOnGLThread(Runnable task) {
        gameView.queueEvent(task);
    }

    public void onStart(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onPause(Context context) {
        if (gameView != null) {
            gameView.onPause();
        }
        GameContext.ASDK.onPause();
    }

    public void onResume(Context context) {
        if (gameView != null) {
            gameView.onResume();
        }
        GameContext.ASDK.onResume();
    }

    /**
     * With the focus back, the game is full-screen again, without the system bars.
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Ends the game: pending loading work is dropped and a started engine is told to exit.
     */
    public void onDestroy(Activity activity) {
        GameContext.HANDLER.removeCallbacksAndMessages(null);
        if (gameView != null) {
            Java2C.exitGame();
            gameView = null;
        }
    }
}
