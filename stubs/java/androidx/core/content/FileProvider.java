// Stand-in for androidx.core.content.FileProvider (library not served here): only getUriForFile, as a content://authority/root/<path> Uri.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    private FileProvider() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root").appendEncodedPath(Uri.encode(file.getAbsolutePath(), "/").replaceFirst("^/", ""))
                .build();
    }
}
