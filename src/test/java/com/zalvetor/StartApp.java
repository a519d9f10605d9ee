package com.zalvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendara.utils.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubs.StandInServer;
import translator.TranslatorClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the stand-in server on 127.0.0.1 as the app's API host, then
 * MainActivity from the launcher. It prints the texts on screen and writes target/start-app.png.
 * Run by README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            TranslatorClient.serviceUrl = server.url() + "/translate";
            AppAdapter.getInstance(RuntimeEnvironment.getApplication()).saveHost(Collections.singletonList(server.apiUrl()));

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
            // Runs the tasks queued on the main thread during startup, so the texts and the
            // drawing show the settled screen.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            System.out.println("== On screen ==");
            printTexts(root);
            // The size comes from the laid-out decor view under the configured 960x540dp
            // television qualifier; a zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // This relative path resolves against the working directory, and FileOutputStream
            // throws if the target folder is missing.
            File png = new File("target/start-app.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints a depth-first, parent-first listing; isShown is false when the view or any ancestor
     * is hidden, so a whole hidden subtree is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Skips empty text views, so only visible words appear in the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
