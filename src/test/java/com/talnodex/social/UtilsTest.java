/*
 * Tests the social Utils image helpers: decoding a file into a Bitmap, shrinking large bitmaps
 * into thumbnails, and turning a bitmap, a file path or a URL into bytes. A missing file or URL
 * gives null instead of an exception.
 */
package com.talnodex.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.talnodex.Guanghua.LoopbackHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void bitmapDecodesFileAndGivesNullWhenMissing() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x30 PNG so that the decoder gets valid data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = Utils.bitmap(file.getPath());
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertNull(Utils.bitmap(file.getPath() + ".missing"));
    }

    @Test
    public void thumbShrinksOnlyLargeBitmaps() {
        // 1000x800 is 800000 pixels, above 100000. The expected sizes are each side divided by 3
        // and truncated: 1000/3 gives 333 and 800/3 gives 266.
        Bitmap thumb = Utils.thumb(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888), 100000);
        assertEquals(333, thumb.getWidth());
        assertEquals(266, thumb.getHeight());
        // 300x300 is 90000 pixels, below 100000, so the same object must come back unchanged.
        Bitmap small = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        assertSame(small, Utils.thumb(small, 100000));
    }

    @Test
    public void toByteArrayGivesJpegOrReadsPathAndUrl() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // With true, the bitmap must be recycled after encoding, and the output must start with
        // the JPEG marker bytes FF D8.
        byte[] jpeg = Utils.toByteArray(bitmap, true);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(bitmap.isRecycled());

        byte[] bytes = "image bytes".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("image", ".bin");
        Files.write(file.toPath(), bytes);
        // The path and URL overloads return the raw bytes unchanged. A 404 URL or a missing path
        // gives null.
        assertArrayEquals(bytes, Utils.toByteArray(file.getPath()));
        try (LoopbackHttp http = new LoopbackHttp()) {
            assertArrayEquals(bytes, Utils.toByteArray(http.serve("/a.jpg", bytes)));
            assertNull(Utils.toByteArray(http.url("/missing.jpg")));
        }
        assertNull(Utils.toByteArray(file.getPath() + ".missing"));
    }
}
