/*
 * Plain data holders for the hot-topic response; each public field is filled from the JSON key
 * named in its @JsonField annotation.
 */
package com.valnorix.higirl.ui.hot_word;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * desc   : 热门话题response
 */
public class HotWordResponse {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name="data")
    public HotWordData data;

    public class HotWordData
    {
        @JsonField(name = "hotwords")
        public List<HotWordItem> hotWords;
    }

    /**
     * One hot word; the tab strip uses its tagName as the tab label.
     */
    public class HotWordItem {
        @JsonField(name = "tag_id")
        public String tagId;
        @JsonField(name = "tag_name")
        public String tagName;

        /**
         * Both are typed as String, so any arithmetic on them needs parsing first.
         */
        @JsonField(name = "shopNumber")
        public String shopNumber;
        @JsonField(name = "goodsNumber")
        public String goodsNumber;
        @JsonField(name = "isRecommend")
        public boolean isRecommend;

        /**
         * Its size is the number of pager pages this hot word owns in HotWordPagerSlidingTabStrip;
         * null makes the item take no pages.
         */
        @JsonField(name = "images")
        public List<ImageItem> images;

        @JsonField(name = "categorys")
        public List<CategoryItem> categorys;
        @JsonField(name = "articles")
        public List<ArticleItem> articles;

        @JsonField(name="stdInfo")
        public StdInfo stdInfo;
    }

    public class ImageItem
    {
        @JsonField(name = "imageUrl")
        public String imageUrl;
        @JsonField(name = "remarks")
        public String remarks;
    }

    public class CategoryItem
    {
        @JsonField(name = "cname")
        public String cname;
    }

    public class ArticleItem
    {
        @JsonField(name = "article_title")
        public String articleTitle;
        @JsonField(name = "article_url")
        public String articleUrl;
    }

    public class StdInfo
    {
        @JsonField(name = "newStdNum")
        public int newStdNum;
    }

}
