/*
 * Checks app start-up from the launcher side and the accessibility service's key handling under
 * Robolectric. The first test resolves the package's launch intent, builds that activity and
 * follows each of its two entries to the screen it starts, printing each step. The second connects
 * the accessibility service and checks that it asks for key events but does not consume a volume
 * key.
 */
package com.valsato.glassifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a launcher starts it; `mvn -q test -Dtest=MainActivityTest` is the README's start
 * command and prints each screen as it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensBothScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is what a launcher uses, so this checks the manifest
        // wiring as well as the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the intent's component name, so a change of launcher
        // activity in the manifest surfaces in the assertion below.
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(main instanceof MainActivity);
        System.out.println("launcher opened " + main.getLocalClassName());

        assertOpens(main, R.id.cl_main_vision, VisionActivity.class, R.id.cv_vision);
        assertOpens(main, R.id.cl_main_pic, PictureActivity.class, R.id.rv_img_list);
    }

    /**
     * Clicks an entry on the main screen, checks the intent it started names the expected screen,
     * then builds that screen from the same intent and checks that one of its views is visible.
     */
    private void assertOpens(Activity main, int entry, Class<? extends Activity> screen, int screenView) {
        main.findViewById(entry).performClick();
        // Robolectric does not launch the started activity; it records the intent, which is read
        // back here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        assertEquals(View.VISIBLE, opened.findViewById(screenView).getVisibility());
        System.out.println(main.getResources().getResourceEntryName(entry) + " opened " + opened.getLocalClassName());
    }

    @Test
    public void accessibilityServiceFiltersVolumeKeys() {
        Accessibility_Service service = Robolectric.setupService(Accessibility_Service.class);
        service.onServiceConnected();
        // The service info is read from the private field mInfo, because the test checks the flags
        // as onServiceConnected left them.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        assertTrue((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS) != 0);
        // logged, and passed on to the app that zooms with it
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
