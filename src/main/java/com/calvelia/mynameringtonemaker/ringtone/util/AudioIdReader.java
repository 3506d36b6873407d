/*
 * The cursor must already be on a row and include the _ID column; otherwise getColumnIndexOrThrow
 * throws IllegalArgumentException.
 */
package com.calvelia.mynameringtonemaker.ringtone.util;

import android.database.Cursor;
import android.provider.MediaStore;

public class AudioIdReader {
    /** The media store _ID of the cursor's current row, as text for a content uri. */
    public static String read(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    }
}
