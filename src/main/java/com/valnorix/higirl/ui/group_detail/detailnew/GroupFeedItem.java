package com.valnorix.higirl.ui.group_detail.detailnew;

/**
 * One feed entry holding a board, goods or text. viewType defaults to 1.
 */
public class GroupFeedItem {

    public GroupFeedItem() {
    }

    public GroupBoard board;
    public GoodsItem goods;
    public String text;

    public int viewType = 1;

}
