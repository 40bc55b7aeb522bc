/*
 * Tests both GioLogger and LogUtil. They write nothing to logcat until RNGrowingIO.showLog is
 * called, and after that they log the joined message parts. With OUTPUT_LOG also set, they append
 * lines to a dated file whose path each logger keeps in a static field. Both flags are static, so
 * the test resets them in finally.
 */
package com.growingio.plugin.rnsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.growingio.plugin.rnsdk.collection.RNGrowingIO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Reads the static path field by reflection, checks that the name ends in today's yyyy-MM-dd
     * date, and returns the file's text.
     */
    private static String logged(Class<?> logger, String pathField) throws Exception {
        String path = ReflectionHelpers.getStaticField(logger, pathField);
        assertTrue(path.endsWith("/GrowingIO/reactNativeLogFile" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".txt"));
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void logsGoToLogcatAndWithOutputLogToDatedFile() throws Exception {
        GioLogger.debug("GIORN.Test", "hidden");
        LogUtil.d("GIORN.Test", "hidden");
        // Before showLog, neither logger writes anything under this tag.
        assertEquals(0, ShadowLog.getLogsForTag("GIORN.Test").size());

        RNGrowingIO.getInstance().showLog();
        RNGrowingIO.OUTPUT_LOG = true;
        try {
            // The parts are joined: "gio " and 1 give "gio 1".
            GioLogger.debug("GIORN.Test", "gio ", 1);
            LogUtil.d("GIORN.Test", "util ", 2);
            LogUtil.e("GIORN.Test", "failed: ", new IllegalStateException("boom"));
            assertEquals("gio 1", ShadowLog.getLogsForTag("GIORN.Test").get(0).msg);
            assertEquals("util 2", ShadowLog.getLogsForTag("GIORN.Test").get(1).msg);
            // In logcat the exception is appended through its toString.
            assertEquals("failed: java.lang.IllegalStateException: boom", ShadowLog.getLogsForTag("GIORN.Test").get(2).msg);
            assertTrue(logged(GioLogger.class, "logFilePath").contains("   Tag:GIORN.Test\tMessage:gio 1\r\n"));
            String file = logged(LogUtil.class, "reactNativeLogFilePath");
            assertTrue(file.contains("   Tag:GIORN.Test\tMessage:util 2\r\n"));
            // The file line for the error keeps only the message prefix "failed: ", without the
            // exception text.
            assertTrue(file.contains("   Tag:GIORN.Test\tMessage:failed: \r\n"));
        } finally {
            RNGrowingIO.SHOW_LOG = false;
            RNGrowingIO.OUTPUT_LOG = false;
        }
    }
}
