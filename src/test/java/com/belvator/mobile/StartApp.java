package com.belvator.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvator.server.BelvatorServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as its host: the application and the launcher
 * activity of the manifest, against the backend stand-in (one started here, in-process, unless
 * -Dbelvator.server=URL names a running one). Saves a screenshot of the screen to a PNG file (the
 * first argument, by default target/screen.png) and prints the screen's visible texts. Not a test
 * (surefire leaves it alone): run it with
 * mvn -q test-compile exec:java -Dexec.mainClass=com.belvator.mobile.StartApp [-Dexec.args=FILE.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    private static final String SCREENSHOT_PROPERTY = "belvator.screenshot";

    public static void main(String[] args) {
        if (System.getProperty(BelvatorServer.URL_PROPERTY) == null) {
            BelvatorServer.start();
        }
        System.setProperty(SCREENSHOT_PROPERTY, args.length > 0 ? args[0] : "target/screen.png");
        // as the build's surefire runs Robolectric
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty(SCREENSHOT_PROPERTY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(application.getClass().getSimpleName() + " / " + launcher.getSimpleName()
                + " against " + System.getProperty(BelvatorServer.URL_PROPERTY) + "; screenshot " + file);
        printTexts(screen);
    }

    /** Prints the text (or, when empty, the hint) of each shown TextView, in layout order. */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = TextUtils.isEmpty(textView.getText()) ? textView.getHint() : textView.getText();
            if (!TextUtils.isEmpty(text)) {
                System.out.println(textView.getText().length() > 0 ? text : "[" + text + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
