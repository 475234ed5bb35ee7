/*
 * Lets the user pick SKU property values for one product category and fill in price, stock,
 * article number and sort order for each combination of those values. initViews fetches the
 * category's property tree, and bindSkuTree builds one multi-choice picker per property. If
 * existing SKUs were handed in, it restores their selections and entered values. Each picker
 * change runs refreshSkuItems, which rebuilds one GoodSkuItemView row per Cartesian combination of
 * the chosen values, refilling rows from skuValues. Publishing validates the rows, joins each
 * field across rows with commas, and returns them with total stock and a price range through
 * setResult before finishing.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyListMain;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyGroup;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyListResponse;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyValue;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.GoodsDetailEditModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click handler for the header and buttons, receives row edits through onChanged, and
 * receives batch price and stock input through onConfirm.
 */
public class ActivityGoodGuiGe extends BaseActivity implements View.OnClickListener,
		GoodSkuItemView.ChangeListener<GoodSkuItemView>, PriceKuCunDialog.PriceKuCunCallback{

	private FrameLayout rootLayout;

	private TextView titleView;
	private ImageView leftButton;
	private ImageView rightImage;

	private TextView skuTipsView;
	private TextView batchSetView;//批量设置

	private TextView publishView;

	private LinearLayout skuContainer;
	private LinearLayout pickerContainer;

	/**
	 * Static hand-off slot: startWithSkus fills it and onCreate moves it into skus and clears it,
	 * so only the next created instance sees the list.
	 */
	private static List<GoodsDetailEditModel.Skus> presetSkus;
	/**
	 * Null when started through start(); when present, bindSkuTree uses it to preselect values and
	 * prefill rows.
	 */
	private List<GoodsDetailEditModel.Skus> skus;//原先的sku

	public static void startWithSkus(Activity activity, String cid,  List<GoodsDetailEditModel.Skus> skus, int request_code) {
		presetSkus = skus ;
		Intent intent = new Intent(activity, ActivityGoodGuiGe.class);

		intent.putExtra("cid", cid);

		activity.startActivityForResult(intent, request_code);
	}

	/**
	 * Clears presetSkus so a list left by an earlier startWithSkus call is not picked up by this
	 * new screen.
	 */
	public static void start(Activity activity, String cid , final int requestCode) {
		presetSkus = null;
		Intent intent = new Intent(activity, ActivityGoodGuiGe.class);
		intent.putExtra("cid", cid);

		activity.startActivityForResult(intent, requestCode);
	}


	/**
	 * Keys are the counters passed to each picker's constructor (1001, 1002, … in response order);
	 * onActivityResult looks a picker up by the integer "flag" it gets back.
	 */
	private LinkedHashMap<Integer, MultipleChosePickerImp> pickers = new LinkedHashMap<>();
	private Object lock = new Object();
	/**
	 * Maps a combination key (quoted value names joined by '+', e.g. "Red"+"S") to
	 * "price;salePrice;quantity;artNo;sort"; rows rebuilt by refreshSkuItems are refilled from it
	 * by their getMapKey().
	 */
	private ConcurrentHashMap<String, String> skuValues = new ConcurrentHashMap<>();

	/**
	 * Set for the length of submitSkus so a second tap during submission returns at once; reset on
	 * validation failure and before finishing.
	 */
	private boolean submitting = false;//防止重复提交的标志位

	/**
	 * Replaced by the "cid" extra whenever the intent is non-null, so this default applies only
	 * without an intent.
	 */
	private String categoryId = "11851";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent() != null){
			categoryId = getIntent().getStringExtra("cid");
		}
		// The static slot is read and cleared together, so recreating this activity later does not
		// see the list again.
		skus = presetSkus;
		presetSkus = null;

		setContentView(R.layout.activity_good_guige);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void getViews() {
		rootLayout = (FrameLayout) findViewById(R.id.rootView);

		titleView = (TextView) findViewById(R.id.tv_head_title);
		leftButton = (ImageView) findViewById(R.id.tv_head_left);
		rightImage = (ImageView) findViewById(R.id.right_image);

		skuTipsView = (TextView) findViewById(R.id.skuTips);

		batchSetView = (TextView) findViewById(R.id.piLiangSet);
		publishView = (TextView) findViewById(R.id.publish);

		skuContainer = (LinearLayout) findViewById(R.id.goodSkuContainer);

		pickerContainer = (LinearLayout) findViewById(R.id.chosePickerContainer);

	}

	/**
	 * Only touches that no child consumes reach here; they collapse pending picker deletions,
	 * clear row focus and hide the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击其他部分时手动隐藏键盘
		refreshPickers();
		DensityUtils.hideSoftInput(this, rootLayout);
		return super.onTouchEvent(event);
	}

	@Override
	protected void initViews() {

		titleView.setText("商品规格");
		rightImage.setVisibility(View.GONE);

		loadSkuTree();
	}

	/**
	 * Asks the server for the property tree of categoryId; only a parsed response with code 0
	 * reaches bindSkuTree, and any other outcome shows a failure toast.
	 */
	private void loadSkuTree() {
		List<NameValuePair> param = new ArrayList<>();
		param.add(new BasicNameValuePair("cid", categoryId));

		RequestHelper.getWithLogin(this, param, "goods_service/category/get_sku_property_value_tree", new ApiCallback<String>() {
			@Override
			public void onComplete(String result) {
				String json = result;
				handleResponse(json);
			}

			public void handleResponse(String jsonString) {
				PropertyListResponse propertyListResponse = HiGirl
						.getInstance().getHelper()
						.parseJson(jsonString, PropertyListResponse.class);
				if (propertyListResponse != null && propertyListResponse.code == 0) {
					// success
					bindSkuTree(propertyListResponse);
				} else {
					// fail
					AppToast.showShortToast("商品规格查询失败");
				}
			}

			@Override
			public void onException(ApiException apiException) {
				AppToast.showShortToast("商品规格查询失败");
			}
		});
	}

	private LinkedHashMap<String, LinkedHashMap<String,String>> propertyValues = new LinkedHashMap<>();//保存默认的sku的属性与属性值,key是pid,里面的map中key是属性值名称,value是vid
	/**
	 * Works in two phases: it first turns the preset skus into propertyValues (pid to name to vid)
	 * and skuValues (combination key to stored fields), then builds and adds one picker per
	 * property group.
	 */
	private void bindSkuTree(PropertyListResponse response) {
		propertyValues.clear();

		// pid order here follows the response order, which is also the picker order, so
		// combination keys built below list names in the same order the rows do.
		List<String> pIds = new ArrayList<>();//保存所有规格的pid,后面会用到
		if(response != null && response.data != null){
			for (int i = 0, loopTimes = response.data.size(); i < loopTimes; i++) {
				pIds.add(response.data.get(i).pid);
			}
		}

		if(skus != null && skus.size() > 0){//处理原先的skus中的props_name和props,填入map中
			StringBuilder keys = new StringBuilder();//临时存放key的拼接组装器
			StringBuilder values = new StringBuilder();//临时存放value的拼接组装器
			int loopTimes = skus.size();
			if (loopTimes > 0) {
				// Each props entry is read as "pid:vid" and each props_name entry as
				// colon-separated fields with the value name at index 3; the first sku's entry
				// count is then used for every sku.
				String[] properties = skus.get(0).props_name.split(";");//第一组sku的props_name按;分割成属性数组
				String[] props = skus.get(0).props.split(";");//第一组sku的props按;分割成数组
				int length = 0;
				if(properties != null){
					length = properties.length;
				}
				// Creates one empty name-to-vid map per pid found in the first sku, so the fill
				// loop below has a map to put into.
				for (int j = 0; j < length; j++) {
					String[] temp = props[j].split(":");
					propertyValues.put(temp[0],new LinkedHashMap<String, String>());//属性的pid对应的map
				}

				for (int j = 0; j < loopTimes; j++) {
					keys.setLength(0);//防止重复的加
					String tempProps = skus.get(j).props;
					String tempPropsName = skus.get(j).props_name;
					// Skus missing either string contribute neither restored selections nor stored
					// values.
					if(TextUtils.isEmpty(tempPropsName) || TextUtils.isEmpty(tempProps)) continue;

					String[] props_names = tempPropsName.split(";");
					String[] props_s = tempProps.split(";");

					// Example: props "10:100;20:200" with props_name "10:100:x:Red;20:200:y:S"
					// stores Red→100 under pid 10 and S→200 under pid 20.
					for (int k = 0; k < length; k++) {
						String thirdLevelName = "";
						if(props_names[k].split(":").length > 3){
							thirdLevelName = props_names[k].split(":")[3];
						}
						String twoLevelPid = "";
						String twoLevelName = "";
						if(props_s[k].split(":").length > 1){
							twoLevelName = props_s[k].split(":")[1];
							twoLevelPid = props_s[k].split(":")[0];
						}
						propertyValues.get(twoLevelPid).put(thirdLevelName, twoLevelName);
					}

					// Walks pids in response order and takes the first props_name entry starting
					// with each pid; with pids [10,20] the example above yields the key "Red"+"S"
					// (each name quoted).
					for (int k = 0; k < pIds.size(); k++) {
						String pid = pIds.get(k);
						for (String temp :
								props_names) {
							if (temp.startsWith(pid)) {
								String name = "";
								if(temp.split(":").length > 3){
									name = temp.split(":")[3];
								}
								// A '+' goes between names, only once a name is already in the key.
								if (keys.length() > 0) {
									keys.append("+");
								}
								keys.append("\"");
								keys.append(name);
								keys.append("\"");
								break;
							}
						}
					}

					//********************skuValues********************
					values.setLength(0);//防止重复的加
					String price = skus.get(j).price;
					if(TextUtils.isEmpty(price)) price = "0";
					values.append(price).append(";");
					String salePrice = skus.get(j).sale_price;
					if(TextUtils.isEmpty(salePrice)) salePrice = "0";
					values.append(salePrice).append(";");
					String quantity = skus.get(j).quantity;
					if(TextUtils.isEmpty(quantity)) quantity = "0";
					values.append(quantity).append(";");
					String bianMa = skus.get(j).art_no;
					if(TextUtils.isEmpty(bianMa)) bianMa = "0";
					values.append(bianMa).append(";");
					String paiXu = skus.get(j).sku_sort;
					if(TextUtils.isEmpty(paiXu)) paiXu = "0";
					values.append(paiXu);
					//********************skuValues********************

					skuValues.put(keys.toString(), values.toString());
				}
			}
		}

		// This local list shadows the propertyValues field, which is why the field is reached as
		// this.propertyValues below.
		List<PropertyValue> propertyValues = null;
		// Incremented before each use, so the first picker gets 1001, the second 1002, and so on.
		int lastHullCount = 1000;
		if(response != null && response.data != null){
			for (int i = 0, loopTimesTotal = response.data.size(); i < loopTimesTotal; i++) {
				lastHullCount = lastHullCount + 1;
				PropertyGroup prop = response.data.get(i);
				List<String> titles = null;
				LinkedHashMap<String, List<PropertyValue>> content = null;
				String selectedKey = null;

				// Ungrouped properties show every leaf value in one flat list; grouped ones show
				// top-level names as titles, each with its leaf values, and start on the first
				// title.
				if(prop.isGroupReject == 0){//不分组
					propertyValues = flattenSkus(prop.propertyValue);
				}else{
					titles = extractNames(prop.propertyValue);
					content = groupSkusByName(prop.propertyValue);
					selectedKey = titles.get(0);

					// When editing, switches to the first group (in response order) that contains
					// any value name an existing sku used for this pid.
					if(skus != null){
						boolean categoryChangeFlag = false;

						LinkedHashMap<String, String> propertyPair = this.propertyValues.get(prop.pid);
						Set<String> keys = null;
						if(propertyPair != null){
							keys = propertyPair.keySet();
						}
						if(keys != null){
							for (String title :
									content.keySet()) {
								List<PropertyValue> valueList = content.get(title);
								for (String key : keys) {
									for (int k = 0; k < valueList.size(); k++) {
										if(valueList.get(k).name.equals(key)){
											categoryChangeFlag = true;
											selectedKey = title;
											break;
										}
									}
									if(categoryChangeFlag) break;
								}
								if(categoryChangeFlag) break;
							}
						}

					}
				}

				MultipleChosePickerImp picker = new MultipleChosePickerImp(this, prop.pid , lastHullCount);
				picker.setBackgroundResource(R.color.common_white);
				picker.setTitle(prop.name);
				if(prop.isGroupReject == 0){
					picker.setData(propertyValues);
				}else{
					picker.setGroupedData(selectedKey, titles, content);
				}

				picker.initViews();
				picker.setPickerNotify(this.pickerNotifier);
				// Each tap toggles the item's chosen state and then rebuilds the SKU rows through
				// pickerNotifier.
				MultipleChosePicker.ChooseListener listener = new MultipleChosePicker.ChooseListener() {

					@Override
					public void onChoose(View view, boolean chosen) {
						PickerItemView child = (PickerItemView) view;
						child.setChoose(chosen);
						if (pickerNotifier != null) {
							pickerNotifier.notifyChanged();
						}
					}
				};
				picker.setChooseListener(listener);

				// 有默认sku时,为每个pid恢复默认的属性值
				if(skus != null && this.propertyValues.containsKey(prop.pid)){
					picker.restoreProperties(this.propertyValues.get(prop.pid));
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every picker but the last gets a 20dp bottom margin.
				if (i != loopTimesTotal - 1) {
					params.bottomMargin = DensityUtils.dpToPx(this, 20.0F);
				}
				pickers.put( lastHullCount ,picker);
				pickerContainer.addView(picker, params);
			}

			// After all pickers hold their restored selections, one rebuild creates the rows for
			// the preset skus; refreshPickers then clears leftover focus.
			if(skus != null && pickerNotifier != null){
				pickerNotifier.notifyChanged();

				refreshPickers();
			}
		}
	}

	/**
	 * Depth-first and recursive, keeping only leaves: for A{sub:[A1,A2]}, B the result is [A1, A2,
	 * B]; null entries and a null list are skipped.
	 */
	private List<PropertyValue> flattenSkus(List<PropertyValue> skuList) {
		List<PropertyValue> ret = new ArrayList<PropertyValue>();
		if (skuList != null) {
			for (PropertyValue skuValue : skuList) {
				if (skuValue != null) {
					if (skuValue.sub == null || skuValue.sub.size() == 0) {
						ret.add(skuValue);
					} else {
						ret.addAll(flattenSkus(skuValue.sub));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Maps each top-level name to the flattened leaves beneath it; a null or empty sub gives an
	 * empty list, and a repeated name replaces the earlier entry.
	 */
	private LinkedHashMap<String, List<PropertyValue>> groupSkusByName(List<PropertyValue> propertyValues) {
		LinkedHashMap<String, List<PropertyValue>> ret = new LinkedHashMap<String, List<PropertyValue>>();
		if (propertyValues != null) {
			for (PropertyValue skuValue : propertyValues) {
				if (skuValue != null) {
					List<PropertyValue> list = new ArrayList<PropertyValue>();
					list.addAll(flattenSkus(skuValue.sub)) ;
					ret.put(skuValue.name, list);
				}
			}
		}
		return ret;
	}

	/**
	 * Lists top-level names in the same order groupSkusByName inserts its keys.
	 */
	private List<String> extractNames(List<PropertyValue> propertyValues) {
		List<String> ret = new ArrayList<String>();
		if (propertyValues != null) {
			for (PropertyValue skuValue : propertyValues) {
				if (skuValue != null) {
					ret.add(skuValue.name);
				}
			}
		}
		return ret;
	}


	@Override
	protected void setListeners() {

		leftButton.setOnClickListener(this);
		batchSetView.setOnClickListener(this);
		publishView.setOnClickListener(this);
	}

	/**
	 * Every rebuild runs under lock, so refreshSkuItems bodies do not overlap.
	 */
	private ScrollCallback pickerNotifier = new ScrollCallback() {

		@Override
		public void notifyChanged() {
			synchronized (lock) {
				refreshSkuItems();
			}
		}

	};
	private void refreshSkuItems() {

		Collection<MultipleChosePickerImp> chosePickers = pickers.values();


		// With several pickers, rows appear only once every picker has a selection; with a single
		// picker, the rebuild proceeds regardless.
		if (chosePickers.size() == 0){//没有属性选择器时不处理
			return ;
		}else if (chosePickers.size() != 1){   // 多个属性时要求每个都有选择
			int optCount = 0;
			for (MultipleChosePickerImp chosePicker : chosePickers) {

				if (chosePicker.hasSelection()) {
					optCount++;
				}
			}

			if (optCount != chosePickers.size()) {
				skuContainer.removeAllViews() ;//当大于1个属性:属性值但是没有选择时,skuContainer也是清空的
				skuTipsView.setText("您需要选择相应的属性，才能组成完整的规格");
				return;
			}
		}

		List<List<PropertyValue>> sourceData = new ArrayList<List<PropertyValue>>();
		for (MultipleChosePickerImp chosePicker : pickers.values()) {
            List<PropertyValue> full = new ArrayList<PropertyValue>() ;

            // Custom entries typed into a picker count as chosen values only when they have input;
            // the title and tag are stamped on them either way.
            List<View> tops = chosePicker.getTopSelectChild();
            for (View top :
                     tops) {
                if(top instanceof PickerDeletableEditText){
                    PickerDeletableEditText editText = (PickerDeletableEditText) top;
                    PropertyValue propertyValue = editText.itemData;
                    propertyValue.displayName = chosePicker.title;//记录所属属性的标题和排序标记
                    propertyValue.sortKey = chosePicker.tag;
                    if (!editText.hasInput) {
                        continue;
                    }

                    full.add(propertyValue);
                }
            }

			// Chosen preset values come back as indexes into the picker's getData list.
			List<Integer> selects = chosePicker.getBottomSelectChildIndex();
            List<PropertyValue> data = chosePicker.getData();
            for (Integer select :
                    selects) {
                PropertyValue propertyValue = data.get(select);
                propertyValue.displayName = chosePicker.title;//记录所属属性的标题和排序标记
                propertyValue.sortKey = chosePicker.tag;
                full.add(propertyValue);
            }

			// Pickers with nothing chosen are left out, so every list given to combineSkuGroups is
			// non-empty; with nothing chosen at all it returns one null slot and no row is added.
			if(full.size() > 0){
				sourceData.add(full);
			}
		}
		skuContainer.removeAllViews();

		List<PropertyValue>[] ret = combineSkuGroups(sourceData);

		for (int i = 0; i < ret.length; i++) {//ret 保存了显示的列表
			List<PropertyValue> skuValues0 = ret[i];
			if (skuValues0 != null) {
				GoodSkuItemView view = new GoodSkuItemView(this);
				view.setChangeListener(ActivityGoodGuiGe.this);
				view.setDesc(skuValues0);

				// Restores values typed before the rebuild or taken from the preset skus when this
				// row's combination key was seen before.
				if(skuValues.containsKey(view.getMapKey())){
					view.setMapValue(skuValues.get(view.getMapKey()));
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = DensityUtils.dpToPx(this, 8.0F);

				skuContainer.addView(view, params);
			}
		}
		skuTipsView.setText("没有的sku不用填写");
	}

	/**
	 * Builds the Cartesian product with earlier lists varying slowest; the array length is the
	 * product of all list sizes, and every list must be non-empty or the divisions below hit zero.
	 */
	private List<PropertyValue>[] combineSkuGroups(List<List<PropertyValue>> src) {
		int totalCombineSize = 1 ;
		for (int i = 0; i < src.size(); i++) {
			totalCombineSize = totalCombineSize * src.get(i).size();
		}

		List<PropertyValue>[] ret = new ArrayList[totalCombineSize];

		// Example [[R,B],[S,M,L]]: total 6; for k=0 each value fills 3 consecutive slots
		// (R,R,R,B,B,B); for k=1 each fills 1 slot and the cycle repeats twice (S,M,L,S,M,L),
		// giving R-S,R-M,R-L,B-S,B-M,B-L.
		int start = 1;
		for (int k = 0; k < src.size(); k++) {
			List<PropertyValue> ksub = src.get(k);
			start = start * ksub.size();
			int pos = 0;

			// Number of consecutive slots each value of this list occupies, i.e. the product of
			// the sizes of the later lists.
			int eachLoopLength = totalCombineSize / start;
			int eachLoopSize = ksub.size();
			// Number of times this list's full cycle repeats, i.e. the product of the sizes of the
			// earlier lists.
			int perLoopNeedForEachSkuValue = totalCombineSize / (eachLoopLength * eachLoopSize);
			int index = 0;
			for (int b = 0; b < ksub.size(); b++) {
				for (int j = 0; j < perLoopNeedForEachSkuValue; j++) {
					// Wraps back to the first value when a new cycle begins.
					if (index == ksub.size()) {
						index = 0;
					}
					for (int m = 0; m < eachLoopLength; m++) {
						if (ret[pos] == null) {
							ret[pos] = new ArrayList<PropertyValue>();
							ret[pos].add(ksub.get(index));
						} else {
							ret[pos].add(ksub.get(index));
						}

						pos++;
					}
					index++;
				}
			}
		}
		return ret;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The "flag" identifies which picker launched the list screen; "props_str" is reduced by
		// removing ';' and keeping the text after the first ':', so "10:Red;" becomes "Red".
		Map result = ActivityPropertyListMain.parseResult(requestCode, resultCode, data);
		Integer flag = Integer.valueOf((String) result.get("flag"));

		String sub = (String) result.get("props_str");
		sub = sub.replace(";","");
		String plainProps = sub.split(":")[1];

		if(flag != null){
			MultipleChosePickerImp temp = pickers.get(flag);
			// Only a choice different from the picker's current group triggers setHuChiData, a
			// picker rebuild and a fresh set of SKU rows.
			if(!plainProps.equals(temp.selectedKey)){
				temp.setHuChiData(plainProps);

				temp.initViews();

				skuContainer.removeAllViews();

				if(pickerNotifier != null){
					pickerNotifier.notifyChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_head_left://返回
				finish();
	            break;
			case R.id.piLiangSet://批量设置
				PriceKuCunDialog.show(this, this);
				break;
			case R.id.publish://编辑完成
				submitSkus();
					break;
		}
	}

	/**
	 * Checks run in order: no picker may hold duplicate values, no submission may be running, and
	 * every row must pass isValid; any failure returns without a result.
	 */
	private void submitSkus(){
		for (MultipleChosePickerImp chosePicker :
				pickers.values()) {
			if(chosePicker.checkDuplicates()){

				return ;
			}
		}

		if(submitting) return;
		submitting = true;

		int count = skuContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			GoodSkuItemView child = (GoodSkuItemView) skuContainer.getChildAt(i);
			if(!child.isValid()){
				submitting = false;
				AppToast.showShortToast("库存大于0的商品,必须填写价格,HIGO价必须小于等于专柜价");

				return ;
			}
		}
		StringBuilder skuBuilder = new StringBuilder();
		StringBuilder skuStrBuilder = new StringBuilder();
		StringBuilder originBuilder = new StringBuilder();
		StringBuilder nowBuilder = new StringBuilder();
		StringBuilder kucunBuilder = new StringBuilder();
		StringBuilder bianmaBuilder = new StringBuilder();
		StringBuilder paixuBuilder = new StringBuilder();

		int totalSku = 0;
		List<Float> priceQuJian = new ArrayList<>();
		// Each field is gathered in row order, with a comma between rows and none after the last,
		// so position i in every string refers to the same row.
		for (int i = 0; i < count; i++) {
			GoodSkuItemView child = (GoodSkuItemView) skuContainer.getChildAt(i);

			skuBuilder.append(child.getSku());
			skuStrBuilder.append(child.getSkuStr());
			originBuilder.append(child.getOriginPrice());
			nowBuilder.append(child.getNowPrice());
			kucunBuilder.append(child.getKunCun());
			bianmaBuilder.append(child.getBianMa());
			paixuBuilder.append(child.getPaiXu());

			// Stock that does not parse as an integer counts as 0 toward the repertory total.
			int kuncnValue = 0;
			try {
				kuncnValue = Integer.valueOf(child.getKunCun());
			}catch(Exception e){

			}
			totalSku = totalSku + kuncnValue;

			float priceValue = 0;
			try {
				priceValue = Float.valueOf(child.getNowPrice());//当前价格
			}catch(Exception e){

			}
			// Sale prices that are zero or unparsable are left out of the range.
			if(priceValue != 0){
				priceQuJian.add(priceValue);
			}

			if(i != count - 1){
				skuBuilder.append(",");
				skuStrBuilder.append(",");
				paixuBuilder.append(",");
				originBuilder.append(",");
				nowBuilder.append(",");
				kucunBuilder.append(",");
				bianmaBuilder.append(",");
			}
		}

		// Example: sale prices "120", "80" and "" give [80.0, 120.0] and the range "80.0~120.0";
		// with no usable price the range stays "0.0~0.0".
		Collections.sort(priceQuJian);
		int sizeOfPirceQuJian = priceQuJian.size();
		String priceQuJianValue = "0.0~0.0";
		if(sizeOfPirceQuJian > 0){
			priceQuJianValue = String.valueOf(priceQuJian.get(0)) + "~" + String.valueOf(priceQuJian.get(sizeOfPirceQuJian - 1));
		}

		submitting = false;

		Intent intent = new Intent();

		intent.putExtra("sku", skuBuilder.toString());
		intent.putExtra("sku_str" , skuStrBuilder.toString() );
		intent.putExtra("sku_sorts", paixuBuilder.toString());
		intent.putExtra("sku_prices", originBuilder.toString());
		intent.putExtra("sku_sale_prices", nowBuilder.toString());
		intent.putExtra("sku_quantities", kucunBuilder.toString());
		intent.putExtra("sku_artnos", bianmaBuilder.toString());
		intent.putExtra("repertory", totalSku);
		intent.putExtra("pricesection", priceQuJianValue);

		setResult(RESULT_OK, intent);

		finish();

		//打印测试

		Logger.logInfoTagged("sku_debug" , "pidvid--" + skuBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "colorSize--" + skuStrBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "originPrice--" + originBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "nowPrice--" + nowBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "kucun--" + kucunBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "bianma--" + bianmaBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "paixu--" + paixuBuilder.toString());
		Logger.logInfoTagged("sku_debug" , "totalSku--" + totalSku);
		Logger.logInfoTagged("sku_debug" , "priceQuJian--" + priceQuJianValue);

	}


	/**
	 * Back first closes the batch dialog, then any other top dialog, and leaves the screen only
	 * when neither was open.
	 */
	@Override
	public void onBackPressed() {
		if (PriceKuCunDialog.isShowing(this)) {
			PriceKuCunDialog.dismiss(this);
		} else if (!DialogManager.dismissTopDialog(this)) {
			super.onBackPressed();
		}
	}


	/** PriceKuCunCallback */
	@Override
	public void onCancel2() {

	}

	/**
	 * The batch values go to every row currently shown; rows built later by a rebuild are not
	 * filled by this call.
	 */
	@Override
	public void onConfirm(String price, String nowPrice, String kucun) {
		int childCount = skuContainer.getChildCount();
		if(childCount > 0){
			for (int i = 0; i < childCount; i++) {
				View child = skuContainer.getChildAt(i);
				if(child instanceof GoodSkuItemView){
					((GoodSkuItemView)child).fillPrices(price, nowPrice, kucun);
				}
			}
		}
	}


	/**
	 * Commits pending deletions in every picker, stops if any picker now holds duplicate values,
	 * and otherwise clears focus in every SKU row.
	 */
	private void refreshPickers(){
		for (MultipleChosePickerImp picker :
				pickers.values()) {
			picker.deleteSelected();
		}

		//检查同一个picker下面不允许有相同属性
		for (MultipleChosePickerImp chosePicker :
				pickers.values()) {
			if(chosePicker.checkDuplicates()){

				return ;
			}
		}

		if(skuContainer == null || skuContainer.getChildCount() == 0){

			return ;
		}

		int count = skuContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = skuContainer.getChildAt(i);
			if(view instanceof GoodSkuItemView){
				((GoodSkuItemView) view).clearAllFocus();
			}
		}
	}


	/**
	 * Records the row's current fields under its combination key so a later rebuild of the rows
	 * refills them.
	 */
	@Override
	public void onChanged(GoodSkuItemView item) {
		String key = item.getMapKey();
		String value = item.getMapValue();
		skuValues.put(key, value);
	}
}
