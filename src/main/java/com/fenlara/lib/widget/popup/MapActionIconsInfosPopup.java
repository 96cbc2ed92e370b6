/*
 * A map-specific info popup that lists three action icons. MapPopupBuilder builds the rows from
 * app strings and drawables and passes them to this class's own newInstance, so the fragment is
 * this subclass and its button override runs. isAlreadyShown reads the stored preference flag that
 * clickOnButtonOperation sets, which lets callers skip the popup after it has been confirmed.
 */
package com.fenlara.lib.widget.popup;

import android.os.Bundle;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.util.ArrayList;

public class MapActionIconsInfosPopup extends M2AInfosPopup {
    private static final String BUNDLE_ARRAY_BEANS = "array_beans";
    private static final String TAG = MapActionIconsInfosPopup.class.getSimpleName();

    public static class MapPopupBuilder extends M2AInfosPopupBuilder {

        @Override
        public MapActionIconsInfosPopup build() {
            ArrayList<InfosPopupBean> infosList = new ArrayList<>();
            // Each add inserts at index 0, so the final order is the reverse of the source order:
            // category list, then AR, then my position.
            infosList.add(0, new InfosPopupBean(M2aApp.getInstance().getString(R.string.map_infos_dialog_myposition_desc), R.drawable.btn_myposition));
            infosList.add(0, new InfosPopupBean(M2aApp.getInstance().getString(R.string.map_infos_dialog_ar_desc), R.drawable.ic_ar));
            infosList.add(0, new InfosPopupBean(M2aApp.getInstance().getString(R.string.map_infos_dialog_categorylist_desc), R.drawable.btn_layers));

            return newInstance(infosList);
        }
    }

    /**
     * Hides the parent's factory so the created instance is this subclass. It uses the same key
     * text the parent reads in retrieveItems.
     */
    public static <T extends M2AInfosPopup> T newInstance(ArrayList<InfosPopupBean> infosPopupBeanList) {
        T m2AInfosPopup = (T) new MapActionIconsInfosPopup();
        Bundle b = new Bundle();
        b.putParcelableArrayList(BUNDLE_ARRAY_BEANS, infosPopupBeanList);
        m2AInfosPopup.setArguments(b);
        return m2AInfosPopup;
    }

    public static boolean isAlreadyShown() {
        boolean mapInfosDialogAlreadyShown = M2APreferenceHelper.isMapInfosDialogAlreadyShown(M2aApp.getInstance());
        Log.i(TAG, "isAlreadyShown: " + mapInfosDialogAlreadyShown);
        return mapInfosDialogAlreadyShown;
    }

    @Override
    public void clickOnButtonOperation() {
        super.clickOnButtonOperation();
        // The flag is saved only when the button is pressed, because this hook runs only from the
        // button listener.
        M2APreferenceHelper.saveMapInfosDialogAlreadyShown(M2aApp.getInstance());
    }
}
