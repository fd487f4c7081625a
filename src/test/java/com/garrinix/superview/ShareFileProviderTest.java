/*
 * Checks under Robolectric a content provider that serves files from the app cache's shares folder
 * through content URIs on authority com.garrinix.superview.files. The helper shared writes a file
 * into that folder and returns its URI, and each test then queries, opens and types that URI
 * through the provider. One test follows a good read-only file; the other expects escaping paths,
 * other open modes, missing files and write calls to be refused.
 */
package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareFileProviderTest {
    /**
     * Attaches the provider under the authority that shared puts in its URIs; a different
     * authority here would not match them.
     */
    private final ShareFileProvider provider = Robolectric.setupContentProvider(ShareFileProvider.class, "com.garrinix.superview.files");

    private static Uri shared(String name, String content) throws Exception {
        File shares = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shares");
        shares.mkdirs();
        Files.writeString(new File(shares, name).toPath(), content);
        return Uri.parse("content://com.garrinix.superview.files/" + Uri.encode(name));
    }

    @Test public void servesASharedFileReadOnlyUnderItsName() throws Exception {
        // The random prefix keeps names apart; the test expects the provider to show the name
        // without it and its hyphen, as report.pdf.
        Uri uri = shared(UUID.randomUUID() + "-report.pdf", "%PDF");
        try (Cursor cursor = provider.query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "other"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("report.pdf", cursor.getString(0));
            // 4 is the byte length of the content %PDF.
            assertEquals(4, cursor.getLong(1));
            // A column the provider does not know reads as null rather than failing the query.
            assertNull(cursor.getString(2));
        }
        try (ParcelFileDescriptor file = provider.openFile(uri, "r")) {
            assertEquals("%PDF", new String(new FileInputStream(file.getFileDescriptor()).readAllBytes()));
        }
        assertEquals("application/pdf", provider.getType(uri));
    }

    @Test public void refusesTraversalOtherModesMissingFilesAndWrites() throws Exception {
        // Writes cache/secret.txt, one level above shares, so the refusal of ..%2Fsecret.txt below
        // tests traversal rather than a missing file.
        shared("../secret.txt", "secret");
        Uri uri = shared("notes.txt", "notes");
        for (String path : new String[] {"..%2Fsecret.txt", "..", "shares/notes.txt", "missing.txt"}) {
            Uri refused = Uri.parse("content://com.garrinix.superview.files/" + path);
            assertThrows(FileNotFoundException.class, () -> provider.openFile(refused, "r"));
            assertNull(provider.query(refused, null, null, null, null));
        }
        // notes.txt exists, so this refusal comes from the rw mode alone.
        assertThrows(FileNotFoundException.class, () -> provider.openFile(uri, "rw"));
        assertThrows(UnsupportedOperationException.class, () -> provider.insert(uri, new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> provider.update(uri, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> provider.delete(uri, null, null));
    }
}
