/*
 * Share content for a post. The JSON keys differ from the field names, e.g. shareDesc fills
 * content. Serializable, so it can be written with Java serialization.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    @JsonField(name = "shareImage")
    public String imageUrl;

    @JsonField(name = "shareTitle")
    public String title;

    @JsonField(name = "shareDesc")
    public String content;

    @JsonField(name = "shareUrl")
    public String url;
}
