/*
 * Lets the user type a goods search and shows past queries as a tappable list. The history is
 * stored in AppPrefs as one comma-joined string. loadHistory splits that string into the in-memory
 * list at start-up. search moves the query to the front, opens GoodsSearchResultActivity and
 * writes the whole list back. A footer button under the list clears both the stored string and the
 * list, and is hidden whenever the list is empty. The Enter key, the confirm button and a tap on a
 * history row all run the same search.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private ListView listView;
    private View footerView;

    /**
     * In-memory history, most recent first. HistoryAdapter reads this list directly, so every
     * change must be followed by a notify call.
     */
    private List<String> history = new ArrayList<>();
    private HistoryAdapter historyAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_search_goods);
    }

    @Override
    protected void initViews() {
        hideSoftInputOutsideEditText();
        editText = (EditText) findViewById(R.id.edit_text);
        listView = (ListView) findViewById(R.id.list_view);

        // 11 dp in pixels. The clear button uses it as padding and five times it as its top
        // margin.
        int padding = DensityUtils.dp2px(this, 11.0F);

        LinearLayout linearLayout = new LinearLayout(this);
        // The footer root needs AbsListView params because the ListView is its parent.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(R.color.common_red));
        textView.setTextSize(14);
        textView.setText("清空历史");
        textView.setBackgroundResource(R.drawable.rect_red);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 5 × 11 dp = 55 dp of space above the clear button.
        params.topMargin = padding * 5;
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        linearLayout.addView(textView, params);
        footerView = linearLayout;

        // The footer is added before setAdapter, which ListView requires on versions before
        // KitKat.
        listView.addFooterView(linearLayout);

        historyAdapter = new HistoryAdapter();
        listView.setAdapter(historyAdapter);
        listView.setDividerHeight(0);

        loadHistory();
    }

    /**
     * An empty or missing stored string hides the footer. Otherwise a value such as "b,a,c" is
     * split into [b, a, c] and appended in that order, most recent first.
     */
    private void loadHistory() {
        String search_goods_history = AppPrefs.getSearchGoodsHistory();
        if (TextUtils.isEmpty(search_goods_history)) {
            footerView.setVisibility(View.INVISIBLE);
        } else {
            String str[] = search_goods_history.split(",");
            for (int i = 0; i < str.length; i++) {
                history.add(str[i]);
            }

            if (history == null || history.size() == 0) {
                footerView.setVisibility(View.INVISIBLE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }

            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears storage first, then the list, and hides the footer so no clear button is left under
     * an empty list.
     */
    private void clearHistory() {
        AppPrefs.saveSearchGoodsHistory("");
        history.clear();
        footerView.setVisibility(View.INVISIBLE);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Empty input does nothing. A repeated query is moved, not duplicated: with [a, b, c],
     * searching b removes it and reinserts it at the front, giving [b, a, c], saved as "b,a,c".
     */
    private void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            history.remove(key);
            history.add(0, key);
            historyAdapter.notifyDataSetInvalidated();

            GoodsSearchResultActivity.startWithSpu(GoodsSearchActivity.this, key, 0, "", "", "", "");
            StringBuffer stringBuffer = new StringBuffer();
            for (String str : history) {
                stringBuffer.append(str).append(",");
            }
            // Removes the final comma that the loop leaves behind.
            if (stringBuffer.length() > 0) {
                stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            }

            AppPrefs.saveSearchGoodsHistory(stringBuffer.toString());
        }

    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, so the EditText does not also
                // handle it; all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // search only once per key press, not again on key release
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String key = editText.getText().toString();
                        search(key);

                        // Closes the soft keyboard after searching.
                        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.tv_sure:
                search(editText.getText().toString());
                break;
        }
    }

    private class HistoryAdapter extends BaseAdapter {

        /**
         * 10 dp in pixels, used as the top and bottom padding of each row.
         */
        private int padding = DensityUtils.dp2px(GoodsSearchActivity.this, 10.0F);

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            TextView textView;

            // Styling is applied only when a row is inflated. Recycled rows keep their styling and
            // only get new text.
            if (convertView == null) {
                convertView = LayoutInflater.from(GoodsSearchActivity.this).inflate(R.layout.layout_textview, null);
                textView = (TextView) convertView.findViewById(R.id.text_view);

                textView.setTextColor(getResources().getColor(R.color.common_666666));
                textView.setTextSize(14);
                textView.setPadding(0, padding, 0, padding);
            } else {
                textView = (TextView) convertView.findViewById(R.id.text_view);
            }
            textView.setText(history.get(position));
            // The listener is replaced on every bind, so a recycled row searches for the entry at
            // its current position, not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search(history.get(position));
                }
            });


            return convertView;
        }
    }
}
