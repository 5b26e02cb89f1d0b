/*
 * Robolectric entry that starts MainActivity as a device would, runs any posted work, then prints
 * the content frame's children by class and resource name, the logo's size and the loading time
 * left.
 */
package com.solbenor.ParkingMaster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches MainActivity as Android does and prints what is on screen.
 * Run it by name: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Routes android.util.Log output to stdout so log lines from the app and the libraries
        // appear in the run.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() leaves posted runnables queued on the main looper; idling runs them so the
        // screen is in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        StringBuilder screen = new StringBuilder("On screen:");
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Views without an id print only their class; a view with the id fake_loading prints
            // as its class followed by "#fake_loading".
            screen.append(' ').append(child.getClass().getSimpleName()).append(child.getId() == View.NO_ID ? ""
                    : "#" + activity.getResources().getResourceEntryName(child.getId()));
        }
        // The logo must exist in the layout; a null here throws when its size is read.
        View logo = activity.findViewById(R.id.logo);
        System.out.println(screen + ", logo " + logo.getWidth() + "x" + logo.getHeight()
                + ", loading time left " + activity.internalGetTimeLeft() + " ms");
    }
}
