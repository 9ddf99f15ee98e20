/*
 * Wraps one video's JSON record, copying its counts, ids, text fields, camera settings and file
 * maps into fields when built, and letting a few fields be written back into that JSON. The
 * constructor hands the object to the parent, then runs parseJson on the stored json, which reads
 * scalars through the inherited getters, resolves the camera corner and creation date, and builds
 * maps keyed by VideoFormat or ThumbnailSize. getFileUrl joins baseUrl with one of those stored
 * paths, and the two setters keep field, JSON and change notification in step.
 */
package com.galvera.Galvera.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.DateParser;
import com.galvera.Galvera.log.Logger;

/** Wrapper class for JSON data that contains information of a video.
 */
public final class Video extends ApiObject
{
    /**
     * Numeric fields start at -1 until parsed; parseJson passes 0 as the getInt fallback for most
     * of them, while id keeps -1 as its fallback.
     */
    private int          sharedToCount = -1;
    private int          shareCount    = -1;
    public  int          commentCount  = -1;
    private int          views         = -1;
    private int          contentRating = -1;
    public  int          likesCount    = -1;
    public  boolean      userLiked     = false;
    public  int          id            = -1;
    private int          copiedFromUserId = -1;
    private int          copiedFromVideoId = -1;
    private int          copiedTo      = 1;
    public  int          userId        = -1;
    public  int          gameId        = -1;
    private int          width         = -1;
    private int          height        = -1;
    private int          duration      = -1;
    public  int          startTime     = 0;
    private String       previewThumbnail = null;
    public  String       baseUrl       = null;
    private String       sessionId     = null;
    private String       encodingJobId = null;
    private String       legend        = null;
    private String       tagList       = null;
    private String       moderationFlag= null;
    public  String       title         = null;
    public  String       status        = null;
    private String       permalink     = null;
    private String       deviceType    = null;
    public  String       microphoneUrl = null;
    private boolean      notListed     = false;
    private boolean      hidden        = false;
    private boolean      cameraCrop    = true;
    /**
     * Enum form of cameraCorner; stays null when the string is null or matches none of the four
     * exact, case-sensitive values such as "BottomLeft".
     */
    private CameraCorner corner        = null;
    public  String       cameraCorner  = null;
    private Date         createdDate   = null;
    private String       createdAt     = null;
    public  VideoData    game          = null;
    public  UserData     user          = null;
    public  String       videoUrl      = null;
    /**
     * The file maps are raw HashMaps: videoFiles and cameraFiles are keyed by VideoFormat, the
     * thumbnail maps by ThumbnailSize, and each value is the string read from the JSON, later
     * appended to baseUrl.
     */
    private HashMap      videoFiles    = null;
    public  HashMap      thumbnailFiles= null;
    private String       cameraStatus  = null;
    public  HashMap      cameraFiles   = null;
    private HashMap      cameraThumbnailFiles = null;
    /**
     * Keyed by the original JSON key names, holding values of whatever JSON type they had.
     */
    private HashMap      metadata      = null;
    
    public Video(JSONObject jsonObject)
    {
        super(jsonObject);
        // Parses the json field held by the parent rather than the constructor argument itself.
        parseJson(json);
    }
    
    // Method that will return the URL to the specific file type requested as string
    // For formats: check VideoFormat class
    public final String getFileUrl(VideoFormat type)
    {
        // Yields null when the maps were never built or the format is absent; with baseUrl "B/"
        // and a stored "v.mp4" the result is "B/v.mp4".
        return ((videoFiles != null) && videoFiles.containsKey(type)) ?
            this.baseUrl + videoFiles.get(type) : null;
    }
    
    // Methods that change likes count and user liked for the video objects.
    public final void setLikesCount(int value)
    {
        this.likesCount = value;
        // Writes back under the same key parseJson reads, so the JSON agrees with the field; a
        // JSONException is ignored and the field and notification still update.
        try { json.put("likes_count", value); } catch (JSONException e) {}
        onFieldsChanged(new String[] { "likes_count" });
    }
    
    public final void setUserLiked(boolean value)
    {
        this.userLiked = value;
        // Stored as the integer 1 or 0, not as a JSON boolean.
        try { json.put("user_liked", value ? 1 : 0); } catch (JSONException e) {}
        onFieldsChanged(new String[] { "user_liked" });
    }
    
    @Override
    protected final void parseJson(JSONObject jsonObject)
    {
        super.parseJson(jsonObject);
        
        if (jsonObject != null)
        {
            this.sharedToCount      = getInt("shared_to_count", 0);
            this.shareCount         = getInt("share_count", 0);
            this.commentCount       = getInt("comment_count", 0);
            this.views              = getInt("views", 0);
            this.contentRating      = getInt("content_rating", 0);
            this.likesCount         = getInt("likes_count", 0);
            this.userLiked          = getBoolean("user_liked");
            // Unlike the other counters, id falls back to -1 rather than 0.
            this.id                 = getInt("id", -1);
            this.copiedFromUserId   = getInt("copied_from_user_id", 0);
            this.copiedFromVideoId  = getInt("copied_from_video_id", 0);
            this.copiedTo           = getInt("copied_to", 0);
            this.userId             = getInt("user_id", 0);
            this.gameId             = getInt("game_id", 0);
            this.width              = getInt("width", 0);
            this.height             = getInt("height", 0);
            this.duration           = getInt("duration", 0);
            this.previewThumbnail   = getString("preview_thumbnail");
            this.baseUrl            = getString("base_url");
            this.sessionId          = getString("session_id");
            this.encodingJobId      = getString("encoding_job_id");
            this.legend             = getString("legend");
            this.tagList            = getString("tag_list");
            this.moderationFlag     = getString("moderation_flag");
            this.title              = getString("title");
            this.status             = getString("status");
            this.permalink          = getString("permalink");
            this.deviceType         = getString("device_type");
            this.notListed          = getBoolean("not_listed");
            this.hidden             = getBoolean("hidden");
            this.cameraCrop         = getBoolean("camera_crop");
            this.microphoneUrl      = getString("microphone_url");
            this.videoUrl           = getString("video_url");
            this.startTime          = getInt("start_time", 0);
            this.cameraCorner       = getString("camera_corner");
            // fromValue walks all four constants and returns the first exact match, so
            // "bottomleft" gives null; corner keeps its previous value when camera_corner is null.
            if (cameraCorner != null)
            {
                this.corner    = CameraCorner.fromValue(cameraCorner);
            }
            this.createdAt          = getString("created_at");
            if (createdAt != null)
            {
                // createdDate is only set when created_at is present; otherwise it keeps its prior
                // value.
                this.createdDate = DateParser.parseDate(this.createdAt);
            }
            
            game                    = new VideoData(getObject("game"));
            user                    = new UserData(getObject("user"));
            
            JSONObject fileInfo     = getObject("video_files");
            // Each JSON key is upper-cased and matched to a VideoFormat constant name, so a
            // lower-case key maps to the constant of the same name.
            Iterator fileIterator   = fileInfo.keys();
            videoFiles              = new HashMap();
            while (fileIterator.hasNext()) 
            {
                String key = (String) fileIterator.next();
                VideoFormat type = null;
                // valueOf throws for a key naming no constant; the exception is swallowed and type
                // stays null, so that entry is skipped.
                try { type = VideoFormat.valueOf(key.toUpperCase());} catch (IllegalArgumentException e) {}
                if (type != null)
                {
                    try
                    {
                        videoFiles.put(type, fileInfo.getString(key));
                    }
                    catch (Exception e)
                    {
                        // A value that getString cannot supply is logged and left out, while the
                        // loop goes on with the remaining keys.
                        Logger.error("Couldn't get data for type: " + type);
                    }
                }
            }
            
            // Same key-to-enum mapping as above, but against ThumbnailSize, so only "low",
            // "medium" and "high" in any letter case are kept.
            JSONObject thumbnailInfo = getObject("thumbnail_files");
            fileIterator = thumbnailInfo.keys();
            thumbnailFiles = new HashMap();
            while (fileIterator.hasNext()) 
            {
                String key = (String) fileIterator.next();
                ThumbnailSize type = null;
                try { type = ThumbnailSize.valueOf(key.toUpperCase());} catch (IllegalArgumentException e) {}
                if (type != null)
                {
                    try
                    {
                        thumbnailFiles.put(type, thumbnailInfo.getString(key));
                    }
                    catch (Exception e)
                    {
                        Logger.error("Couldn't get data for type: " + type);
                    }
                }
            }
            
            this.cameraStatus = getString("camera_status");
            JSONObject cameraFilesInfo = getObject("camera_files");
            String debugString = "Facecam camera status " + cameraStatus + " " + isCameraFinished();
            // Camera file maps are filled only when isCameraFinished is true and camera_files
            // exists; otherwise cameraFiles and cameraThumbnailFiles keep whatever they held
            // before, null on a fresh object.
            if (isCameraFinished() && (cameraFilesInfo != null))
            {
                fileIterator = cameraFilesInfo.keys();
                cameraFiles = new HashMap();
                while (fileIterator.hasNext()) 
                {
                    String key = (String) fileIterator.next();
                    VideoFormat type = null;
                    // Camera files use the same VideoFormat mapping as the main video files, with
                    // unknown keys dropped.
                    try { type = VideoFormat.valueOf(key.toUpperCase());} catch (IllegalArgumentException e) {}
                    if (type != null)
                    {
                        try
                        {
                            cameraFiles.put(type, cameraFilesInfo.getString(key));
                        }
                        catch (Exception e)
                        {
                            Logger.error("Couldn't get data for type: " + type);
                        }
                    }
                }
                
                // Camera thumbnails are looked at only inside the finished branch, so they are
                // never parsed for an unfinished camera.
                JSONObject cameraThumbInfo = getObject("camera_thumbnail_files");
                if (cameraThumbInfo != null)
                {
                    fileIterator = cameraThumbInfo.keys();
                    cameraThumbnailFiles = new HashMap();
                    while (fileIterator.hasNext()) 
                    {
                        String key = (String) fileIterator.next();
                        ThumbnailSize type = null;
                        try { type = ThumbnailSize.valueOf(key.toUpperCase());} catch (IllegalArgumentException e) {}
                        if (type != null)
                        {
                            try
                            {
                                cameraThumbnailFiles.put(type, cameraThumbInfo.getString(key));
                            }
                            catch (Exception e)
                            {
                                Logger.error("Couldn't get data for type: " + type);
                            }
                        }
                    }
                }
            }
            // Metadata is copied without any enum mapping, so every key that JSONObject.get can
            // read is kept under its original name.
            JSONObject metadataInfo = getObject("metadata");
            if (metadataInfo != null)
            {
                Iterator metadataIterator = metadataInfo.keys();
                metadata = new HashMap();
                while (metadataIterator.hasNext())
                {
                    String key = (String) metadataIterator.next();
                    try
                    {
                        // get returns the value in its own JSON type, so entries may be strings,
                        // numbers, nested objects or arrays.
                        metadata.put(key, metadataInfo.get(key));
                    }
                    catch (Exception e)
                    {
                        Logger.error("Couldn't get data for key: " + key);
                    }
                }
            }
        }
    }
    
    public final boolean isCameraFinished()
    {
        // Comparison ignores case, so "FINISHED" and "Finished" both count, while a null or any
        // other status gives false.
        return (cameraStatus != null) && cameraStatus.equalsIgnoreCase("finished");
    }
}
