/*
 * Launches the app under Robolectric as the home screen would: it takes the package's launch
 * intent, builds the activity that intent names, drains the main looper and prints the address the
 * WebView loaded. It asserts nothing, so it passes whenever start-up does not throw.
 */
package com.ixtaza.citro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host here, Robolectric, as the Android launcher does (README: mvn -q test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launcher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, so a change there is followed
        // without editing this test; asSubclass throws at once if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println(screen.getSimpleName() + " started; its WebView loads " + shadowOf(webView).getLastLoadedUrl());
    }
}
