/*
 * Supplies theme colour strings by key from a built-in default table, with an optional static
 * override map. setColors merges the caller's colours over a fresh copy of the defaults and stores
 * the result. getColor and getColors reflect overrides only after setColors has run.
 * toWebViewTheme turns a theme map into a small JSON object for a web view.
 */
package com.galvera.Galvera.cache;

import java.util.HashMap;

import org.json.JSONObject;

public final class ThemeColors {
    /**
     * Null until setColors runs; once set, it already holds every default key plus the caller's
     * entries.
     */
    private static HashMap overrides;

    /**
     * Builds a fresh default map on each call and lays the overrides over it. An unknown key
     * returns null.
     */
    public static String getColor(String key) {
        HashMap themeColors = defaultColors();
        if(overrides != null)
            themeColors.putAll(overrides);

        if(themeColors.containsKey(key)) {
            return (String)themeColors.get(key);
        }
        return null;
    }

    /**
     * Returns the stored override map itself when one is set, so a caller's edits to it change
     * later lookups. Otherwise each call returns a new map of defaults.
     */
    public static HashMap getColors() {
        if(overrides != null) {
            return overrides;
        }

        return defaultColors();
    }

    /**
     * colors must not be null, because putAll would throw. For example, {"brand-primary":
     * "#ff0000"} yields the 22 default entries with only brand-primary replaced.
     */
    public static void setColors(HashMap colors) {
        HashMap merged = defaultColors();
        merged.putAll(colors);
        overrides = merged;
    }

    /**
     * A new map on every call, so callers can change it without touching later defaults.
     */
    private static HashMap defaultColors() {
        HashMap values = new HashMap();
        values.put("brand-core", "#283646");
        values.put("brand-primary", "#00cccc");
        values.put("topbar-color", "#ffffff");
        values.put("topbar-button-color", "#ffffff");
        values.put("topbar-button-color-highlighted", "#ffffff");
        values.put("topbar-button-bgcolor", "#00cccc");
        values.put("topbar-button-bgcolor-highlighted", "#11dddd");
        values.put("topbar-icon-tint-color", "#ffffff");
        values.put("topbar-icon-tint-color-highlighted", "#ffffff");
        values.put("sidemenu-bgcolor", "#1f2934");
        values.put("sidemenu-item-color", "#8298b1");
        values.put("sidemenu-item-bgcolor", "#1f2934");
        values.put("sidemenu-item-bgcolor-highlighted", "#000000");
        values.put("sidemenu-item-description-color", "#4a6079");
        values.put("sidemenu-icon-tint-color", "#ffffff");
        values.put("sidemenu-section-color", "#4a6079");
        values.put("sidemenu-section-bgcolor", "#1f2934");
        values.put("sidemenu-primary-badge-color", "#ffffff");
        values.put("sidemenu-primary-badge-bgcolor", "#ff0066");
        values.put("sidemenu-secondary-badge-color", "#ffffff");
        values.put("sidemenu-secondary-badge-bgcolor", "#6c7c8e");
        values.put("splashscreen-bgcolor", "#283646");

        return values;
    }

    /**
     * Returns null when theme is null or has no brand-core. Otherwise it copies brand-core and
     * brand-primary under the same names prefixed with "@".
     */
    public static JSONObject toWebViewTheme(HashMap theme) {
        JSONObject json = null;

        if (theme != null && theme.containsKey("brand-core")) {
            json = new JSONObject();
            try {
                json.put("@brand-core", theme.get("brand-core"));
                json.put("@brand-primary", theme.get("brand-primary"));
            }
            catch (Exception e) {
                // If either put throws, the partial object is discarded and null is returned.
                json = null;
                String message = "Couldn't create webview theme: " + e.getMessage();
            }
        }

        return json;
    }
}
