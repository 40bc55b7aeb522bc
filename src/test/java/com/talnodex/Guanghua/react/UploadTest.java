/*
 * Tests RNUtils uploadImage and uploadImageArr against a local OssServer that serves one bucket,
 * "photos", from a temporary folder. Each test builds the parameters as a JSON string with params,
 * calls the module, and waits with Reply.await for the promise to settle. Failures are checked by
 * their reject code: "client" for bad input or a missing file, and the server's own code, such as
 * NoSuchBucket, otherwise.
 */
package com.talnodex.Guanghua.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talnodex.Guanghua.Reply;
import com.talnodex.Guanghua.Start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ossserver.OssServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private final Start app = new Start();
    /**
     * One folder holds both the server's stored objects and the source image.
     */
    private final File folder = Files.createTempDirectory("oss").toFile();
    /**
     * Port 0 lets the server choose a free port, which endpoint() then reports. Only the bucket
     * "photos" exists.
     */
    private final OssServer oss = new OssServer(0, folder.toPath(), "photos");
    private final File image = new File(folder, "photo.jpg");

    /**
     * Field initializers run before this body, so the folder already exists when the image is
     * written.
     */
    public UploadTest() throws Exception {
        Files.write(image.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Closes the server after every test so its port is released.
     */
    @After
    public void stop() throws Exception {
        oss.close();
    }

    /**
     * Builds the keys the module reads: credentials, endpoint, bucket, object key, and a local
     * path or content URI.
     */
    private String params(String bucket, String key, String path) throws Exception {
        return new JSONObject().put("OSS_ACCESS_ID", "id").put("OSS_ACCESS_KEY", "secret")
                .put("OSS_ENDPOINT", oss.endpoint()).put("OSS_TEST_BUCKET", bucket)
                .put("objKey", key).put("path", path).toString();
    }

    private Reply upload(String json) throws Throwable {
        Reply reply = new Reply();
        app.call("RNUtils", "uploadImage", json, reply.promise);
        return reply.await();
    }

    @Test
    public void uploadImagePutsFileAndResolvesEtag() throws Throwable {
        Reply reply = upload(params("photos", "avatars/a.jpg", image.getAbsolutePath()));
        assertEquals("resolved", reply.how);
        byte[] bytes = Files.readAllBytes(image.toPath());
        StringBuilder md5 = new StringBuilder();
        // The expected ETag is the uppercase hex MD5 of the file. Each byte becomes two digits
        // through %02X, so 16 bytes give 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02X", b));
        }
        assertEquals(md5.toString(), reply.value);
        assertArrayEquals(bytes, Files.readAllBytes(oss.object("photos", "avatars/a.jpg")));
    }

    @Test
    public void uploadImageRejectsBadInputUnknownBucketAndMissingFile() throws Throwable {
        assertEquals("client", upload("not json").code());
        // Renaming the "objKey" field removes the object key, and that must be rejected as a
        // client error.
        assertEquals("client", upload(params("photos", "k", image.getAbsolutePath()).replace("objKey", "other")).code());
        assertEquals("NoSuchBucket", upload(params("nobucket", "k", image.getAbsolutePath())).code());
        // A path to a file that does not exist is also a client error, not a server one.
        assertEquals("client", upload(params("photos", "k", new File(folder, "none.jpg").getAbsolutePath())).code());
    }

    /** A media provider that reports a file's path in its _data column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * This field is static because Robolectric creates the provider instance itself. The test
         * sets it before the provider is built.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one _data row holding the path whatever the URI or query, which is all the
            // module needs to turn a content URI into a file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadImageResolvesContentUriToItsFile() throws Throwable {
        MediaProvider.path = image.getAbsolutePath();
        Robolectric.buildContentProvider(MediaProvider.class).create("media.test");
        assertEquals("resolved", upload(params("photos", "c.jpg", "content://media.test/images/1")).how);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(oss.object("photos", "c.jpg")));
    }

    @Test
    public void uploadImageArrResolvesStatusesInInputOrder() throws Throwable {
        Reply reply = new Reply();
        // The second entry names a missing bucket. The call must still resolve, listing each index
        // in input order with a boolean status, rather than reject as a whole.
        String array = "[" + params("photos", "1.jpg", image.getAbsolutePath()) + "," + params("nobucket", "2.jpg", image.getAbsolutePath()) + "]";
        app.call("RNUtils", "uploadImageArr", array, reply.promise);
        assertEquals("[{\"index\":0,\"status\":true},{\"index\":1,\"status\":false}]", reply.await().value);

        Reply malformed = new Reply();
        // Array JSON that does not parse rejects the whole call with a client error.
        app.call("RNUtils", "uploadImageArr", "[{", malformed.promise);
        assertEquals("client", malformed.await().code());
    }
}
