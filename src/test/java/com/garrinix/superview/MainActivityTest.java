package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.webkit.WebViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test @Config(qualifiers = "de")
    public void launchLabelsTabsForTheLocaleAndLoadsMarkets() {
        MainActivity activity = Screen.launch();
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) labels[i] = ((TextView) Screen.tab(activity, i).getChildAt(1)).getText().toString();
        assertEquals(String.join(",", "Märkte", "Chart", "Daten", "News", "Profil"), String.join(",", labels));
        assertEquals(BuildConfig.SITE_ORIGIN + "/markets", Screen.page(activity).getUrl());
        assertNull(Screen.page(activity).getTag());
        assertTrue(WebViewCompat.page(Screen.page(activity)).scripts(BuildConfig.SITE_ORIGIN).get(0).contains("window.SuperView"));
    }
}
