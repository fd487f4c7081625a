/*
 * Exercises the JavaScript bridge that pages reach through the SVAndroid channel. Screen.request
 * posts a JSON request with id r1, a method, params and protocol 1, and its list collects every
 * answer. The result and error helpers build the exact reply arrays, so each assertion compares
 * the whole reply. Pending work is finished in one of three ways: Screen.settle for the io thread,
 * activity callbacks with fixed request codes, or Screen.await for replies coming back from
 * another thread, as with the sign-in server stub.
 */
package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.webkit.WebViewCompat;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import site.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /**
     * Reply list holding one success object for r1, with json inserted as is, so callers pass a
     * JSON literal such as an empty object.
     */
    private static String result(String json) { return "[{\"id\":\"r1\",\"result\":" + json + "}]"; }

    /**
     * Reply list holding one error object for r1, with code as its string value.
     */
    private static String error(String code) { return "[{\"id\":\"r1\",\"error\":\"" + code + "\"}]"; }

    /**
     * navigation.open takes a site-relative path, selects the tab that owns it (tab 3 for /square)
     * and loads the path there. A protocol-relative path such as //other.example fails with
     * operation-failed, just as NavigationPolicy.url refuses it.
     */
    @Test public void navigationOpensASitePathInTheTabThatOwnsIt() {
        MainActivity activity = Screen.launch();
        assertEquals(result("{}"), Screen.request(activity, "navigation.open", "{\"path\":\"/square\"}").toString());
        assertTrue(Screen.tab(activity, 3).isSelected());
        assertEquals(BuildConfig.SITE_ORIGIN + "/square", Screen.page(activity).getUrl());
        assertEquals(error("operation-failed"), Screen.request(activity, "navigation.open", "{\"path\":\"//other.example\"}").toString());
    }

    /**
     * shell.appearance colours the tab bar from hex strings and sets the label language from lang.
     * The selected tab takes the foreground colour and the others the muted one, and zh-TW gives
     * Traditional Chinese labels. The second call sends a three-digit #ABC and no foreground; the
     * bar then reads 0xff080b12, not a colour built from #ABC, and zh-CN switches the labels to
     * Simplified Chinese.
     */
    @Test public void appearanceColoursTheTabBarAndLabelsItInThePagesLanguage() {
        MainActivity activity = Screen.launch();
        Screen.request(activity, "shell.appearance", "{\"background\":\"#102030\",\"foreground\":\"#FFFFFF\",\"muted\":\"#808080\",\"lang\":\"zh-TW\"}");
        // The bar is the layout's second child, below the page container, and its ColorDrawable
        // colour has full alpha.
        assertEquals(0xff102030, ((ColorDrawable) Screen.layout(activity).getChildAt(1).getBackground()).getColor());
        TextView markets = (TextView) Screen.tab(activity, 0).getChildAt(1);
        TextView chart = (TextView) Screen.tab(activity, 1).getChildAt(1);
        assertEquals("圖表", chart.getText().toString());
        assertEquals(0xffffffff, markets.getCurrentTextColor());
        assertEquals(0xff808080, chart.getCurrentTextColor());
        Screen.request(activity, "shell.appearance", "{\"background\":\"#ABC\",\"lang\":\"zh-CN\"}");
        assertEquals(0xff080b12, ((ColorDrawable) Screen.layout(activity).getChildAt(1).getBackground()).getColor());
        assertEquals("图表", chart.getText().toString());
    }

    /**
     * Sends a share request, settles the io thread and the main looper, and checks the whole
     * reply. It then returns the target Intent unwrapped from the started chooser, or null when
     * nothing was started.
     */
    private static Intent shared(MainActivity activity, String params, String reply) throws Exception {
        List<String> replies = Screen.request(activity, "share", params);
        Screen.settle(activity);
        assertEquals(reply, replies.toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /**
     * Text and URL are joined with a newline into EXTRA_TEXT of a text/plain send. A javascript:
     * URL is refused with share-failed, since NativeFiles.shareIntent accepts only web URLs.
     */
    @Test public void shareSendsTextThroughAChooser() throws Exception {
        MainActivity activity = Screen.launch();
        Intent send = shared(activity, "{\"text\":\"Look\",\"url\":\"https://x.example/a\"}", result("{\"opened\":true}"));
        assertEquals("text/plain", send.getType());
        assertEquals("Look\nhttps://x.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
        shared(activity, "{\"url\":\"javascript:alert(1)\"}", error("share-failed"));
    }

    /**
     * A base64 file share is served through the app's own files authority. A query on the shared
     * URI reports the given filename as DISPLAY_NAME and the decoded length, 5 bytes, as SIZE.
     */
    @Test public void aSharedFileIsServedUnderItsNameWithoutTheRandomPrefix() throws Exception {
        MainActivity activity = Screen.launch();
        Intent send = shared(activity, "{\"base64\":\"aGVsbG8=\",\"filename\":\"notes.txt\",\"mimeType\":\"text/plain\"}", result("{\"opened\":true}"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.garrinix.superview.files", uri.getAuthority());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("notes.txt", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    /**
     * file.save starts ACTION_CREATE_DOCUMENT with the MIME type and a title whose slash became an
     * underscore. It holds the reply until request code 82 returns the chosen document, and a
     * second save sent meanwhile is answered busy. On RESULT_OK the decoded bytes go to the
     * document and the first request gets saved true. A canceled pick answers canceled, and an
     * empty base64 answers save-failed.
     */
    @Test public void saveWritesTheBytesToTheChosenDocumentOneAtATime() throws Exception {
        MainActivity activity = Screen.launch();
        List<String> replies = Screen.request(activity, "file.save", "{\"base64\":\"aGVsbG8=\",\"filename\":\"a/b.txt\",\"mimeType\":\"text/plain\"}");
        Screen.settle(activity);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("text/plain", create.getType());
        assertEquals("a_b.txt", create.getStringExtra(Intent.EXTRA_TITLE));
        List<String> second = Screen.request(activity, "file.save", "{\"base64\":\"aGk=\"}");
        Screen.settle(activity);
        assertEquals(error("busy"), second.toString());
        Uri document = Uri.parse("content://documents/b.txt");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The shadow resolver hands out this stream when the activity opens the document for
        // writing, so the test can read back what was written.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        activity.onActivityResult(82, Activity.RESULT_OK, new Intent().setData(document));
        Screen.settle(activity);
        assertEquals("hello", written.toString());
        assertEquals(result("{\"saved\":true}"), replies.toString());
        List<String> canceled = Screen.request(activity, "file.save", "{\"base64\":\"aGk=\"}");
        Screen.settle(activity);
        activity.onActivityResult(82, Activity.RESULT_CANCELED, null);
        assertEquals(error("canceled"), canceled.toString());
        List<String> empty = Screen.request(activity, "file.save", "{\"base64\":\"\"}");
        Screen.settle(activity);
        assertEquals(error("save-failed"), empty.toString());
    }

    /**
     * Here the notification permission first reads as granted, and push reports no configured
     * provider. permissions.notifications requests POST_NOTIFICATIONS and keeps its reply open,
     * and a second request sent meanwhile is answered busy. The denial delivered with code 83
     * completes the first reply as denied. permissions.settings then opens this package's
     * notification settings.
     */
    @Test public void notificationPermissionIsRequestedOnceAndReported() {
        MainActivity activity = Screen.launch();
        assertEquals(result("{\"permission\":\"granted\"}"), Screen.request(activity, "permissions.status", "{}").toString());
        assertEquals(result("{\"permission\":\"granted\",\"configured\":false,\"provider\":null}"),
            Screen.request(activity, "push.status", "{}").toString());
        List<String> asked = Screen.request(activity, "permissions.notifications", "{}");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(error("busy"), Screen.request(activity, "permissions.notifications", "{}").toString());
        activity.onRequestPermissionsResult(83, new String[] {Manifest.permission.POST_NOTIFICATIONS},
            new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(result("{\"permission\":\"denied\"}"), asked.toString());
        assertEquals(result("{\"opened\":true}"), Screen.request(activity, "permissions.settings", "{}").toString());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Starts a local HTTP stub on the origin's port that serves the given client id, then sends
     * signin.google. A second request is answered busy while the first is pending. onPageStarted
     * drops the pending request without a reply, which frees the slot, so a third request goes
     * through and returns an idToken ending in the client id.
     */
    @Test public void signInAsksForATokenForTheSitesClientOneAtATime() throws Exception {
        HttpServer site = SiteStub.start(URI.create(BuildConfig.SITE_ORIGIN).getPort(), "web-1.apps.googleusercontent.com");
        try {
            MainActivity activity = Screen.launch();
            WebView page = Screen.page(activity);
            List<String> first = Screen.request(activity, "signin.google", "{}");
            assertEquals(error("busy"), Screen.request(activity, "signin.google", "{}").toString());
            Screen.client(page).onPageStarted(page, page.getUrl(), null);
            List<String> replies = Screen.request(activity, "signin.google", "{}");
            // The token arrives from another thread after the network call, so the main looper is
            // polled until the reply lands.
            Screen.await(() -> !replies.isEmpty());
            assertEquals(result("{\"idToken\":\"stand-in-id-token.web-1.apps.googleusercontent.com\"}"), replies.toString());
            assertEquals("[]", first.toString());
        } finally { site.stop(0); }
    }

    /**
     * Launches an activity against a stub serving clientId, waits for the single sign-in reply,
     * and stops the server even when an exception is thrown.
     */
    private static String signIn(String clientId) throws Exception {
        HttpServer site = SiteStub.start(URI.create(BuildConfig.SITE_ORIGIN).getPort(), clientId);
        try {
            List<String> replies = Screen.request(Screen.launch(), "signin.google", "{}");
            Screen.await(() -> !replies.isEmpty());
            return replies.toString();
        } finally { site.stop(0); }
    }

    /**
     * An empty client id and a value such as not-a-client both end in google-unconfigured.
     */
    @Test public void signInWithoutAUsableClientIsUnconfigured() throws Exception {
        assertEquals(error("google-unconfigured"), signIn(""));
        assertEquals(error("google-unconfigured"), signIn("not-a-client"));
    }

    /**
     * Checks which bridge messages get any answer at all. A subframe post, an id containing a
     * space, a missing protocol, a post from another origin, and a post while the page shows
     * another site are all dropped silently. Back on the site, an unknown method gets unsupported.
     * A share whose page starts a new load before the io work settles gets no reply and starts
     * nothing. Once markets is hidden behind another tab, its posts are answered inactive.
     */
    @Test public void onlyTheShownTrustedMainFrameIsAnswered() throws Exception {
        MainActivity activity = Screen.launch();
        WebView markets = Screen.page(activity);
        WebViewCompat.Page page = WebViewCompat.page(markets);
        String origin = BuildConfig.SITE_ORIGIN;
        List<String> replies = new ArrayList<>();
        // The boolean is the main-frame flag; false marks the post as coming from a subframe.
        page.post("SVAndroid", origin, false, "{\"id\":\"r1\",\"method\":\"push.status\",\"protocol\":1}", replies::add);
        page.post("SVAndroid", origin, true, "{\"id\":\"r 1\",\"method\":\"push.status\",\"protocol\":1}", replies::add);
        page.post("SVAndroid", origin, true, "{\"id\":\"r1\",\"method\":\"push.status\"}", replies::add);
        page.post("SVAndroid", "https://other.example", true, "{\"id\":\"r1\",\"method\":\"push.status\",\"protocol\":1}", replies::add);
        markets.loadUrl("https://other.example/");
        page.post("SVAndroid", origin, true, "{\"id\":\"r1\",\"method\":\"push.status\",\"protocol\":1}", replies::add);
        assertEquals("[]", replies.toString());
        markets.loadUrl(origin + "/markets");
        assertEquals(error("unsupported"), Screen.request(activity, "nope", "{}").toString());
        List<String> late = Screen.request(activity, "share", "{\"text\":\"late\"}");
        Screen.client(markets).onPageStarted(markets, markets.getUrl(), null);
        Screen.settle(activity);
        assertEquals("[]", late.toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        Screen.tab(activity, 1).performClick();
        page.post("SVAndroid", origin, true, "{\"id\":\"r1\",\"method\":\"push.status\",\"protocol\":1}", replies::add);
        assertEquals(error("inactive"), replies.toString());
    }
}
