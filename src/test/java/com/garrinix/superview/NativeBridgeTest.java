package com.garrinix.superview;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import site.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private static List<String> signIn(String clientId) throws Exception {
        HttpServer site = SiteStub.start(URI.create(BuildConfig.SITE_ORIGIN).getPort(), clientId);
        try {
            MainActivity activity = Screen.launch();
            List<String> replies = Screen.request(activity, "signin.google", "{}");
            assertEquals("[{\"id\":\"r1\",\"error\":\"busy\"}]", Screen.request(activity, "signin.google", "{}").toString());
            Screen.await(() -> !replies.isEmpty());
            return replies;
        } finally { site.stop(0); }
    }

    @Test public void signInAsksForATokenForTheSitesClient() throws Exception {
        assertEquals("[{\"id\":\"r1\",\"result\":{\"idToken\":\"stand-in-id-token.web-1.apps.googleusercontent.com\"}}]",
            signIn("web-1.apps.googleusercontent.com").toString());
    }

    @Test public void signInWithoutAUsableClientIsUnconfigured() throws Exception {
        assertEquals("[{\"id\":\"r1\",\"error\":\"google-unconfigured\"}]", signIn("").toString());
        assertEquals("[{\"id\":\"r1\",\"error\":\"google-unconfigured\"}]", signIn("not-a-client").toString());
    }
}
