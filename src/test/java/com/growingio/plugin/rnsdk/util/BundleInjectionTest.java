/*
 * Robolectric tests of how RnVdsAgent loads JS bundles. When injection applies, it writes a
 * rewritten copy to files/ReactNative/index.android.bundle and loads that copy. Otherwise it loads
 * the original source. The shadow CatalystInstanceImpl exposes the loaded script as "file:" or
 * "asset:" plus a path, which shows the route taken. Sources tried are a local file, the assets
 * and a loopback HTTP server. The tests also cover the switches that turn injection off: disabling
 * the SDK, and the JS-debugger reload hook until a server load turns it back on.
 */
package com.growingio.plugin.rnsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.growingio.plugin.rnsdk.agent.RnVdsAgent;
import com.growingio.plugin.rnsdk.collection.RNGrowingIO;
import com.talnodex.Guanghua.LoopbackHttp;
import com.talnodex.Guanghua.Start;
import com.talnodex.shadows.ShadowCatalystInstanceImpl;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BundleInjectionTest {

    private final Start app = new Start();
    /**
     * Read through its shadow's loadedScript field after each load.
     */
    private final CatalystInstanceImpl instance = ShadowCatalystInstanceImpl.create();
    /**
     * Fixed path where injected code is written for every source.
     */
    private final File injected = new File(app.context.getFilesDir(), "ReactNative/index.android.bundle");

    private String loadedScript() {
        return ((ShadowCatalystInstanceImpl) Shadow.extract(instance)).loadedScript;
    }

    private File bundle(String text) throws Exception {
        File file = File.createTempFile("index", ".bundle");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Tells whether this process still holds a descriptor for the file by scanning the
     * /proc/self/fd symlinks (Linux only); it shows whether the loader closed the file.
     */
    private static boolean isOpen(File file) throws Exception {
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                // A prefix match also catches link targets with an added suffix such as "
                // (deleted)".
                if (Files.isSymbolicLink(fd) && Files.readSymbolicLink(fd).toString().startsWith(file.getCanonicalPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void bundleFromFileOrAssetsIsInjectedAndLoaded() throws Exception {
        String original = FileUtil.readAssetText(app.context, "index.android.bundle");
        File file = bundle(original);
        RnVdsAgent.loadScriptFromFile(instance, file.getPath(), file.getPath());
        // The bundle read from the file is not loaded directly; the load goes to the injected
        // copy.
        assertEquals("file:" + injected.getPath(), loadedScript());
        String code = new String(Files.readAllBytes(injected.toPath()), StandardCharsets.UTF_8);
        assertTrue(code.contains("require(12).NativeModules.GrowingIOModule.prepareView(tag,clickable,growingParams)"));
        assertTrue(code.contains("require(12).NativeModules.GrowingIOModule.navigatorPagePrepare(e.growingPagePath)"));
        assertTrue(code.contains("require(12).NativeModules.GrowingIOModule.navigatorPageShow(e.growingPagePath)"));
        assertTrue(code.contains("this.props.onPress&&require(12).NativeModules.GrowingIOModule.onClick(require(12).findNodeHandle(this))"));
        assertTrue(code.contains("this.touchableHandlePress(e);"));
        // The -1 limit keeps trailing empty pieces, so the number of pieces minus one is the exact
        // count of _startHighlight, which must be 1.
        assertEquals(1, code.split("_startHighlight", -1).length - 1);
        // The press handler runs onClick inside a try/catch that rethrows with the SDK message,
        // and only then calls touchableHandlePress.
        assertTrue(code.contains("require(12).NativeModules.GrowingIOModule.onClick(require(12).findNodeHandle(this))} catch(error) {throw new Error(\"GrowingIO RN SDK 代码调用异常: \" + error);}}.call(this),this.touchableHandlePress(e))"));
        assertFalse(isOpen(file));

        // Deleted so that the assets route must write the file again; equal contents show that
        // both sources are injected the same way.
        injected.delete();
        RnVdsAgent.loadScriptFromAssets(instance, app.context.getAssets(), "assets://index.android.bundle");
        assertEquals("file:" + injected.getPath(), loadedScript());
        assertEquals(code, new String(Files.readAllBytes(injected.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void bundleFromServerIsDownloadedInjectedAndClosed() throws Exception {
        // Try-with-resources stops the server once the load call returns.
        try (LoopbackHttp http = new LoopbackHttp()) {
            String url = http.serve("/index.bundle", FileUtil.readAssetText(app.context, "index.android.bundle").getBytes(StandardCharsets.UTF_8));
            // The local file is empty, so the injected markers must come from the bundle served at
            // the URL.
            RnVdsAgent.loadScriptFromFile(instance, bundle("").getPath(), url);
        }
        assertEquals("file:" + injected.getPath(), loadedScript());
        assertTrue(FileUtil.readFileText(injected.getPath()).contains("GrowingIOModule.prepareView(tag,clickable,growingParams)"));
        // The injected file is closed after it is written.
        assertFalse(isOpen(injected));
    }

    @Test
    public void originalLoadIsUsedWithoutMarkersWhenDisabledOrUnderDebugger() throws Exception {
        // A bundle without the expected markers is loaded unchanged from its own path.
        File plain = bundle("var a=1;\n");
        RnVdsAgent.loadScriptFromFile(instance, plain.getPath(), plain.getPath());
        assertEquals("file:" + plain.getPath(), loadedScript());

        File file = bundle(FileUtil.readAssetText(app.context, "index.android.bundle"));
        // DISABLE is static, so the finally block resets it for later tests.
        RNGrowingIO.getInstance().disable();
        try {
            RnVdsAgent.loadScriptFromAssets(instance, app.context.getAssets(), "assets://index.android.bundle");
            // With the SDK disabled, the original asset route is used.
            assertEquals("asset:assets://index.android.bundle", loadedScript());
        } finally {
            RNGrowingIO.DISABLE = false;
        }

        // After the JS-debugger reload hook, a toast is shown and injection stops, so the same
        // bundle loads from its own path.
        RnVdsAgent.onReloadWithJSDebugger(null, null);
        assertEquals("GrowingIO RNSDK暂不支持JSDebugger下进行采集", ShadowToast.getTextOfLatestToast());
        RnVdsAgent.loadScriptFromFile(instance, file.getPath(), file.getPath());
        assertEquals("file:" + file.getPath(), loadedScript());
        // A load from the server turns injection back on.
        RnVdsAgent.onJSBundleLoadedFromServer(null);
        RnVdsAgent.loadScriptFromFile(instance, file.getPath(), file.getPath());
        assertEquals("file:" + injected.getPath(), loadedScript());
    }
}
