/*
 * Checks the base library's preference and file helpers, along with FileHasher and CloseUtils,
 * after BaseInit has set up the Robolectric application.
 */
package com.minovex.library.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.minovex.common.util.CloseUtils;
import com.minovex.common.util.FileHasher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        BaseInit.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void prefUtilsRoundTripsAndNotifiesListeners() {
        final List<String> changed = new ArrayList<>();
        // Records the key of every change reported while the listener is registered.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        PrefUtils.registerListener(listener);

        PrefUtils.putInt("i", 7);
        // 1L << 40 is larger than any int, so the value must round-trip at long width.
        PrefUtils.putLong("l", 1L << 40);
        PrefUtils.putBoolean("b", true);
        PrefUtils.putString("s", "text");
        assertEquals(7, PrefUtils.getInt("i", 0));
        assertEquals(1L << 40, PrefUtils.getLong("l", 0L));
        assertTrue(PrefUtils.getBoolean("b", false));
        assertEquals("text", PrefUtils.getString("s"));

        PrefUtils.remove("s");
        assertNull(PrefUtils.getString("s"));
        // Once the key has been removed, the one-argument getString returns null and the
        // two-argument form returns its default.
        assertEquals("dflt", PrefUtils.getString("s", "dflt"));
        // Removing a key notifies listeners, just as putting one does.
        assertTrue(changed.contains("i") && changed.contains("s"));

        PrefUtils.unregisterListener(listener);
        changed.clear();
        PrefUtils.putInt("i", 8);
        // After unregistering, the put of "i" reports nothing.
        assertTrue(changed.isEmpty());
    }

    @Test
    public void filesAreCopiedHashedAndDeleted() throws Exception {
        byte[] data = "paint by number".getBytes(StandardCharsets.UTF_8);
        File src = tmp.newFile("src.bin");
        assertTrue(FileCopyUtils.writeBytes(data, 0, data.length, src.getPath()));

        // Neither a nor a/b exists yet, so copyFile must create the parent directories itself.
        File dir = new File(tmp.getRoot(), "a/b");
        File dst = new File(dir, "dst.bin");
        assertTrue(FileCopyUtils.copyFile(src, dst));
        assertArrayEquals(data, FileCopyUtils.readBytes(dst));
        // the server's ETag form: lower-case MD5 hex of the file
        assertEquals("abea0e294f92ce2505b2d0f45845ee34", FileHasher.hash(dst));
        // Hashing a file that does not exist returns null rather than throwing.
        assertNull(FileHasher.hash(new File(tmp.getRoot(), "missing")));

        // Deleting "a" removes the whole tree, including a/b and its file.
        assertTrue(FileCopyUtils.delete(new File(tmp.getRoot(), "a")));
        assertFalse(dir.exists());
        // Copying from a missing source returns false rather than throwing.
        assertFalse(FileCopyUtils.copyFile(new File(tmp.getRoot(), "missing"), dst));

        // readString decodes the stream using the charset given by name.
        assertEquals("paint by number",
                CloseUtils.readString(new ByteArrayInputStream(data), StandardCharsets.UTF_8.name()));
    }
}
