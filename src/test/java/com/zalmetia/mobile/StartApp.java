/*
 * Starts BookingApi, takes the launch intent the package manager gives for the app's package, and
 * builds that launcher activity with Robolectric, as a launcher would. It then prints the
 * activity's name, the search label, the search box hint and the hint label.
 */
package com.zalmetia.mobile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host. Launches the app as Android's launcher would and prints
 * its start screen. Not a test; run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BookingApi.start();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line then fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalmetia.mobile");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be read.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        EditText search = main.findViewById(R.id.txt_Search);
        System.out.println("Started " + launcher.getSimpleName());
        System.out.println(((TextView) main.findViewById(R.id.lbl_Search)).getText() + " [" + search.getHint() + "]");
        System.out.println(((TextView) main.findViewById(R.id.lbl_Search_Hint)).getText());
    }
}
