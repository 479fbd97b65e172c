/*
 * Opens the system video recorder as soon as the screen starts, then copies the returned video
 * into a file the app owns. The file's path and the caller's extras are then passed on to
 * SelectVideoActivity. If the recording is cancelled, or the copy fails, the screen simply closes.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.utils.LogTag;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import roboguice.activity.RoboActivity;

/**
 * Records a video through the device camera, keeps it as a file of the app, and goes on to
 * SelectVideoActivity with it, handing on the report, road checking, location and quick-post
 * extras it was started with. Cancelling the recording closes the screen.
 */
public class RecordVideoActivity extends RoboActivity {

    /**
     * Request code used to match the recorder's result.
     */
    private static final int RC_RECORD_VIDEO = 1;
    /**
     * Longest video, in seconds.
     */
    private static final int MAX_DURATION = 30;

    private static final String EXTRA_IS_REPORT = "extra.is.report";
    private static final String EXTRA_IS_ROAD_CHECKING_FORM = "extra.is.roadchecking.form";
    private static final String EXTRA_LOCATION = "extra.location";
    private static final String EXTRA_IS_VIDEO_POST = "extra.is.video.post";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; if the screen is recreated while the recorder is open, its
        // result still arrives here, so the recorder must not be started a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // MediaStore reads the duration limit in seconds; a video quality of 0 asks for low
            // quality.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_DURATION);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // When no app can handle the capture intent, startActivityForResult throws; the user
            // sees a toast and the screen closes.
            try {
                startActivityForResult(intent, RC_RECORD_VIDEO);
            } catch (Exception e) {
                LogTag.e("no camera app", e);
                Toast.makeText(this, R.string.cannot_connect_to_camera, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_RECORD_VIDEO)
            return;
        String path = null;
        // A result without OK, without data or with a failed copy leaves path null.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
            path = saveVideo(data.getData());
        if (path == null) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(this, SelectVideoActivity.class);
        intent.putExtra(SelectVideoActivity.EXTRA_IMAGE_PATH, path);
        intent.putExtra(EXTRA_IS_VIDEO_POST, true);
        // getBoolean gives false for any flag the caller did not set.
        if (extras != null) {
            intent.putExtra(EXTRA_IS_REPORT, extras.getBoolean(EXTRA_IS_REPORT));
            intent.putExtra(EXTRA_IS_ROAD_CHECKING_FORM, extras.getBoolean(EXTRA_IS_ROAD_CHECKING_FORM));
            intent.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK,
                    extras.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK));
            Location location = extras.getParcelable(EXTRA_LOCATION);
            if (location != null)
                intent.putExtra(EXTRA_LOCATION, location);
        }
        startActivity(intent);
        // Closing here means that going back from SelectVideoActivity skips this screen.
        finish();
    }

    /**
     * Copies the recorded video into the app's files, so it can be played and uploaded by path.
     */
    private String saveVideo(Uri uri) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        // The timestamp in the name gives each recording its own file.
        File file = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            // Closing inside the try means a failed final write counts as a failure and returns
            // null; the finally block closes the streams when an exception skips these lines.
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogTag.e("saving the video failed", e);
            return null;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
