package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Answers getParent() as a device does: a child of an ActivityGroup/TabActivity has the parent it was attached with
 * (Robolectric's ShadowActivity answers only what setParent was given, so every child saw null), and a child's finish()
 * goes to its parent (Robolectric's only marked the child finished, so the back button never left a screen).
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }

    /** A child that finishes asks its parent to finish it (Activity.finish), as on a device. */
    @Implementation
    @Override
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }

    /** ActivityGroup and TabActivity run their own code (Robolectric's shadows of them fake their children). */
    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowChildActivity {
    }

    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowRealActivityGroup {
    }
}
