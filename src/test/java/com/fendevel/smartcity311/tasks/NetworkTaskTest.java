/*
 * Checks that a NetworkTask reports how it ended to its listener as a success/canceled pair.
 * doInBackground is overridden to return a fixed outcome, so no request is made. Each callback
 * appends "success/canceled;" to heard, so each assertion checks both the values and that the
 * listener was called exactly once.
 */
package com.fendevel.smartcity311.tasks;

import android.os.Looper;

import com.fendevel.smartcity311.UMApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

    private final StringBuilder heard = new StringBuilder();

    private NetworkTask task(final boolean outcome) {
        return new NetworkTask(UMApp.getApp(), "", new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                heard.append(success).append('/').append(canceled).append(';');
            }
        }) {
            @Override
            protected Boolean doInBackground(String... params) {
                return outcome;
            }
        };
    }

    @Test
    public void listenerHearsTheOutcomeOnce() throws Exception {
        NetworkTask task = task(true);
        task.execute();
        task.get();
        // get() only waits for the background step; idling the main looper then runs what the task
        // posted there, and only after that has the listener been called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true/false;", heard.toString());
    }

    @Test
    public void listenerHearsACancel() {
        NetworkTask task = task(true);
        task.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false/true;", heard.toString());
    }
}
