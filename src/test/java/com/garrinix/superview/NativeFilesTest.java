/*
 * Checks NativeFiles' static helpers under Robolectric: filename cleaning, base64 decoding limits,
 * MIME normalisation, and the share intent built from JSON params checked against a
 * NavigationPolicy.
 */
package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeFilesTest {
    /**
     * Colons, pipes and control characters become underscores, and ../ comes out as two
     * underscores. A leading dot becomes an underscore, a blank name falls back to
     * super-view-export, and a 150-character name is cut to 100.
     */
    @Test public void filenamesLoseSeparatorsControlsAndLeadingDotsAndStopAt100() {
        assertEquals("__a_b", NativeFiles.filename("../a:b"));
        assertEquals("_env", NativeFiles.filename(".env"));
        assertEquals("a_b_c", NativeFiles.filename("a\nb|c"));
        assertEquals("super-view-export", NativeFiles.filename(" "));
        assertEquals("x".repeat(100), NativeFiles.filename("x".repeat(150)));
    }

    @Test public void decodeRefusesEmptyAndOversizedData() throws Exception {
        assertEquals(2, NativeFiles.decode(new JSONObject().put("base64", "aGk=")).length);
        // The long string is valid base64 that decodes to more than MAX_BYTES. Every four
        // characters give three bytes, so (MAX_BYTES / 3) * 4 + 12 characters give at least
        // MAX_BYTES + 7 bytes; with MAX_BYTES of 11, that is 24 characters and 18 bytes.
        for (String base64 : new String[] {"", "A".repeat((NativeFiles.MAX_BYTES / 3) * 4 + 12)}) {
            assertThrows(IllegalArgumentException.class, () -> NativeFiles.decode(new JSONObject().put("base64", base64)));
        }
        assertThrows(IllegalArgumentException.class, () -> NativeFiles.decode(new JSONObject()));
    }

    /**
     * Types are lower-cased; anything that carries parameters, or a missing type, falls back to
     * application/octet-stream.
     */
    @Test public void mimeIsABareTypeOrOctetStream() throws Exception {
        assertEquals("image/png", NativeFiles.mime(new JSONObject().put("mimeType", "IMAGE/PNG")));
        assertEquals("application/octet-stream", NativeFiles.mime(new JSONObject().put("mimeType", "text/plain; charset=utf-8")));
        assertEquals("application/octet-stream", NativeFiles.mime(new JSONObject()));
    }

    /**
     * shareIntent wraps a send Intent in a chooser. A URL with no text gives EXTRA_TEXT starting
     * with the newline. A non-web scheme, a 32,001-character text and a 4,098-character URL are
     * each refused with IllegalArgumentException.
     */
    @Test public void textSharesTakeWebUrlsWithinTheirSizes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        NavigationPolicy policy = new NavigationPolicy("https://portal.example", false);
        Intent send = NativeFiles.shareIntent(activity, new JSONObject().put("url", "http://x.example"), policy)
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("\nhttp://x.example", send.getStringExtra(Intent.EXTRA_TEXT));
        for (JSONObject params : new JSONObject[] {new JSONObject().put("url", "ftp://x.example"),
                new JSONObject().put("text", "x".repeat(32_001)), new JSONObject().put("url", "https://x.example/" + "x".repeat(4080))}) {
            assertThrows(IllegalArgumentException.class, () -> NativeFiles.shareIntent(activity, params, policy));
        }
    }
}
