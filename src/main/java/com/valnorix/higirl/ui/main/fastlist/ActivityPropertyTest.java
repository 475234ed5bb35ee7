/*
 * Test screen whose seven buttons each open a property picker in a different configuration and log
 * whatever selection comes back. Saved selection data in mSp is wiped when the screen is created
 * and again when it is destroyed, so each visit starts and ends with no stored picks. Results
 * arrive in onActivityResult, which tries the plain list parser first and falls back to the super
 * list parser.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * @ClassName ActivityPropertyTest
 * @Description [功能点]测试
 */
public class ActivityPropertyTest extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_property_test_main);
        super.onCreate(savedInstanceState);
        // Clears keys left by an earlier run before any picker is opened.
        PropertyBean.clearAllKeys(mSp);
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        findViewById(R.id.child_single_mode).setOnClickListener(this);
        findViewById(R.id.child_more_mode).setOnClickListener(this);
        findViewById(R.id.super_single_mode).setOnClickListener(this);
        findViewById(R.id.super_more_mode).setOnClickListener(this);
        findViewById(R.id.super_reject_single_mode).setOnClickListener(this);
        findViewById(R.id.super_reject_more_mode).setOnClickListener(this);
        findViewById(R.id.input_mode).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The six mode buttons differ only in the string and the four flags passed to
        // PropertyBean.startTestList; the input button opens ActivityPropertyListMain directly
        // with an empty list.
        switch (v.getId()) {
            case R.id.child_single_mode:
                PropertyBean.startTestList(this, "2", false, true, true, false);
                break;
            case R.id.child_more_mode:
                PropertyBean.startTestList(this, "1", false, false, true, false);
                break;
            case R.id.super_single_mode:
                PropertyBean.startTestList(this, "3", true, true, true, false);
                break;
            case R.id.super_more_mode:
                PropertyBean.startTestList(this, "4", true, false, true, false);
                break;
            case R.id.super_reject_single_mode:
                PropertyBean.startTestList(this, "5", true, true, true, true);
                break;
            case R.id.super_reject_more_mode:
                PropertyBean.startTestList(this, "6", true, false, true, true);
                break;
            case R.id.input_mode:
                ActivityPropertyListMain.startWithList(this, new ArrayList(), 1, "1", true);
                break;
            default:
                break;
        }

    }


    /**
     * method 统一返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first screen's parseResult is tried first, and only a null from it sends the same
        // arguments to ActivityPropertySuperListMain; the map, still null if neither matched, goes
        // to logMap.
        Map select = ActivityPropertyListMain.parseResult(requestCode, resultCode, data);
        if (null == select) {
            select = ActivityPropertySuperListMain.parseResult(requestCode, resultCode, data);
        }
        PropertyBean.logMap(select);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除保存的数据
        PropertyBean.clearAllKeys(mSp);
    }
}
