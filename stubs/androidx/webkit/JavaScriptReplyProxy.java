// Stand-in for androidx.webkit.JavaScriptReplyProxy: hands a reply to the page that posted.
package androidx.webkit;

import java.util.function.Consumer;

public class JavaScriptReplyProxy {
    private final Consumer<String> page;

    JavaScriptReplyProxy(Consumer<String> page) { this.page = page; }

    public void postMessage(String message) { page.accept(message); }
}
