package com.garrinix.superview;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static LinearLayout layout(MainActivity activity) {
        return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static LinearLayout tab(MainActivity activity, int index) {
        return (LinearLayout) ((LinearLayout) layout(activity).getChildAt(1)).getChildAt(index);
    }

    static WebView page(MainActivity activity) {
        return (WebView) ((FrameLayout) layout(activity).getChildAt(0)).getChildAt(0);
    }

    @Test @Config(qualifiers = "de")
    public void launchLabelsTabsForTheLocaleAndLoadsMarkets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) labels[i] = ((TextView) tab(activity, i).getChildAt(1)).getText().toString();
        assertEquals(String.join(",", "Märkte", "Chart", "Daten", "News", "Profil"), String.join(",", labels));
        assertEquals(activity.policy.origin() + "/markets", page(activity).getUrl());
    }
}
