/*
 * Builds a view intent for a local file that another app can read. The file's extension picks the
 * MIME type, and a FileProvider URI with a read grant is used in place of the raw path.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Builds the intent that opens a local file in another app.
 */
public class FileOpenHelper {

    /**
     * An ACTION_VIEW intent for the file, typed by its extension and shared through the app's
     * FileProvider with read access, or null when the file does not exist.
     */
    public static Intent getOpenFileIntent(Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        // Takes everything after the last dot, lower-cased: "Report.PDF" gives "pdf". A name with
        // no dot, such as "README", gives "readme" in full.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority must match the provider declared in the manifest, and the file must lie
        // under one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".talnodexFileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
