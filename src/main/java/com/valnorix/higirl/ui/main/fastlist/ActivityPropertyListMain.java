/*
 * Lets the user pick property values for a product and returns the edited list to the caller. The
 * screen opens with request code 10012 and returns result code 10013, and the list travels in the
 * "list_data" and "all_list_data" extras. It runs in two modes, chosen by
 * isFromSuperActivity(from). In composite mode listData holds every parent property, position
 * picks the parent whose children are shown, and the fragment's callbacks edit that parent in
 * place. In plain mode the fragment's list replaces listData. Lists are cached in mSp under pid,
 * in slot 1 for composite mode and slot 2 for plain mode.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.GoodsPropertyValueTree;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityPropertyListMain extends BaseActivity implements
		FragmentPropertyList.SelectionListener,FragmentPropertyList.ChangeListener {

	/**
	 * from decides the mode through isFromSuperActivity; pid is the cache key and is handed to the
	 * fragment with pidName.
	 */
	private String from = null,pid=null,pidName=null;
	/**
	 * 当前fragment实例
	 * */
	private FragmentPropertyList propertyFragment = null;
	/**
	 * In composite mode this is the whole parent list, indexed by position; in plain mode it is
	 * the flat list itself. The callbacks mutate or replace it, and finishWithResult sends it
	 * back.
	 */
	private ArrayList listData = null;

	/**
	 * 属性选择类型
	 * */
	private int type;
	
	/**
	 * 多选的个数
	 * */
	private int multiCount;
	
	/**
	 * 当前属性以外已经选择的个数
	 * */
	private int selectedCount;
	
	/**
	 * 随结果回传的标识
	 * */
	private String flag;
	
	/**
	 * Index of the parent being edited in composite mode; -1 when the extra is absent.
	 */
	private int position;

	private boolean isUsedCustom = false;

	/**
	 * In composite mode this is read from the first bean's isGroupReject. It is passed to the
	 * fragment as sub type 1 and returned with the result.
	 */
	private boolean isRejectMode = false;

	/**
	 * Passes -1 for type, count and position and a null from, so the screen runs in plain mode.
	 */
	public static void startWithData(BaseActivity act,
			GoodsPropertyValueTree.Data values,String flag) {
		ArrayList list = PropertyBean.buildPropertyList(values);
		startForResult(act, list, -1, -1,-1,flag,null);
	}
	
	/**
	 * Does nothing for a null list. For a non-empty list, the first bean supplies pid, type, the
	 * multi-select count and the custom flag, so the caller's type and multicount only survive
	 * when the list is empty or its first item is null.
	 */
	public static void startForResult(BaseActivity act, ArrayList list,int type,int multicount,
			int position, String flag,String from) {
		boolean isUsedCustom = false;
    	if(null != list){
    		Intent intent = new Intent(act, ActivityPropertyListMain.class);
    		boolean isRejectMode = false;
    		if(list.size()>0){
    			PropertyBean data = (PropertyBean) list.get(0);
    			if(data != null){
					Logger.logWarnTagged("hf123", "startPropertyListActivityForResult the index = 0 data is:"
							+ data.toString());
    				String pid = data.pid;
    				String pidName = data.pidName;
    				// This assigns the parameter, so the extra written below carries the bean's
    				// type.
    				type = data.type;
					ArrayList temp = null;
    				isUsedCustom = data.isInputProp();
					//是否是从复合实体跳转
					if(FragmentPropertySuperList.isFromSuperActivity(from)){
						 isRejectMode = data.isGroupReject();
						 intent.putExtra("position",position);
						 // A list already cached under pid in slot 1 replaces the one passed in;
						 // the first call seeds the cache.
						 temp = PropertyBean.loadList(act.mSp, pid, 1);
						 if(temp == null){
							 PropertyBean.saveList(act.mSp, pid, list, 1);
						 }else{
							 list  = temp;
						 }
					}else{
						 // Plain mode uses slot 2, which finishWithResult rewrites when the screen
						 // closes.
						 temp = PropertyBean.loadList(act.mSp, pid, 2);
						 if(temp == null){
							 PropertyBean.saveList(act.mSp, pid, list, 2);
						 }else{
							 list = temp;
						 }
					}
					multicount = data.moreSelectNum;
					//当多选个数是0时，表示不限多选个数
					multicount = multicount == 0 ? 10000 : multicount;
					intent.putExtra("pid",pid);
					intent.putExtra("pidName",pidName);
					
    			}
    		}
    		// These keys must match the ones read in getIntentData.
    		intent.putParcelableArrayListExtra("list_data", list);
    		intent.putExtra("type", type);
    		intent.putExtra("multiCount", multicount);
    		intent.putExtra("isRejectMode", isRejectMode);
    		intent.putExtra("from", from);
    		intent.putExtra("flag", flag);
    		intent.putExtra("isUsedCustom", isUsedCustom);
			// parseResult only accepts this request code.
			act.startActivityForResult(intent, 10012);
    	}
	}
	
	/**
	 * Sends the list unchanged, with no cache, pid, multiCount or from, so the screen runs in
	 * plain mode with multiCount 0.
	 */
	public static void startWithList(BaseActivity act,ArrayList list,int type,String flag,boolean isCustom){
		if(null != list){
    		Intent intent = new Intent(act, ActivityPropertyListMain.class);
    		intent.putParcelableArrayListExtra("list_data", list);
    		intent.putExtra("type", type);
    		intent.putExtra("flag", flag);
    		intent.putExtra("isUsedCustom", isCustom);
    		act.startActivityForResult(intent, 10012);
    	}
	}

	/**
	 * With a null from, the map holds only the property map and flag.
	 */
	public static Map parseResult(int reqCode, int resCode, Intent intent) {
		return parseResult(reqCode, resCode, intent, null);
	}

	/**
	 * Returns null unless the request is 10012, the result is 10013 and the intent is non-null, so
	 * a cancelled screen yields null.
	 */
	public static Map parseResult(int reqCode, int resCode, Intent intent,
			String from) {
		if (10012 == reqCode
				&& 10013 == resCode
				&& intent != null) {
			return buildResultMap(intent, from);
		}
		return null;
	}

	/**
	 * In composite mode the map also carries type, selectNum, the raw list and the reject flag;
	 * ActivityPropertySuperListMain.onActivityResult requires the type and all_list_data keys.
	 */
	private static Map buildResultMap(Intent i, String from) {
		ArrayList list = i.getParcelableArrayListExtra("all_list_data");
		Map map = PropertyBean.buildPropsMap(list);
		map.put("flag", i.getStringExtra("flag"));
		if (FragmentPropertySuperList.isFromSuperActivity(from)) {
			map.put("type", i.getIntExtra("type", 0));
			map.put("selectNum", i.getIntExtra("selectNum", 0));
			map.put("all_list_data", list);
			map.put("isRejectMode", i.getBooleanExtra("isRejectMode", false));
		}
		return map;
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		listData = intent.getParcelableArrayListExtra("list_data");
		type = intent.getIntExtra("type", 0);
		multiCount = intent.getIntExtra("multiCount", 0);
		flag = intent.getStringExtra("flag");
		from = intent.getStringExtra("from");
		position = intent.getIntExtra("position",-1);
		pid = intent.getStringExtra("pid");
		pidName = intent.getStringExtra("pidName");
		isUsedCustom = intent.getBooleanExtra("isUsedCustom", false);
		isRejectMode = intent.getBooleanExtra("isRejectMode", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_list_main);

		// Must run before countSelectedOthers and the fragment setup, which read these fields.
		getIntentData();
		
		// 点击输入框外时隐藏软键盘
		hideSoftInputOutsideEditText();

		// 设置fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Counts selections in the parents other than position; the fragment receives this with
		// multiCount.
		countSelectedOthers();
		// 旋转或恢复后复用已有fragment
		propertyFragment = (FragmentPropertyList) getSupportFragmentManager()
				.findFragmentById(R.id.activity_property_list_main_container);
		// After a recreate the container already holds the fragment, so it is reconfigured rather
		// than added a second time.
		boolean restored = null != propertyFragment;
		if (!restored) {
			propertyFragment = new FragmentPropertyList();
		}
		propertyFragment.setPreferences(mSp);
		propertyFragment.setSelectMode(type);
		propertyFragment.setSubType(isRejectMode ? 1 : 0);
		propertyFragment.setTagType(isUsedCustom ? 1 : 0);
		propertyFragment.setCounts(multiCount, selectedCount);
		propertyFragment.setSearchParams(pid, pidName, isUsedCustom);
		propertyFragment.setChangeListener(this);
		propertyFragment.setSelectionListener(this);

		Logger.logWarnTagged("hf123", "int child view onCreate mFrom="+from+" mCurrentPos="+position);
		PropertyBean.logList(listData);
		// In composite mode only the chosen parent's children are shown; an out-of-range position
		// or null subProperties leaves the fragment's list unset.
		if (FragmentPropertySuperList.isFromSuperActivity(from)) {
			// 从复合实体跳转过来
			// 读取子属性列表
			if (position != -1 && position >= 0 && position < listData.size()) {
				PropertyBean bean = (PropertyBean) listData.get(position);
				if (null != bean.subProperties) {
					propertyFragment.setPropertyList(bean.subProperties);
				}
			}
		} else {
			propertyFragment.setPropertyList(listData);
		}
		// New fragments are added here, but the transaction is committed either way.
		if (!restored) {
			ft.add(R.id.activity_property_list_main_container, propertyFragment);
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the fragment's handleBack; propertyFragment is set in onCreate.
		if (null != propertyFragment) {
			propertyFragment.handleBack();
		} else {
			super.onBackPressed();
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

	/**
	 * The type parameter is a count, returned as selectNum in composite mode, while this.type is
	 * the selection type. Plain mode writes the list to cache slot 2 under pid, so the next
	 * startForResult with the same pid loads it.
	 */
	private void finishWithResult(ArrayList list,int type) {
		Logger.logWarnTagged("hf", "in child view setBackForResult result size="+type);
		PropertyBean.logList(list);
		Intent intent = new Intent();
		if (FragmentPropertySuperList.isFromSuperActivity(from)) {
			intent.putExtra("selectNum", type);
			intent.putExtra("isRejectMode", isRejectMode);
		}else{
			/*非复合实体时对数据进行存储*/
			PropertyBean.saveList(mSp, pid, list, 2);
		}
		intent.putParcelableArrayListExtra("all_list_data", list);
		intent.putExtra("flag", flag);
		intent.putExtra("type", this.type);
		setResult(10013, intent);
		finish();
	}

	/**
	 * 属性选择变化接口
	 * */
    @Override
    public void onListChanged(ArrayList list) {
        if (FragmentPropertySuperList.isFromSuperActivity(from)) {
            refreshSelectedValues();
        }
        // The argument is not used; listData as left by earlier callbacks is returned with a count
        // of 1.
        finishWithResult(listData, 1);
    }

    /**
     * 选择属性值
     * @param list 选中后的子属性列表
     * @param type 选中的属性个数
     * */
    @Override
    public void onConfirmed(ArrayList list,int type){
    	if (FragmentPropertySuperList.isFromSuperActivity(from)) {
			if (null != listData) {
				PropertyBean superBean = (PropertyBean) listData.get(position);
				if (superBean != null) {
					// The confirmed children replace the parent's, and its text is cleared so
					// refreshSelectedValues rebuilds it.
					superBean.subProperties = list;
					superBean.showText = "";
				}
			}
			refreshSelectedValues();
		}
         // In plain mode listData is the list last set by onSelectionChanged or
         // onSelectionToggled.
         finishWithResult(listData, type);
    }
    
    /**
     * 属性选择/取消/重置接口
     * @param subproperty 属性子属性
     * @param superProp  属性父属性
     * */
	@Override
	public void onSelectionChanged(ArrayList subproperty,PropertyBean superProp) {
		if (FragmentPropertySuperList.isFromSuperActivity(from)) {	//复合实体
			if (null != listData) {
				PropertyBean bean = (PropertyBean) listData.get(position);
				if (null != bean) {
					bean.subProperties = subproperty;
					bean.showText = "";
				}
			}
		} else {
			listData = subproperty;
		}
	}
	
	/**
	 * 选中前的回调，返回true表示被流程拦截，需要结束流程
	 * 在自定义组中如果选择的属性名重复，在这里进行拦截并提示对应的属性所在的组
	 * */
	@Override
	public boolean onBeforeSelect(PropertyBean obj) {
		// Checks only in composite mode and only when the current parent is the custom group. If
		// another parent already has a child with the same name, a toast names that group and true
		// stops the selection.
		if(FragmentPropertySuperList.isFromSuperActivity(from)){
			if (null != listData && position >= 0 && position < listData.size()) {
				PropertyBean superBean = (PropertyBean) listData.get(position);
				if(superBean != null && "自定义组".equals(superBean.name)){
					//只有点击到自定义组的时候才有必要进行遍历
					String groupName = findGroupNameByValue(obj.name);
					if(!TextUtils.isEmpty(groupName)){
						AppToast.showLongToast("属性已存在，请到"+groupName+"组中选择");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 属性多选后的通知，用来记录各级的选中文本
	 * */
	@Override
	public void onSelectionToggled(ArrayList subproperty, PropertyBean superProp) {
		if (FragmentPropertySuperList.isFromSuperActivity(from)) {
			//只有复合实体才会进入此分支
			if (null != listData && position >= 0 && position < listData.size()) {
				PropertyBean superBean = (PropertyBean) listData.get(position);
				if (null != superBean) {
					superBean.subProperties = subproperty;
					// 追加属性选中文字
					superBean.appendShowText(superProp.showText);
					clearStatesExceptCurrent((List) listData);
				}
			}
		} else {
			listData = subproperty;
		}
	}


	/**
	 * 清除当前属性以外所有属性的选中状态和显示文字
	 * @param list 全部属性
	 */
	private void clearStatesExceptCurrent(List list) {
		// For every parent except position, clears its text, resets each child's chosen and
		// checkBoxSelect to 0, and clears the child's text.
		final int totalCount = list.size();
		for(int i=0;i<totalCount;i++){
			if(i==position){
				//跳过当前的属性
				continue;
			}
			PropertyBean propertyBean = (PropertyBean)list.get(i);
			if (null != propertyBean) {
				propertyBean.showText = "";
				final List subProperties = propertyBean.subProperties;
				if (null != subProperties) {
					int subCount = subProperties.size();
					for (int j = 0; j < subCount; j++) {
						PropertyBean bean1 = (PropertyBean) subProperties.get(j);
						if (null != bean1) {
							if (bean1.chosen == 1 || bean1.checkBoxSelect == 1) {
								bean1.chosen = 0;
								bean1.checkBoxSelect = 0;
							}
							if (!TextUtils.isEmpty(bean1.showText)) {
								bean1.showText ="";
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 根据listData 重新生成showText的值
	 * */
	private void refreshSelectedValues() {
		// Rebuilds each parent's text from its selected children in list order. For example, if
		// child A is chosen, B is unselected and C is checked, the text is built from A then C.
		if (null != listData) {
			int nManValue = listData.size();
			for (int i = 0; i < nManValue; i++) {
				PropertyBean item = (PropertyBean) listData.get(i);
				if (null != item) {
					item.resetShowText();
					ArrayList subText = item.subProperties;
					if (null != subText) {
						int nSubValue = subText.size();
						for (int j = 0; j < nSubValue; j++) {
							PropertyBean bean = (PropertyBean) subText.get(j);
							if (null != bean) {
								if (bean.isCheckBoxSelected()
										|| bean.isChosen()) {
									item.appendShowText(bean.name);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 统计当前属性以外的选中的个数
	 * */
	private void countSelectedOthers() {
		// When position is -1, no parent is skipped and every selected child counts.
		if (null != listData) {
			int nMainCount = listData.size();
			for (int i = 0; i < nMainCount; i++) {
				//跳过当前属性
				if (i != position) {
					PropertyBean item = (PropertyBean) listData.get(i);
					if (null != item) {
						ArrayList subproperty = item.subProperties;
						if (null != subproperty) {
							int nSubValue = subproperty.size();
							for (int j = 0; j < nSubValue; j++) {
								PropertyBean subItem = (PropertyBean) subproperty
										.get(j);
								if (null != subItem) {
									if (subItem.isCheckBoxSelected()
											|| subItem.isChosen()) {
										selectedCount++;
									}
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * 根据属性值查询对应的组
	 * */
	private String findGroupNameByValue(String value) {
		// Returns the name of the first other parent with a child whose name equals value, or
		// null. value must be non-null because equals is called on it.
		if (null != listData) {
			int nMainCount = listData.size();
			for (int i = 0; i < nMainCount; i++) {
				//需要跳过当前属性
				if (i != position) {
					PropertyBean item = (PropertyBean) listData.get(i);
					if (null != item) {
						List subproperty = item.subProperties;
						if (null != subproperty) {
							int nSubValue = subproperty.size();
							for (int j = 0; j < nSubValue; j++) {
								PropertyBean subItem = (PropertyBean) subproperty
										.get(j);
								if (null != subItem) {
									if(value.equals(subItem.name)) {
										return item.name;
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

}
