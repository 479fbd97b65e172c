package com.fendevel.smartcity311;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fendevel.smartcity311.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the program as Android would: the server replacement on 127.0.0.1:8311, then the manifest's
 * launcher activity in Robolectric (its host), and saves a picture of the screen it shows to
 * target/start-screen.png. Run it with the command in the README (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8311);
        try {
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target", "start-screen.png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("StartActivity shown; picture of the screen: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
