/*
 * Connects the page in a WebView to native Android features through a JSON message channel that
 * only the policy origin can use. install registers the "SVAndroid" listener and injects both
 * bundled scripts at document start, inside a wrapper that defines an INFO object listing the
 * platform, protocol and capabilities. receive validates each message, dispatches on its method,
 * and answers through one completion callback that posts {id, result} or {id, error} on the UI
 * thread. The generation counter, which reset increments, lets replies to requests from before a
 * reset be discarded.
 */
package com.garrinix.superview;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

final class NativeBridge {
    private final MainActivity activity;
    private final WebView web;
    private final GoogleIdentity google = new GoogleIdentity();
    /**
     * Each request captures this value when it arrives, and its callbacks compare against it, so
     * work started before a reset can neither reply nor launch UI.
     */
    private long generation;

    NativeBridge(MainActivity activity, WebView web) {
        this.activity = activity;
        this.web = web;
    }

    /**
     * Makes every in-flight request stale and cancels any pending Google sign-in; their later
     * completions fail the generation check and post nothing.
     */
    void reset() {
        generation++;
        google.cancel();
    }

    void install() throws Exception {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
            || !WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            throw new IllegalStateException("webview-update-required");
        }
        // The set holds only the policy origin, so the listener and the injected script apply only
        // to frames from that origin.
        var allowed = Set.of(activity.policy.origin());
        WebViewCompat.addWebMessageListener(web, "SVAndroid", allowed, this::receive);
        String script;
        try (var input = activity.getAssets().open("native-bridge.js")) {
            script = new String(BoundedInput.read(input, 32_768), StandardCharsets.UTF_8);
        }
        // The scripts are joined with a newline so app-navigation.js runs after native-bridge.js
        // in the same function scope, where both can read INFO.
        try (var input = activity.getAssets().open("app-navigation.js")) {
            script += "\n" + new String(BoundedInput.read(input, 32_768), StandardCharsets.UTF_8);
        }
        var info = new JSONObject()
            .put("platform", "android").put("protocol", 1).put("version", "1.1.1").put("build", 4)
            .put("caps", new JSONArray(new String[] {
                "tabs","shell.appearance","navigation.open","signin.google","share","file.save",
                "permissions.status","permissions.notifications","permissions.settings","push.status"
            }));
        // The immediately invoked function keeps INFO and the scripts' top-level declarations out
        // of the page's global scope; the JSON text of info is inlined as an object literal.
        WebViewCompat.addDocumentStartJavaScript(web, "(()=>{const INFO=" + info + ";" + script + "})();", allowed);
    }

    private void receive(WebView view, WebMessageCompat message, Uri source,
                         boolean main, JavaScriptReplyProxy reply) {
        // Messages are handled only from the main frame, and only when both the sender URL and the
        // WebView's current URL pass policy.trusted; anything else is ignored without a reply.
        if (!main || !activity.policy.trusted(source.toString())
            || !activity.policy.trusted(web.getUrl())) return;
        var issued = generation;
        String raw = message.getData();
        // Null or oversized payloads are dropped before any JSON parsing, again without a reply.
        if (raw == null || raw.length() > 8_404_992) return;
        final JSONObject request;
        final String id, method;
        JSONObject parsed;
        try {
            request = new JSONObject(raw);
            id = request.getString("id");
            method = request.getString("method");
            parsed = request.optJSONObject("params");
            // The id must be 1 to 64 letters, digits, underscores or hyphens, and protocol must be
            // exactly 1, so a missing protocol reads as 0 and is rejected; malformed JSON or a
            // missing id or method also returns silently, since no id could be echoed back.
            if (!id.matches("[a-zA-Z0-9_-]{1,64}") || request.optInt("protocol") != 1) return;
            if (parsed == null) {
                parsed = new JSONObject();
            }
        } catch (Exception invalid) { return; }
        // An absent or non-object params becomes an empty object, so handlers that require a key
        // throw from getString and the request ends with "operation-failed".
        final JSONObject params = parsed;
        // Replies are dropped if the page was reset or navigated away from the trusted origin meanwhile.
        BiConsumer<JSONObject, String> complete = (result, error) -> activity.runOnUiThread(() -> {
            // complete may be called from any thread, so it always moves to the UI thread before
            // this check; a non-null error takes precedence, a null result becomes {}, and any
            // failure while posting is swallowed.
            if (issued != generation || activity.isFinishing()
                || !activity.policy.trusted(web.getUrl())) return;
            try {
                var response = new JSONObject().put("id", id);
                if (error == null) response.put("result", result == null ? new JSONObject() : result);
                else response.put("error", error);
                reply.postMessage(response.toString());
            } catch (Exception ignored) {}
        });
        // A WebView that is not the activity's current one gets "inactive" right away, and no
        // method runs.
        if (!activity.isCurrent(web)) {
            complete.accept(null, "inactive"); return;
        }
        try {
            // A synchronous exception in any branch becomes "operation-failed"; for example,
            // navigation.open without "path", or with a path that policy.url rejects, replies with
            // that error.
            switch (method) {
                case "signin.google" -> google.signIn(activity, complete);
                case "navigation.open" -> {
                    activity.open(activity.policy.url(params.getString("path")));
                    complete.accept(new JSONObject(), null);
                }
                case "shell.appearance" -> { activity.appearance(params); complete.accept(new JSONObject(), null); }
                // Decoding and writing the file run on the io executor; back on the UI thread the
                // generation, finishing and current-view checks are repeated, because the page may
                // have been reset or replaced during the background work.
                case "share" -> activity.io.execute(() -> {
                    try {
                        var intent = NativeFiles.shareIntent(activity, params, activity.policy);
                        activity.runOnUiThread(() -> {
                            if (issued == generation && !activity.isFinishing() && activity.isCurrent(web)) {
                                try {
                                    activity.startActivity(intent);
                                    complete.accept(new JSONObject().put("opened", true), null);
                                } catch (Exception cannotOpen) { complete.accept(null, "share-unavailable"); }
                            } else complete.accept(null, "canceled");
                        });
                    } catch (Exception failed) { complete.accept(null, "share-failed"); }
                });
                // The bytes are decoded off the UI thread; saveFile receives complete and is left
                // to send the reply, while a decode failure replies "save-failed".
                case "file.save" -> activity.io.execute(() -> {
                    try {
                        byte[] bytes = NativeFiles.decode(params);
                        activity.runOnUiThread(() -> {
                            if (issued == generation && !activity.isFinishing() && activity.isCurrent(web)) {
                                activity.saveFile(bytes, NativeFiles.filename(params.optString("filename", "super-view-export")), NativeFiles.mime(params), complete);
                            } else complete.accept(null, "canceled");
                        });
                    } catch (Exception failed) { complete.accept(null, "save-failed"); }
                });
                case "permissions.status" -> complete.accept(permissionStatus(), null);
                case "permissions.notifications" -> activity.notificationPermission(complete);
                // If no activity handles the settings intent, startActivity throws and the outer
                // catch replies "operation-failed".
                case "permissions.settings" -> {
                    var intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    activity.startActivity(intent);
                    complete.accept(new JSONObject().put("opened", true), null);
                }
                // Push is reported as unconfigured, with a null provider, alongside the current
                // notification permission.
                case "push.status" -> complete.accept(permissionStatus()
                    .put("configured", false).put("provider", JSONObject.NULL), null);
                default -> complete.accept(null, "unsupported");
            }
        } catch (Exception failed) { complete.accept(null, "operation-failed"); }
    }

    /**
     * Only two states are reported: "granted" when the app's notifications are enabled, otherwise
     * "denied".
     */
    JSONObject permissionStatus() throws Exception {
        boolean allowed = ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        return new JSONObject().put("permission", allowed ? "granted" : "denied");
    }
}
