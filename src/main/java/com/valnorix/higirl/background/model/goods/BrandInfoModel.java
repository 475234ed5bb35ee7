/*
 * Holds one brand record as public fields, each tagged with its JSON key. All of them are strings
 * except bg_image and story_image, which are lists of ImageInfoModel, so a brand can carry several
 * background and story images.
 */
package com.valnorix.higirl.background.model.goods;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

import java.util.List;

public class BrandInfoModel {
    @JsonField(name = "id")
    public String id;
    @JsonField(name = "name")
    public String name;
    @JsonField(name = "name_cn")
    public String name_cn;
    @JsonField(name = "logo")
    public String logo;
    @JsonField(name = "bg_image")
    public List<ImageInfoModel> bg_image;
    @JsonField(name = "font_color")
    public String font_color;
    @JsonField(name = "share_url")
    public String share_url;
    @JsonField(name = "brand_desc")
    public String brand_desc;

    @JsonField(name = "story_image")
    public List<ImageInfoModel> story_image;

    @JsonField(name = "brand_story")
    public String brand_story;

}
