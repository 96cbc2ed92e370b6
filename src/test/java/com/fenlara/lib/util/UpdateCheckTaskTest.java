/*
 * Checks the update prompt. /summary.json carries the latest Android build, which UpdateCheckTask
 * compares with BuildConfig.VERSION_CODE. A higher build makes MainActivity show an alert whose
 * positive button opens the store page for the app's package. An equal or lower build, or a server
 * error, ends in onNoUpdate. updateOffered runs the task directly and reports which callback
 * fired.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.BuildConfig;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTaskTest extends AppTestCase {
    private static final String SUMMARY = "/summary.json";

    private void serveLatestBuild(int build) {
        // Builds the body the check reads; for build 42 it is {"android":{"latestBuild":42}}.
        responses.put(SUMMARY, new MockResponse().setBody("{\"android\":{\"latestBuild\":" + build + "}}"));
    }

    @Test
    public void aHigherBuildOnTheServerShowsTheUpdateDialogWhoseButtonOpensTheStorePage() throws Exception {
        // One above the installed build, the smallest value that counts as newer.
        serveLatestBuild(BuildConfig.VERSION_CODE + 1);
        importContent();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.update_available), message.getText().toString());
        Button updateNow = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update now", updateNow.getText().toString());

        updateNow.performClick();
        idleUntil(() -> !dialog.isShowing());
        Intent store = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market link is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void noUpdateIsOfferedForTheSameOrALowerBuildNorWhenTheServerFails() throws Exception {
        serveLatestBuild(BuildConfig.VERSION_CODE);
        assertFalse(updateOffered());
        serveLatestBuild(BuildConfig.VERSION_CODE - 1);
        assertFalse(updateOffered());
        // A 500 with no body must end as no update.
        responses.put(SUMMARY, new MockResponse().setResponseCode(500));
        assertFalse(updateOffered());
        // Three requests for three checks: each check asked the server anew.
        assertEquals(3, requests(SUMMARY));
    }

    private boolean updateOffered() throws Exception {
        // Null until a callback runs, so the wait below can tell "not yet" from false; the array
        // lets the anonymous task write it.
        final Boolean[] offered = {null};
        new UpdateCheckTask<Context>(app) {
            @Override
            protected void onUpdate() {
                offered[0] = true;
            }

            @Override
            protected void onNoUpdate() {
                offered[0] = false;
            }
        }.execute();
        idleUntil(() -> offered[0] != null);
        return offered[0];
    }
}
