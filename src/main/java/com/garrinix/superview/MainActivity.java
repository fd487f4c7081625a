/*
 * Runs a five-tab shell in which each tab is a WebView showing pages from the site origin that
 * NavigationPolicy was built with, and a bottom bar switches between them. NavigationPolicy
 * decides which URLs are trusted, which tab owns a URL and which may go to an outside app, and
 * each WebView gets its own NativeBridge. Tabs are created lazily on selection and kept in an
 * access-ordered map trimmed to two live views. The last trusted URL of every tab is kept in urls
 * and saved across recreation. Pending file-picker, save and notification-permission callbacks
 * wait in fields until the matching system result arrives, and onDestroy answers any that are
 * still pending.
 */
package com.garrinix.superview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class MainActivity extends Activity {
  private static final int DARK = 0xff080b12;
  /**
   * Request codes that let onActivityResult and onRequestPermissionsResult tell the three
   * outstanding system requests apart.
   */
  private static final int PICK_FILE = 81;
  private static final int SAVE_FILE = 82;
  private static final int NOTIFY_PERMISSION = 83;
  /**
   * Set first in onCreate. If building it throws, the activity finishes before any other field is
   * set up.
   */
  NavigationPolicy policy;
  /**
   * One background thread, so save writes run one after another off the main thread. onDestroy
   * shuts it down.
   */
  final ExecutorService io = Executors.newSingleThreadExecutor();
  /**
   * Access order is on (third argument true), so every get or put moves the key to the end and the
   * first key is the least recently used tab. The trimming loop in select relies on this.
   */
  private final LinkedHashMap<Integer, WebView> views = new LinkedHashMap<>(4, .75f, true);
  /**
   * One bridge per live WebView. dispose removes and resets it.
   */
  private final Map<WebView, NativeBridge> bridges = new HashMap<>();
  /**
   * Session hint recorded when each page finishes loading. select compares it with the current
   * hint to decide on a reload.
   */
  private final Map<WebView, String> identities = new HashMap<>();
  /**
   * Last trusted URL per tab, indexed 0 to 4 like NavigationPolicy.ROOTS. It is loaded when a
   * tab's WebView is created and saved in onSaveInstanceState.
   */
  private final String[] urls = new String[5];
  private FrameLayout content; private LinearLayout tabs; private LinearLayout layout;
  /**
   * Each callback field is non-null only while its request is outstanding, and the save and
   * notification ones also act as busy flags.
   */
  private ValueCallback<Uri[]> picker; private BiConsumer<JSONObject, String> saveReply;
  private byte[] saveBytes; private BiConsumer<JSONObject, String> notifyReply;
  private int active; private int tabForeground = 0xfff4f5f7; private int tabMuted = 0xff9098a8;
  /**
   * Set at the start of onDestroy so select and isCurrent do nothing afterwards.
   */
  private boolean destroyed;

  @Override public void onCreate(Bundle saved) {
    super.onCreate(saved);
    // If this throws, the early return leaves every view uncreated, so no other method may be
    // reached.
    try { policy = new NavigationPolicy(BuildConfig.SITE_ORIGIN, BuildConfig.DEBUG); }
    catch (Exception broken) { finish(); return; }
    WebView.setWebContentsDebuggingEnabled(false);
    CookieManager.getInstance().setAcceptCookie(true);
    layout = new LinearLayout(this); layout.setOrientation(LinearLayout.VERTICAL); layout.setBackgroundColor(DARK);
    content = new FrameLayout(this);
    layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    tabs = new LinearLayout(this); tabs.setOrientation(LinearLayout.HORIZONTAL); tabs.setBackgroundColor(DARK);
    // One tab is built per label. Every label set has five entries, matching urls and ROOTS.
    String[] labels = labelsFor(Locale.getDefault().getLanguage());
    for (int i = 0; i < labels.length; i++) {
      int item = i;
      LinearLayout tab = new LinearLayout(this); tab.setOrientation(LinearLayout.VERTICAL); tab.setGravity(Gravity.CENTER);
      tab.setContentDescription(labels[i]); tab.setClickable(true); tab.setFocusable(true);
      // Icon is child 0 and label is child 1. select and appearance find them by these positions.
      tab.addView(new TabIcon(this, i), new LinearLayout.LayoutParams(dp(23), dp(23)));
      TextView label = new TextView(this); label.setText(labels[i]); label.setTextSize(10); label.setGravity(Gravity.CENTER);
      tab.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(18)));
      tabs.addView(tab, new LinearLayout.LayoutParams(0, dp(56), 1));
      tab.setOnClickListener(v -> select(item));
      // A URL restored from the bundle falls back to the tab root when the key is missing. An
      // untrusted restored URL is replaced by the root on the next line.
      urls[i] = saved == null ? policy.url(NavigationPolicy.ROOTS[i]) : saved.getString("tab-url-" + i, policy.url(NavigationPolicy.ROOTS[i]));
      if (!policy.trusted(urls[i])) urls[i] = policy.url(NavigationPolicy.ROOTS[i]);
    }
    layout.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
    // From API 30 the app draws under the system bars, and the insets listener below pads the
    // layout back inside them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) getWindow().setDecorFitsSystemWindows(false);
    getWindow().setStatusBarColor(Color.TRANSPARENT); getWindow().setNavigationBarColor(DARK);
    layout.setOnApplyWindowInsetsListener((view, insets) -> {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Bottom padding is the larger of the bars and the keyboard. For example, with a 48px
        // navigation bar and an 800px keyboard the padding is 800 and the tab bar is hidden
        // because 800 > 48.
        Insets system = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        Insets ime = insets.getInsets(WindowInsets.Type.ime());
        layout.setPadding(system.left, system.top, system.right, Math.max(system.bottom, ime.bottom));
        // Hide the tab bar while the keyboard is open
        tabs.setVisibility(ime.bottom > system.bottom ? View.GONE : View.VISIBLE);
      } else {
        // Before API 30 the padding uses the system window insets only, and the tab bar is never
        // hidden.
        layout.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
      }
      return insets;
    });
    setContentView(layout);
    // On API 33 and later, back gestures are routed to the same onBackPressed logic.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
    // A missing key reads as 0, and any stored value is clamped into 0 to 4.
    active = saved == null ? 0 : Math.min(4, Math.max(0, saved.getInt("active")));
    select(active);
  }

  /**
   * Matches the exact language code only. Any other code gets English.
   */
  private static String[] labelsFor(String language) {
    if (language.equals("zh")) return new String[] { "行情", "图表", "数据", "快讯", "我的" };
    if (language.equals("ja")) return new String[] { "マーケット", "チャート", "データ", "ニュース", "マイ" };
    if (language.equals("ko")) return new String[] { "시세", "차트", "데이터", "뉴스", "내 정보" };
    if (language.equals("de")) return new String[] { "Märkte", "Chart", "Daten", "News", "Profil" };
    if (language.equals("pt")) return new String[] { "Mercados", "Gráfico", "Dados", "Notícias", "Perfil" };
    return new String[] { "Markets", "Chart", "Data", "News", "Me" };
  }
  /**
   * Converts dp to pixels. For example, 56 at density 2.75 gives 154.
   */
  private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
  /**
   * Appends app tokens to the default WebView agent so the site can recognise the shell.
   */
  String userAgent() { return WebSettings.getDefaultUserAgent(this) + " SuperViewApp/1.1.1 SuperViewAndroid/1.1.1"; }
  /**
   * Because the map is access-ordered, this lookup also marks the active tab as most recently
   * used.
   */
  private WebView current() { return views.get(active); }
  boolean isCurrent(WebView view) { return !destroyed && current() == view; }

  private void select(int index) {
    // Out-of-range indexes and calls after destroy are ignored.
    if (index < 0 || index >= 5 || destroyed) return;
    // Tapping the visible tab again only tells the page through a tab-reselect event; nothing is
    // rebuilt.
    if (index == active && current() != null && current().getParent() == content) {
      current().evaluateJavascript("window.dispatchEvent(new CustomEvent('sv:native',{detail:{type:'tab-reselect'}}));true", null);
      return;
    }
    WebView old = views.get(active);
    if (old != null) { old.onPause(); old.evaluateJavascript("window.dispatchEvent(new CustomEvent('sv:native',{detail:{type:'tab-hidden'}}));true", null); }
    active = index;
    WebView page = views.get(index);
    // A WebView is created only the first time its tab is shown, starting at that tab's stored
    // URL.
    if (page == null) { page = createWebView(); views.put(index, page); page.loadUrl(urls[index]); }
    content.removeAllViews();
    // Detaches the page from any earlier parent, because addView fails on a view that still has
    // one.
    if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
    content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    page.onResume();
    // Reload when the signed-in user changed since this page was loaded
    if (identities.containsKey(page) && !sessionHint().equals(identities.get(page))) page.reload();
    page.evaluateJavascript("window.dispatchEvent(new CustomEvent('sv:native',{detail:{type:'tab-visible'}}));true", null);
    // Marks the selected tab and colours its label; every other label gets the muted colour.
    for (int i = 0; i < 5; i++) {
      LinearLayout tab = (LinearLayout) tabs.getChildAt(i); tab.setSelected(i == active); tab.getChildAt(0).setSelected(i == active); ((TextView) tab.getChildAt(1)).setTextColor(i == active ? tabForeground : tabMuted);
    }
    // Keep at most two live WebViews, dropping the least recently used
    while (views.size() > 2) {
      // Trace with tabs 0 and 3 live and 3 active, selecting 1: the order becomes 0,3,1, so 0 is
      // disposed and 3 and 1 stay.
      Integer victim = views.keySet().iterator().next();
      // The active tab was just accessed, so it is normally last. This stops trimming rather than
      // dispose the visible view.
      if (victim == active) return;
      dispose(views.remove(victim));
    }
  }

  /**
   * Reads the origin's cookies and returns the tg_uid value of 1 to 32 allowed characters, or an
   * empty string. For example, "a=1; tg_uid=abc; b=2" gives "abc".
   */
  private String sessionHint() {
    String cookies = CookieManager.getInstance().getCookie(policy.origin());
    if (cookies == null) return "";
    // The start-or-semicolon anchor keeps a cookie whose name merely ends in tg_uid from matching.
    Matcher matcher = Pattern.compile("(?:^|;\\s*)tg_uid=([0-9A-Za-z_-]{1,32})(?:;|$)").matcher(cookies);
    return matcher.find() ? matcher.group(1) : "";
  }
  /**
   * Untrusted URLs are dropped. A URL owned by another tab switches to that tab. A tab with no
   * WebView yet gets the URL as its start page, so select loads it and the return avoids a second
   * load.
   */
  void open(String url) {
    if (!policy.trusted(url)) return;
    int owner = policy.owner(url);
    if (owner >= 0 && owner != active) {
      boolean existed = views.containsKey(owner);
      if (!existed) urls[owner] = url;
      select(owner);
      if (!existed) return;
    }
    // Reached for URLs with no owner (-1), owned by the active tab, or owned by an already live
    // tab that select just made current.
    current().loadUrl(url);
  }

  /**
   * Applies page-supplied colours and language to the bar. Colours that are not #RRGGBB fall back
   * to the built-in defaults.
   */
  void appearance(JSONObject value) {
    int background = color(value.optString("background"), DARK);
    tabForeground = color(value.optString("foreground"), 0xfff4f5f7);
    tabMuted = color(value.optString("muted"), 0xff9098a8);
    tabs.setBackgroundColor(background); layout.setBackgroundColor(background);
    getWindow().setNavigationBarColor(background);
    // Matches by prefix, so "zh-Hant-HK" gets traditional labels, "zh-CN" simplified ones, and a
    // missing lang reads as "en".
    String language = value.optString("lang", "en");
    String[] labels = language.startsWith("zh-Hant") || language.startsWith("zh-TW") ? new String[] { "行情", "圖表", "數據", "快訊", "我的" }
        : language.startsWith("zh") ? new String[] { "行情", "图表", "数据", "快讯", "我的" }
        : language.startsWith("ja") ? new String[] { "マーケット", "チャート", "データ", "ニュース", "マイ" }
        : language.startsWith("ko") ? new String[] { "시세", "차트", "데이터", "뉴스", "내 정보" }
        : language.startsWith("de") ? new String[] { "Märkte", "Chart", "Daten", "News", "Profil" }
        : language.startsWith("pt") ? new String[] { "Mercados", "Gráfico", "Dados", "Notícias", "Perfil" }
        : new String[] { "Markets", "Chart", "Data", "News", "Me" };
    // Updates all five tabs, including icon colours, so the bar matches the new theme at once.
    for (int i = 0; i < 5; i++) { LinearLayout tab = (LinearLayout) tabs.getChildAt(i); tab.setContentDescription(labels[i]); TextView label = (TextView) tab.getChildAt(1); label.setText(labels[i]); label.setTextColor(i == active ? tabForeground : tabMuted); ((TabIcon) tab.getChildAt(0)).colors(tabForeground, tabMuted); }
  }

  /**
   * For example, "#1a2b3c" is parsed, while "#abc" or an empty string gives the fallback.
   */
  private static int color(String value, int fallback) { return value.matches("#[0-9a-fA-F]{6}") ? Color.parseColor(value) : fallback; }
  private WebView createWebView() {
    WebView page = new WebView(this); page.setBackgroundColor(DARK);
    WebSettings settings = page.getSettings();
    // Scripts and DOM storage are enabled, but file and content URLs, mixed content and automatic
    // popups are all refused.
    settings.setJavaScriptEnabled(true); settings.setDomStorageEnabled(true); settings.setAllowFileAccess(false);
    settings.setAllowContentAccess(false); settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    settings.setSupportMultipleWindows(true); settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setMediaPlaybackRequiresUserGesture(true); settings.setUserAgentString(userAgent());
    CookieManager.getInstance().setAcceptThirdPartyCookies(page, false);
    // The bridge is registered before install, so dispose still finds and resets it even if
    // install throws.
    NativeBridge bridge = new NativeBridge(this, page); bridges.put(page, bridge);
    // If install fails, the page is tagged and still returned, so it loads without the bridge.
    try { bridge.install(); } catch (Exception unavailable) { page.setTag("bridge-unavailable"); toast("请更新 Android System WebView / Update Android System WebView"); }
    page.setWebViewClient(new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String target = request.getUrl().toString();
        // Subframes are blocked only when the target is neither trusted nor https. For example, an
        // http frame from another host is blocked, while an https one loads.
        if (!request.isForMainFrame()) return !policy.trusted(target) && !target.startsWith("https://");
        // A trusted main-frame URL owned by another tab is rerouted through open. Otherwise it
        // loads in place.
        if (policy.trusted(target)) { int owner = policy.owner(target); if (owner >= 0 && owner != active) { open(target); return true; } return false; }
        // Untrusted main-frame navigations are always cancelled. They go to an outside app only
        // after a user gesture and when policy.external allows it.
        if (request.hasGesture() && policy.external(target)) external(target);
        return true;
      }
      // Resets the bridge at every new page start, so a new page does not inherit earlier bridge
      // state.
      @Override public void onPageStarted(WebView view, String url, Bitmap icon) { bridge.reset(); }
      // Records the finished URL under the tab that holds this view, plus the session hint, and
      // flushes cookies to storage.
      @Override public void onPageFinished(WebView view, String url) { if (policy.trusted(url)) for (Map.Entry<Integer, WebView> e : views.entrySet()) if (e.getValue() == view) urls[e.getKey()] = url; identities.put(view, sessionHint()); CookieManager.getInstance().flush(); }
      // History updates, including ones without a full page load, also refresh the stored tab URL.
      @Override public void doUpdateVisitedHistory(WebView view, String url, boolean reload) { if (policy.trusted(url)) for (Map.Entry<Integer, WebView> e : views.entrySet()) if (e.getValue() == view) urls[e.getKey()] = url; }
      // Any certificate error cancels the load. There is no option to proceed.
      @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { handler.cancel(); }
      @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A retry dialog appears only for main-frame failures on the visible page.
        if (request.isForMainFrame() && view == current()) showRetry(view);
      }
      @Override public boolean onRenderProcessGone(WebView view, android.webkit.RenderProcessGoneDetail detail) {
        // Drops the crashed view. If it was the active tab, select(active) finds no view and
        // builds a fresh one at the stored URL. Returning true keeps the app process alive.
        Integer dead = null; for (Map.Entry<Integer, WebView> e : views.entrySet()) if (e.getValue() == view) dead = e.getKey();
        if (dead != null) views.remove(dead); dispose(view);
        if (dead != null && dead == active) select(active); return true;
      }
    });
    page.setWebChromeClient(new WebChromeClient() {
      // Every web permission request, such as camera or microphone, is denied.
      @Override public void onPermissionRequest(PermissionRequest request) { request.deny(); }
      @Override public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (!policy.trusted(view.getUrl())) return false;
        // Answers any earlier pending chooser with null before replacing it, so no callback is
        // left unanswered.
        if (picker != null) picker.onReceiveValue(null); picker = callback;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = params.getAcceptTypes(); if (types != null && types.length == 1 && types[0].contains("/")) intent.setType(types[0]);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        // With no document picker installed, the chooser is answered empty.
        try { startActivityForResult(intent, PICK_FILE); } catch (Exception missing) { picker.onReceiveValue(null); picker = null; }
        return true;
      }
      @Override public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message result) {
        // Popups not started by a user gesture are refused.
        if (!userGesture) return false;
        // Throwaway WebView that only captures the popup's target URL
        WebView popup = new WebView(MainActivity.this);
        popup.setWebViewClient(new WebViewClient() {
          @Override public boolean shouldOverrideUrlLoading(WebView source, WebResourceRequest request) {
            // The popup's first navigation is routed like a link and the popup is then destroyed.
            // URLs that are neither trusted nor allowed outside are dropped.
            if (policy.trusted(request.getUrl().toString())) open(request.getUrl().toString());
            else if (policy.external(request.getUrl().toString())) external(request.getUrl().toString());
            source.destroy(); return true;
          }
        });
        // Hands the throwaway view to WebView as the new window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) result.obj; transport.setWebView(popup); result.sendToTarget();
        return true;
      }
    });
    // Downloads are delegated to NativeFiles with the policy. Any exception is reported only as a
    // toast.
    page.setDownloadListener((url, agent, disposition, mime, size) -> {
      try { NativeFiles.download(this, url, agent, disposition, mime, policy); toast("已开始下载 / Download started"); }
      catch (Exception blocked) { toast("无法下载此文件 / Unable to download this file"); }
    });
    return page;
  }

  /**
   * BROWSABLE limits handlers to apps that accept web links. When there is none, a toast is shown.
   */
  private void external(String url) { try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)); } catch (Exception missing) { toast("没有可用的应用 / No app available"); } }
  /**
   * Retry reloads the page that failed, not whichever tab is visible.
   */
  private void showRetry(WebView view) { new AlertDialog.Builder(this).setMessage("暂时无法连接，请检查网络。\nUnable to connect. Check your network.").setPositiveButton("重试 / Retry", (d, w) -> view.reload()).setNegativeButton(android.R.string.cancel, null).show(); }
  private void toast(String value) { Toast.makeText(this, value, Toast.LENGTH_SHORT).show(); }

  /**
   * Only one save at a time. The bytes are held until the user picks a destination in
   * onActivityResult.
   */
  void saveFile(byte[] data, String name, String mime, BiConsumer<JSONObject, String> reply) {
    if (saveReply != null) { reply.accept(null, "busy"); return; }
    saveBytes = data; saveReply = reply;
    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mime).putExtra(Intent.EXTRA_TITLE, name);
    // If the picker cannot start, the state is cleared so a later save is not reported busy.
    try { startActivityForResult(intent, SAVE_FILE); } catch (Exception error) { saveBytes = null; saveReply = null; reply.accept(null, "save-unavailable"); }
  }

  void notificationPermission(BiConsumer<JSONObject, String> reply) {
    if (notifyReply != null) { reply.accept(null, "busy"); return; }
    // On API 33 and later, an ungranted permission is requested and the reply waits for
    // onRequestPermissionsResult. Otherwise the current enabled state is reported at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
      notifyReply = reply;
      requestPermissions(new String[] { android.Manifest.permission.POST_NOTIFICATIONS }, NOTIFY_PERMISSION);
      return;
    }
    try {
      boolean enabled = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled();
      reply.accept(new JSONObject().put("permission", enabled ? "granted" : "denied"), null);
    } catch (Exception error) { reply.accept(null, "failed"); }
  }

  @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
    super.onRequestPermissionsResult(code, permissions, results);
    if (code != NOTIFY_PERMISSION || notifyReply == null) return;
    // The field is cleared before replying, so the reply may start a new request.
    BiConsumer<JSONObject, String> reply = notifyReply; notifyReply = null;
    try { reply.accept(new JSONObject().put("permission", results.length > 0 && results[0] == android.content.pm.PackageManager.PERMISSION_GRANTED ? "granted" : "denied"), null); }
    catch (Exception error) { reply.accept(null, "failed"); }
  }

  @Override public void onActivityResult(int request, int result, Intent data) {
    super.onActivityResult(request, result, data);
    if (request == PICK_FILE && picker != null) {
      // Any URI that is not a content URI makes the whole result null.
      Uri[] values = result == RESULT_OK ? WebChromeClient.FileChooserParams.parseResult(result, data) : null;
      if (values != null) for (Uri value : values) if (!"content".equals(value.getScheme())) values = null;
      picker.onReceiveValue(values); picker = null;
    } else if (request == SAVE_FILE && saveReply != null) {
      // Fields are cleared before the write, so a new save can begin while this one is running.
      byte[] bytes = saveBytes; BiConsumer<JSONObject, String> reply = saveReply; saveBytes = null; saveReply = null;
      Uri destination = data == null ? null : data.getData();
      if (result != RESULT_OK || destination == null || !"content".equals(destination.getScheme())) reply.accept(null, "canceled");
      else io.execute(() -> { try (OutputStream output = getContentResolver().openOutputStream(destination, "wt")) { if (output == null) throw new IllegalStateException(); output.write(bytes); output.flush(); reply.accept(new JSONObject().put("saved", true), null); } catch (Exception error) { reply.accept(null, "save-failed"); } });
    }
  }

  /**
   * Asynchronous: an open dialog handles the press first, then history goes back, then the app
   * returns to the first tab, and only on the first tab does the activity finish.
   */
  @Override public void onBackPressed() {
    WebView page = current(); if (page == null) { super.onBackPressed(); return; }
    // Let an open page dialog consume the back press as Escape first
    String script = "(()=>{const d=document.querySelector('dialog[open],[role=dialog][aria-modal=true]');if(d){const e=new KeyboardEvent('keydown',{key:'Escape',bubbles:true,cancelable:true});document.dispatchEvent(e);return e.defaultPrevented;}return false;})()";
    // The result is "true" only when a dialog was found and its Escape keydown had its default
    // prevented.
    page.evaluateJavascript(script, result -> {
      if ("true".equals(result)) return;
      if (page.canGoBack()) page.goBack(); else if (active != 0) select(0); else finish();
    });
  }

  /**
   * Saves the active index and all five tab URLs, which onCreate restores and checks again.
   */
  @Override protected void onSaveInstanceState(Bundle saved) { super.onSaveInstanceState(saved); saved.putInt("active", active); for (int i = 0; i < 5; i++) saved.putString("tab-url-" + i, urls[i]); }
  /**
   * Flushes cookies so the session survives if the process is killed in the background.
   */
  @Override protected void onPause() { super.onPause(); WebView page = current(); if (page != null) page.onPause(); CookieManager.getInstance().flush(); }
  @Override protected void onResume() { super.onResume(); WebView page = current(); if (page != null) page.onResume(); }
  /**
   * Under memory pressure, disposes every tab except the active one. It iterates over a copy of
   * the keys because the loop removes from the map.
   */
  @Override public void onTrimMemory(int level) { super.onTrimMemory(level); if (level >= TRIM_MEMORY_RUNNING_LOW) for (Integer key : new java.util.ArrayList<>(views.keySet())) if (key != active) dispose(views.remove(key)); }

  /**
   * Null is tolerated. The bridge and identity entries are removed before the view is detached,
   * stopped and destroyed.
   */
  private void dispose(WebView page) {
    if (page == null) return;
    NativeBridge bridge = bridges.remove(page); if (bridge != null) bridge.reset(); identities.remove(page);
    if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
    page.stopLoading(); page.destroy();
  }

  @Override protected void onDestroy() {
    // destroyed is set first, so callbacks that arrive later cannot select or recreate tabs.
    destroyed = true; if (picker != null) { picker.onReceiveValue(null); picker = null; }
    if (saveReply != null) saveReply.accept(null, "canceled"); saveReply = null; saveBytes = null;
    if (notifyReply != null) notifyReply.accept(null, "canceled"); notifyReply = null;
    // Every live view is disposed, and shutdownNow interrupts any save still running.
    for (WebView page : views.values()) dispose(page); views.clear(); io.shutdownNow(); super.onDestroy();
  }
}
