/*
 * Turns a file or content URI into a file-system path string, and returns null for anything it
 * cannot resolve.
 */
package com.talnodex.Guanghua.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathUtil {

    /**
     * file URI 直接取路径；content URI 取其提供者给出的文件路径（_data 列）；取不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Asks the provider only for the _data column; a null cursor falls through to null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A missing column (index -1) or an empty result skips the read and ends in
                    // null.
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    // The finally block closes the cursor both after the return above and when
                    // nothing is found.
                    cursor.close();
                }
            }
        }
        // Other schemes, and a URI with no scheme, also end here.
        return null;
    }
}
