/*
 * Logs a user in, then opens each concrete activity the app's manifest declares under Robolectric
 * and checks by reflection that every field marked @Component on it is non-null. For MainActivity
 * it also clicks each of its three tab buttons and checks the fragment placed in R.id.ly_frame in
 * the same way. Every screen gets the same extras (BUTTON, LISTENER, ordernum), so any screen that
 * reads them at start finds a value. field and assertBound read private fields through reflection
 * on the object's own class.
 */
package com.fenvalix.park;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.android.frame.widget.Component;
import com.fenvalix.park.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertNotNull;

/** Every activity of the manifest opens, with a stored user, and every @Component field is bound. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsViewsBound() throws Exception {
        // The login comes before the loop so that every screen starts with a user already stored.
        new Phone().login("13800000000");
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills activities with each activity the manifest declares, and info.name
        // is the full class name, so Class.forName can load it.
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : screens) {
            Class<?> cls = Class.forName(info.name);
            // An abstract class in the list cannot be built as an activity, so it is skipped.
            if (Modifier.isAbstract(cls.getModifiers())) {
                continue;
            }
            Intent intent = new Intent(app, cls)
                    .putStringArrayListExtra("BUTTON", new ArrayList<>(Arrays.asList("好的")))
                    .putStringArrayListExtra("LISTENER", new ArrayList<>(Arrays.asList("ok")))
                    .putExtra("ordernum", "1");
            // setup() moves the activity through create, start, resume and visible, so views that
            // are bound during any of those steps are checked below.
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            assertBound(activity);
            if (activity instanceof MainActivity) {
                // Each tab click replaces the fragment in ly_frame. executePendingTransactions
                // applies that commit at once, so findFragmentById returns the new fragment and
                // not the previous one.
                for (String tab : new String[]{"bt_any", "bt_user", "bt_position"}) {
                    ((android.view.View) field(activity, tab)).performClick();
                    ((MainActivity) activity).getSupportFragmentManager().executePendingTransactions();
                    assertBound(((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.ly_frame));
                }
            }
        }
    }

    /**
     * Only fields declared on the object's exact class are found; a name declared only in a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void assertBound(Object o) throws Exception {
        for (Field f : o.getClass().getDeclaredFields()) {
            if (f.getAnnotation(Component.class) != null) {
                f.setAccessible(true);
                assertNotNull(o.getClass().getSimpleName() + "." + f.getName(), f.get(o));
            }
        }
    }
}
