/*
 * Builds the recommendation page: a 4-column grid of hot brands and two 2-column grids of
 * recommended and newest goods. The constructor inflates the layout, sets up the grids and then
 * calls loadData, which posts to spu/SpuIndex. A successful response is kept in data, which
 * HotBrandAdapter reads directly, while the two goods adapters get their own lists through
 * setItems. Brand and goods cells open a search or detail screen, and the two "more" links open
 * the search result screen.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.GoodsDetailActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchResultActivity;
import com.valnorix.higirl.ui.my_goods.model.Goods;
import com.valnorix.higirl.ui.my_goods.model.RecommendResponse;
import com.squareup.picasso.ImageWrapper;

import java.util.List;

public class RecommendView {

    /**
     * Used as the context for inflating views and loading images, and as the dialog host; loadData
     * checks it for null before touching the dialog.
     */
    private BaseActivity activity;

    private GridView hotGrid;

    private GridView recommendGrid;
    private GridView newestGrid;
    private HotBrandAdapter hotAdapter;
    private RecommendGoodsAdapter recommendAdapter;
    private RecommendGoodsAdapter newestAdapter;


    private View rootView;

    /**
     * Last successful response; while it is null the brand grid reports zero cells.
     */
    private RecommendResponse data = null;

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_recommend, null);

        hotGrid = (GridView) rootView.findViewById(R.id.gv_hot);
        hotGrid.setNumColumns(4);
        hotAdapter = new HotBrandAdapter();
        hotGrid.setAdapter(hotAdapter);

        recommendGrid = (GridView) rootView.findViewById(R.id.gv_recommend);
        recommendGrid.setNumColumns(2);
        recommendAdapter = new RecommendGoodsAdapter();
        recommendGrid.setAdapter(recommendAdapter);

        newestGrid = (GridView) rootView.findViewById(R.id.gv_newest);
        newestGrid.setNumColumns(2);
        newestAdapter = new RecommendGoodsAdapter();
        newestGrid.setAdapter(newestAdapter);

        // The first load starts during construction, after every grid already has its adapter, so
        // the reply can be shown whenever it lands.
        loadData();

        rootView.findViewById(R.id.tv_recommend_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "more" links open the same search screen with empty filters; only the
                // second argument differs, 1 here and 0 for newest.
                GoodsSearchResultActivity.startWithSpu(activity, "", 1, "", "", "", "");
            }
        });

        rootView.findViewById(R.id.tv_newest_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsSearchResultActivity.startWithSpu(activity, "", 0, "", "", "", "");
            }
        });
    }

    private void showBrands(List<RecommendResponse.RecommendBrand> list) {
    }


    public RecommendView(BaseActivity context) {
        activity = context;
        initViews();
    }


    public void loadData() {
        if (activity != null) {
            activity.showDialog();
        }
        // No parameters are sent; the request is posted with the login session.
        RequestHelper.postWithLogin(activity, null, "spu/SpuIndex", new ApiCallback<RecommendResponse>() {
            @Override
            public void onComplete(RecommendResponse o) {
                onResponse(o);
            }

            @Override
            public void onException(ApiException exception) {
                // On failure only the dialog is closed, and the grids keep whatever they showed
                // before.
                if (activity != null) {
                    activity.dismissDialog();
                }
            }

            public void onResponse(RecommendResponse response) {
                if (activity != null) {
                    activity.dismissDialog();
                }
                // A null response, a non-zero code or missing data is ignored, leaving data and
                // the grids unchanged.
                if (response == null || response.code != 0 || response.data == null) {

                } else {
                    // data is assigned before the brand adapter is notified, because its getCount
                    // and getView read this field.
                    data = response;
                    showBrands(response.data.recommendBrand);
                    hotAdapter.notifyDataSetChanged();
                    recommendAdapter.setItems(response.data.recommendGoods);
                    recommendAdapter.notifyDataSetChanged();
                    newestAdapter.setItems(response.data.newestGoods);
                    newestAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class HotBrandAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the brand grid at 8 cells; e.g. 11 brands show as two full rows of 4.
            int c = 0;
            if (data != null && data.data != null && data.data.recommendBrand != null) {
                c = data.data.recommendBrand.size();
                c = Math.min(c, 8);
            }
            return c;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads straight from data, so it depends on getCount having returned a positive count
            // for the same response.
            final RecommendResponse.RecommendBrand b = data.data.recommendBrand.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_round_brand, null);
            }
            ImageView logo = (ImageView) convertView.findViewById(R.id.logo_icon);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            // Each cell shows either the first logo or, when no usable logo path exists, the brand
            // name as text, never both.
            if (b == null || b.brandLogoPath == null || b.brandLogoPath.size() <= 0 || TextUtils.isEmpty(b.brandLogoPath.get(0))) {
                logo.setImageBitmap(null);
                name.setText(b.brandName);
            } else {
                ImageWrapper.with(activity)
                        .load(b.brandLogoPath.get(0))
                        .into(logo);
                name.setText("");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a brand opens the search result screen filtered by that brand's id
                    // and name.
                    GoodsSearchResultActivity.startWithSpu(activity, "", 0, b.brandId, b.brandName, "", "");
                }
            });
            return convertView;
        }

    }

    /**
     * Used by both goods grids; each instance keeps the list reference it is given rather than
     * copying it.
     */
    private class RecommendGoodsAdapter extends BaseAdapter {
        private List<Goods> items;

        public void setItems(List<Goods> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Goods goods = items.get(position);
            RecommendItemHolder holder;
            // New cells get a holder stored as the view tag, and recycled cells reuse it, so the
            // child lookups run once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.goods_item, null);
                holder = new RecommendItemHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecommendItemHolder) convertView.getTag();
            }
            // An image is requested only when the goods has a main picture.
            if (goods.mainPic != null) {
                ImageWrapper.with(activity)
                        .load(goods.mainPic.image_original)
                        .into(holder.imageView);
            }
            holder.nameView.setText(goods.spuName);
            // Sets the name view to exactly two lines of height, whatever the name's length.
            holder.nameView.setLines(2);

            holder.priceView.setText(goods.spuPrice);

            // The recommend badge shows only for a positive recommend value.
            if (goods.recommend > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsDetailActivity.start(activity, goods.spuId);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the four child views of a goods cell so getView doesn't search the layout on every
     * bind.
     */
    private class RecommendItemHolder {
        View iconView;
        ImageView imageView;
        TextView nameView;
        TextView priceView;

        public void bindViews(View parent) {
            iconView = parent.findViewById(R.id.iv_recommend);
            imageView = (ImageView) parent.findViewById(R.id.image);
            nameView = (TextView) parent.findViewById(R.id.tv_name);
            priceView = (TextView) parent.findViewById(R.id.tv_price);
        }
    }
}
