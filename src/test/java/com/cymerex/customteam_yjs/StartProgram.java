package com.cymerex.customteam_yjs;

import android.app.Activity;
import android.app.Dialog;

import com.cymerex.customteam_yjs.main.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The program's start (not a test: surefire runs it only by name, -Dtest=StartProgram): starts the
 * stand-in server, launches the app as the launcher does (App, then WelcomeActivity), lets it run
 * until the screen settles, prints the activity on top and its texts, and writes a screenshot.
 * Settings: -Dstart.mobile=NUMBER starts with that user's login saved (so the splash opens the main
 * screen), -Dstart.png=FILE (default target/start-screen.png), -Dserver.port=PORT.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    @Rule
    public StandInServerRule app = new StandInServerRule();

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + app.server.baseUrl());
        String mobile = System.getProperty("start.mobile", "");
        if (!mobile.isEmpty()) app.login(mobile);
        app.launch();
        app.until("the splash is passed", () -> !(app.top() instanceof WelcomeActivity));
        app.settle();
        Activity top = app.top();
        System.out.println("on top: " + (top == null ? "(none)" : top.getClass().getName()));
        if (top == null) return;
        System.out.println("texts: " + StandInServerRule.texts(top));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + StandInServerRule.texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = StandInServerRule.screenshot(top.getWindow().getDecorView(),
                new File(System.getProperty("start.png", "target/start-screen.png")));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
