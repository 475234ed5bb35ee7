/*
 * Builds a goods filter panel from a layout with a one-tag recommend row, a hot-word tag row
 * filled from a server request, and a start/end price range. The constructor inflates the view and
 * starts the hot-word request. setSelectedTags pre-checks tags by their display names. Cancel
 * clears every selection and both prices. Confirm checks the price range, maps checked hot-word
 * indexes to tag ids and hands the result to the GoodsFilterListener. The hotWords list, filled by
 * the network callback and read by confirm, must stay index-aligned with the tags given to
 * hotWordTags.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.hot_word.HotWordSelectionResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.TagsFlowlayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class GoodsFilterPanel extends SearchFilterBase implements View.OnClickListener {

	private Activity activity;
	private View rootView;

	private TagsFlowlayout recommendTags;
	private TagsFlowlayout hotWordTags;
	private EditText startPriceInput;
	private EditText endPriceInput;
	
	/**
	 * Entries with non-empty names, in the same order as the hot-word tags, so checked index i
	 * means hotWords.get(i); null until a request succeeds.
	 */
	private List<HotWordSelectionResponse.HotWordTag> hotWords;

	private GoodsFilterListener listener;

	public GoodsFilterPanel(Activity activity) {
		initView(activity);
	}

	// 初始化panel布局
	private void initView(Activity activity) {

		this.activity = activity;
		// Inflated without a parent, so the layout is only shown once the caller attaches it
		// through getRootView.
		rootView = LayoutInflater.from(activity).inflate( R.layout.layout_goods_filter_view, null);

		startPriceInput = (EditText) rootView.findViewById(R.id.et_filter_start);
		endPriceInput = (EditText) rootView.findViewById(R.id.et_filter_end);

		recommendTags = (TagsFlowlayout) rootView.findViewById(R.id.tfl_filter_recommend);
		hotWordTags = (TagsFlowlayout) rootView.findViewById(R.id.tfl_filter_hotword);

		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
		
		this.hotWordTags.setMultiChooseable(-2);
		this.hotWordTags.setMaxSelected(3);

		// The request is asynchronous: the hot-word row stays empty until the response arrives,
		// and a failure only shows a toast.
		loadHotWords();
	}

	public View getRootView() {
		return rootView;
	}

	public void onShow() {
	}

	/**
	 * Selection maps are keyed by display text. recommend > 0 checks the recommend tag, and
	 * hotWords is a comma-separated list of tag names, so "A,B" checks the tags named A and B.
	 */
	public void setSelectedTags(int recommend, String hotWords) {
		
		String recommendText = HiGirl.getInstance().getResources().getString(R.string.higo_recommend);
		
		if(recommend > 0) { // 选中"推荐"词条
			
			HashMap<String, String> selectedMap = new HashMap<String, String>();
			selectedMap.put(recommendText, recommendText);
			recommendTags.setSelectsMap(selectedMap);
		}
		
		if(!TextUtils.isEmpty(hotWords)) {
			
			String[] hotWordNames = hotWords.split(",");
			if(hotWordNames != null && hotWordNames.length > 0) {
				
				HashMap<String, String> selectedNames = new HashMap<String, String>();
				for(int i = 0; i < hotWordNames.length; i++) {
					selectedNames.put(hotWordNames[i], hotWordNames[i]);
				}
				hotWordTags.setSelectsMap(selectedNames);
			}
		}
		
		List<String> recommends = new ArrayList<String>();
		recommends.add(recommendText);
		recommendTags.setTags(recommends);
	}

	/**
	 * Posts an empty parameter list with login; the result is handled in the callback below.
	 */
	private void loadHotWords() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		RequestHelper.postWithLogin(activity, params, "hotword/HotwordList", 
				new ApiCallback<HotWordSelectionResponse>() {

					@Override
					public void onComplete(HotWordSelectionResponse result) {
						HotWordSelectionResponse response = result;
						handleHotWords(response);
					}

					@Override
					public void onException(ApiException exception) {
						AppToast.showLongToastRes(R.string.network_error);
					}

					public void handleHotWords(HotWordSelectionResponse response) {

						// if the http request is not successful
						if (response == null || response.code != 0) {
							return;
						}

						// A success code with no data or no list leaves hotWords and the tag row
						// as they were.
						if (response.data == null || response.data.hotWords == null) {
							return;
						}

						// Replaced as a whole on each successful load, so old entries cannot shift
						// the indexes.
						hotWords = new ArrayList<HotWordSelectionResponse.HotWordTag>();

						List<String> tags = new ArrayList<String>();
						for (HotWordSelectionResponse.HotWordTag tag : response.data.hotWords) {
							// A nameless entry is dropped from both lists together. For example,
							// server tags [A, "", C] give tags [A, C] and hotWords [A, C], so
							// checked index 1 yields C's tagId.
							if (!TextUtils.isEmpty(tag.tagName)) {
								tags.add(tag.tagName);
								hotWords.add(tag);
							}
						}

						hotWordTags.setTags(tags);
					}
				});
	}

	public void reset() {
		if (recommendTags != null) {
			recommendTags.uncheckAll();
		}
		if (hotWordTags != null) {
			hotWordTags.uncheckAll();
		}
		
		startPriceInput.setText("");
		endPriceInput.setText("");
	}
	
	public void setListener(GoodsFilterListener listener){
		this.listener = listener;
	}
	
	public interface GoodsFilterListener{
		public void onClick(int recommend, String startPrice, String endPrice, String hotWordIds);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_cancel: {
			reset();
			break;
		}
		case R.id.btn_confirm: {
			
			HashMap<String , String > condition = new HashMap<String, String>();
			
			//推荐
			int recommend = 0;
			// Any index above -1 counts as checked and sets recommend to 1.
			int selectedReIndex = recommendTags.getCheckedTagIndex();
			if(selectedReIndex > -1){
				recommend = 1;
			}

			String startPrice = startPriceInput.getText().toString();
			String endPrice = endPriceInput.getText().toString();
			
			// Only checked when both prices are given. Start 200 and end 100 shows a toast and
			// returns without calling the listener. Text that Integer.valueOf cannot parse is
			// caught here and passed on unchanged.
			if(!TextUtils.isEmpty(startPrice) && !TextUtils.isEmpty(endPrice)){
				try {
					int start = Integer.valueOf(startPrice);
					int end = Integer.valueOf(endPrice);
					if(start > end){
						AppToast.showShortToast("请输入合理的价格区间!");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
	        ArrayList<Integer> selects = hotWordTags.getCheckedTagsIndexArrayList();
	        String ids = "";
			if(selects != null && selects.size() > 0 && hotWords != null){
				StringBuilder str = new StringBuilder();
				for(Integer i : selects){
					// Indexes beyond the loaded hotWords are skipped.
					if(i < hotWords.size()){
						str.append(hotWords.get(i).tagId).append(",");
					}
				}
				// Strips the trailing comma: checked indexes [0, 2] with tag ids 5 and 9 build
				// "5,9," and send "5,9".
				if(str.toString().length() > 0){
					ids = str.substring(0, str.length() - 1);
				}
			}
			
			if(listener != null){
				// Prices go out as the raw input text, which can be empty.
				listener.onClick(recommend, startPrice, endPrice, ids);
			}
			
			break;
		}
		default:
			break;
		}
	}
}
