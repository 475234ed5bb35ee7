/*
 * Lets the user pick a logistics company name from a searchable list, or use a typed name that is
 * not listed. The names are the keys of the static companies map. filteredCompanies is the list
 * the adapter shows; filterCompanies and resetCompanies rebuild it in place and then call
 * notifyDataSetChanged. Picking a row, or tapping the no-result row that holds the typed text,
 * returns the name in a "company" extra with RESULT_OK and finishes.
 */
package com.valnorix.higirl.ui.my_order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityLogisticsCompanyList extends BaseActivity implements View.OnClickListener {

    private EditText searchView;

    private FrameLayout deleteBtn;

    private TextView cancelBtn;

    private ListView resultList;

    private LayoutInflater inflater;

    /**
     * The adapter's backing list, created in onCreate. It must exist before the ListView asks
     * getCount.
     */
    private ArrayList<String> filteredCompanies;

    private View noResultLayout;

    private TextView noResultCompany;

    /**
     * Only the keys are used, as display names; the values are never read here. Rows follow
     * HashMap iteration order, so the list is not sorted.
     */
    private static HashMap<String, String> companies = new HashMap<String, String>();

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return filteredCompanies.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredCompanies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and inflation happens only without a convertView. The click
            // listener is replaced on every call so it captures this position's company.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.logistics_company_item, null, true);
            }

            final String company = filteredCompanies.get(position);
            ((TextView)convertView.findViewById(R.id.name)).setText(company);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("company", company);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);
        filteredCompanies = new ArrayList<String>(companies.keySet());
        setContentView(R.layout.activity_logistics_company_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        searchView = (EditText) findViewById(R.id.searchView);
        deleteBtn = (FrameLayout) findViewById(R.id.btn_delete);
        cancelBtn = (TextView) findViewById(R.id.bnCancel);
        resultList = (ListView) findViewById(R.id.searchResultList);
        noResultLayout = findViewById(R.id.layout_no_result);
        noResultCompany = (TextView) findViewById(R.id.no_result_company);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("选择快递公司");
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so blank or whitespace-only input restores the full list
                // instead of filtering.
                String txt = s.toString().trim();
                if (!TextUtils.isEmpty(txt)) {
                    filterCompanies(txt);
                } else {
                    resetCompanies();
                }
            }
        });
        deleteBtn.setOnClickListener(this);
        noResultLayout.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.btn_delete:
                resetCompanies();
                // setText("") also fires afterTextChanged, which resets the list a second time
                // with the same result.
                searchView.setText("");
                break;
            case R.id.layout_no_result:
                Intent data = new Intent();
                // The no-result row holds the last search text, so this returns a name the user
                // typed that is not in the map.
                String company = noResultCompany.getText().toString().trim();
                data.putExtra("company", company);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private void filterCompanies(String txt) {
        filteredCompanies.clear();
        for (String com : companies.keySet()) {
            // A plain case-sensitive substring match. For example, "Ex" matches "Express" but not
            // "express".
            if (com.contains(txt)) {
                filteredCompanies.add(com);
            }
        }
        // With no match, the typed text is shown in the no-result row so the user can tap it to
        // use that name anyway.
        if (filteredCompanies.size() == 0) {
            noResultCompany.setText(txt);
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void resetCompanies() {
        filteredCompanies.clear();
        filteredCompanies.addAll(companies.keySet());
        noResultLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
