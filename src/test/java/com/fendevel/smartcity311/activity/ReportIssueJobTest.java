/*
 * Robolectric tests drive the citizen's issue report screen by screen against a local stub server,
 * which is started before each test and stopped after it. Each test moves from one activity to the
 * next through the intents the previous screen started. It feeds picked or captured media back as
 * activity results, then checks either the extras handed on or the issue row the server stored.
 * describeAndSubmit is the shared tail of the photo and video cases: it takes over from whichever
 * preview screen started the description screen and returns the single stored issue.
 */
package com.fendevel.smartcity311.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: reporting an issue from the citizen home: photo, category, description, place, submit.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueJobTest {

    /**
     * One server per test, created in setUp and shut in tearDown so no store state carries over;
     * describeAndSubmit reads its issues table.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        // Runs before every test, ahead of the first screen, so the location state is set when the
        // home screen starts.
        locationOn();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    @Test
    public void aCitizenReportsAnIssueWithAPhotoFromTheGallery() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        // A position fix is set before the camera opens; describeAndSubmit sets the same
        // coordinates again once the detail screen is up.
        fix(23.2205, 72.64);

        home.findViewById(R.id.ibCamera).performClick();
        // The camera button shows a chooser dialog; Photo leads to CamActivity, while the video
        // test takes the Video choice instead.
        click(ShadowDialog.getLatestDialog(), "Photo");
        CamActivity cam = openNext(home, CamActivity.class);

        click(cam, "Gallery");
        // Robolectric runs no gallery app, so the started ACTION_PICK intent is checked and then
        // answered with RESULT_OK and the test photo's file URI, the shape a real picker returns.
        Intent pick = shadowOf(cam).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        SelectPhotoActivity preview = openNext(cam, SelectPhotoActivity.class);

        click(preview, "Use photo");
        JsonObject issue = describeAndSubmit(preview);

        assertEquals("Deep pothole at the bus stop", issue.get("description").getAsString());
        assertEquals(101, issue.get("subcat_id").getAsInt());
        assertEquals("Sector 7, Gandhinagar, Gujarat 382007, India", issue.get("address").getAsString());
        // Only the prefix of the uploaded image URL is compared, since the rest of the URL is not
        // fixed by the test.
        assertTrue(issue.getAsJsonObject("image_url").get("original").getAsString().startsWith("http://127.0.0.1:8311/files/"));
    }

    @Test
    public void aCitizenReportsAnIssueWithAVideo() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        fix(23.2205, 72.64);

        home.findViewById(R.id.ibCamera).performClick();
        click(ShadowDialog.getLatestDialog(), "Video");
        RecordVideoActivity record = openNext(home, RecordVideoActivity.class);
        Intent capture = shadowOf(record).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // A few bytes are written to a temporary .mp4 file, and its URI is returned as the capture
        // result the way a camera app hands back a recording.
        File video = File.createTempFile("video", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        out.close();
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        SelectVideoActivity preview = openNext(record, SelectVideoActivity.class);

        click(preview, "Use video");
        JsonObject issue = describeAndSubmit(preview);

        // A video report is flagged with is_video_post, and its media URL sits under video_url
        // rather than image_url.
        assertTrue(issue.get("is_video_post").getAsBoolean());
        assertTrue(issue.getAsJsonObject("video_url").get("original").getAsString().startsWith("http://127.0.0.1:8311/files/"));
    }

    @Test
    public void theCameraOpensOnADeviceWithoutAMockLocationValue() throws Exception {
        HomeActivity home = citizenHome("citizen@example.com", "citizen123");
        fix(23.2205, 72.64);
        // Putting null removes the mock-location setting, the case this test covers; the camera
        // button must then go through LocationDialog before the media chooser appears.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);

        home.findViewById(R.id.ibCamera).performClick();
        Intent check = nextStarted(home, LocationDialog.class);
        // The dialog activity is opened and its result handed back to home, which then shows the
        // Photo/Video chooser.
        returnResult(home, check, open(check, LocationDialog.class));
        click(ShadowDialog.getLatestDialog(), "Photo");
        openNext(home, CamActivity.class);
    }

    @Test
    public void aSubcategoryPickedOnTheFavoritesTabIsTheOneReported() throws Exception {
        citizenHome("citizen@example.com", "citizen123");
        // The description screen is opened directly with an image path extra, skipping the camera
        // steps, because only the chosen category is checked here.
        Intent fromPreview = new Intent(UMApp.getApp(), IssueDescriptionActivity.class)
                .putExtra(IssueDescriptionActivity.EXTRA_IMAGE_PATH, photo().getPath());
        IssueDescriptionActivity describe = open(fromPreview, IssueDescriptionActivity.class);
        ExpandableListView list = (ExpandableListView) describe.findViewById(R.id.lvRequestTypes);

        click(describe, "All");
        // Tapping the star on the Dead animal row of the All tab marks it a favourite, so the
        // Favorites tab then lists it.
        rowOf(list, "Dead animal").findViewById(R.id.ibFav).performClick();
        click(describe, "Favorites");
        clickItem(list, "Dead animal");
        // The first Done confirms the subcategory and the second confirms the typed description,
        // the same two-step order describeAndSubmit uses.
        click(describe, "Done");
        type(describe, R.id.edDescription, "A dead dog on the road");
        click(describe, "Done");

        Intent next = nextStarted(describe, IssueDetailActivity.class);
        // A missing extra reads as 0, so a lost category or subcategory fails here rather than
        // passing silently.
        assertEquals(2, next.getIntExtra(IssueDescriptionActivity.EXTRA_CATEGORY, 0));
        assertEquals(202, next.getIntExtra(IssueDescriptionActivity.EXTRA_SUB_CATEGORY, 0));
    }

    @Test
    public void theCategoryScreenOpensWhileNoCategoryIsStored() throws Exception {
        citizenHome("citizen@example.com", "citizen123");
        // Every stored RequestType row is deleted before the screen opens, so the screen must cope
        // with an empty table.
        UMApp.getApp().getDbHelper().getDao(com.fendevel.smartcity311.model.RequestType.class).deleteBuilder().delete();
        Intent fromPreview = new Intent(UMApp.getApp(), IssueDescriptionActivity.class)
                .putExtra(IssueDescriptionActivity.EXTRA_IMAGE_PATH, photo().getPath());
        IssueDescriptionActivity describe = open(fromPreview, IssueDescriptionActivity.class);
        ExpandableListView list = (ExpandableListView) describe.findViewById(R.id.lvRequestTypes);
        // With no stored categories the adapter has zero groups, and opening the screen must not
        // throw.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    private static View rowOf(ExpandableListView list, String text) {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at a
        // fixed 1080 by 4000 size; only then does it have child rows to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (findByText(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        // Only rows that fit in that 4000-pixel-high layout are searched, so a row further down is
        // reported as missing.
        throw new AssertionError("no row shows " + text);
    }

    /** Category Roads / Pothole on the All tab, a description, the place of the fix, submit: the issue the server now holds. */
    private JsonObject describeAndSubmit(Activity from) throws Exception {
        // Works from either preview screen, photo or video, whichever started the description
        // screen.
        IssueDescriptionActivity describe = openNext(from, IssueDescriptionActivity.class);
        // Background tasks are awaited before the list is touched, so its rows are present when
        // All is clicked.
        waitForTasks();
        click(describe, "All");
        clickItem((ExpandableListView) describe.findViewById(R.id.lvRequestTypes), "Pothole");
        click(describe, "Done");
        type(describe, R.id.edDescription, "Deep pothole at the bus stop");
        click(describe, "Done");

        IssueDetailActivity detail = openNext(describe, IssueDetailActivity.class);
        // The fix is set again on the detail screen; the stored address that the photo test checks
        // follows from these coordinates.
        fix(23.2205, 72.64);
        waitForTasks();
        click(detail, "Submit");
        waitForTasks();
        assertEquals("Your issue has been submitted.", dialogText(R.id.tvMessage));
        click(ShadowDialog.getLatestDialog(), "OK");

        // After OK the detail screen returns to home, and only then is the store read; it must
        // hold exactly one issue, which the callers inspect.
        nextStarted(detail, HomeActivity.class);
        List<JsonObject> issues = server.getStore().rows("issues");
        assertEquals(1, issues.size());
        return issues.get(0);
    }
}
