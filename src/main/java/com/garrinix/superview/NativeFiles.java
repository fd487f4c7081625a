/*
 * Static helpers turn bridge params into validated file bytes, safe file names, MIME types, share
 * intents and download requests. shareIntent writes shared bytes under the cache "shares"
 * directory with a UUID-prefixed name and points the intent at a content URI with authority
 * package name plus ".files". That directory and single-segment path are what ShareFileProvider
 * serves. download enqueues a DownloadManager request only for URLs the policy trusts.
 */
package com.garrinix.superview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

final class NativeFiles {
    /**
     * Upper bound on decoded bytes for both sharing and saving.
     */
    static final int MAX_BYTES = 6_291_456;
    private NativeFiles() {}

    /**
     * Path separators, control characters and :*?"<>| become "_", and a leading run of dots
     * becomes one "_". For example, "../a:b" becomes "__a_b" and ".env" becomes "_env". A null
     * input becomes "null". The result is cut to 100 characters.
     */
    static String filename(String raw) {
        String safe = String.valueOf(raw).replaceAll("[\\\\/\\p{Cntrl}:*?\"<>|]", "_").replaceAll("^\\.+", "_");
        // Names that are empty or all whitespace, such as "" or "   ", fall back to the default
        // export name.
        if (safe.isBlank()) return "super-view-export";
        return safe.substring(0, Math.min(100, safe.length()));
    }

    static byte[] decode(JSONObject params) {
        String base64 = params.optString("base64");
        // Reject before decoding: longest base64 text that can fit MAX_BYTES, plus slack.
        if (base64.length() > (MAX_BYTES / 3) * 4 + 8) throw new IllegalArgumentException("file-too-large");
        // With MAX_BYTES at 6,291,456, the text limit works out to 6,291,456 / 3 * 4 + 8 =
        // 8,388,616 characters. Invalid base64 makes the decoder throw IllegalArgumentException,
        // and a missing key yields "", which decodes to zero bytes and is rejected on the next
        // line.
        byte[] bytes = Base64.getDecoder().decode(base64);
        if (bytes.length == 0 || bytes.length > MAX_BYTES) throw new IllegalArgumentException("file-too-large");
        return bytes;
    }

    static String mime(JSONObject params) {
        // The type is lowercased and must be a bare type/subtype, so "Image/PNG" becomes
        // "image/png", while "text/plain; charset=utf-8" falls back to application/octet-stream.
        String mime = params.optString("mimeType", "application/octet-stream").toLowerCase(Locale.ROOT);
        return mime.matches("[a-z0-9.+-]+/[a-z0-9.+-]+") ? mime : "application/octet-stream";
    }

    static Intent shareIntent(Activity activity, JSONObject params, NavigationPolicy policy) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND);
        // The presence of "base64" chooses a file share; otherwise text and url are shared as
        // plain text.
        if (params.has("base64")) {
            byte[] bytes = decode(params);
            File directory = new File(activity.getCacheDir(), "shares");
            if (!directory.exists() && !directory.mkdirs()) throw new IllegalStateException("save-failed");
            File[] old = directory.listFiles();
            // On each file share, entries older than 24 hours (86,400,000 ms) are deleted so the
            // cache does not keep growing; failed deletions are ignored.
            if (old != null) for (File file : old) if (System.currentTimeMillis() - file.lastModified() > 86_400_000L) file.delete();
            // The random UUID prefix keeps two shares with the same filename from overwriting each
            // other; the provider strips it from the display name.
            String name = UUID.randomUUID() + "-" + filename(params.optString("filename", "super-view.png"));
            Files.write(new File(directory, name).toPath(), bytes);
            Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(activity.getPackageName() + ".files").appendPath(name).build();
            // The read grant is attached both as a flag and through ClipData, so it reaches
            // whichever app is picked in the chooser.
            send.setType(mime(params)).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            send.setClipData(ClipData.newRawUri("Super View", uri));
        } else {
            String url = params.optString("url");
            // An empty url is allowed; any other url must be http or https.
            if (!url.isEmpty() && !url.startsWith("https://") && !url.startsWith("http://")) throw new IllegalArgumentException("invalid-url");
            String text = params.optString("text");
            if (text.length() > 32_000 || url.length() > 4096) throw new IllegalArgumentException("request-too-large");
            send.setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text + (url.isEmpty() ? "" : "\n" + url))
                .putExtra(Intent.EXTRA_SUBJECT, params.optString("title", "Super View"));
        }
        return Intent.createChooser(send, null);
    }

    static long download(Activity activity, String url, String userAgent, String disposition,
                         String mime, NavigationPolicy policy) {
        if (!policy.trusted(url)) throw new IllegalArgumentException("download-origin-denied");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
            .addRequestHeader("User-Agent", userAgent)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (mime != null) request.setMimeType(mime);
        // The guessed name goes through filename, so separators in the URL or Content-Disposition
        // cannot leave the Downloads directory; the DownloadManager id is returned.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
            filename(URLUtil.guessFileName(url, disposition, mime)));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
