// Stand-in for the phone's media store (authority "media"), which Robolectric lacks. One table holds the
// audio rows of every volume: on a phone the file decides the volume, while under Robolectric
// getContentUriForPath gives the internal uri for any path and the app's list queries the external one.
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class MediaStoreProvider extends TableProvider {
    public MediaStoreProvider() {
        super("audio", "_data TEXT, title TEXT, artist TEXT, album TEXT, mime_type TEXT, _size INTEGER,"
                + " date_added INTEGER, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0");
    }

    /**
     * As on the phone, a row gets the time it was added (in seconds) when none is given, and the file's
     * place decides its volume: external storage gives an external uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        String path = row.getAsString("_data");
        boolean external = path != null && path.startsWith(Environment.getExternalStorageDirectory().getPath());
        return super.insert(MediaStore.Audio.Media.getContentUri(external ? "external" : "internal"), row);
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/audio";
        }
        try (Cursor row = query(uri, new String[] { "mime_type" }, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
