/*
 * Holds one app origin, validated at construction, and decides whether URLs belong to it. trusted
 * compares scheme, host (ignoring case) and effective port, ignoring the path. url builds
 * in-origin URLs from site paths. owner maps routes to tab indexes that line up with ROOTS, and
 * external checks only the scheme.
 */
package com.garrinix.superview;

import java.net.URI;
import java.util.Set;

public final class NavigationPolicy {
    /**
     * Entry i is the landing path of the tab for which owner returns i.
     */
    public static final String[] ROOTS = {"/markets","/chart","/database","/news","/account"};
    private final URI origin;
    public NavigationPolicy(String configuredOrigin, boolean debug) {
        this.origin = URI.create(configuredOrigin);
        boolean local = "127.0.0.1".equals(origin.getHost()) || "localhost".equals(origin.getHost());
        // Plain http is only accepted for a local origin in debug mode.
        if (origin.getUserInfo() != null || origin.getHost() == null || origin.getRawQuery() != null
            || origin.getRawFragment() != null || (!"https".equals(origin.getScheme())
            && !(debug && local && "http".equals(origin.getScheme())))) {
            throw new IllegalArgumentException("Invalid app origin");
        }
        if (!"".equals(origin.getPath()) && !"/".equals(origin.getPath())) {
            throw new IllegalArgumentException("Origin must have no path");
        }
    }
    private int port(URI uri) { return uri.getPort()!=-1?uri.getPort():"https".equals(uri.getScheme())?443:80; }
    public String origin() { return origin.getScheme()+"://"+origin.getAuthority(); }
    /**
     * A relative or unparsable value fails, because the null scheme or host doesn't match and
     * URI.create errors are caught; URLs with user info are never trusted.
     */
    public boolean trusted(String value) {
        try {
            URI target = URI.create(value);
            return origin.getScheme().equals(target.getScheme()) && target.getUserInfo()==null
                && origin.getHost().equalsIgnoreCase(target.getHost()) && port(origin)==port(target);
        } catch (Exception invalid) { return false; }
    }
    public String url(String path) {
        // Protocol-relative "//host" and backslash paths are rejected, since appended to the
        // origin they could point at another host; "/chart" becomes origin() + "/chart".
        if (path==null || !path.startsWith("/") || path.startsWith("//") || path.contains("\\")) {
            throw new IllegalArgumentException("Invalid site path");
        }
        String value = origin()+path;
        if (!trusted(value)) throw new IllegalArgumentException("Invalid site path");
        return value;
    }
    public int owner(String value) {
        if (!trusted(value)) return -1;
        // Trailing slashes go first, then ".html", so "/chart.html/" becomes "/chart" (tab 1) and
        // "/" becomes "" (tab 0); unknown routes and untrusted URLs give -1.
        String route = URI.create(value).getPath().replaceAll("/+$","").replaceAll("\\.html$","");
        if (route.isEmpty() || route.equals("/markets") || route.equals("/watchlist")) return 0;
        if (route.equals("/chart")) return 1;
        if (Set.of("/database","/spread","/signals","/strategy","/review").contains(route)) return 2;
        if (Set.of("/news","/square","/chat","/library").contains(route)) return 3;
        if (Set.of("/account","/pricing","/partner","/fund","/education","/developers").contains(route)) return 4;
        return -1;
    }
    public boolean external(String value) {
        // Only the scheme is checked, without any origin test.
        try { return Set.of("https","http","mailto","tel").contains(URI.create(value).getScheme()); }
        catch (Exception invalid) { return false; }
    }
}
