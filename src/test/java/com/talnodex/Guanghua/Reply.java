package com.talnodex.Guanghua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

/** What a module hands back to JavaScript, through a promise or a callback. */
public class Reply {
    public volatile String how;
    public volatile Object value;
    public volatile int count;

    /**
     * Settles on the callback thread; the fields are volatile so await sees them.
     */
    public final PromiseImpl promise = new PromiseImpl(args -> settle("resolved", args), args -> settle("rejected", args));
    public final Callback callback = args -> settle("called", args);

    private synchronized void settle(String how, Object[] args) {
        this.how = how;
        value = args.length > 0 ? args[0] : null;
        // count keeps rising if a module replies more than once.
        count++;
    }

    /** Runs the main looper until the reply comes, for at most 20 seconds. */
    public Reply await() throws InterruptedException {
        // 2000 rounds of 10 ms make 20 seconds. Idling the main looper runs work posted to it.
        for (int i = 0; i < 2000 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return this;
    }

    public String code() {
        // A rejection's first argument is a map holding "code"; null for any other reply.
        return "rejected".equals(how) ? ((ReadableMap) value).getString("code") : null;
    }
}
