// Replacement of Glide 3's OriginalKey (scrambled as com.bumptech.glide.d.b.j) doing real work: the disk-cache key of a load's downloaded data.
package com.bumptech.glide.d.b;

import com.bumptech.glide.d.Key;

/** Key of the downloaded data of a load: the model's id (its URL) and the load's signature. */
public class j implements Key {
    private final String id;
    private final Key signature;

    public j(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public String keyString() {
        // Equality compares this joined text; Glide's OriginalKey compares the id and the
        // signature separately.
        return id + "\n" + (signature == null ? "" : signature.keyString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof j && keyString().equals(((j) o).keyString());
    }

    @Override
    public int hashCode() {
        return keyString().hashCode();
    }

    @Override
    public String toString() {
        return "OriginalKey{" + keyString().replace('\n', ' ') + "}";
    }
}
