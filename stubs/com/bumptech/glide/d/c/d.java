// Replacement of Glide 3's GlideUrl (scrambled as com.bumptech.glide.d.c.d) doing real work: the model of a remote image.
package com.bumptech.glide.d.c;

import java.net.MalformedURLException;
import java.net.URL;

/** A remote image's URL, as handed to a model loader registered for it. */
public class d {
    private final String url;

    public d(String url) {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("url must not be empty");
        }
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }

    public URL toURL() throws MalformedURLException {
        // Uses the text as given; Glide's GlideUrl escapes unsafe characters first.
        return new URL(url);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && url.equals(((d) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
