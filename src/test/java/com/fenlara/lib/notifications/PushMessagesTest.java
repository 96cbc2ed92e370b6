/*
 * Drives a start from the splash screen through the content import. It checks that, once
 * configuration completes, one push registration id is logged under the tag "Localytics" and
 * MainActivity is started. It then opens the splash screen again with a message extra, as a push
 * does while the app runs. Confirming the alert shown must only finish that screen and start
 * nothing. localyticsPushIds reads the ids back from the captured log.
 */
package com.fenlara.lib.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.AppTestCase;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessagesTest extends AppTestCase {

    /** The push registration ids the Localytics stand-in received. */
    static List<String> localyticsPushIds() {
        List<String> ids = new ArrayList<>();
        // Scans the messages logged under that tag in order and keeps the text after the
        // "setPushRegistrationId " prefix; other messages are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            if (item.msg.startsWith("setPushRegistrationId ")) {
                ids.add(item.msg.substring("setPushRegistrationId ".length()));
            }
        }
        return ids;
    }

    @Test
    public void theStartHandsThePushTokenToLocalyticsAndAPushWhileTheAppRunsOnlyShowsTheMessage() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        boolean[] imported = startImport(splash);
        idleUntil(() -> imported[0]);
        // The import flag only says the data is in; the test calls the completion callback itself,
        // and that is what leads on to the token hand-over and the main screen checked below.
        splash.configurationIsCompletedCallback();

        idleUntil(() -> localyticsPushIds().size() == 1);
        // The token must be exactly 40 lowercase hexadecimal characters.
        assertTrue(localyticsPushIds().get(0).matches("[0-9a-f]{40}"));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent push = new Intent(app, SplashScreen.class).putExtra(M2ANotificationBusiness.EXTRA_MESSAGE, "Ferries run late today");
        SplashScreen message = Robolectric.buildActivity(SplashScreen.class, push).setup().get();
        // Drops the starts recorded while the screens were built, so the check after the click
        // sees only a start the click itself causes.
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertNull(shadowOf(message).getNextStartedActivity());
        assertTrue(message.isFinishing());
    }
}
