/*
 * run opens the launcher intent, then for each tap name clicks the view on the current screen and
 * opens whatever that click started. open drains every activity start queued so far, building each
 * one with its intent. It then polls until the screen is no longer busy before saving it and any
 * new dialog. The fields carry state across these calls: the newest screen, the last dialog saved
 * and the running file number.
 */
package com.valvora.birthdayimagesgreetingshindi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as Android would: StartActivity from the launcher
 * intent, then each activity that a screen starts. It points StartActivity.API_URL at the
 * system property api.url, taps the views whose id names the property taps lists (comma
 * separated), and saves each screen reached, and each dialog
 * shown, as target/screen-N-Name.png. Run by the
 * README's start command; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private Activity screen;
    private Dialog shownDialog;
    private int saved;

    @Test
    public void run() throws Exception {
        StartActivity.API_URL = System.getProperty("api.url", StartActivity.API_URL);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        open(launcher);
        // An empty property splits into a single empty name, which the check below skips, so the
        // run then saves only the first screen.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (!name.isEmpty()) {
                System.out.println("tap " + name);
                screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).performClick();
                open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        }
    }

    /** Creates the started activity, and those it starts in turn, then saves the screen. */
    private void open(Intent intent) throws Exception {
        // Intents without a component, such as a store link or a share chooser, are logged but not
        // built, so screen stays the last activity that was built.
        for (; intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            System.out.println("start " + intent);
            if (intent.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
        }
        // At most 500 rounds of 20 ms, about ten seconds, after which the screen is saved whatever
        // its state. The sleep lets background network threads finish, while idleFor advances the
        // looper clock.
        for (int wait = 0; wait < 500 && busy(screen.getWindow().getDecorView()); wait++) {
            Thread.sleep(20);
            // Volley's ImageLoader hands images over after a delay on the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        save(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Comparing with shownDialog keeps a dialog that is still open from being saved again
        // after every later tap.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            save(dialog.getWindow().getDecorView(), "Dialog");
        }
    }

    /** A screen is busy while a progress bar shows or a network image has not arrived. */
    private static boolean busy(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (busy(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // Only a shown view counts, so a progress bar or image that is hidden, or that sits inside
        // a hidden parent, does not hold the wait.
        return view.isShown() && (view instanceof ProgressBar
                || view instanceof NetworkImageView && ((ImageView) view).getDrawable() == null);
    }

    private void save(View root, String name) throws IOException {
        // The bitmap takes the root's laid-out size, so setup must already have measured and laid
        // out the view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is read before it rises, so the first file is screen-0-StartActivity.png.
        // The target folder must already exist, or FileOutputStream throws.
        File file = new File("target", "screen-" + saved++ + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
