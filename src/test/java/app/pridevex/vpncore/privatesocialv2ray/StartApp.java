/*
 * Drives the real start path under Robolectric and reports it on standard output instead of
 * asserting anything. It builds the splash activity, idles the main looper so the splash can start
 * its next screen, then builds that screen from the same intent. The opened screen's visible view
 * tree is printed by print and drawn into a PNG.
 */
package app.pridevex.vpncore.privatesocialv2ray;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.pridevex.vpncore.privatesocialv2ray.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on Robolectric (README: mvn -q -B test -Dtest=StartApp): the application from the manifest, the
 * splash screen, its delay, the screen it opens; prints that screen's visible texts and fields and writes its
 * picture to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + PrideVexApplication.getInstance().getClass().getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());
        // If the splash has not started an activity within this second, next is null and the
        // following line throws.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is resolved by name from the intent, so the test follows whatever screen the
        // splash chooses.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // A further 100 ms lets work posted during setup run before the views are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("Opened: " + screen.getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the size of the decor view laid out by setup. NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create it.
        File file = new File("target", "start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false for anything under a hidden parent, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // EditText extends TextView, so it must be tested first. Plain TextViews with no text are
        // left out.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  field: \"" + field.getText() + "\" (hint: " + field.getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
