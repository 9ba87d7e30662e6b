/*
 * Drives the game screen end to end without a device. It waits until the first report request
 * reaches the local server, which shows start-up has run, then dumps the view hierarchy and tears
 * down the activity and the server in lifecycle order.
 */
package com.lannoria.basic;

import android.view.View;
import android.view.ViewGroup;

import com.lannoria.TestWait;
import com.lannoria.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command (not a test: surefire runs it only when named): starts the server
 * stand-in, points the app at it, runs GameActivity through its lifecycle under Robolectric and
 * prints the screen's view tree and the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Robolectric's log shadow writes to stdout, so the SDK's Log calls appear beside the
        // printed tree.
        ShadowLog.stream = System.out;
        PlatformServer server = PlatformServer.start();
        System.out.println("server stand-in on " + server.getHost());
        ActivityController<GameActivity> app = Robolectric.buildActivity(GameActivity.class).setup();
        // Waits for about 5 s at most; if no report arrives, it still goes on to print.
        TestWait.until(() -> !server.requests("report").isEmpty());
        System.out.println("== screen ==");
        print(app.get().getWindow().getDecorView(), "");
        // Pause, stop and destroy run in order so that teardown hooks fire before the server goes
        // away.
        app.pause().stop().destroy();
        server.stop();
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
