/*
 * Checks the main activity's five tabs and its camera permission dialog, and holds the helpers the
 * other page tests share. start builds the activity with CAMERA granted and can take a hook into
 * its services. showTab selects a tab and returns the page fragment under it. child finds a page's
 * view by its position. The hook runs on the controller's activity before setup, so pages made
 * during creation see what it adds.
 */
package com.ZalleNex.Testinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithFiveTabsEachShowingItsPage() {
        MainActivity activity = start();
        assertTrue(activity.getSupportActionBar().isShowing());

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] titles = {"LED ve Titreşim", "Ses ve Hoparlör", "Işık Sensörü", "Manyetik Sensör",
                "Sistem ve Batarya Bilgisi"};
        Class<?>[] pages = {StrobeFragment.class, AudioFragment.class, LightFragment.class,
                MagneticFragment.class, SystemFragment.class};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Each page must be of the expected class and must be resumed once its tab is picked,
            // not only created.
            Fragment page = showTab(activity, i);
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.isResumed());
        }
    }

    @Test
    public void withoutCameraAFixedDialogAsksForIt() {
        // Built without granting CAMERA, so creation shows the permission dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("İzin Gerekli",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Back or an outside touch cannot dismiss the dialog, so one of its buttons has to be
        // chosen.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so the looper is run before checking
        // that the dialog closed and the request was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request asks for CAMERA, with request code 100.
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void refusingInTheDialogGoesOnWithoutAsking() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog and makes no permission request at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void withCameraGrantedNoDialog() {
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    static MainActivity start() {
        // Passes an empty hook, so the activity is started with no devices added.
        return start(activity -> { });
    }

    /**
     * Starts the app as its host does, with CAMERA granted so that no dialog stands over it.
     * Robolectric keeps a camera or a sensor in one context's service only: phone adds them to
     * the activity's services before its pages are made.
     */
    static MainActivity start(Consumer<Context> phone) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application before the activity exists, so creation sees the permission
        // and shows no dialog, as withCameraGrantedNoDialog checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // controller.get() returns the activity before onCreate. setup then creates, starts and
        // resumes it, so its pages are made after the hook has added its devices.
        phone.accept(controller.get());
        return controller.setup().get();
    }

    /** Picks tab i as a person would and returns the page shown under it. */
    static Fragment showTab(MainActivity activity, int i) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(i).select();
        // One second of main-looper time lets the tab switch and page change settle before the
        // page is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pages are found by the tag "f" followed by the tab index. The result is null if no page
        // with that tag has been added.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + i);
    }

    /** The page's views are built in code without ids: they are found by their place. */
    @SuppressWarnings("unchecked")
    static <T extends View> T child(Fragment page, int index) {
        // The cast is unchecked, so a wrong index or type fails at the caller with a
        // ClassCastException. The page's root view must be a ViewGroup, and the page must already
        // be shown for getView to return it.
        return (T) ((ViewGroup) page.getView()).getChildAt(index);
    }
}
