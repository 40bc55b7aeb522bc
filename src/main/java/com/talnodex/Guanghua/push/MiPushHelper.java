/*
 * Turns a launcher intent that carries a Xiaomi push message into a React Native map, and returns
 * null when the intent is not a plain launcher start or has no message. The message's string
 * extras are moved into a nested Bundle before conversion.
 */
package com.talnodex.Guanghua.push;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MiPushHelper {

    public static WritableMap getDataOfIntent(Intent intent) {
        if (intent == null) return null;
        Set<String> launcher = new HashSet<>(Arrays.asList(Intent.CATEGORY_LAUNCHER));
        // The categories must equal exactly {LAUNCHER}, so an intent with extra categories or with
        // none returns null.
        if (!Intent.ACTION_MAIN.equals(intent.getAction()) || !launcher.equals(intent.getCategories())) {
            return null;
        }

        final MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        if(message == null)  return null;

        Bundle bundle = message.toBundle();

        HashMap<String,String> map = (HashMap<String, String>) bundle.getSerializable("extra");
        if(map != null) {                   // Map -> Bundle,适配 ReactBridge
            Bundle extraBundle = new Bundle();
            for(String key : map.keySet()) {
                extraBundle.putString(key, map.get(key));
            }
            // This overwrites the serializable map under the same "extra" key.
            bundle.putBundle("extra", extraBundle);
        }

        return Arguments.fromBundle(bundle);
    }
}
