/*
 * Holds a map tab's augmented-reality flag and style id as strings, on top of the inherited tab
 * style fields; MapStylePreferences builds it from shared preferences.
 */
package com.fenlara.lib.map;

import com.fenlara.lib.app.TabStyleBean;

public class MapStyleBean extends TabStyleBean {
    private String augmentedReality;
    private String styleId;

    public MapStyleBean() {
        super();
    }


    public String getAugmentedReality() {
        return augmentedReality;
    }

    public void setAugmentedReality(String augmentedReality) {
        this.augmentedReality = augmentedReality;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

}
