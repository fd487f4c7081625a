package com.garrinix.superview;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
    }
}
