package shell.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import shell.gamelib.GameContext;

/**
 * The game's web page. A file input's request starts a picker with request code 2, whose result
 * MainActivity.onActivityResult hands to the pending callback.
 */
public class GameWebView extends WebView {
    public static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> mFilePathCallback;

    public GameWebView(Context context) {
        super(context);
        GameContext.GAME_WEB_VIEW = this;
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                openPicker();
                return true;
            }

            /**
             * The single-URI form that older WebViews call.
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openPicker();
            }
        });
    }

    private static void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        GameContext.CONTEXT.startActivityForResult(intent, 2);
    }
}
