// Stand-in for androidx.webkit.WebViewCompat: Robolectric's WebView has no renderer, so it has no
// message channel and runs no document-start scripts. This keeps, for each WebView, the listeners
// under their object names with their allowed origins, and the injected scripts; page(view) is
// the page's side of that WebView, as a page on an allowed origin would use it.
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public final class WebViewCompat {
    public interface WebMessageListener {
        void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin,
                           boolean isMainFrame, JavaScriptReplyProxy replyProxy);
    }

    private static final Map<WebView, Page> PAGES = new WeakHashMap<>();

    private WebViewCompat() {}

    public static void addWebMessageListener(WebView view, String name, Set<String> origins,
                                             WebMessageListener listener) {
        page(view).listeners.put(name, Map.entry(Set.copyOf(origins), listener));
    }

    public static void addDocumentStartJavaScript(WebView view, String script, Set<String> origins) {
        page(view).scripts.add(Map.entry(Set.copyOf(origins), script));
    }

    public static synchronized Page page(WebView view) { return PAGES.computeIfAbsent(view, Page::new); }

    public static final class Page {
        private final WebView view;
        private final Map<String, Map.Entry<Set<String>, WebMessageListener>> listeners = new HashMap<>();
        private final List<Map.Entry<Set<String>, String>> scripts = new ArrayList<>();

        private Page(WebView view) { this.view = view; }

        /** The scripts that a document on this origin runs first, in the order they were added. */
        public List<String> scripts(String origin) {
            List<String> found = new ArrayList<>();
            for (Map.Entry<Set<String>, String> script : scripts) if (script.getKey().contains(origin)) found.add(script.getValue());
            return found;
        }

        /**
         * Posts data on the named object from a frame on origin, and hands the replies to page. A
         * frame whose origin the listener does not allow has no such object, so nothing happens.
         */
        public void post(String object, String origin, boolean mainFrame, String data, Consumer<String> page) {
            Map.Entry<Set<String>, WebMessageListener> listener = listeners.get(object);
            if (listener == null || !listener.getKey().contains(origin)) return;
            listener.getValue().onPostMessage(view, new WebMessageCompat(data), Uri.parse(origin), mainFrame,
                new JavaScriptReplyProxy(page));
        }
    }
}
