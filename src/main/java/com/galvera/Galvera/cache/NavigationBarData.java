/*
 * Navigation bar settings read from a JSON object through the inherited ApiObject getters; the
 * constructor runs parseJson on the inherited json field after the superclass constructor.
 */
package com.galvera.Galvera.cache;

import org.json.JSONObject;

public final class NavigationBarData extends ApiObject {
    public CenterType centerType = null;
    public String centerText = null;
    public String actionButtonText = null;
    public String actionButtonId = null;
    public String modalIcon = null;

    public boolean showBackButton = false;
    public boolean customBackButtonBehaviour = false;
    public boolean actionButtonEnabled = false;
    public boolean showActionButton = false;
    public boolean showNotificationIcon = false;

    public NavigationBarData(JSONObject data) {
        super(data);
        parseJson(json);
    }

    @Override
    protected final void parseJson(JSONObject data) {
        super.parseJson(data);

        if (data != null) {
            showActionButton = getBoolean("show_action_button");
            actionButtonEnabled = getBoolean("action_button_enabled");
            actionButtonText = getString("action_button_text");
            actionButtonId = getString("action_button_id");
            showBackButton = getBoolean("show_back_button");
            showNotificationIcon = getBoolean("show_notification_icon");
            customBackButtonBehaviour = getBoolean("custom_back_button_behaviour");
            modalIcon = getString("modal_icon");

            // Parsed only when present, so a missing center_type leaves centerType null; an
            // unrecognized value makes CenterType.parse throw out of parseJson.
            if (getString("center_type") != null)  centerType = CenterType.parse(getString("center_type"));
            centerText = getString("center_text");
        }
    }

    /**
     * LOGO counts as content on its own, while LABEL counts only with centerText set, e.g. LABEL
     * with no center_text gives false.
     */
    public final boolean hasCenterContent() {
        return this.centerType != null && (!CenterType.LABEL.equals(this.centerType) || this.centerText != null);
    }
}
