/*
 * Runs on BaseActivity's setup hooks. initViews and setListeners use the views that getViews
 * finds, so getViews has to run first. Every edit of the box starts a new search in
 * ViewSmartWordList. Its listener callbacks come back here: onWordSelected saves and returns the
 * brand, and onSearchDone shows or hides the not-found tip.
 */
package com.valnorix.higirl.ui.my_goods.goods_categorybrand;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.SearchHints;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.brand.BrandData.BrandItem;

/**
 * 品牌选择: an empty search box lists the brands picked before (AppPrefs' brand history), typing
 * searches goods_service/brand/getList through ViewSmartWordList. Picking a brand adds it to the
 * history and returns RESULT_OK with "brand_id" and "brand_name".
 */
public class ActivityBrand extends BaseActivity implements View.OnClickListener,
        ViewSmartWordList.OnWordSelectListener {

    private EditText searchEdit;
    private ViewSmartWordList wordList;
    private TextView tipView;

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_goods_brand);
        searchEdit = (EditText) findViewById(R.id.et_brand_search);
        wordList = (ViewSmartWordList) findViewById(R.id.brand_word_list);
        tipView = (TextView) findViewById(R.id.tv_brand_tip);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.choose_brand_goods);
        searchEdit.setHint(SearchHints.searchHint());
        // The tip starts hidden; only onSearchDone ever shows it.
        tipView.setVisibility(View.GONE);
        wordList.setListener(this);
        // An empty keyword with true gives the history listing, the same call the text watcher
        // makes whenever the box is cleared.
        wordList.search("", true);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a box holding only spaces counts as empty and shows the history.
                // onSearchDone trims the same way, so the two keywords compare equal.
                String keyword = s.toString().trim();
                // Any old tip is hidden while a new search runs, until its reply decides again.
                tipView.setVisibility(View.GONE);
                // The list hides itself when the history is empty; a new search shows it again.
                wordList.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(keyword)) {
                    wordList.search("", true);
                } else {
                    wordList.search(keyword, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_head_left) {
            finish();
        }
    }

    @Override
    public void onWordSelected(BrandItem brandItem) {
        // A row without an id is ignored: nothing is saved or returned, and the screen stays open.
        if (brandItem == null || TextUtils.isEmpty(brandItem.id)) {
            return;
        }
        // Saved before the result is set, so the brand appears in the history on the next visit
        // even if the caller ignores the result.
        AppPrefs.addBrandHistory(brandItem);
        Intent intent = new Intent();
        intent.putExtra("brand_id", brandItem.id);
        intent.putExtra("brand_name", brandItem.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * newBrandNotNeeded is false when the server has no such brand yet: the seller is told how a
     * brand gets added.
     */
    @Override
    public void onSearchDone(boolean newBrandNotNeeded, String keyword) {
        // Replies can arrive out of order while the seller types. A reply whose keyword no longer
        // matches the box, trimmed the same way as in afterTextChanged, is dropped so a stale
        // search cannot change the tip. For example, after typing "ab" then "abc", a late reply
        // for "ab" is ignored.
        if (!TextUtils.equals(keyword, searchEdit.getText().toString().trim())) {
            return;
        }
        if (newBrandNotNeeded) {
            tipView.setVisibility(View.GONE);
        } else {
            // The keyword is put into the not-found text, so the seller sees which brand is
            // missing.
            tipView.setText(getString(R.string.brand_not_found_goods, keyword));
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
