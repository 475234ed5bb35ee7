/*
 * Hosts FragmentPropertySuperList over a list of parent properties, each with child values. The
 * list is cached in mSp slot 1 under pid, and a cached copy takes the place of the one passed in.
 * ActivityPropertyListMain returns the edited full list here. onActivityResult then recounts the
 * valid selections, pushes the list to the fragment and saves it back to slot 1. The caller uses
 * request 10112 and result 10113 and reads either a sub-property map or the raw list.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.GoodsPropertyValueTree;
import com.valnorix.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性选择－－ ListMain Activity
 */
public class ActivityPropertySuperListMain extends BaseActivity {
	/**
	 * 当前fragment实例
	 * */
	private FragmentPropertySuperList superListFragment = null;
	/**
	 * Replaced wholesale by the list that ActivityPropertyListMain returns.
	 */
	private ArrayList listData = null;
	private String pid = null;
	/**
	 * 随结果回传的标识
	 * */
	private String flag;

	public static void startWithData(BaseActivity act,
			GoodsPropertyValueTree.Data values, String flag) {
		// The cache key is values.pid.
		ArrayList list = PropertyBean.buildPropertyList(values);
		startWithList(act, list, values.pid, flag);
	}

	public static void startWithList(BaseActivity act, ArrayList list,
			String pid, String flag) {
		// ActivityPropertyListMain reads and writes the same slot 1 in composite mode, so both
		// screens share one copy.
		ArrayList temp = PropertyBean.loadList(act.mSp, pid, 1);
		if (null == temp) {
			PropertyBean.saveList(act.mSp, pid, list, 1);
		} else {
			list = temp;
		}
		PropertyBean.logList(list);
		Intent intent = new Intent(act, ActivityPropertySuperListMain.class);
		intent.putParcelableArrayListExtra("list_data", list);
		intent.putExtra("flag", flag);
		intent.putExtra("pid", pid);
		act.startActivityForResult(intent, 10112);
	}

	/**
	 * Returns null unless the request is 10112, the result is 10113 and the intent is non-null.
	 */
	public static Map parseResult(int reqCode, int resCode, Intent intent) {
		if (10112 == reqCode
				&& 10113 == resCode
				&& intent != null) {
			return buildResultMap(intent);
		}
		return null;
	}

	private static Map buildResultMap(Intent i) {
		Map map = new HashMap();
		List resultList = i.getParcelableArrayListExtra("result_list_data");
		ArrayList allListData = i.getParcelableArrayListExtra("all_list_data");
		Logger.logWarnTagged("hf", "in super result code ");
		PropertyBean.logList(resultList);
		if (resultList != null) {
			Logger.logWarnTagged("hf", "result data size:" + resultList.size());
			// With result_list_data present, the map comes from buildSubPropsMap and holds no
			// all_list_data; otherwise it holds only the raw list. The flag is added either way.
			map = PropertyBean.buildSubPropsMap(resultList);
		}else{
			map.put("all_list_data", allListData);
		}
		map.put("flag", i.getStringExtra("flag"));
		return map;
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		listData = intent.getParcelableArrayListExtra("list_data");
		flag = intent.getStringExtra("flag");
		pid = intent.getStringExtra("pid");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_list_main);

		getIntentData();

		// 设置fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// 旋转或恢复后复用已有fragment
		superListFragment = (FragmentPropertySuperList) getSupportFragmentManager()
				.findFragmentById(R.id.activity_property_list_main_container);
		// After a recreate the fragment in the container is reconfigured and not added again.
		boolean restored = null != superListFragment;
		if (!restored) {
			superListFragment = new FragmentPropertySuperList();
		}
		superListFragment.setPreferences(mSp);
		superListFragment.setFlag(flag);
		superListFragment.setSelectedCount(countValidItems(listData));
		superListFragment.setPropertyList(listData);
		superListFragment.setActivity(this);

		if (!restored) {
			ft.add(R.id.activity_property_list_main_container, superListFragment);
		}

		ft.commit();
	}

	/**
	 * Counts type 1 children that are chosen and type 2 children that are checked, each only when
	 * its showText is non-empty; other types never count. For example, a chosen radio child with
	 * text plus an unchecked checkbox child gives 1.
	 */
	private int countValidItems(List list) {
		int count = 0;
		if (null != list) {
			for (int i = 0, nCount = list.size(); i < nCount; i++) {
				PropertyBean item = (PropertyBean) list.get(i);
				if (null != item && null != item.subProperties) {
					ArrayList subItem = item.subProperties;
					for (int j = 0, nSubCount = subItem.size(); j < nSubCount; j++) {
						PropertyBean subBean = (PropertyBean) subItem.get(j);
						if (null != subBean) {
							if (1 == subBean.type) {
								// 单选属性
								count = subBean.chosen == 1
										&& !TextUtils.isEmpty(subBean.showText) ? count + 1
										: count;
							} else if (2 == subBean.type) {
								// 复选属性
								count = subBean.checkBoxSelect == 1
										&& !TextUtils.isEmpty(subBean.showText) ? count + 1
										: count;
							}
						}
					}
				}
			}
		}
		return count;
	}

	@Override
	public void onBackPressed() {
		// Back is delegated to the fragment once it exists.
		if (null != superListFragment) {
			superListFragment.handleBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing this from value asks ActivityPropertyListMain for the composite-mode map, which
		// carries the type and all_list_data keys checked below.
		Map map = ActivityPropertyListMain.parseResult(requestCode, resultCode,
				data, "from_super_activity");
		if (null != map && map.containsKey("type")
				&& map.containsKey("all_list_data")) {
			Logger.logWarnTagged("hf123", "in super onActivityResult the type is:"+((Integer) map.get("type")).intValue());
			// The returned list replaces listData, and the fragment's count, list and adapter are
			// refreshed. Slot 1 is then rewritten, so the next startWithList with this pid loads
			// the edited list.
			listData = (ArrayList) map.get("all_list_data");
			PropertyBean.logList(listData);
			if (null != listData) {
				superListFragment.updateConfirmButton(countValidItems(listData));
				superListFragment.setPropertyList(listData);
				superListFragment.refreshAdapter((List) listData);
				PropertyBean.saveList(mSp, pid, listData, 1);
			}
		}
	}

	@Override
	protected void getViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

}
