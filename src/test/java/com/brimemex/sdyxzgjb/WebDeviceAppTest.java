/*
 * Drives the app under Robolectric after AppCase's open(true). The picker tests feed results into
 * the activity's onActivityResult and check what reaches the page. The device id test launches its
 * screen twice. The live-show test runs the main looper to see where the queued work fails. Every
 * value a picker callback receives goes into one list, so the tests check both what was answered
 * and how often.
 */
package com.brimemex.sdyxzgjb;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.brimemex.framework.utils.DeviceIdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import shell.gamelib.GameContext;
import shell.support.GameWebView;
import shell.thirdpart.LiveShow173;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 14: the web page's file picker, the device id screen and the live-show bridge.
 */
public class WebDeviceAppTest extends AppCase {
    private static final Uri FIRST = Uri.parse("content://docs/1");
    private static final Uri SECOND = Uri.parse("content://docs/2");
    /**
     * Both callback kinds append here in order: arrays from onShowFileChooser, single Uris from
     * openFileChooser, and null.
     */
    private final List<Object> answers = new ArrayList<>();
    private final ValueCallback<Uri[]> files = answers::add;

    /**
     * Opens the app first, then takes the chrome client that a fresh GameWebView on that activity
     * installs.
     */
    private WebChromeClient page() {
        open(true);
        return shadowOf(new GameWebView(activity)).getWebChromeClient();
    }

    @Test
    public void filePickerAnswersThePageOnce() {
        page().onShowFileChooser(GameContext.GAME_WEB_VIEW, files, null);
        // The chooser must be started for a result with request code 2, the code the later
        // onActivityResult calls reuse.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        Intent picked = new Intent().setData(FIRST);
        // receiveResult delivers the result to the activity, and the direct call after it delivers
        // the same result again. The single answer shows the pending callback is cleared after its
        // first delivery.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        activity.onActivityResult(2, Activity.RESULT_OK, picked);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{FIRST}, (Uri[]) answers.get(0));
    }

    @Test
    public void pickResultsReachThePendingCallbackOnce() throws Exception {
        WebChromeClient client = page();
        Intent clip = new Intent();
        // An empty label plus one added item makes a two-entry ClipData, the multi-select form,
        // which must arrive as [FIRST, SECOND].
        clip.setClipData(ClipData.newRawUri("", FIRST));
        clip.getClipData().addItem(new ClipData.Item(SECOND));
        client.onShowFileChooser(GameContext.GAME_WEB_VIEW, files, null);
        // Request code 3 is not the picker's, so nothing may reach the callback.
        activity.onActivityResult(3, Activity.RESULT_OK, clip);
        assertTrue(answers.isEmpty());
        activity.onActivityResult(2, Activity.RESULT_OK, clip);
        client.onShowFileChooser(GameContext.GAME_WEB_VIEW, files, null);
        // A cancelled pick with no data still answers the page, with null.
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        ValueCallback<Uri> single = answers::add;
        // The single-file hook is looked up by name on the client's runtime class. Its callback
        // takes one Uri, so its answer is SECOND itself, not an array.
        client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class).invoke(client, single, "*/*", "");
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(SECOND));
        // Nothing is pending now, so this result adds no answer; the size check of 3 confirms it.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(FIRST));
        assertEquals(Arrays.asList(Arrays.asList(FIRST, SECOND), null, SECOND), Arrays.asList(
                Arrays.asList((Uri[]) answers.get(0)), answers.get(1), answers.get(2)));
        assertEquals(3, answers.size());
    }

    @Test
    public void deviceIdScreenShowsTheDevicesUuid() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        DeviceIdActivity screen = Robolectric.setupActivity(DeviceIdActivity.class);
        String shown = ((TextView) screen.findViewById(R.id.device_id)).getText().toString();
        // Round-tripping through UUID.fromString shows the text is a UUID in canonical form;
        // unparsable text would throw.
        assertEquals(shown, UUID.fromString(shown).toString());
        // A second launch must show the same text, so the id stays stable across creations of the
        // screen.
        assertEquals(shown, ((TextView) Robolectric.setupActivity(DeviceIdActivity.class).findViewById(R.id.device_id)).getText().toString());
    }

    @Test
    public void liveShowRunsLaterAndFailsInsideTheTask() {
        open(true);
        LiveShow173.execute(LiveShow173.Behavior.SEND_GIFT, "1", "2");
        // The SEND_GIFT call above returned normally. Its queued task runs only when the looper
        // idles, and the ArrayIndexOutOfBoundsException surfaces here.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        LiveShow173.execute(LiveShow173.Behavior.DO_START, "1", "2", "3");
        // With three arguments, DO_START's task runs to the end without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
