/*
 * Holds the list of hot-word choices and the limit maxSelection, filled from JSON by their
 * @JsonField keys.
 */
package com.valnorix.higirl.ui.hot_word;

import com.valnorix.json.annotation.JsonField;

import java.io.Serializable;
import java.util.List;

public class HotWordSelectionResponse {

    @JsonField(name = "code")
    public int code;
    @JsonField(name = "data")
    public HotWordSelectionData data;

    public class HotWordSelectionData implements Serializable
    {
        @JsonField(name="hotwords")
        public List<HotWordTag> hotWords;
        @JsonField(name="maxSelection")
        public int maxSelection;

    }

    public class HotWordTag implements Serializable
    {
        @JsonField(name = "tag_name")
        public String tagName;
        @JsonField(name = "tag_id")
        public String tagId;

        public boolean selected;
    }
}
