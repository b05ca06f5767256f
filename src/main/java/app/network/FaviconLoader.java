package app.network;

import android.net.Uri;

import app.dispatch.BackgroundTask;

import java.net.URI;

import fenromex.msearch.util.helpers.StringUtils;

/**
 * The icon URL is resolved against pageUrl, which has no query.
 */
public final class FaviconLoader extends ThreadRunner {
    public SuggestCallback callback;
    public String pageUrl = "";

    /**
     * Stores the page URL without its query and starts the background task.
     */
    public FaviconLoader(String url, String request) {

        try {
            URI uri = new URI(url);
            pageUrl = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
        } catch (Exception ignored) { // can't parse url
            // An unparseable URL is kept whole, query included.
            pageUrl = url;
        }

        // The task receives the original url, query included.
        startThread(new BackgroundTask(this, url, (Object) request, 8));
    }

    /**
     * Extracts the apple-touch-icon URL from the page's HTML content.
     * If none is found and fallback is set, a value derived from the page host is returned.
     *
     * @param html the HTML content of the page
     * @param fallback whether to fall back to the page host
     * @return the resolved icon URL, or an empty string
     */
    public final String extractIconUrl(final String html, final boolean fallback) {
        String result = "";

        // Try Apple Touch Icons first
        int length = html.indexOf("apple-touch-icon");
        try {
            if (length != -1) {
                // Find start of <link ...> tag
                int start = length;
                // If no '<' comes before the match, start stays 0 and the first character is
                // skipped.
                while (start > 0) {
                    if (html.charAt(start) == '<') break;
                    start--;
                }

                // Find end of <link ...> tag
                int end = length;
                while (true) {
                    // With no closing '>', end becomes 0. The substring then throws, and the catch
                    // leaves the result empty.
                    if (end >= html.length()) { end = 0; break; }
                    if (html.charAt(end) == '>') break;
                    end++;
                }

                String linkTag = html.substring(start + 1, end);
                int hrefIndex = linkTag.indexOf("href=");
                // A single-quoted or unquoted href value is put in double quotes first, so the scan
                // below ends on its closing quote inside linkTag.
                char quoteChar = hrefIndex != -1 && hrefIndex + 5 < linkTag.length() ? linkTag.charAt(hrefIndex + 5) : '"';
                if (quoteChar == '\'') {
                    linkTag = linkTag.replace('\'', '"');
                } else if (quoteChar != '"' && !Character.isWhitespace(quoteChar)) {
                    linkTag = linkTag.substring(0, hrefIndex + 5) + '"' + linkTag.substring(hrefIndex + 5).split("\\s")[0] + '"';
                }
                int quotes = 0;
                for (int i = hrefIndex; i < linkTag.length(); ++i) {
                    // Counts quotes from "href=" onward, so end lands on the closing quote of the
                    // href value.
                    if (linkTag.charAt(i) == '"' && ++quotes == 2) { end = i; break; }
                }

                if (hrefIndex != -1) {
                    // Assumes a double quote follows "href=". For example, href="/i.png" yields
                    // "/i.png".
                    linkTag = linkTag.substring(hrefIndex + 6, end); // 6 = len("href=\"")
                }

                result = resolveUrl(linkTag);
            } else if (fallback) {
                // Try host-based fallback
                String urlCopy = pageUrl;
                if (urlCopy != null) {
                    String host = Uri.parse(urlCopy).getHost();
                    if (!StringUtils.isEmpty(host)) {
                        result = StringUtils.trimHost(host);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A leading dot is dropped from either result.
        if (result.startsWith(".")) {
            result = result.substring(1);
        }

        return result;
    }


    /**
     * Resolves relative URLs using the page's base URL.
     * 
     * @param u The URL to resolve
     * @return The resolved absolute URL
     */
    public final String resolveUrl(String u) {
        // A scheme-relative URL on an https page keeps https.
        if (u.startsWith("//") && "https".equalsIgnoreCase(Uri.parse(pageUrl).getScheme())) {
            u = "https:" + u;
        }
        if (Uri.parse(u).getScheme() == null) {
            if (u.startsWith("//")) {
                u = "http:" + u;
            } else if (u.startsWith("/")) {
                String domen = pageUrl;
                try {
                    URI uuul_domen = new URI(pageUrl);
                    // If pageUrl cannot be parsed, the whole pageUrl is used as the prefix.
                    URI uuul_dd = new URI(uuul_domen.getScheme(), uuul_domen.getAuthority(), null, null);
                    domen = uuul_dd.toString();
                } catch (Exception ignored) {
                }

                domen = domen + u;
                u = domen;
            } else {
                String domen = pageUrl;
                try {
                    URI base = new URI(pageUrl);
                    if ("".equals(base.getRawPath())) {
                        base = base.resolve("/");
                    }
                    u = base.resolve(u).toString();
                } catch (Exception ignored) {
                    if (domen.endsWith("/")) {
                        domen = domen + u;
                        u = domen;
                    } else {
                        domen = domen + "/";
                        domen = domen + u;
                        u = domen;
                    }
                }
            }
        }

        return u;
    }
}
