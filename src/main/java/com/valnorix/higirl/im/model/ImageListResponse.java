/*
 * Holds an image list reply: a code status and a data list where each ImageItem holds only the
 * image_middle value.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ImageListResponse
{
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public List<ImageItem> data;

    public static class ImageItem
    {
        @JsonField(value = "image_middle")
        public String imageMiddle;
    }
}
