/*
 * Serves shared images under one fixed content authority, each named by a single path segment that
 * maps to a file in a "share_images" folder. Metadata queries and openAssetFile read that name
 * from the app's bundled assets, through the AssetManager cached in onCreate. openFile instead
 * opens a file on disk resolved by FileUtils, and refuses any name that resolves outside the
 * share_images directory. MIME types come from the URI's file extension. Delete does nothing and
 * insert and update throw, so callers cannot change entries through those calls.
 */
package com.tornerex.providers;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.tornerex.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Content provider for the images the app shares, stored under "share_images".
 */
public class ShareImageProvider extends FileProvider {

    /**
     * Base URI; buildUri adds the file name to it as the only path segment.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.tornerex.providers.ShareImageProvider");

    /**
     * Columns that query returns when the caller passes a null projection.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
    };

    /**
     * Set in onCreate; query and openAssetFile dereference it, so both depend on onCreate having
     * run first.
     */
    private AssetManager assets;

    public static Uri getInviteImageUri() {
        return buildUri("invite.png");
    }

    public static Uri buildUri(String filename) {
        final Uri.Builder uriBuilder = CONTENT_URI.buildUpon();
        uriBuilder.appendPath(filename);
        return uriBuilder.build();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // no delete
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // The extension is taken from the whole URI string, so ".../invite.png" yields "png" and
        // then "image/png"; an unknown or missing extension gives null.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        // Caches the asset manager; returning true marks the provider ready, and no other setup
        // happens here.
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        // Both arrays are sized for the full projection, but only recognised columns are filled.
        // pos counts those columns, and the arrays are trimmed to pos when the cursor is built.
        final String[] cols = new String[projection.length];
        final Object[] values = new Object[cols.length];
        int pos = 0;
        long size = 0;
        // The size comes from the bundled asset. If the asset is missing, the error is printed and
        // the size stays 0 instead of failing the query.
        try {
            final AssetFileDescriptor fd = openAssetDescriptor(uri);
            size = fd.getLength();
            fd.close();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Example: projection {SIZE, "_data"} keeps only SIZE and gives a one-column cursor.
        // Unrecognised columns are dropped silently, and a projection with none gives a row with
        // no columns.
        for (final String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[pos] = OpenableColumns.DISPLAY_NAME;
                // The display name is the URI's last path segment, not a name read from the asset.
                values[pos++] = uri.getLastPathSegment();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[pos] = OpenableColumns.SIZE;
                values[pos++] = size;
            }
        }

        // Exactly one row is returned, even when the asset does not exist.
        final MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(cols, pos), 1);
        cursor.addRow(Arrays.copyOf(values, pos));
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public String[] getStreamTypes(@NonNull final Uri uri, @NonNull final String mimeTypeFilter) {
        // The same single type, taken from getType, is returned whatever the filter.
        final String type = getType(uri);
        return type == null ? null : new String[]{
                type
        };
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull final Uri uri, @NonNull final String mode) throws FileNotFoundException {
        return openAssetDescriptor(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        // A URI with no path segments cannot name a file, so it is rejected before any path is
        // built.
        if (uri.getLastPathSegment() == null) {
            throw new IllegalArgumentException("Not a Path");
        }

        final File file = new File(getFilePath(uri));
        // Both paths are canonicalised before they are compared, so a name that resolves outside
        // share_images is reported as not found rather than opened.
        final File baseDir = new File(FileUtils.getFilePath("share_images"));
        if (!isInsideFolder(baseDir, file)) {
            throw new FileNotFoundException("No file found: " + uri);
        }
        final int fileMode;

        // Only "r", "rw" and "rwt" are accepted, and "rwt" also truncates the file. Any other
        // mode, including "w", throws.
        if ("r".equals(mode)) {
            fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("rw".equals(mode)) {
            fileMode = ParcelFileDescriptor.MODE_READ_WRITE;
        } else if ("rwt".equals(mode)) {
            fileMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException("Invalid mode");
        }

        return ParcelFileDescriptor.open(file, fileMode);
    }

    /**
     * Any IOException from the asset manager is rethrown as FileNotFoundException, the exception
     * its callers declare.
     */
    private AssetFileDescriptor openAssetDescriptor(@NonNull final Uri uri) throws FileNotFoundException {
        try {
            return assets.openFd(getAssetPath(uri));
        } catch (final IOException e) {
            throw new FileNotFoundException("No asset found: " + uri);
        }
    }

    private String getFilePath(final Uri uri) {
        return FileUtils.getFilePath(getAssetPath(uri));
    }

    /**
     * Appending the separator stops a sibling such as ".../share_images2/a.png" from matching the
     * folder ".../share_images". A failure to canonicalise is reported as not found.
     */
    private static boolean isInsideFolder(final File folder, final File file) throws FileNotFoundException {
        try {
            final String folderPath = folder.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
        } catch (final IOException e) {
            throw new FileNotFoundException("No file found: " + file);
        }
    }

    private String getAssetPath(final Uri uri) {
        // Only the last path segment is kept, so a URI ending in .../x/a.png maps to
        // share_images/a.png.
        return "share_images" + File.separator + uri.getLastPathSegment();
    }
}
