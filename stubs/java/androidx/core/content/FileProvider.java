// Stand-in for androidx.core.content.FileProvider (served only as an Android archive, which this build does not link): only getUriForFile, as a content://authority/root/<path> Uri.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileProvider extends ContentProvider {
    /** The manifest's provider entry; the app only builds Uris, so no content is served. */
    public FileProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root").appendEncodedPath(Uri.encode(file.getAbsolutePath(), "/").replaceFirst("^/", ""))
                .build();
    }
}
