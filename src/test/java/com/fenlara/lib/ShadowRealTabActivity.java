package com.fenlara.lib;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Lets TabActivity run its own code, as on a device: getTabHost() is the layout's TabHost, getParent() the group
 * (see ShadowRealTabHost, ShadowChildActivity).
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowChildActivity {
}
