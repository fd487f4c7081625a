/*
 * Drives MainActivity under Robolectric the way a user and the site's pages would, using the
 * Screen helpers that find the tab bar, the shown WebView and its clients. Each test launches a
 * fresh activity and acts through tab clicks, WebViewClient and WebChromeClient callbacks, or
 * activity callbacks. It then checks the loaded URL, the shadow's reload, back and destroy counts,
 * the started intents and the dialogs. Expected URLs are built from origin(), so they follow
 * whatever origin BuildConfig carries. Two tests change global state, a system property and
 * WebViewFactory's provider, and reset it at the end.
 */
package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import androidx.webkit.WebViewCompat;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Read when used, so that a test can set the origin before BuildConfig is loaded. */
    private static String origin() { return BuildConfig.SITE_ORIGIN; }

    /**
     * The German locale qualifier makes all five tab labels come from German resources. Each label
     * is the second child of its tab view and the icon is the first, as the TabIcon check on tab 4
     * shows. On launch the first tab loads /markets, its WebView has no tag, and the first script
     * registered for the site origin must mention window.SuperView.
     */
    @Test @Config(qualifiers = "de")
    public void launchLabelsTabsForTheLocaleAndLoadsMarkets() {
        MainActivity activity = Screen.launch();
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) labels[i] = ((TextView) Screen.tab(activity, i).getChildAt(1)).getText().toString();
        assertEquals(String.join(",", "Märkte", "Chart", "Daten", "News", "Profil"), String.join(",", labels));
        assertTrue(Screen.tab(activity, 4).getChildAt(0) instanceof TabIcon);
        assertEquals(origin() + "/markets", Screen.page(activity).getUrl());
        assertNull(Screen.page(activity).getTag());
        assertTrue(WebViewCompat.page(Screen.page(activity)).scripts(origin()).get(0).contains("window.SuperView"));
    }

    /** A sandbox of its own (another instrumented package), so BuildConfig reads the origin set here. */
    @Test @Config(instrumentedPackages = "invalid.origin")
    public void anInvalidOriginFinishesTheActivity() {
        // System.setProperty returns the previous value, and the finally block puts it back so
        // later tests in the same JVM see the usual origin. Plain http on a non-local host is
        // refused whether or not debug is set, as NavigationPolicyTest shows, so the activity is
        // expected to finish.
        String origin = System.setProperty("superview.origin", "http://portal.example");
        try { assertTrue(Screen.launch().isFinishing()); }
        finally { System.setProperty("superview.origin", origin); }
    }

    /**
     * Switching tabs tells the old page tab-hidden and the new one tab-visible through evaluated
     * JavaScript. Tapping the shown tab again sends tab-reselect and does not reload. Opening a
     * third tab destroys markets, the page shown longest ago, and keeps chart, so only two
     * WebViews stay alive.
     */
    @Test public void tabsLoadTheirRootsReselectWithoutReloadAndKeepTwoLiveWebViews() {
        MainActivity activity = Screen.launch();
        WebView markets = Screen.page(activity);
        Screen.tab(activity, 1).performClick();
        WebView chart = Screen.page(activity);
        assertEquals(origin() + "/chart", chart.getUrl());
        assertTrue(shadowOf(markets).getLastEvaluatedJavascript().contains("tab-hidden"));
        assertTrue(shadowOf(chart).getLastEvaluatedJavascript().contains("tab-visible"));
        Screen.tab(activity, 1).performClick();
        // assertSame proves that the reselect reused the very same WebView object rather than
        // building a new one.
        assertSame(chart, Screen.page(activity));
        assertTrue(shadowOf(chart).getLastEvaluatedJavascript().contains("tab-reselect"));
        assertEquals(0, shadowOf(chart).getReloadInvocations());
        Screen.tab(activity, 2).performClick();
        assertTrue(shadowOf(markets).wasDestroyCalled());
        assertFalse(shadowOf(chart).wasDestroyCalled());
    }

    /**
     * The signed-in user comes from the tg_uid cookie. onPageFinished runs after the cookie says
     * alice, so going back to markets with no change leaves the reload count at 0. Changing the
     * cookie to bob while markets is hidden makes it reload exactly once when it is shown again.
     */
    @Test public void aPageReloadsWhenTheSignedInUserChanged() {
        MainActivity activity = Screen.launch();
        WebView markets = Screen.page(activity);
        CookieManager.getInstance().setCookie(origin(), "tg_uid=alice");
        Screen.client(markets).onPageFinished(markets, markets.getUrl());
        Screen.tab(activity, 1).performClick();
        Screen.tab(activity, 0).performClick();
        assertEquals(0, shadowOf(markets).getReloadInvocations());
        Screen.tab(activity, 1).performClick();
        CookieManager.getInstance().setCookie(origin(), "tg_uid=bob");
        Screen.tab(activity, 0).performClick();
        assertEquals(1, shadowOf(markets).getReloadInvocations());
    }

    /**
     * shouldOverrideUrlLoading returns false to let the WebView load a link itself, and true when
     * the activity took the link. A link under the current tab's root stays in place, and a link
     * to /news switches to tab 3 and loads there. Off-site main-frame links are consumed: without
     * a gesture nothing starts, an intent: URL starts nothing even with a gesture, and a tapped
     * https link starts an activity for that URL. For subframes, http is blocked while https
     * passes.
     */
    @Test public void linksMoveToTheirTabAndLeaveTheAppOnlyWhenTapped() {
        MainActivity activity = Screen.launch();
        WebView markets = Screen.page(activity);
        WebViewClient client = Screen.client(markets);
        assertFalse(client.shouldOverrideUrlLoading(markets, Screen.navigation(origin() + "/markets?sort=1", true, false)));
        assertTrue(client.shouldOverrideUrlLoading(markets, Screen.navigation(origin() + "/news", true, false)));
        assertTrue(Screen.tab(activity, 3).isSelected());
        assertEquals(origin() + "/news", Screen.page(activity).getUrl());
        assertTrue(client.shouldOverrideUrlLoading(markets, Screen.navigation("https://other.example/", true, false)));
        assertTrue(client.shouldOverrideUrlLoading(markets, Screen.navigation("intent://other#Intent;end", true, true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(markets, Screen.navigation("https://other.example/", true, true)));
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(markets, Screen.navigation("http://other.example/", false, false)));
        assertFalse(client.shouldOverrideUrlLoading(markets, Screen.navigation("https://other.example/", false, false)));
    }

    /**
     * onCreateWindow refuses a popup that comes without a user gesture. With a gesture it returns
     * a new WebView through the message's WebViewTransport. The popup's first navigation, to
     * /chart, is sent to the chart tab of the main layout, and the popup WebView is then
     * destroyed.
     */
    @Test public void popupsAreRoutedOnlyWithAGesture() {
        MainActivity activity = Screen.launch();
        WebView markets = Screen.page(activity);
        WebChromeClient chrome = shadowOf(markets).getWebChromeClient();
        // The Message carries a WebViewTransport bound to the opener, which gives onCreateWindow a
        // place to put the popup; the test reads the popup back from message.obj.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, markets.new WebViewTransport());
        assertFalse(chrome.onCreateWindow(markets, false, false, message));
        assertTrue(chrome.onCreateWindow(markets, false, true, message));
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        assertTrue(Screen.client(popup).shouldOverrideUrlLoading(popup, Screen.navigation(origin() + "/chart", true, true)));
        assertEquals(origin() + "/chart", Screen.page(activity).getUrl());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    /**
     * Presses back, then answers the JavaScript that the activity evaluated on the shown page with
     * dialogConsumed. The callback decides whether the press stops at the page or goes on to
     * history and tabs.
     */
    private static void back(MainActivity activity, String dialogConsumed) {
        activity.onBackPressed();
        shadowOf(Screen.page(activity)).getLastEvaluatedJavascriptCallback().onReceiveValue(dialogConsumed);
    }

    /**
     * Walks the whole back chain. A "true" answer stops the press without goBack. History is used
     * while canGoBack holds. On a tab other than the first, back returns to tab 0. A further press
     * on tab 0 with no history finishes the activity.
     */
    @Test public void backClosesAPageDialogThenGoesBackThenToTheFirstTabThenCloses() {
        MainActivity activity = Screen.launch();
        Screen.tab(activity, 2).performClick();
        WebView data = Screen.page(activity);
        shadowOf(data).setCanGoBack(true);
        back(activity, "true");
        assertEquals(0, shadowOf(data).getGoBackInvocations());
        back(activity, "false");
        assertEquals(1, shadowOf(data).getGoBackInvocations());
        shadowOf(data).setCanGoBack(false);
        back(activity, "false");
        assertTrue(Screen.tab(activity, 0).isSelected());
        assertFalse(activity.isFinishing());
        back(activity, "false");
        assertTrue(activity.isFinishing());
    }

    /**
     * controller.recreate() destroys and rebuilds the activity, so the selected tab and the URL
     * the page reached through doUpdateVisitedHistory must travel through saved state; /news/42 is
     * on the site origin and is kept.
     */
    @Test public void recreationKeepsTheTabAndItsTrustedUrl() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screen.tab(controller.get(), 3).performClick();
        WebView news = Screen.page(controller.get());
        Screen.client(news).doUpdateVisitedHistory(news, origin() + "/news/42", false);
        MainActivity activity = controller.recreate().get();
        assertTrue(Screen.tab(activity, 3).isSelected());
        assertEquals(origin() + "/news/42", Screen.page(activity).getUrl());
    }

    /**
     * Builds saved state by hand, using the keys active and tab-url-4. The active index is out of
     * range (9 for five tabs) and the stored URL is off-site. The test expects tab 4 to be
     * selected and to load its own root, /account, instead of the stored URL.
     */
    @Test public void aCorruptSavedStateFallsBackToTheRootAndAValidTab() {
        Bundle saved = new Bundle();
        saved.putInt("active", 9);
        saved.putString("tab-url-4", "https://other.example/account");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertTrue(Screen.tab(activity, 4).isSelected());
        assertEquals(origin() + "/account", Screen.page(activity).getUrl());
    }

    /**
     * TRIM_MEMORY_RUNNING_LOW destroys the hidden markets WebView and keeps the shown chart one.
     * onRenderProcessGone returns true, meaning the crash was handled. The dead WebView is then
     * destroyed and replaced by a new one that loads the tab's root again.
     */
    @Test public void memoryPressureAndADeadRendererDropWebViews() {
        MainActivity activity = Screen.launch();
        WebView markets = Screen.page(activity);
        Screen.tab(activity, 1).performClick();
        WebView chart = Screen.page(activity);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(shadowOf(markets).wasDestroyCalled());
        assertFalse(shadowOf(chart).wasDestroyCalled());
        // The crash detail is passed as null, so the handler must reach its result without reading
        // it.
        assertTrue(Screen.client(chart).onRenderProcessGone(chart, null));
        assertTrue(shadowOf(chart).wasDestroyCalled());
        assertNotSame(chart, Screen.page(activity));
        assertEquals(origin() + "/chart", Screen.page(activity).getUrl());
    }

    /**
     * An SSL error must be answered with cancel(). A main-frame load error on the shown URL raises
     * an AlertDialog whose positive button reloads the page. The main looper is idled after the
     * click so that any work the click posted has run before the reload count is read.
     */
    @Test public void certificateErrorsCancelAndAFailedPageOffersRetry() {
        MainActivity activity = Screen.launch();
        WebView page = Screen.page(activity);
        boolean[] canceled = {false};
        // SslErrorHandler is subclassed inline so that a call to cancel() sets canceled[0]; the
        // SslError argument is null.
        Screen.client(page).onReceivedSslError(page, new SslErrorHandler() {
            @Override public void cancel() { canceled[0] = true; }
        }, null);
        assertTrue(canceled[0]);
        Screen.client(page).onReceivedError(page, Screen.navigation(page.getUrl(), true, false), null);
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    /** The renderer's part of the upload, which Robolectric lacks: it reads the chosen URI. */
    private static void chooserResults() {
        // Builds a Statics proxy whose every method returns a one-element Uri array holding the
        // data URI of the Intent in its second argument. FileChooserParams.parseResult reaches it
        // through the provider's getStatics().
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(
            MainActivityTest.class.getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class},
            (proxy, method, args) -> new Uri[] {((Intent) args[1]).getData()});
        // Puts a provider proxy, whose every method returns those Statics, into WebViewFactory's
        // static field, so the activity's chooser-result handling sees the picked URI.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
            MainActivityTest.class.getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
    }

    /**
     * onShowFileChooser starts ACTION_OPEN_DOCUMENT for the accepted MIME type with multiple
     * selection allowed. The result comes back under request code 81. A content URI is handed to
     * the callback, while a second chooser answered with a file URI gets null. Once the page has
     * left the site origin, onShowFileChooser returns false.
     */
    @Test public void uploadsAskForTheAcceptedTypeAndHandBackContentUrisOnly() {
        chooserResults();
        MainActivity activity = Screen.launch();
        WebView page = Screen.page(activity);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/png"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // Each callback call appends its array, so index 0 holds the first chooser's answer and
        // index 1 the second's.
        List<Uri[]> chosen = new ArrayList<>();
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, params));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        assertEquals("image/png", intent.getType());
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        activity.onActivityResult(81, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, params);
        activity.onActivityResult(81, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/1")));
        assertEquals("content://media/1", chosen.get(0)[0].toString());
        assertNull(chosen.get(1));
        page.loadUrl("https://other.example/");
        assertFalse(shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, params));
        // Clears the proxy provider that chooserResults installed.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    /**
     * A download from the site origin is queued once with DownloadManager, under a cleaned version
     * of its Content-Disposition name: the leading dot and the colon become underscores, so
     * .report:1.pdf lands in Download as _report_1.pdf. A download from another origin is refused
     * with a toast.
     */
    @Test public void downloadsFromTheSiteAreQueuedUnderASafeName() {
        MainActivity activity = Screen.launch();
        WebView page = Screen.page(activity);
        shadowOf(page).getDownloadListener().onDownloadStart(origin() + "/files/report.pdf", "agent",
            "attachment; filename=\".report:1.pdf\"", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().toString().endsWith("/Download/_report_1.pdf"));
        shadowOf(page).getDownloadListener().onDownloadStart("https://other.example/x.pdf", "agent", null, "application/pdf", 10);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unable to download this file"));
    }
}
