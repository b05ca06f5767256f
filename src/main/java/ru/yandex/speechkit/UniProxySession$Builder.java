/*
 * Builds a UniProxySession from a single URL. If setUrl is never called, null is passed.
 */
package ru.yandex.speechkit;

/**
 * Builder for {@link UniProxySession} objects.
 */
public final class UniProxySession$Builder {
    private String url;

    public final UniProxySession$Builder setUrl(final String url) {
        this.url = url;
        return this;
    }

    public final UniProxySession build() {
        return new UniProxySession(url);
    }
}
