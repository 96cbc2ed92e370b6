package com.fenlara.lib.util;

/**
 * Names for the bundled config XML, the preferences file and the tabs config path.
 */
public class M2AConstants {

    /**
     * config file
     */
    public static final String FIXED_XML_FILE = "xmldata";
    public static final String FIXED_XML_FILE_TEST = "xmldataTest";

    public static String SHARED_PREF = "M2APreferences";

    // path of the tabs config file
    public static final String URL_CONFIG_TABS = "tabs/config.json";
}
