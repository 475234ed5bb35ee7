// Replacement of Glide 3's StringSignature (scrambled as com.bumptech.glide.h.b) doing real work: a signature that separates cached items.
package com.bumptech.glide.h;

import com.bumptech.glide.d.Key;

/** A signature given by a string; loads with different signatures do not share cached data. */
public class b implements Key {
    private final String signature;

    public b(String signature) {
        if (signature == null) {
            throw new NullPointerException("signature must not be null");
        }
        this.signature = signature;
    }

    @Override
    public String keyString() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b && signature.equals(((b) o).signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public String toString() {
        return "StringSignature{" + signature + "}";
    }
}
