package com.valnorix.higirl.ui.group_detail.detailnew;

/**
 * One feed entry holding a board, goods or text. type defaults to 1 (BoardGoodsItemView.VIEW_TYPE_BOARD);
 * shopId is the shop the entry belongs to.
 */
public class GroupFeedItem {

    public GroupFeedItem() {
    }

    public GroupBoard board;
    public GoodsItem goods;
    public String text;

    public int type = 1;

    public String shopId;

}
