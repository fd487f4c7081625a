package com.garrinix.superview;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: Robolectric launches MainActivity as Android would, and this prints what
 * a person sees. Not named as a test, so the test run skips it; run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (activity.isFinishing()) {
            System.out.println("Super View closed at start: the site origin is invalid");
            return;
        }
        LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout tabs = (LinearLayout) layout.getChildAt(1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabs.getChildAt(i);
            System.out.println((tab.isSelected() ? "[" : " ") + ((TextView) tab.getChildAt(1)).getText() + (tab.isSelected() ? "]" : " "));
        }
        WebView page = (WebView) ((FrameLayout) layout.getChildAt(0)).getChildAt(0);
        System.out.println("Loaded: " + page.getUrl());
        System.out.println("Bridge: " + ("bridge-unavailable".equals(page.getTag()) ? "unavailable" : "installed"));
    }
}
