/*
 * Maps a URI to a file path. A file: URI gives its path directly; an external-storage document's
 * path is rebuilt from its id; any other content: URI is looked up in the provider's _data column.
 * init stores an application context that is used when a caller passes none.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns file: and content: URIs into file-system paths.
 */
public class UriPathHelper {

    /**
     * An application context rather than an activity, so holding it statically keeps no screen
     * alive. It stays null until init runs.
     */
    private static Context sContext;

    /**
     * Keeps the application context, used when getPath is given none.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * A file: URI gives its path. A content: URI gives the path its provider reports: an
     * external-storage document by its id, any other by its _data column. Null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        // init must have run before any call that passes a null context and reaches the provider
        // query.
        if (context == null) {
            context = sContext;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // ids look like "primary:Download/a.pdf"
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // The length check covers an id with no colon, which gives null instead of an
            // out-of-range index.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                // "primary:Download/a.pdf" becomes the external storage directory plus
                // "/Download/a.pdf". Ids on any other volume give null.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Only the query is guarded, so errors earlier in the method reach the caller.
        // try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without a _data column gives index -1 and null; an empty cursor also
                // falls through to null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
