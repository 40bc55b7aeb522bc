/*
 * Robolectric tests for touch and click tracking. The first checks that a touch passed through
 * RnVdsAgent.handleTouchEvent lets GrowingIOModule.onClick report the touched views to VdsAgent.
 * The second checks that TouchHitTester.hitTestChildren follows React pointer-events modes and hit
 * slop. Each test lays out a small view tree by hand with place, using an app started through
 * Start, whose registry serves the module calls.
 */
package com.growingio.plugin.rnsdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.touch.ReactHitSlopView;
import com.facebook.react.uimanager.JSTouchDispatcher;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ReactPointerEventsView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.plugin.rnsdk.util.TouchHitTester;
import com.talnodex.Guanghua.Start;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest {

    /**
     * A new app for each test instance; its activity is the Context of every view, and its
     * registry answers app.call.
     */
    private final Start app = new Start();

    /**
     * The id is the number the test later passes to onClick as reactTag. Explicit layout bounds
     * relative to the parent give fixed rectangles without a measure pass.
     */
    private static <T extends View> T place(ViewGroup parent, T child, int id, int left, int top, int right, int bottom) {
        child.setId(id);
        parent.addView(child);
        child.layout(left, top, right, bottom);
        return child;
    }

    @Test
    public void touchedClickableViewIsReportedOnClick() throws Throwable {
        FrameLayout root = new FrameLayout(app.activity);
        root.layout(0, 0, 100, 100);
        FrameLayout button = place(root, new FrameLayout(app.activity), 7, 10, 10, 60, 60);
        button.setClickable(true);
        TextView text = place(button, new TextView(app.activity), 9, 0, 0, 50, 50);

        // A down event at (20,20) in root falls inside button (10..60), and at (10,10) in button
        // coordinates inside text (0..50), so root, button and text are all under the touch.
        RnVdsAgent.handleTouchEvent(new JSTouchDispatcher(root), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0), null);
        // Cleared after the touch so that only onClick reports remain in the list.
        VdsAgent.clickedViews.clear();
        // Tag 5 matches no view, so it adds nothing; the expected list holds button and text in
        // the order they were called.
        for (int reactTag : new int[]{7, 9, 5}) {
            app.call("GrowingIOModule", "onClick", reactTag);
        }
        assertEquals(Arrays.<View>asList(button, text), VdsAgent.clickedViews);
    }

    /** A React view with pointer events and a hit slop. */
    static class ReactView extends FrameLayout implements ReactPointerEventsView, ReactHitSlopView {
        /**
         * AUTO by default, so the view takes touches normally until a test changes the mode.
         */
        PointerEvents pointerEvents = PointerEvents.AUTO;
        /**
         * Null means no hit slop.
         */
        Rect hitSlop;

        ReactView(Context context) {
            super(context);
        }

        @Override
        public PointerEvents getPointerEvents() {
            return pointerEvents;
        }

        @Override
        public Rect getHitSlopRect() {
            return hitSlop;
        }
    }

    @Test
    public void hitTestFollowsPointerEventsAndHitSlop() {
        FrameLayout root = new FrameLayout(app.activity);
        root.layout(0, 0, 100, 100);
        ReactView box = place(root, new ReactView(app.activity), 2, 0, 0, 50, 50);
        View child = place(box, new View(app.activity), 3, 0, 0, 20, 20);

        // NONE: neither box nor child can be hit, so the point (10,10) falls through to root.
        box.pointerEvents = PointerEvents.NONE;
        assertSame(root, TouchHitTester.hitTestChildren(new float[]{10, 10}, root));
        // BOX_ONLY: the box takes the touch and its child is skipped.
        box.pointerEvents = PointerEvents.BOX_ONLY;
        assertSame(box, TouchHitTester.hitTestChildren(new float[]{10, 10}, root));
        // BOX_NONE: the child at 0..20 can be hit and the box cannot, so (10,10) gives child and
        // (40,40) gives root.
        box.pointerEvents = PointerEvents.BOX_NONE;
        assertSame(child, TouchHitTester.hitTestChildren(new float[]{10, 10}, root));
        assertSame(root, TouchHitTester.hitTestChildren(new float[]{40, 40}, root));

        // small covers 70..80 on both axes, so (65,65) is 5 px outside it.
        ReactView small = place(root, new ReactView(app.activity), 4, 70, 70, 80, 80);
        assertSame(root, TouchHitTester.hitTestChildren(new float[]{65, 65}, root));
        // A slop of 10 on every side widens the touch area to 60..90, which contains (65,65).
        small.hitSlop = new Rect(10, 10, 10, 10);
        assertSame(small, TouchHitTester.hitTestChildren(new float[]{65, 65}, root));
    }
}
