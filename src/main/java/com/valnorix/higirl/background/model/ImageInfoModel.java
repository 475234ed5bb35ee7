/*
 * Describes one stored image with its id, paths, size variants, times, int dimensions, tags and
 * labels. It is Serializable, and two models compare equal by image_id alone.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.io.Serializable;
import java.util.List;

public class ImageInfoModel implements Serializable {

    @JsonField(name ="image_ctime")
    public String image_ctime;
    @JsonField(name = "image_middle")
    public String image_middle;
    @JsonField(name = "image_original")
    public String image_original;
    @JsonField(name = "image_poster")
    public String image_poster;
    @JsonField(name = "image_size")
    public String image_size;
    @JsonField(name = "image_status")
    public String image_status;
    @JsonField(name = "image_thumbnail")
    public String image_thumbnail;

    @JsonField(name = "image_id")
    public String image_id;

    @JsonField(name = "image_path")
    public String image_path;
    @JsonField(name = "image_mtime")
    public String image_mtime;

    @JsonField(name = "image_height")
    public int image_height;

    @JsonField(name = "image_width")
    public int image_width;

    @JsonField(name = "tags")
    public List<TagInfoModel> tags;

    @JsonField(name = "label")
    public List<String> label;

    @Override
    public boolean equals(Object object){
        // Equality rests on image_id only, so two models with the same id but different paths are
        // equal. If the argument's image_id is null, calling equals on it throws, the catch prints
        // the trace and false is returned.
        boolean isEqual = false;
        try {
            if (object instanceof ImageInfoModel && ((ImageInfoModel) object).image_id.equals(image_id)){
                isEqual = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes image_id alone, with 0 for null, so equal models always share a hash.
        return image_id == null ? 0 : image_id.hashCode();
    }
}
