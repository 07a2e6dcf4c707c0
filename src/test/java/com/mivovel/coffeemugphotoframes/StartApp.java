/*
 * Launches the app the way the home screen would, by resolving the launch intent from the package
 * manager and building that activity through its lifecycle under Robolectric. It then prints the
 * Application class, the screen's name and title, and the resource entry name of each frame in the
 * grid.
 */
package com.mivovel.coffeemugphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would, and prints its first screen. Not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is found by name from the launch intent, so the entry shows whichever
        // activity the manifest marks as the launcher.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Application: " + launcher.getApplication().getClass().getName());
        System.out.println("Screen: " + launcher.getClass().getSimpleName() + ", title \"" + launcher.getTitle() + "\"");
        GridView frames = launcher.findViewById(R.id.frame_grid);
        for (int i = 0; i < frames.getCount(); i++) {
            // getItemAtPosition returns FrameAdapter's boxed resource id, which the cast depends
            // on.
            System.out.println("Frame " + i + ": " + launcher.getResources().getResourceEntryName((Integer) frames.getItemAtPosition(i)));
        }
    }
}
