package com.pridevel.pridevel.helpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The languages a question or answer can be marked with: ISO 639 codes, shown by their names in the
 * device's language.
 */
public class LanguageNames {

    /**
     * Two-letter codes only. Arrays.asList makes the list fixed-size, so adding to it throws.
     */
    public static List<String> languageCodes = Arrays.asList(Locale.getISOLanguages());

    /**
     * The display name of a language code such as "fr" ("French") or "en-GB" ("English (United
     * Kingdom)").
     */
    public static String languageName(String iso) {
        // The name is in the device's default locale.
        return Locale.forLanguageTag(iso).getDisplayName();
    }
}
