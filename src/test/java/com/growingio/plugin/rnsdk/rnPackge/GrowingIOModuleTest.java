/*
 * Robolectric tests for GrowingIOModule, called through Start.call the way JavaScript calls it.
 * The results are read from what RnVdsAgent.addView tags onto views and what VdsAgent and
 * GrowingIO record. A module call sets state that later addView calls pick up. onPagePrepare sets
 * the page name, prepareView stores params keyed by view id, and the setCS calls store key and
 * value pairs by slot.
 */
package com.growingio.plugin.rnsdk.rnPackge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.facebook.react.bridge.JavaOnlyMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.plugin.rnsdk.agent.RnVdsAgent;
import com.talnodex.Guanghua.Start;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowingIOModuleTest {

    /**
     * Tag key whose value on an added view is the page name the test expects.
     */
    private static final int PAGE_TAG = 84159250;
    private final Start app = new Start();

    private View added(View view, int id) {
        view.setId(id);
        // Only the view matters for tagging here, so parent and source are null and the index is
        // 0.
        RnVdsAgent.addView(null, null, view, 0);
        return view;
    }

    @Test
    public void pagesTagViewsAndShowImpressions() throws Throwable {
        // The impressions list is static and shared across tests; it is cleared so that only this
        // test's entries count.
        VdsAgent.impressions.clear();
        app.call("GrowingIOModule", "onPagePrepare", "A");
        View view = added(new View(app.activity), 1);
        assertEquals("A", view.getTag(PAGE_TAG));
        // Preparing another page and adding the same view again leaves its first page, A, in
        // place.
        app.call("GrowingIOModule", "onPagePrepare", "C");
        added(view, 1);
        assertEquals("A", view.getTag(PAGE_TAG));
        // onPageShow sets the current page and records exactly one impression.
        app.call("GrowingIOModule", "onPageShow", "B");
        assertEquals("B", VdsAgent.currentPage);
        assertEquals(Collections.singletonList("B"), VdsAgent.impressions);

        // Navigator pages count only while the SDK uses them.
        app.call("GrowingIOModule", "navigatorPagePrepare", "N");
        app.call("GrowingIOModule", "navigatorPageShow", "N");
        // With navigator pages off, the N prepare and show are ignored: a new view is still tagged
        // B and no impression is added.
        assertEquals("B", added(new View(app.activity), 2).getTag(PAGE_TAG));
        assertEquals(1, VdsAgent.impressions.size());
        // GrowingIO is a singleton, so the finally block turns the flag off again; otherwise later
        // tests would see navigator pages enabled.
        GrowingIO.getInstance().setUsingRNNavigatorPage(true);
        try {
            app.call("GrowingIOModule", "navigatorPagePrepare", "N");
            assertEquals("N", added(new View(app.activity), 3).getTag(PAGE_TAG));
            app.call("GrowingIOModule", "navigatorPageShow", "N");
            assertEquals(Arrays.asList("B", "N"), VdsAgent.impressions);
        } finally {
            GrowingIO.getInstance().setUsingRNNavigatorPage(false);
        }
    }

    @Test
    public void preparedParamsApplyOnceToTheAddedView() throws Throwable {
        // All values are strings; trackContent is a JSON array in a string, which becomes the
        // banner list below.
        app.call("GrowingIOModule", "prepareView", 11, true, JavaOnlyMap.of("ignore", "true", "track", "true",
                "trackContent", "[\"a\",\"b\"]", "content", "c", "info", "i", "id", "vid"));
        View view = added(new View(app.activity), 11);
        // The clickable argument true is applied to the view.
        assertTrue(view.isClickable());
        // GrowingIO.views maps each view to the properties reported for it.
        Map<String, Object> told = GrowingIO.views.get(view);
        assertEquals(true, told.get("ignored"));
        assertEquals(Arrays.asList("a", "b"), told.get("banner"));
        assertEquals("c", told.get("content"));
        assertEquals("i", told.get("info"));
        assertEquals("vid", told.get("id"));
        // The params for id 11 are used up by the first view added with that id, so a second view
        // with id 11 gets neither clickable nor properties.
        View again = added(new View(app.activity), 11);
        assertFalse(again.isClickable());
        assertNull(GrowingIO.views.get(again));

        app.call("GrowingIOModule", "prepareView", 12, false, JavaOnlyMap.of("track", "true"));
        // On an EditText, track "true" is reported as trackEditText.
        assertEquals(true, GrowingIO.views.get(added(new EditText(app.activity), 12)).get("trackEditText"));
        // A non-string content value of 5 is dropped, and ignore counts only as exactly "true", so
        // "TRUE" adds no ignored key.
        app.call("GrowingIOModule", "prepareView", 13, false, JavaOnlyMap.of("content", 5, "info", "i", "ignore", "TRUE"));
        told = GrowingIO.views.get(added(new View(app.activity), 13));
        assertEquals("i", told.get("info"));
        assertFalse(told.containsKey("content"));
        assertFalse(told.containsKey("ignored"));
        // Null params give a plain view with no reported properties.
        app.call("GrowingIOModule", "prepareView", 14, false, null);
        View plain = added(new View(app.activity), 14);
        assertFalse(plain.isClickable());
        assertNull(GrowingIO.views.get(plain));
    }

    @Test
    public void setCsHandsEachKeyAndValueToSdk() throws Throwable {
        // Calls setCS1 through setCS10; each slot should then hold its own key and value pair.
        for (int i = 1; i <= 10; i++) {
            app.call("GrowingIOModule", "setCS" + i, "k" + i, "v" + i);
        }
        for (int i = 1; i <= 10; i++) {
            assertArrayEquals(new String[]{"k" + i, "v" + i}, GrowingIO.getInstance().cs.get(i));
        }
    }
}
