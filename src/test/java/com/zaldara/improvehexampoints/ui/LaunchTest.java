/*
 * Starts the app through the package manager's launch intent, as a tap on the icon would, and
 * checks that with no saved login the splash screen hands over to the login screen with all five
 * of its controls visible.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithNoStoredLoginLandsOnLoginScreen() {
        Application app = Ui.app();
        // getLaunchIntentForPackage resolves whichever activity the manifest marks as launcher, so
        // the assertion below pins that entry point to SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Ui.open(launch);
        assertEquals(SplashActivity.class, splash.getClass());

        Activity login = Ui.next();
        assertEquals(LoginActivity.class, login.getClass());
        for (int id : new int[]{R.id.txt_userName, R.id.txt_Password, R.id.btn_login, R.id.btn_forgetPassword, R.id.btn_loginByQQ}) {
            View view = login.findViewById(id);
            // isShown is false when the view or any ancestor is not visible, so a hidden container
            // fails here too.
            assertTrue(view.isShown());
        }
    }
}
