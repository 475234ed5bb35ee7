/*
 * JSON model of one board in a group's board list, holding its id, its name, a count kept as a
 * string, and its images.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GroupBoard {

    @JsonField(name = "board_id")
    public String boardId;

    @JsonField(name = "name")
    public String boardName;

    @JsonField(name = "num")
    public String boardNum;

    @JsonField(name = "img")
    public List<ImageInfoModel> boardImages;

}
