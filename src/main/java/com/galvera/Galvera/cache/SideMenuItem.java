/*
 * Side menu entry built from a JSON object; id, image, text and badge are required, and the other
 * keys are optional with null or false defaults.
 */
package com.galvera.Galvera.cache;

import org.json.JSONObject;

import com.galvera.Galvera.log.Logger;

public final class SideMenuItem extends ApiObject {
    public String id = null;
    public String image = null;
    public String text = null;
    public String badge = null;
    public String secondaryBadge = null;
    public String description = null;
    public String groupLabel = null;

    public boolean roundCorners = false;
    public boolean circleClipping = false;

    public SideMenuItem(JSONObject data) {
        super(data);
        parseJson(json);
    }

    @Override
    protected final void parseJson(JSONObject data) {
        super.parseJson(data);

        // Every key is read into a local before any field is set, so a missing required key throws
        // before assignment and leaves all fields at their initial values, with only an error
        // logged.
        if (data != null) {
            try {
                // JSONObject.getString throws JSONException when the key is absent, which is what
                // makes these four keys required.
                String id = data.getString("id");
                String image = data.getString("image");
                String text = data.getString("text");
                String badge = data.getString("badge");
                // Optional keys are checked with has first, so their absence never reaches the
                // catch block.
                String groupLabel = data.has("group_label") ? data.getString("group_label") : null;
                String secondaryBadge = data.has("secondary_badge") ? data.getString("secondary_badge") : null;
                boolean roundCorners = data.has("round_corners") ? data.getBoolean("round_corners") : false;
                String description = data.has("description") ? data.getString("description") : null;
                boolean circleClipping = data.has("circle_clipping") ? data.getBoolean("circle_clipping") : false;

                this.id = id;
                this.image = image;
                this.text = text;
                this.badge = badge;
                this.description = description;
                this.roundCorners = roundCorners;
                this.groupLabel = groupLabel;
                this.secondaryBadge = secondaryBadge;
                this.circleClipping = circleClipping;

            }
            catch (Exception e) {
                String message = "Something went wrong while reading sidemenuitem data: " + e.getMessage();
                Logger.error(message);
            }
        }
    }
}
