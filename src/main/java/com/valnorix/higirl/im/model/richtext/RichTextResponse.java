/*
 * Holds a rich text reply: a data object with one text string and a list of images, each holding
 * only an image_middle value, the same key ImageListResponse uses.
 */
package com.valnorix.higirl.im.model.richtext;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * Desc:富图文返回的model
 */
public class RichTextResponse {
    @JsonField(value = "data")
    public RichTextData data;

    public static class RichTextData {
        @JsonField(value = "text")
        public String text;
        @JsonField(value = "images")
        public List<RichTextImage> images;

        public static class RichTextImage {
            @JsonField(value = "image_middle")
            public String imageMiddle;
        }
    }
}
