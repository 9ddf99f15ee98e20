/*
 * The single test registers a Robolectric activity with ActivityHolder, builds a Video from the
 * JSON constant and changes its like state. It then writes the record's JSON to a file in the
 * cache folder and reads it back both directly and through an asynchronous callback. The test
 * waits for that callback, pumping the main looper, and fails if the contents never arrive. main
 * runs the test through JUnit and turns the outcome into the process exit code.
 */
package com.galvera.Galvera.cache;

import android.app.Activity;
import android.os.Looper;

import com.galvera.Galvera.communication.ActivityHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the Galvera cache library as an app would: hands it the activity, reads a video record as the API
 * sends it, and keeps that record in the app's cache folder, reading it back once directly and once
 * off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class GalveraExample {
    /**
     * Written with single quotes for readability; run swaps every single quote for a double quote
     * before parsing, so no value here may contain an apostrophe. The nested user, game and file
     * maps are separate JSON objects inside the record.
     */
    private static final String VIDEO = "{'id':42,'title':'Three-cushion bank shot','likes_count':7,'user_liked':0,"
            + "'base_url':'https://videos.example/42/','created_at':'2014-03-12T10:20:30+02:00',"
            + "'video_files':{'mp4':'video.mp4','m3u8':'video.m3u8','webm':'video.webm'},"
            + "'thumbnail_files':{'low':'low.jpg','medium':'medium.jpg','high':'high.jpg'},"
            + "'camera_status':'finished','camera_corner':'BottomRight','camera_files':{'mp4':'cam.mp4'},"
            + "'metadata':{'score':120},"
            + "'user':{'id':5,'username':'kim','followings_count':1,'followers_count':2,'games_count':1,"
            + "'video_count':3,'video_likes_count':4,'created_at':'2014-03-01T08:00:00Z'},"
            + "'game':{'id':9,'name':'Billiards God','video_count':120}}";

    /**
     * The TextListener prints JUnit's run summary and failures to standard output. The exit code
     * is 0 only when every test passed, otherwise 1.
     */
    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(GalveraExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Library code reads the activity from ActivityHolder (DeviceChecks.isGalveraApp, for
        // one), so it is set before any other library call.
        ActivityHolder.setActivity(activity);

        // The quote swap turns the constant into valid JSON; new JSONObject throws JSONException
        // if it still is not.
        Video video = new Video(new JSONObject(VIDEO.replace('\'', '"')));
        System.out.println("video " + video.id + " \"" + video.title + "\" by " + video.user.username
                + " (valid user: " + video.user.isValid() + "), game " + video.game.id);
        System.out.println("mp4: " + video.getFileUrl(VideoFormat.MP4) + ", m3u8: " + video.getFileUrl(VideoFormat.M3U8));
        System.out.println("thumbnails: " + video.thumbnailFiles);
        System.out.println("facecam finished: " + video.isCameraFinished() + ", corner " + video.cameraCorner
                + ", files " + video.cameraFiles);
        video.setUserLiked(true);
        // The new count is derived from the current field, so the printed count is one above the
        // count before the like.
        video.setLikesCount(video.likesCount + 1);
        System.out.println("after a like: likes " + video.likesCount + ", liked " + video.userLiked);

        // For id 42 the file is named video-42.json inside the app cache directory.
        String path = CacheUtils.getAppCacheDir() + "/video-" + video.id + ".json";
        // toString(2) pretty-prints the JSON with two-space indentation.
        CacheUtils.writeFile(path, video.json.toString(2));
        System.out.println("wrote " + path + " (" + CacheUtils.getFileSize(path) + " bytes), read back "
                + CacheUtils.readFile(path, false).length() + " chars");

        // A one-element array lets the anonymous callback hand its result back, since it can only
        // capture effectively final locals.
        final String[] read = new String[1];
        CacheUtils.readFileAsync(path, new ReadCallback() {
            @Override
            public void onResult(String file, String contents) {
                read[0] = contents;
                System.out.println("read async from " + file + ":\n" + contents);
            }
        });
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Idling the main looper on
        // each pass lets a callback posted to the main thread run under Robolectric.
        for (int i = 0; read[0] == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when no contents arrived within the wait.
        assertNotNull(read[0]);
    }
}
