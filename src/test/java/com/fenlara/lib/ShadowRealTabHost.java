package com.fenlara.lib;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device: its tabs' intents start their activities in the TabActivity
 * (Robolectric's ShadowTabHost only records the tabs, so an item page showed no content).
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
