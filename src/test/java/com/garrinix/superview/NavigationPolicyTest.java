/*
 * Pins down NavigationPolicy for one https origin with debug off. It covers which URLs count as
 * the site, how site paths become URLs, which tab owns a URL, which schemes may leave the app, and
 * which origins the constructor accepts.
 */
package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NavigationPolicyTest {
    private final NavigationPolicy policy = new NavigationPolicy("https://portal.example", false);

    /**
     * Scheme and host compare without regard to case, and an explicit :443 equals the default
     * https port. Another port, http, user info, a longer host that only begins with the origin's
     * host, a URL with a space and null are all refused.
     */
    @Test public void trustedNeedsTheSchemeHostAndEffectivePortWithoutUserInfo() {
        assertTrue(policy.trusted("https://PORTAL.example:443/news?id=1"));
        assertFalse(policy.trusted("http://portal.example/"));
        assertFalse(policy.trusted("https://portal.example:8443/"));
        assertFalse(policy.trusted("https://user@portal.example/"));
        assertFalse(policy.trusted("https://portal.example.evil/"));
        assertFalse(policy.trusted("https://portal.example/a b"));
        assertFalse(policy.trusted(null));
    }

    /**
     * Only a path starting with a single slash is joined to the origin. A double slash or
     * slash-backslash would be read as another host, and a relative path or null is refused too.
     */
    @Test public void urlRefusesPathsThatWouldLeaveTheOrigin() {
        assertEquals("https://portal.example/news?id=1", policy.url("/news?id=1"));
        for (String path : new String[] {"//evil.example/x", "/\\evil.example", "news", null}) {
            assertThrows(IllegalArgumentException.class, () -> policy.url(path));
        }
    }

    /**
     * A trailing slash and a .html suffix are stripped before matching, the bare / belongs to tab
     * 0, and an unlisted path or another origin gives -1.
     */
    @Test public void ownerGivesEachRootItsTabAndNormalisesRoutes() {
        for (int i = 0; i < 5; i++) assertEquals(i, policy.owner(policy.url(NavigationPolicy.ROOTS[i])));
        assertEquals(1, policy.owner("https://portal.example/chart/"));
        assertEquals(1, policy.owner("https://portal.example/chart.html"));
        assertEquals(0, policy.owner("https://portal.example/"));
        assertEquals(-1, policy.owner("https://portal.example/unlisted"));
        assertEquals(-1, policy.owner("https://other.example/chart"));
    }

    /**
     * intent:, javascript:, file: and unparsable URLs are refused, even though https, http, mailto
     * and tel may be handed out.
     */
    @Test public void externalTakesWebMailAndPhoneSchemesOnly() {
        for (String url : new String[] {"https://x.example", "http://x.example", "mailto:a@x.example", "tel:+123"}) assertTrue(policy.external(url));
        for (String url : new String[] {"intent://x#Intent;end", "javascript:alert(1)", "file:///x", "a b:c"}) assertFalse(policy.external(url));
    }

    @Test public void originIsHttpsOrLocalHttpInDebugWithNoPathOrQuery() {
        assertEquals("http://127.0.0.1:8080", new NavigationPolicy("http://127.0.0.1:8080/", true).origin());
        assertEquals("http://localhost", new NavigationPolicy("http://localhost", true).origin());
        for (String origin : new String[] {"http://localhost", "https://portal.example/app", "https://portal.example?x=1",
                                           "https://user@portal.example", "not a url"}) {
            assertThrows(IllegalArgumentException.class, () -> new NavigationPolicy(origin, false));
        }
        assertThrows(IllegalArgumentException.class, () -> new NavigationPolicy("http://portal.example", true));
    }
}
