/*
 * Maps the legacy Indonesian code "in" to "id"; other codes pass through.
 */
package com.fenlara.lib.util;

public class LocaleHelper {

    public static String fixUnsupportedLanguageCodes(String language) {
        return language.equals("in") ? "id" : language;
    }
}
