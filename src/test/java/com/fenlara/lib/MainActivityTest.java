/*
 * Checks the main screen after a content import: that the tab bar holds exactly four titled tabs
 * with the home list first, and that a camera permission result delivered to MainActivity after
 * the AR map was opened is passed on to the screen that asked for it. CameraScreen only records
 * the request code it is handed.
 */
package com.fenlara.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.m2acore.helpers.PermissionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void afterTheImportTheTabsShowAndTheFirstTabListsTheHomeCategory() throws Exception {
        importContent();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
        assertEquals("Home", tabs.getButtonAt(0).getText().toString());
        assertEquals("Map", tabs.getButtonAt(1).getText().toString());
        assertEquals("Favourites", tabs.getButtonAt(2).getText().toString());
        assertEquals("Weather", tabs.getButtonAt(3).getText().toString());
        // No container at index 4, so the bar has exactly four tabs.
        assertEquals(null, tabs.getButtonContainerAt(4));

        // Tabs run as child activities under MainActivity's LocalActivityManager; the current one
        // belongs to the first tab.
        Activity first = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(first instanceof HomeActivity);
        ListView list = ((HomeActivity) first).getListView();
        // The list fills after the activity starts, so wait for all six home categories before
        // reading the first.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertEquals("Sights", ((com.fenlara.lib.data.BaseItem) list.getAdapter().getItem(0)).title);
    }

    @Test
    public void aCameraPermissionAskedAfterTheArMapWasOpenedReachesTheScreenThatAskedForIt() throws Exception {
        importContent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The AR map is opened first, with no argument, to reach the state in which the result
        // must still find its asker.
        main.showWikitudeMap(null);
        CameraScreen screen = new CameraScreen();
        // The screen is created with new and never started; only its permission callback is used.
        main.launchCameraFromMainActivityForCheckPermission(screen);

        // Robolectric records the request instead of showing a dialog; its code is what the result
        // carries back.
        ShadowActivity.PermissionsRequest request = shadowOf((Activity) main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen got MainActivity's camera request code, showing the result was forwarded
        // rather than kept.
        assertEquals(PermissionHelper.CAMERA_PERMISSION_REQUEST, screen.answeredRequest);
    }

    /** A screen that asks the main activity for the camera permission (the caller launchCameraFromMainActivity... takes). */
    public static class CameraScreen extends AppCompatActivity implements PermissionHelper.ActionAfterCheckingPermissionCallback {
        /**
         * Zero until onRequestPermissionsResult runs.
         */
        int answeredRequest;

        @Override
        public void doActionPostPermissionCallback(Object... params) {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            answeredRequest = requestCode;
        }
    }
}
