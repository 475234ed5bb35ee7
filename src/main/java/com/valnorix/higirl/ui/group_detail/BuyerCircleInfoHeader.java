/*
 * Lays out the circle's header block: setData fills name, location, counts, intro text, avatar and
 * one tag view per comma-separated group tag, then switches sections by group type. setControler
 * hands it the sticky layout, which onLayout tells the header's laid-out height and, while the
 * activity's autoExpandTop flag is set, asks to expand. onMeasure lets the header grow to its full
 * content height, and the look-more link toggles the intro between four lines and up to 100.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.widget.views.DynamicViewGroup;
import com.valnorix.higirl.widget.views.FixWidthCustomImageView;
import com.squareup.picasso.ImageWrapper;

public class BuyerCircleInfoHeader extends LinearLayout implements View.OnClickListener,OnLayoutTextView.OnLineCountListener {

	public FixWidthCustomImageView avatarImage;
	private TextView circleNameView;
	private TextView locationView,memberNumView,peopleCountView,goodsNumView,priseNumView;
	private View skuZanLayout, peopleLayout;
	private TextView buyerInfoView;
	private OnLayoutTextView introView;
	private TextView lookMoreView;
	private ImageView upIcon,shadowIcon;
	private DynamicViewGroup brandTagsGroup;
	/**
	 * Kept between setData calls; it is only replaced when a response carries non-empty groupTags.
	 */
	private String tags[];
	private StickyNavLayoutForBuyCircleInfo stickyNavLayout;
	/**
	 * Starts true; as the click handler uses it, true means the intro is in its four-line form and
	 * the next click opens it up.
	 */
	private boolean expanded = true;
	
	public BuyerCircleInfoHeader(Context context) {
        super(context);
        initView(context);
    }
	
	public BuyerCircleInfoHeader(Context context,AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }
	
	 private void initView(Context c) {
		 LayoutInflater.from(c).inflate(R.layout.buyer_circle_info_header, this,true);
		 circleNameView = (TextView) findViewById(R.id.circleName);
		 locationView = (TextView) findViewById(R.id.location);
		 memberNumView = (TextView) findViewById(R.id.memberNum);
		 peopleCountView = (TextView) findViewById(R.id.peopleCount);
		 goodsNumView = (TextView) findViewById(R.id.goodsNum);
		 priseNumView = (TextView) findViewById(R.id.priseNum);
		 skuZanLayout = findViewById(R.id.layout_member_sku_zan);
		 peopleLayout = findViewById(R.id.layoutPeople);
		 buyerInfoView = (TextView) findViewById(R.id.buyer_info);
		 introView = (OnLayoutTextView) findViewById(R.id.jianJie);
		 lookMoreView = (TextView) findViewById(R.id.lookMoreJianJie);
		 avatarImage = (FixWidthCustomImageView) findViewById(R.id.avatar);
		 upIcon = (ImageView) findViewById(R.id.icon_up);
		 shadowIcon = (ImageView) findViewById(R.id.icon_shadow);
		 brandTagsGroup = (DynamicViewGroup) findViewById(R.id.brandTags);
		 introView.setListener(this);
		 
		 lookMoreView.setOnClickListener(this);
	}

	 public void setControler(StickyNavLayoutForBuyCircleInfo vp){
		 this.stickyNavLayout = vp;
	 }
	 
	 public void setData(GroupDetailResponse response){
		if(!TextUtils.isEmpty(response.data.groupTags)){
			tags = response.data.groupTags.split(",");
		}
		if(!TextUtils.isEmpty(response.data.groupName)){
			circleNameView.setText(response.data.groupName);
		}
		// Country and province are each followed by a full-width comma: country "France" with city
		// "Paris" gives "France，Paris", while country alone leaves a trailing comma.
		StringBuffer address = new StringBuffer();
		if(!TextUtils.isEmpty(response.data.country)){
			address.append(response.data.country+"，");
		}
		if(!TextUtils.isEmpty(response.data.province)){
			address.append(response.data.province+"，");
		}
		if(!TextUtils.isEmpty(response.data.city)){
			address.append(response.data.city);
		}
		locationView.setText(address.toString());
		// memberNumView gets the raw count and peopleCountView the capped one; both show 0 when
		// the count is empty.
		if(!TextUtils.isEmpty(response.data.membersCount)){
			memberNumView.setText(response.data.membersCount);
			String peopleCount = "";
			String str = response.data.membersCount;
			peopleCount += str;
			if(!TextUtils.isEmpty(peopleCount)){
				// membersCount must parse as an int here; a non-numeric value throws. Counts of 1000
				// or more show as " 999".
				if(Integer.valueOf(response.data.membersCount) < 1000){
					peopleCountView.setText(response.data.membersCount);
				}else{
					peopleCountView.setText(" 999" );
				}
			}
		}else{
			memberNumView.setText("0");
			peopleCountView.setText("0");
		}
		
		if(!TextUtils.isEmpty(response.data.goodsNums)){
			goodsNumView.setText(response.data.goodsNums);
		}else{
			goodsNumView.setText("0");
		}
		if(!TextUtils.isEmpty(response.data.praiseNums)){
			priseNumView.setText(response.data.praiseNums);
		}else{
			priseNumView.setText("0");
		}
		introView.setText(response.data.groupDesc);
		if(!TextUtils.isEmpty(response.data.groupHeader)){
			ImageWrapper.with(this.getContext()).load(response.data.groupHeader).into(avatarImage);
		}
		// Old tag views are cleared before new ones are added; every tag shows its front dot and
		// only the last also shows its behind dot, so three tags give a dot before each and one
		// closing dot after the third.
		if(tags != null && tags.length > 0){
			brandTagsGroup.removeAllViews();
			for(int i = 0 ; i < tags.length ; i ++){
				GroupTagView tag = new GroupTagView(getContext());
				tag.setString(tags[i]);
				LinearLayout.LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if(i == tags.length - 1){
					tag.frontPoint.setVisibility(View.VISIBLE);
					tag.behindPoint.setVisibility(View.VISIBLE);
				}else{
					tag.frontPoint.setVisibility(View.VISIBLE);
					tag.behindPoint.setVisibility(View.GONE);
				}
				brandTagsGroup.addView(tag,p);
			}
		}
		// Type "1" hides the people block and shows the intro under the buyer-intro label; any
		// other type hides the up and shadow icons and skuZanLayout, and shows the people block
		// under the group-intro label.
		if(!TextUtils.isEmpty(response.data.groupType) && "1".equals(response.data.groupType)){
			peopleLayout.setVisibility(View.GONE);
			buyerInfoView.setText("买手简介");
			introView.setVisibility(View.VISIBLE);
		}else{
			upIcon.setVisibility(View.GONE);
			shadowIcon.setVisibility(View.GONE);
			skuZanLayout.setVisibility(View.GONE);
			peopleLayout.setVisibility(View.VISIBLE);
			buyerInfoView.setText("本群介绍");
		}
	 }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced with AT_MOST and a very large bound, so the header measures
		// to its full content height rather than the height its parent offers; the width spec
		// passes through.
		int expandSpace = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpace);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// b - t is the height just laid out, sent on each pass so the sticky layout has the
		// header's current height.
		int measuredHeight = b - t;
		if (stickyNavLayout != null) {
			stickyNavLayout.setTopViewHeight(measuredHeight);
			// expandTopView(300) is called on every layout pass while autoExpandTop stays true.
			if (ActivityNewBuyCircleInfo.autoExpandTop) {
				stickyNavLayout.expandTopView(300);
			}
		}
	}


	@Override
	public void onLineCountChanged(int lineCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lookMoreJianJie:
			// Opening allows up to 100 lines; closing restores 4 lines with a trailing ellipsis.
			if (expanded) {
				expanded = false;
				introView.setMaxLines(100);
				lookMoreView.setText("收起简介");
			} else {
				expanded = true;
				introView.setMaxLines(4);
				introView.setEllipsize(TextUtils.TruncateAt.END);
				lookMoreView.setText("查看更多");
			}
			break;
		default:
			break;
		}
	}
}
