/*
 * Checks that MiPushHelper.getDataOfIntent turns a launcher intent that carries a MiPushMessage
 * under "key_message" into a React map, and returns null for any other intent. Each negative case
 * is built from launch by changing one action, category or extra.
 */
package com.talnodex.Guanghua.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.facebook.react.bridge.WritableMap;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiPushHelperTest {

    /**
     * Builds the one intent shape the helper accepts: the MAIN action, the LAUNCHER category as
     * its only category, and the message in the "key_message" extra.
     */
    private static Intent launch(MiPushMessage message) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("key_message", message);
    }

    @Test
    public void launcherIntentWithMessageGivesItsDataWithNestedExtra() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("hello");
        message.setExtra(Collections.singletonMap("k", "v"));
        WritableMap data = MiPushHelper.getDataOfIntent(launch(message));
        assertEquals("hello", data.getString("content"));
        assertEquals("v", data.getMap("extra").getString("k"));

        // A null extra map must leave out the "extra" key entirely, rather than store an empty or
        // null map under it.
        message.setExtra(null);
        data = MiPushHelper.getDataOfIntent(launch(message));
        assertEquals("hello", data.getString("content"));
        assertFalse(data.hasKey("extra"));
    }

    @Test
    public void otherIntentsGiveNull() {
        MiPushMessage message = new MiPushMessage();
        assertNull(MiPushHelper.getDataOfIntent(null));
        // Each of these intents breaks exactly one condition: the action is VIEW, a second DEFAULT
        // category is added (so the whole category set matters), there is no category, or there is
        // no message extra.
        assertNull(MiPushHelper.getDataOfIntent(launch(message).setAction(Intent.ACTION_VIEW)));
        assertNull(MiPushHelper.getDataOfIntent(launch(message).addCategory(Intent.CATEGORY_DEFAULT)));
        assertNull(MiPushHelper.getDataOfIntent(new Intent(Intent.ACTION_MAIN).putExtra("key_message", message)));
        assertNull(MiPushHelper.getDataOfIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
    }
}
