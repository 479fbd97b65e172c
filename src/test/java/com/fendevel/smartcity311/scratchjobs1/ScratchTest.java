package com.fendevel.smartcity311.scratchjobs1;

import android.os.Looper;
import android.widget.Spinner;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        StubServer server = startServer();
        try {
            FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
            waitForTasks();
            home.findViewById(R.id.llProfile).performClick();
            ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(home).getNextStartedActivity());
            c.create();
            EditProfileActivity p = c.get();
            Spinner z = (Spinner) p.findViewById(R.id.spZone), w = (Spinner) p.findViewById(R.id.spWard);
            System.out.println("S1 z=" + z.getSelectedItemPosition() + " w=" + w.getSelectedItemPosition());
            c.start().postCreate(null).resume().visible();
            System.out.println("S2 z=" + z.getSelectedItemPosition() + " w=" + w.getSelectedItemPosition());
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("S3 z=" + z.getSelectedItemPosition() + " w=" + w.getSelectedItemPosition() + " wc=" + w.getCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("S4 z=" + z.getSelectedItemPosition() + " w=" + w.getSelectedItemPosition() + " wc=" + w.getCount());
            w.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("S5 z=" + z.getSelectedItemPosition() + " w=" + w.getSelectedItemPosition() + " wc=" + w.getCount());
        } finally {
            server.stop();
        }
    }
}
