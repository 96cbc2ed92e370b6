package com.fenlara.lib;

import android.app.Activity;
import android.widget.ListView;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(null, tabs.getButtonContainerAt(4));

        Activity first = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(first instanceof HomeActivity);
        ListView list = ((HomeActivity) first).getListView();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertEquals("Sights", ((com.fenlara.lib.data.BaseItem) list.getAdapter().getItem(0)).title);
    }
}
