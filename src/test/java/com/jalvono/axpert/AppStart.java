/*
 * Walks the app's chain of screens, starting from its launcher intent. Each pass builds the
 * activity that the current intent names, drains the main looper, and records the screen through
 * show. It then advances the clock by three seconds, answers any pending permission request with
 * all permissions granted, and pops the next started intent that names a component. The walk stops
 * when no such intent is left or after ten screens. show and collectTexts only read the view tree.
 */
package com.jalvono.axpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.axpert.View.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher would, under Robolectric as its host: lets each screen's timers
 * run, grants the permissions it asks for as a user would, follows each activity the app starts,
 * and for each screen prints its class and visible texts and saves a PNG under target/screens/.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        File screens = new File("target/screens");
        screens.mkdirs();
        // The cap of ten ends a cycle of screens that keep starting each other; step also numbers
        // the files, e.g. 1-SplashActivity.png.
        for (int step = 1; intent != null && step <= 10; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the decor view is laid
            // out before show draws it.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The capture comes before the clock advances, so it shows the screen as first
            // displayed, before its timers fire.
            show(activity, new File(screens, step + "-" + type.getSimpleName() + ".png"));
            // Runs delayed posts due within three seconds, such as a splash timer that starts the
            // next screen.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            ShadowActivity screen = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
            if (asked != null) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
                // every permission is reported granted, matching the grant above.
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            intent = screen.getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = screen.getNextStartedActivity();
            }
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + texts);
        // Math.max keeps both sizes at least 1, since createBitmap rejects zero; an unmeasured 0×0
        // root gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // pruned whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; EditText is a TextView, so typed input is printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
