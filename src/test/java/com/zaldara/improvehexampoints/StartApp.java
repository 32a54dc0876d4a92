package com.zaldara.improvehexampoints;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): a tap on the launcher icon under Robolectric, against the backend
 * stand-in; follows the start sequence and prints the screen the user lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = Ui.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = Ui.open(launch);
        System.out.println("launched: " + Ui.screen(screen));
        while (true) {
            try {
                screen = Ui.next(5000);
            } catch (AssertionError noMoreScreens) {
                break;
            }
        }
        System.out.println("\n=== screen ===\n" + Ui.screen(screen));
    }
}
