/*
 * Reads one video's JSON into typed fields, leaving -1, false or null where nothing is parsed. The
 * constructor hands the data to the ApiObject base, then calls parseJson on the base's json field.
 * parseJson reads each value through inherited getters and wraps the nested profile and owner
 * objects in UserData.
 */
package com.galvera.Galvera.cache;

import org.json.JSONObject;

public final class VideoData extends ApiObject {
    /**
     * These flags stay false unless parseJson sets them; they are read only inside this class.
     */
    private boolean hasExternalUrl = false;
    private boolean showAppstoreButton = false;
    private boolean requiresModeration = false;
    private boolean forcePrivate = false;

    /**
     * -1 marks an id or count not set; parseJson passes -1 as getInt's default.
     */
    public int id = -1;
    public int profileId = -1;
    public int userId = -1;
    public int contentRating = -1;
    public int videoCount = -1;

    private String name = null;
    public String externalId = null;
    public String externalUrl = null;
    public String playId = null;
    public UserData profile = null;
    public UserData owner = null;

    public VideoData(JSONObject data) {
        super(data);
        // Parses from the base's json field, not directly from the data argument.
        parseJson(json);
    }

    @Override
    protected final void parseJson(JSONObject data) {
        super.parseJson(data);

        // With null data every field keeps its initial value, including null profile and owner.
        if (data != null) {
            hasExternalUrl = getBoolean("has_external_url");
            showAppstoreButton = getBoolean("show_appstore_button");
            requiresModeration = getBoolean("requires_moderation");
            forcePrivate = getBoolean("force_private");

            id = getInt("id", -1);
            profileId = getInt("profile_id", -1);
            userId = getInt("user_id", -1);
            contentRating = getInt("content_rating", -1);
            videoCount = getInt("video_count", -1);

            name = getString("name");
            externalId = getString("external_id");
            externalUrl = getString("external_url");
            playId = getString("play_id");
            // Whenever data is non-null, profile and owner become new UserData instances, whatever
            // getObject returns.
            profile = new UserData(getObject("profile"));
            owner = new UserData(getObject("owner"));
        }
    }
}
