/*
 * User profile parsed from JSON through inherited ApiObject getters, together with a validity
 * check over the parsed fields. The id and counts default to -1 so isValid can tell a missing
 * number from a zero count. created_at is also turned into a Date by DateParser.
 */
package com.galvera.Galvera.cache;

import android.annotation.SuppressLint;

import java.util.Date;

import org.json.JSONObject;

import com.galvera.Galvera.DateParser;
import com.galvera.Galvera.log.Logger;

public final class UserData extends ApiObject {
    /**
     * -1 is the missing-value marker that isValid checks; it is also the default passed to getInt
     * in parseJson.
     */
    private int id = -1;
    private int followingsCount = -1;
    private int followersCount = -1;
    private int gamesCount = -1;
    private int videoCount = -1;
    private int videoLikesCount = -1;

    public String username = null;
    private String permalinkUrl = null;
    private String permalink = null;
    private String coverUrl = null;
    private String coverUrlSmall = null;
    public String avatarUrl = null;
    private String avatarUrlSmall = null;
    private String createdAt = null;
    private String description = null;
    private String uri = null;

    private boolean verified = false;
    private Date createdDate = null;

    public UserData(JSONObject data) {
        super(data);
        parseJson(json);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected final void parseJson(JSONObject data) {
        super.parseJson(data);

        if (data != null) {
            id = getInt("id", -1);
            followingsCount = getInt("followings_count", -1);
            followersCount = getInt("followers_count", -1);
            gamesCount = getInt("games_count", -1);
            videoCount = getInt("video_count", -1);
            videoLikesCount = getInt("video_likes_count", -1);

            username = getString("username");
            permalink = getString("permalink");
            coverUrl = getString("cover_url");
            coverUrlSmall = getString("cover_url_small");
            avatarUrl = getString("avatar_url");
            avatarUrlSmall = getString("avatar_url_small");
            createdAt = getString("created_at");
            description = getString("description");
            permalinkUrl = getString("permalink_url");
            uri = getString("uri");
            verified = getBoolean("verified");

            // isValid rejects the object whenever this yields null, so created_at must be both
            // present and parseable.
            createdDate = DateParser.parseDate(createdAt);
        }
    }

    /**
     * Runs every check instead of returning at the first failure, so each missing field gets its
     * own warning. A count of 0 passes, and only the -1 marker fails. Fields such as permalink and
     * the cover and avatar URLs are not checked. For example, id 1 with every other field present
     * passes the id < 0 test but is still rejected by the last check.
     */
    public final boolean isValid() {
        boolean result = true;
        if (id < 0) {
            result = false;
            Logger.warn("id IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (followingsCount < 0) {
            result = false;
            Logger.warn("followings_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (followersCount < 0) {
            result = false;
            Logger.warn("followers_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (gamesCount < 0) {
            result = false;
            Logger.warn("games_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (videoCount < 0) {
            result = false;
            Logger.warn("video_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (videoLikesCount < 0) {
            result = false;
            Logger.warn("video_likes_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (username == null) {
            result = false;
            Logger.warn("username IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (createdAt == null) {
            result = false;
            Logger.warn("created_at IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }

        if (createdDate == null) {
            result = false;
            Logger.warn("Couldn't create Date() object from created_at, data won't evaluate as valid UserData!");
        }

        // ids up to 1 are not accepted as valid either
        if (id <= 1) {
            result = false;
        }

        return result;
    }
}
