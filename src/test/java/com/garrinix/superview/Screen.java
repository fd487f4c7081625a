package com.garrinix.superview;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.webkit.WebViewCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests look at and do, as a person and the site's pages would. */
final class Screen {
    private Screen() {}

    static MainActivity launch() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    static LinearLayout layout(MainActivity activity) {
        return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static LinearLayout tab(MainActivity activity, int index) {
        return (LinearLayout) ((LinearLayout) layout(activity).getChildAt(1)).getChildAt(index);
    }

    static WebView page(MainActivity activity) {
        return (WebView) ((FrameLayout) layout(activity).getChildAt(0)).getChildAt(0);
    }

    static WebViewClient client(WebView page) { return shadowOf(page).getWebViewClient(); }

    static WebResourceRequest navigation(String url, boolean mainFrame, boolean gesture) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return gesture; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Posts a bridge request from the shown page's main frame on the site origin. */
    static List<String> request(MainActivity activity, String method, String params) {
        List<String> replies = new ArrayList<>();
        WebViewCompat.page(page(activity)).post("SVAndroid", activity.policy.origin(), true,
            "{\"id\":\"r1\",\"method\":\"" + method + "\",\"params\":" + params + ",\"protocol\":1}", replies::add);
        return replies;
    }

    /** Lets the io thread finish what it has, then runs what it handed to the main thread. */
    static void settle(MainActivity activity) throws Exception {
        activity.io.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
