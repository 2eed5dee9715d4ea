/*
 * Covers the activity's content with a full-screen VideoView and plays the raw resource named by
 * the file name without its extension. The object listens to its own view. On completion or on a
 * playback error, leave() removes the view and starts the copy step of the shared welcome view.
 */
package shell.support;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import shell.gamelib.GameContext;

/**
 * Plays the named video (a raw resource) over the screen. When it ends, or cannot play, it leaves
 * and the loading flow starts.
 */
public class MediaOperate implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private VideoView videoView;

    public MediaOperate(Activity activity, String name) {
        videoView = new VideoView(activity);
        activity.addContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // The name must contain a dot; otherwise lastIndexOf gives -1 and substring throws.
        int id = ResourceUtil.getIdentifier(activity, name.substring(0, name.lastIndexOf('.')), "raw");
        videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + id));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        leave();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        leave();
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

    private void leave() {
        ((ViewGroup) videoView.getParent()).removeView(videoView);
        GameContext.WELCOM_AND_LOADING_VIEW.normalCopy();
    }
}
