/*
 * Tests HttpUtils.get, which fetches a URL as a string, and asyncDownloadFile, which writes a URL
 * to a file and reports progress and the outcome to a DownloadCallback. Requests go to a
 * LoopbackHttp server. The download test blocks on a CompletableFuture that is completed by
 * whichever final callback runs.
 */
package com.talnodex.Guanghua.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talnodex.Guanghua.LoopbackHttp;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void getReturnsBodyInEncodingOrNull() throws Exception {
        try (LoopbackHttp http = new LoopbackHttp()) {
            // Without a charset argument the body decodes as UTF-8. With "GBK", the GBK-encoded
            // bytes decode to the same text. A 404 path gives null.
            assertEquals("光华", HttpUtils.get(http.serve("/utf8", "光华".getBytes(StandardCharsets.UTF_8))));
            assertEquals("光华", HttpUtils.get(http.serve("/gbk", "光华".getBytes(Charset.forName("GBK"))), "GBK"));
            assertNull(HttpUtils.get(http.url("/missing")));
        }
        // An empty URL throws NullPointerException rather than returning null.
        assertThrows(NullPointerException.class, () -> HttpUtils.get(""));
    }

    /** Records a download's callbacks and the thread that made them. */
    static class Download implements HttpUtils.DownloadCallback {
        /**
         * Each entry is a [received, total] pair, kept in callback order.
         */
        final List<long[]> progress = new ArrayList<>();
        /**
         * Both final callbacks complete this with the status, the file and the calling thread, so
         * the test can wait with a timeout and then check which thread reported.
         */
        final CompletableFuture<Object[]> result = new CompletableFuture<>();

        @Override
        public void onProgress(long received, long total) {
            progress.add(new long[]{received, total});
        }

        @Override
        public void onSuccess(int statusCode, File savedTo) {
            result.complete(new Object[]{statusCode, savedTo, Thread.currentThread()});
        }

        @Override
        public void onFailure(int statusCode, Throwable e, File savedTo) {
            result.complete(new Object[]{statusCode, savedTo, Thread.currentThread()});
        }
    }

    @Test
    public void asyncDownloadSavesFileReportingProgressOnAnotherThread() throws Exception {
        // The body is 3000 zero bytes with a nonzero last byte, so a truncated file fails the
        // comparison.
        byte[] body = new byte[3000];
        body[2999] = 7;
        // The parent folders a/b do not exist beforehand, so the download has to create them.
        File target = new File(Files.createTempDirectory("download").toFile(), "a/b/file.bin");
        Download download = new Download();
        try (LoopbackHttp http = new LoopbackHttp()) {
            HttpUtils.asyncDownloadFile(http.serve("/file.bin", body), target.getPath(), download);
            Object[] result = download.result.get(20, TimeUnit.SECONDS);
            assertEquals(200, result[0]);
            // The result callback must run on a thread other than the test's own.
            assertNotSame(Thread.currentThread(), result[2]);
        }
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // The last progress report must read 3000 of 3000, and no report may exceed its total.
        assertArrayEquals(new long[]{3000, 3000}, download.progress.get(download.progress.size() - 1));
        for (long[] step : download.progress) {
            assertTrue(step[0] <= step[1]);
        }

        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Download failed = new Download();
        HttpUtils.asyncDownloadFile("http://127.0.0.1:" + closedPort + "/x", target.getPath(), failed);
        // A refused connection must report status -1 through the failure callback.
        assertEquals(-1, failed.result.get(20, TimeUnit.SECONDS)[0]);
    }
}
