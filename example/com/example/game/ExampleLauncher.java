/*
 * Runs the example game end to end under Robolectric against a local StandInServer, then prints
 * the game's log lines and the class of the screen it opened before stopping the server.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import us.galnodex.sdk.pojo.IFAppConfig;

/**
 * Starts the stand-in server and the example game under Robolectric, then prints the game's log
 * and the SDK screen that opened. Run with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start("stubs/server/games.json");
        // Must come before setup(), because setup runs onCreate, which calls IFSdk.init and so
        // sends the first request.
        IFAppConfig.setServerURL(server.baseUrl());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Intent opened = null;
        // Polls every 20 ms for up to 10000 ms, about 500 rounds; each round idles the main looper
        // so callbacks the HTTP threads posted there can run, then checks for a started activity.
        for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(game).getNextStartedActivity();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleGameActivity.TAG)) {
            System.out.println("game: " + item.msg);
        }
        System.out.println("SDK screen opened: " + (opened == null ? "none" : opened.getComponent().getClassName()));
        server.stop();
    }
}
