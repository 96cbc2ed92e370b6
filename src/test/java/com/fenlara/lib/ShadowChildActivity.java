package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * A child of an ActivityGroup (LocalActivityManager) as a device runs it: getParent() is the group it was attached to
 * and finish() hands the child to the group's finishFromChild (Robolectric's ShadowActivity answers only a parent set
 * by a test and only marks the activity finished, so back never left a child).
 * Robolectric calls these for any activity, a group too, on the shadow of android.app.Activity, so ActivityGroup and
 * TabActivity get subclasses of it and run their own code, as on a device (a test reads a group's shadow with
 * shadowOf((Activity) group): it is no ShadowActivityGroup).
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        // super.getParent() answers only a parent a test set; otherwise this falls back to the
        // group that attached the child, and stays null for a top-level activity.
        return parent != null ? parent : group();
    }

    @Implementation
    protected void finish() {
        if (group() != null) {
            // The group decides what finishing a child means, as on a device; an activity with no
            // group is only marked finished.
            group().finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }

    private Activity group() {
        // mParent is the field a group sets when it attaches a child.
        return ReflectionHelpers.getField(realActivity, "mParent");
    }

    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowChildActivity {
    }

    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowRealActivityGroup {
    }
}
