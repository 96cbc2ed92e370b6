/*
 * Starts the app's launcher activity under Robolectric and reports the resulting screen as text
 * and as a PNG. The manifest's launch intent picks the activity class, and an optional -Dmessage
 * property adds the push-message extra. Any permission request is answered as granted, then the
 * main looper is idled repeatedly while real time passes so background work can post back. Visible
 * texts of the activity and of a showing dialog are printed, and both views are drawn into
 * target/screen.png.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, as the device starts it: the LAUNCHER activity of the manifest, with the application, the
 * user allowing the permissions it asks for, its looper and background work running. Prints what the screen shows
 * and saves it to target/screen.png. Run by the README's start command; -Dmessage=... opens it from a push message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes bindService fail for intents with this action, so the ads identifier
        // lookup fails at once rather than waiting on a service that does not exist here.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        // The manifest's LAUNCHER entry decides which activity starts, so this test follows the
        // manifest rather than naming a class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String message = System.getProperty("message");
        if (message != null) {
            intent.putExtra("com.fenlara.extra.message", message);
        }
        // The class is loaded by the name in the launch intent's component, so the cast to
        // Activity holds only for an activity entry, which a launcher entry is.
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only when the activity asked: on the push-message path no request may be recorded, and
        // the grant step is skipped.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Fifty rounds of idling with a 20 ms sleep give background threads about one second of
        // real time, while each idle runs whatever they have posted to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog already dismissed, so only a dialog still showing is
        // printed and drawn.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("== Dialog");
            printTexts(dialogView);
        }
        save(activity.getWindow().getDecorView(), dialogView, new File("target/screen.png"));
    }

    /**
     * Walks the view tree depth first; a view that is INVISIBLE or GONE is skipped with its whole
     * subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View screen, View dialog, File file) throws Exception {
        // The bitmap takes the decor view's measured size, so it exists only after the activity
        // has been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Centres the dialog on the screen; for a 320x480 screen and a 280x200 dialog the
            // canvas moves by (20, 140) before the dialog draws.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + file.getAbsolutePath());
    }
}
