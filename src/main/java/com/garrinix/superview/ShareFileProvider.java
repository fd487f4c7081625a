/*
 * Read-only content provider that serves the files NativeFiles.shareIntent writes to the cache
 * "shares" directory. Each URI names one file by a single path segment, which file resolves and
 * confirms really sits in that directory. openFile opens it read-only, getType guesses the MIME
 * type from the extension, and query reports the display name and size. Insert, delete and update
 * always throw.
 */
package com.garrinix.superview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ShareFileProvider extends ContentProvider {
    /**
     * Resolves a URI to a regular file; every rejection becomes FileNotFoundException.
     */
    private File file(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (name==null || uri.getPathSegments().size()!=1 || name.contains("/")
            || name.contains("\\") || name.equals("..")) throw new FileNotFoundException();
        File directory = new File(getContext().getCacheDir(), "shares");
        File file = new File(directory, name);
        try {
            // Comparing canonical parents rejects names that resolve outside "shares"; directories
            // and missing files fail the isFile test.
            if (!file.getCanonicalFile().getParentFile().equals(directory.getCanonicalFile())
                || !file.isFile()) throw new FileNotFoundException();
        } catch (IOException invalid) { throw new FileNotFoundException(); }
        return file;
    }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the mode "r" is served; "w", "rw" and others are refused.
        if (!"r".equals(mode)) throw new FileNotFoundException();
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return type != null ? type : "application/octet-stream";
    }
    @Override public Cursor query(Uri uri, String[] projection, String selection,
                                  String[] arguments, String sortOrder) {
        try {
            File file = file(uri);
            // Without a projection, display name and size are returned; requested columns the
            // provider doesn't know get null.
            String[] columns = projection != null ? projection
                : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The display name hides the UUID prefix added when the file was written.
                row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i])
                    ? file.getName().replaceFirst("^[a-f0-9-]{36}-", "")
                    : OpenableColumns.SIZE.equals(columns[i]) ? file.length() : null;
            }
            cursor.addRow(row);
            return cursor;
        } catch (FileNotFoundException ignored) { return null; }
    }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] arguments) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { throw new UnsupportedOperationException(); }
    @Override public boolean onCreate() { return true; }
}
