package com.jalvono.axpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.axpert.Database.DataAccessLayer;
import com.jalvono.axpert.Database.DatabaseConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test on a fresh app: the process-wide database helper is dropped, so that the new
 * application's database is used, and so is material's Snackbar queue, so that no Snackbar of an
 * earlier test keeps a later one from showing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;

    @Before
    public void freshApp() {
        ReflectionHelpers.setStaticField(DataAccessLayer.DatabaseHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        context = RuntimeEnvironment.getApplication();
    }

    protected long addConnection(String url, String name, String caption, int location) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.AXMSERVER_URL, url);
        values.put(DatabaseConstants.AXMSERVER_PROJECT_NAME, name);
        values.put(DatabaseConstants.AXMSERVER_PROJECT_CAPTION, caption);
        values.put(DatabaseConstants.IS_LOCATION_REQUIRED, location);
        return DatabaseConstants.insertDataToSqlite(context, DatabaseConstants.DB_TABLE_AXMSERVER, values);
    }

    /** Starts the activity the intent names, as the system would, and shows it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether a shown view of the activity's window reads text. */
    protected static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
