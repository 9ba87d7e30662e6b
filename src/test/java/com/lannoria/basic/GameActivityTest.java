/*
 * Runs GameActivity under Robolectric against a local PlatformServer that is started and stopped
 * around each test. UnityPlayer.sMessages is cleared first, so each test sees only its own
 * messages to the game. The tests follow start-up in order: the launch report, the SDK's init
 * callback, the loading video over content_frame, the buttons that switch game or rebuild
 * resources, the storage permission request and lifecycle forwarding.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.lannoria.TestWait;
import com.lannoria.common.view.ZGToast;
import com.lannoria.server.PlatformServer;
import com.lannoria.unity.p365you.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private PlatformServer server;

    /** Only subclasses can ask for the storage permissions. */
    public static class PermissionActivity extends GameActivity {
        /**
         * Lets the test open the permission dialog after setup, when the loading video is already
         * in place.
         */
        void ask() {
            showPermissionDialog();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        UnityPlayer.sMessages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks only at direct children of content_frame, and returns null once the video has been
     * removed.
     */
    private static VideoView video(GameActivity activity) {
        FrameLayout root = activity.findViewById(R.id.content_frame);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof VideoView) {
                return (VideoView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void launchReportsStartsSdkAndPlugins() throws Exception {
        Adjust.config = null;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The report is sent off the main thread, so the test polls instead of asserting at once.
        TestWait.until(() -> !server.requests("report").isEmpty());
        Map<String, String> report = server.requests("report").get(0);
        assertEquals("5", report.get("type"));
        assertEquals("5003", report.get("code"));
        assertEquals("googleplay", report.get("channel"));
        assertNotNull(activity.findViewById(R.id.content_frame));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // Init success reaches the game as a ZGSDKCallback.onInitFinished string carrying code 0
        // and an empty msg.
        assertTrue(UnityPlayer.sMessages.contains("ZGSDKCallback.onInitFinished({\"code\":0,\"msg\":\"\"})"));
        assertEquals("adjustapptoken0", Adjust.config.appToken);
    }

    @Test
    public void loadingVideoIsCopiedCoversTheFrameAndGoesAfterCompletionAndRemoval() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The bundled video is copied under filesDir at 139003/music/movie/ and played from that
        // copy, not from assets.
        File copy = new File(activity.getFilesDir(), "139003/music/movie/logo_movie.mp4");
        assertTrue(copy.length() > 0);
        VideoView video = video(activity);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(copy.getAbsolutePath(), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The video ignores an exact square spec: a 720 by 720 spec measures 1280 by 720, since
        // 720 × 16 / 9 = 1280.
        int exactly = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        video.measure(exactly, exactly);
        assertEquals(1280, video.getMeasuredWidth());
        assertEquals(720, video.getMeasuredHeight());

        // While the video plays, removeVideo does not detach it even after an idle; it stays until
        // the completion listener fires.
        activity.removeVideo();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(video.getParent());
        shadow.getOnCompletionListener().onCompletion(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(video.getParent());
    }

    @Test
    public void playbackErrorRemovesTheVideoAtOnce() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        VideoView video = video(activity);
        // A playback error detaches the video immediately, with no completion and no idle needed.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertNull(video.getParent());
    }

    @Test
    public void startInlineGameButtonReachesTheGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.findViewById(R.id.start_inline_game).performClick();
        assertTrue(UnityPlayer.sMessages.contains("ZGSDKCallback.switchInlineGame({\"game\":1})"));
    }

    @Test
    public void clearResourcesEmptiesTheFolderAndExtractsTheZip() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Under the external files dir, resources live in TGame/35129 and the zip is read from
        // OGame/jsb-link.zip.
        File base = activity.getExternalFilesDir("");
        File out = new File(base, "TGame/35129");
        new File(out, "old").mkdirs();
        new File(out, "old/stale.js").createNewFile();
        View button = activity.findViewById(R.id.clear_resources);

        // With no zip present, the click only empties the folder; the folder itself stays.
        button.performClick();
        assertEquals(0, out.list().length);

        new File(base, "OGame").mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(base, "OGame/jsb-link.zip")));
        // A directory entry comes before the file, so extraction must handle folder entries as
        // well as files.
        zip.putNextEntry(new ZipEntry("assets/"));
        zip.putNextEntry(new ZipEntry("assets/main.js"));
        zip.write("main".getBytes());
        zip.close();
        button.performClick();
        // Entry paths keep their prefix, so assets/main.js lands at TGame/35129/assets/main.js,
        // and the stale folder is emptied again first.
        assertTrue(new File(out, "assets/main.js").isFile());
        assertFalse(new File(out, "old").exists());
    }

    @Test
    public void storagePermissionsEndInTheVideoWhateverTheAnswer() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Three runs: both granted, both denied, and null, where the permissions are granted
        // before the activity starts and no request is made.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED},
                {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}, null};
        for (int[] answer : answers) {
            if (answer == null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            }
            PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
            VideoView video = video(activity);
            // Stopped first, so the START check below proves the permission flow restarted
            // playback rather than setup.
            video.stopPlayback();
            activity.ask();
            if (answer != null) {
                // While the request is pending, the video stays stopped.
                assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
                // The answer is fed back with the request code the activity actually used.
                int code = shadowOf(activity).getLastRequestedPermission().requestCode;
                activity.onRequestPermissionsResult(code, storage, answer);
            }
            // Every path, whether granted, denied or already held, ends with the video playing.
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        }
    }

    @Test
    public void lifecycleReachesThePlugins() {
        ActivityController<GameActivity> app = Robolectric.buildActivity(GameActivity.class).setup();
        // A custom toast shown while running is cancelled once the activity pauses and stops.
        ZGToast.showCustomToast(app.get(), "hello");
        Toast toast = ShadowToast.getLatestToast();
        app.pause().stop();
        assertTrue(shadowOf(toast).isCancelled());
        app.destroy();
    }
}
