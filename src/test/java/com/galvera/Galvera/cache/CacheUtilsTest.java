/*
 * Robolectric tests for CacheUtils' file helpers, its app directories and its asynchronous read,
 * and for PreferenceMap's typed getters and ThemeColors. The directory test first puts an activity
 * in ActivityHolder, since the paths are built from it.
 */
package com.galvera.Galvera.cache;

import static android.os.Looper.getMainLooper;
import static com.galvera.Galvera.cache.CacheUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.galvera.Galvera.communication.ActivityHolder;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void files() throws Exception {
        String d = tmp.getRoot().getPath(), a = d + "/a", b = d + "/b";
        assertTrue(writeFile(a, "x\ny"));
        // With true, each line read gets a trailing newline; with false, the lines are joined with
        // nothing between them.
        assertEquals("x\ny\n", readFile(a, true));
        assertEquals("xy", readFile(a, false));
        assertNull(readFile(d + "/none", true));
        // readBytes returns the file as written, with no newline added.
        assertArrayEquals("x\ny".getBytes(), readBytes(a));
        writeFile(b, "");
        try {
            // Renaming onto an existing file throws instead of replacing it.
            renameFile(a, b);
            fail();
        } catch (IOException e) {
        }
        createDir(d + "/s/t");
        writeFile(d + "/s/t/f", "z");
        assertTrue(renameFile(a, d + "/s/a"));
        deleteRecursive(d + "/s");
        assertFalse(fileExists(d + "/s"));

        // A just-written file is kept, but backdated by six days (518400000 ms) it counts as stale
        // and is deleted.
        deleteIfStale(b);
        assertTrue(fileExists(b));
        new File(b).setLastModified(System.currentTimeMillis() - 6 * 86400000L);
        deleteIfStale(b);
        assertFalse(fileExists(b));
    }

    @Test
    public void dirs() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Directories are resolved from the held activity, and each one gets a .nomedia file.
        ActivityHolder.setActivity(act);
        for (String dir : new String[] {getImagesDir(), getAnalyticsDir(), getSessionsDir(), getAppCacheDir()}) {
            assertTrue(dir, new File(dir, ".nomedia").exists());
        }
        assertEquals(act.getFilesDir() + "/galvera/analytics", getAnalyticsDir());
        assertTrue(getAppCacheDir().endsWith("/.GalveraCache/" + act.getPackageName()));
    }

    @Test
    public void async() throws Exception {
        String p = tmp.getRoot() + "/r";
        writeFile(p, "hi");
        String[] got = new String[2];
        readFileAsync(p, (s, t) -> { got[0] = s; got[1] = t; });
        // Polls up to 500 times, about five seconds, idling the main looper on each pass until the
        // callback has filled got with the path and the content.
        for (int i = 0; got[0] == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertArrayEquals(new String[] {p, "hi\n"}, got);
    }

    @Test
    public void prefs() {
        PreferenceMap m = new PreferenceMap();
        m.put("n", 3);
        m.put("b", true);
        m.put("ndkArch", "arm64");
        assertEquals(3, m.getInt("n", 0));
        assertEquals(7, m.getInt("none", 7));
        // Typed getters return the default when the stored value has another type. The boolean
        // under b gives 7, and the int under n gives 2L from getLong, "d" from getString and false
        // from getBoolean.
        assertEquals(7, m.getInt("b", 7));
        assertEquals(2L, m.getLong("n", 2L));
        assertEquals("d", m.getString("n", "d"));
        assertTrue(m.getBoolean("b", false));
        assertFalse(m.getBoolean("n", false));
        assertArrayEquals(new int[] {1}, m.getIntArray("n", new int[] {1}));
        // Values put into a PreferenceMap are also read by GalveraNativeBridge, and the driver
        // directory is built from ndkArch.
        assertEquals("arm64", GalveraNativeBridge.getString("ndkArch", null));
        assertTrue(getDriverDir().endsWith("/driver/arm64"));
    }

    @Test
    public void theme() throws Exception {
        HashMap c = new HashMap();
        c.put("brand-primary", "#ff0000");
        ThemeColors.setColors(c);
        assertEquals("#ff0000", ThemeColors.getColor("brand-primary"));
        // Keys that were not set keep their default colour.
        assertEquals("#283646", ThemeColors.getColor("brand-core"));
        assertEquals("{\"@brand-core\":\"#283646\",\"@brand-primary\":\"#ff0000\"}",
                ThemeColors.toWebViewTheme(ThemeColors.getColors()).toString());
        // Exported keys get an '@' prefix. The plain HashMap given to setColors converts to null,
        // while the map from getColors does not.
        assertNull(ThemeColors.toWebViewTheme(c));
    }
}
