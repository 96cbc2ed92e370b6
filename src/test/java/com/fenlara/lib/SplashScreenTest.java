/*
 * Drives SplashScreen through its four start paths: the permission request that ends at the expiry
 * check, the push-message dialog, denied permissions, and the import-skip dialog surviving a
 * recreate. Each test builds the splash with Robolectric's setup() and answers its permission
 * request by calling onRequestPermissionsResult itself. It then lets queued work run through the
 * base class's idleUntil and reads the newest dialog from ShadowDialog.
 */
package com.fenlara.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenlara.lib.dialogs.AppModeAlertDialog;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void theStartAsksForPermissionsThenTheExpiryCheckStopsIt() throws Exception {
        // setup() runs create, start and resume, and the permission request is already recorded by
        // the time it returns.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(6, request.requestedPermissions.length);

        // A new int[] holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this array
        // answers every permission as granted without a fill.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog that appears after the grant shows R.string.expired, so the expiry check ran
        // before any content work.
        assertEquals(app.getString(R.string.expired), message.getText().toString());
        idleUntil(() -> true);
        // The checks that follow show the expiry stopped the start: the mock server received no
        // request and no "guide" category exists in the database.
        assertEquals(0, server.getRequestCount());
        assertNull(DataAdapter.getInstance(app, true).getCategory("guide"));
    }

    @Test
    public void openedFromAPushMessageItOnlyShowsTheMessageAndOkStartsTheApp() throws Exception {
        Intent intent = new Intent(app, SplashScreen.class).putExtra("com.fenlara.extra.message", "Ferries run late today");
        // The "com.fenlara.extra.message" extra alone sends the splash down the message path; no
        // permission request is made on it, as the next asserts show.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Ferries run late today", message.getText().toString());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        // OK starts SplashScreen again with no extras, so the relaunch takes the ordinary start
        // path, and the splash that showed the message finishes.
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), start.getComponent().getClassName());
        assertNull(start.getExtras());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionsDeniedShowWhyAndOkClosesTheSplash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Unlike the granted case, a zeroed array would mean granted, so each entry is set to
        // PERMISSION_DENIED explicitly.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.warning_msg_permission_needed), message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theImportsSkipDialogStillStopsTheImportAfterTheScreenTurns() throws Exception {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        DbGenerator generator = new DbGenerator();
        AppModeAlertDialog.launch(controller.get().getSupportFragmentManager(), generator);
        idleUntil(() -> true);
        // recreate() destroys the activity and builds a new one, as a screen turn does; the dialog
        // fragment is restored into the new activity's fragment manager.
        controller.recreate();
        idleUntil(() -> true);

        // The fragment is looked up again by its "dialog" tag in the recreated activity, because
        // the one launched above belonged to the destroyed instance.
        AppModeAlertDialog dialog = (AppModeAlertDialog) controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        // The negative button of the restored dialog must still reach the same DbGenerator passed
        // to launch, which the terminating flag proves.
        assertTrue(generator.isTerminating());
    }
}
