/*
 * Robolectric tests that build Video, UserData, NavigationBarData and SideMenuItem from JSON and
 * check which fields are kept, dropped or defaulted. j lets the JSON be written with single
 * quotes, and f reads private fields by reflection.
 */
package com.galvera.Galvera.cache;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    static final String USER = "{'id':5,'followings_count':1,'followers_count':2,'games_count':0,'video_count':3,"
            + "'video_likes_count':4,'username':'kim','created_at':'2014-03-12T10:20:30Z'}";

    static JSONObject j(String s) throws Exception {
        // Turns every single quote into a double quote, so no value here may contain an
        // apostrophe.
        return new JSONObject(s.replace('\'', '"'));
    }

    static Object f(Object o, String name) throws Exception {
        Field x = o.getClass().getDeclaredField(name);
        x.setAccessible(true);
        return x.get(o);
    }

    @Test
    public void video() throws Exception {
        Video v = new Video(j("{'base_url':'http://c/','likes_count':2,'user_liked':0,'camera_corner':'TopLeft',"
                + "'created_at':'2014-03-12T10:20:30+02:00','video_files':{'mp4':'v.mp4','m3u8':'v.m3u8','webm':'w'},"
                + "'thumbnail_files':{'low':'l.jpg','huge':'h'},'camera_status':'finished','camera_files':{'mp4':'c.mp4'},"
                + "'metadata':{'score':120},'user':" + USER + ",'game':{'id':9,'name':'Pool'}}"));
        // A file URL is base_url followed by the file name.
        assertEquals("http://c/v.mp4", v.getFileUrl(VideoFormat.MP4));
        assertEquals("http://c/v.m3u8", v.getFileUrl(VideoFormat.M3U8));
        // Of the three video files given, the webm one is not kept, and of the thumbnails only low
        // is.
        assertEquals(2, ((Map) f(v, "videoFiles")).size());
        assertEquals(Collections.singletonMap(ThumbnailSize.LOW, "l.jpg"), v.thumbnailFiles);
        // Camera files are kept while camera_status is finished; with encoding they are null.
        assertEquals(Collections.singletonMap(VideoFormat.MP4, "c.mp4"), v.cameraFiles);
        assertEquals(120, ((Map) f(v, "metadata")).get("score"));
        assertEquals(CameraCorner.TOP_LEFT, f(v, "corner"));
        // The +02:00 offset is applied, so the instant is two hours before the same clock time in
        // UTC.
        assertEquals(1394612430000L, ((Date) f(v, "createdDate")).getTime());
        assertEquals("kim", v.user.username);
        assertEquals(9, v.game.id);
        // A game without its own user data still has a profile, whose username is null.
        assertNull(v.game.profile.username);
        // A user_liked of 0 reads as false.
        assertFalse(v.userLiked);

        v.setLikesCount(3);
        v.setUserLiked(true);
        assertTrue(v.userLiked);
        // The setters write into json, so a Video rebuilt from it keeps the new count and flag.
        Video again = new Video(v.json);
        assertEquals(3, again.likesCount);
        assertTrue(again.userLiked);

        assertNull(new Video(j("{'video_files':{},'thumbnail_files':{},'camera_status':'encoding',"
                + "'camera_files':{'mp4':'c.mp4'}}")).cameraFiles);
    }

    @Test
    public void userValid() throws Exception {
        assertTrue(new UserData(j(USER)).isValid());
        // Each pair changes USER so that it fails: username removed, id 1 instead of 5, or a date
        // in another format.
        String[][] bad = {{"'username':'kim',", ""}, {"'id':5", "'id':1"}, {"2014-03-12T10:20:30Z", "12.03.2014"}};
        for (String[] b : bad) {
            assertFalse(b[1], new UserData(j(USER.replace(b[0], b[1]))).isValid());
        }
    }

    static boolean center(String s) throws Exception {
        return new NavigationBarData(j(s)).hasCenterContent();
    }

    @Test
    public void navAndMenu() throws Exception {
        assertTrue(center("{'center_type':'label','center_text':'Hi'}"));
        // A label needs non-null text, a logo needs nothing else, and no center_type means no
        // center content.
        assertFalse(center("{'center_type':'label','center_text':null}"));
        assertTrue(center("{'center_type':'logo'}"));
        assertFalse(center("{}"));

        String base = "{'id':'a','image':'i','text':'t','badge':'b'";
        SideMenuItem s = new SideMenuItem(j(base + "}"));
        assertEquals("t", s.text);
        assertNull(s.groupLabel);
        assertNull(s.description);
        // Optional fields that are left out come back null, and the flags default to false.
        assertFalse(s.roundCorners);
        s = new SideMenuItem(j(base + ",'group_label':'g','secondary_badge':'2','description':'d',"
                + "'round_corners':true,'circle_clipping':true}"));
        assertEquals("g2d", s.groupLabel + s.secondaryBadge + s.description);
        assertTrue(s.roundCorners && s.circleClipping);
        // Without an id the item is left with a null text, and the reading error is logged under
        // Galvera.
        assertNull(new SideMenuItem(j("{'text':'t'}")).text);
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Galvera");
        assertEquals("Something went wrong while reading sidemenuitem data: No value for id", log.get(log.size() - 1).msg);
    }
}
