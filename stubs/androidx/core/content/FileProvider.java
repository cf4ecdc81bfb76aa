// Stand-in for androidx's FileProvider: a file under a <files-path> root of the provider's paths gets a content URI.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class FileProvider extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        try (XmlResourceParser paths = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            String path = file.getCanonicalPath();
            while (paths.next() != XmlPullParser.END_DOCUMENT) {
                // Only files-path roots are matched here; the real FileProvider also resolves
                // cache-path, external-path and other roots.
                if ("files-path".equals(paths.getName()) && paths.getEventType() == XmlPullParser.START_TAG) {
                    String root = new File(context.getFilesDir(), paths.getAttributeValue(null, "path")).getCanonicalPath();
                    if (path.startsWith(root + "/")) {
                        return Uri.parse("content://" + authority + "/" + paths.getAttributeValue(null, "name")
                                + Uri.encode(path.substring(root.length()), "/"));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    @Override public boolean onCreate() { return true; }
    /**
     * These return null or 0 here, whereas the real provider's query reports the file's name and
     * size, and getType returns its MIME type.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
