/*
 * Holds a parsed footprint reply: a status code and a Data block with a Logo, total, size and p
 * values, a nickname and a list of FootPrint entries. Each FootPrint has its own MainImage. Logo,
 * FootPrint and MainImage are non-static nested classes, so constructing one in code needs an
 * enclosing FootprintModel instance.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class FootprintModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public Data data;

    public class Data{
        @JsonField(name = "logo")
        public Logo logo;
        /**
         * total, size and p are kept as Strings here, while GoodsListModel holds its total, size
         * and p as ints, so values must be parsed before they are compared.
         */
        @JsonField(name = "total")
        public String total;
        @JsonField(name = "size")
        public String size;
        @JsonField(name = "nickname")
        public String nickname;
        @JsonField(name = "p")
        public String p;
        @JsonField(name = "list")
        public List<FootPrint> list;
    }

    /**
     * Logo carries the full image field set with width and height as Strings, unlike
     * ImageInfoModel, which holds them as ints.
     */
    public class Logo{
        @JsonField(name = "image_ctime")
        public String image_ctime;
        @JsonField(name = "image_height")
        public String image_height;
        @JsonField(name = "image_middle")
        public String image_middle;
        @JsonField(name = "image_original")
        public String image_original;
        @JsonField(name = "image_poster")
        public String image_poster;
        @JsonField(name = "image_size")
        public String image_size;
        @JsonField(name = "image_thumbnail")
        public String image_thumbnail;
        @JsonField(name = "image_id")
        public String image_id;
        @JsonField(name = "image_path")
        public String image_path;
        @JsonField(name = "image_status")
        public String image_status;
        @JsonField(name = "image_width")
        public String image_width;
        @JsonField(name = "image_mtime")
        public String image_mtime;

    }

    public class FootPrint{

        @JsonField(name = "show_id")
        public String show_id;
        @JsonField(name = "pro")
        public String pro;
        /**
         * Tags here are a plain String array, unlike ImageInfoModel, whose tags are TagInfoModel
         * objects.
         */
        @JsonField(name = "tags")
        public String[] tags;
        @JsonField(name = "city_name")
        public String city_name;
        @JsonField(name = "title")
        public String title;
        @JsonField(name = "ctime")
        public String ctime;
        @JsonField(name = "hearts_number")
        public String hearts_number;
        @JsonField(name = "main_img_id")
        public String main_img_id;
        @JsonField(name = "country_name")
        public String country_name;
        @JsonField(name = "main_img")
        public MainImage main_img;
    }

    /**
     * MainImage is a narrower image shape than Logo: it has no poster, size, path, status or time
     * fields.
     */
    public class MainImage{
        @JsonField(name = "image_original")
        public String image_original;
        @JsonField(name = "image_thumbnail")
        public String image_thumbnail;
        @JsonField(name = "image_middle")
        public String image_middle;
        @JsonField(name = "image_height")
        public String image_height;
        @JsonField(name = "image_width")
        public String image_width;
        @JsonField(name = "image_id")
        public String image_id;
    }
}
