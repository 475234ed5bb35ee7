/*
 * Lays out text tags in wrapped rows and lets the user check them, one at a time or several. The
 * constructor reads styled attributes into sizes, colors and corner radii that each FlowTagView
 * reads from the enclosing instance: padding, text size and tag size are copied when a tag is
 * created, while colors are read again each time a tag's applyColors runs. onMeasure counts rows,
 * hides tags beyond maxLine and reports overflow, and onLayout then places the tags still visible.
 * TagClickHandler turns clicks into checked state using selectMode, maxSelected and the shared
 * selectedCount. SavedState carries the tag texts and the first checked index across recreation.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagsFlowlayout extends ViewGroup {
    // Colors
    private final int defaultBorderColor = Color.rgb(0x49, 0xC1, 0x20); // #49C120
    private final int defaultTextColor = Color.rgb(0x49, 0xC1, 0x20); // #49C120
    private final int defaultFillColor = 0xffffffff; // White
    private final int defaultCheckedBorderColor = Color.rgb(0x49, 0xC1, 0x20); // #49C120
    private final int defaultCheckedTextColor = 0xffffffff; // White
    private final int defaultCheckedFillColor = Color.rgb(0x49, 0xC1, 0x20); // #49C120
    private final int defaultDisabledFillColor = Color.rgb(0xED, 0xED, 0xED); // #EDEDED

    // Sizes (in pixels)
    private float textSize;
    // topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY
    private float[] cornerRadii = { 0, 0, 0, 0, 0, 0, 0, 0 } ;
    /**
     * Gap added after every tag in a row, both when measuring and when laying out; verticalSpacing
     * is the gap between rows.
     */
    private int horizontalSpacing; // horizontal spacing between tags
    private int verticalSpacing;
    /**
     * Becomes each tag's own left and right padding in FlowTagView, not padding of this layout;
     * verticalPadding likewise sets the tags' top and bottom padding.
     */
    private int horizontalPadding;

    private int verticalPadding;
    /**
     * Stroke width of the tag outline and the inset of its drawn shape on every side, truncated to
     * whole pixels.
     */
    private int borderWidth = 0;

    // Stats
    private int textColor; // text color for unselected tags
    private int fillColor;
    private int checkedTextColor;
    private int checkedFillColor;
    /**
     * applyColors uses this as the fill whenever a tag's pressed flag is set, whatever its checked
     * state.
     */
    private int disabledFillColor;

    private int borderColor;
    private int checkedBorderColor;

    //选择模式
    private int selectMode;
    //最多可以选择多少个
    private int maxSelected = 0;
    //当前已经选择了多少个
    private int selectedCount = 0;
    /**
     * Either a negative layout constant such as WRAP_CONTENT, or a size already converted from dp
     * in the constructor; used as each tag's layout width, as tagHeight is for its height.
     */
    private int tagWidth;
    private int tagHeight;
    /**
     * Rows with index maxLine or higher are hidden in onMeasure; a value of 0 or less hides every
     * tag, since the first row has index 0.
     */
    private int maxLine =10;

    /**
     * One handler shared by every tag; addTag attaches it.
     */
    private TagClickHandler clickHandler = new TagClickHandler();
    private OnTagClickListener tagClickListener;
    private OnTagsOverflowListener overflowListener;

    public TagsFlowlayout(Context context) {
        this(context, null);
    }

    public TagsFlowlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsFlowlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Built-in defaults of 13sp text, 8dp gap between tags and 4dp gap between rows, converted
        // to pixels; the attribute reads below fall back to them.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources()
                .getDisplayMetrics());
        horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        // FlowlayoutTags is the default style; the TypedArray is recycled in finally so it is
        // released even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagsFlowlayout, defStyle,
                R.style.FlowlayoutTags);

        try {
            textColor = typedArray.getColor(7, defaultTextColor);
            fillColor = typedArray.getColor(0, defaultFillColor);
            checkedTextColor = typedArray.getColor(8, defaultCheckedTextColor);
            checkedFillColor = typedArray.getColor(1, defaultCheckedFillColor);
            disabledFillColor = typedArray.getColor(2, defaultDisabledFillColor);

            textSize = typedArray.getDimension(9, textSize);
            horizontalSpacing = (int) typedArray.getDimension(3, horizontalSpacing);
            verticalSpacing = (int) typedArray.getDimension(4, verticalSpacing);
            horizontalPadding = (int) typedArray.getDimension(5, 0);
            verticalPadding = (int) typedArray.getDimension(6, 0);

            // 多选单选
            selectMode = typedArray.getInt(18, 0);

            // Read as a plain integer rather than a dimension, then treated as dp when
            // non-negative: 80 at density 2 becomes 160 px, while WRAP_CONTENT (-2) or
            // MATCH_PARENT (-1) pass through unchanged.
            tagWidth = typedArray.getInt(19, LayoutParams.WRAP_CONTENT);
            if (tagWidth >= 0) {
                tagWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagWidth,getResources().getDisplayMetrics());
            }
            tagHeight = typedArray.getInt(20, LayoutParams.WRAP_CONTENT);
            if (tagHeight >= 0) {
                tagHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagHeight,getResources().getDisplayMetrics());
            }

            // 自定义圆角
            float cornerRadius = typedArray.getDimension(10, 0);
            float topLeftRadius = typedArray.getDimension(13, 0);
            float topRightRadius = typedArray.getDimension(14, 0);
            float bottomRightRadius = typedArray.getDimension(12, 0);
            float bottomLeftRadius = typedArray.getDimension(11, 0);
            // The per-corner radii win as soon as any one of them is non-zero; with cornerRadius 6
            // and only topLeft 4 set, the corners become 4, 0, 0, 0 rather than 6.
            if (topLeftRadius == 0f && topRightRadius == 0 && bottomLeftRadius == 0 && bottomRightRadius == 0) {
                topLeftRadius = cornerRadius;
                topRightRadius = cornerRadius;
                bottomRightRadius = cornerRadius;
                bottomLeftRadius = cornerRadius;
            }

            // Each corner gets its radius on both axes, filling the pairs in the order given in
            // the field comment.
            cornerRadii[0] = cornerRadii[1] = topLeftRadius;
            cornerRadii[2] = cornerRadii[3] = topRightRadius;
            cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
            cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;

            borderColor = typedArray.getColor(15, defaultBorderColor);
            checkedBorderColor = typedArray.getColor(16, defaultCheckedBorderColor);

            borderWidth = (int) typedArray.getDimension(17, borderWidth);
        } finally {
            typedArray.recycle();
        }
    }

    /*
     * 设置最多可以显示多少行
     */
    public void setMaxLine(int maxLine){
        this.maxLine = maxLine;
        // requestLayout makes onMeasure run again, which re-hides or reshows tags for the new row
        // limit.
        requestLayout();
    }

    public int getMaxLine() {
        return maxLine;
    }

    /*
     * 设置多选单选模式
     */
    public void setMultiChooseable(int multiChooseable) {
        // Stored as selectMode: TagClickHandler treats -2 as several-at-once and -1 as
        // one-at-a-time; for any other value clicks change no checked state. Tags already checked
        // are left as they are.
        this.selectMode = multiChooseable;
    }

    /*
     * 最多只可以选择几个
     */
    public void setMaxSelected(int maxSelected) {
        // In several-at-once mode 0 means no limit; a lower limit does not uncheck tags already
        // checked.
        this.maxSelected = maxSelected;
    }

    /*
     * 标签数量超过限制回调
     */
    public void setTagsMorethanMaxLineListener(OnTagsOverflowListener overflowListener){
        // Called at the end of every onMeasure, with false as well as true.
        this.overflowListener = overflowListener;
    }

    /**
     * Child visibility is rewritten on every pass, so GONE or VISIBLE set from outside does not
     * survive a measure. The row breaks here leave out this view's own horizontal padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Rows then break only past 5000 px, so in practice the tags stay in one row.
        if(unlimitedWidth){
            //不限宽度时按足够大的宽度测量
            widthSize = 5000;
        }

        int modeWidth = 0;
        int modeHeight = 0;

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        boolean isOverFlow = false;

        // Children are measured with this view's own specs before wrapping, so a tag is never
        // limited to the space left in its row.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            //超过行数的，不显示
            if(lines > maxLine - 1){
                child.setVisibility(GONE);
            }else{
                child.setVisibility(VISIBLE);
            }
            // True only when the line above has just hidden the child.
            if(child.getVisibility() == GONE){
                continue;
            }

            lineWidth += childWidth;
            // lineWidth already holds the gap after each earlier tag. With 300 px inner width, 8
            // px spacing and 100 px tags: 100, then 108; 208, then 216; the third gives 316 > 300
            // and starts a new row at 100.
            if (lineWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                lineWidth = childWidth;
                lines++;
                // A tag that would open row maxLine is hidden and flags overflow; the tags after
                // it are hidden by the check at the top of the loop.
                if(lines > maxLine - 1){
                    child.setVisibility(GONE);
                    isOverFlow = true;
                    continue;
                }
                //第n行的时候，记录当前高度
                modeHeight += lineHeight + verticalSpacing;
                lineHeight = childHeight;
            } else {
                lineHeight = Math.max(lineHeight, childHeight);
            }
            lineWidth += horizontalSpacing;
        }

        // The last row is never closed inside the loop, so its height is added here.
        modeHeight += lineHeight;

        modeHeight += getPaddingTop() + getPaddingBottom();

        if(lines == 0){
            // Single row: the width is the sum of tags and gaps, including the gap after the last
            // tag, so two 100 px tags with 8 px spacing give 216 plus padding.
            modeWidth = lineWidth;
            modeWidth += getPaddingLeft() + getPaddingRight();
        }else{
            // Several rows take the full available width, which is 5000 when unlimitedWidth is
            // set.
            modeWidth = widthSize;
        }

        // An EXACTLY spec wins; for AT_MOST and UNSPECIFIED the computed size is used unclamped.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize : modeWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : modeHeight);

        // isOverFlow is true only when a tag was hidden at a row break on this pass.
        if(overflowListener != null){
            overflowListener.onTagsOverflow(isOverFlow);
        }
    }

    /**
     * Repeats the wrapping against the width minus padding and skips hidden tags, as onMeasure
     * does when counting rows.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int horizontalPosition = paddingLeft;
        int verticalPosition = getPaddingTop();
        int lineHeight = 0;
        int lines = 1;
        // Right edge a tag may reach; tags start at paddingLeft, so the space compared matches
        // onMeasure's width minus both paddings.
        int contentWidth = width - paddingRight;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if(child.getVisibility() == GONE){
                continue;
            }
            // horizontalPosition already includes the gap after the previous tag, so the break
            // falls on the same tags as in onMeasure.
            if (horizontalPosition + childWidth > contentWidth) {
                horizontalPosition = paddingLeft;
                verticalPosition += lineHeight + verticalSpacing;
                lineHeight = childHeight;
                lines++;
            } else {
                lineHeight = Math.max(lineHeight, childHeight);
            }
            child.layout(
                    horizontalPosition,
                    verticalPosition,
                    horizontalPosition + childWidth,
                    verticalPosition + childHeight
            );
            horizontalPosition += childWidth + horizontalSpacing;
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Hidden tags are saved too; only the first checked index is kept, so in several-at-once
        // mode the other checks are not restored.
        savedState.tags = getTags();
        savedState.checkedIndex = getCheckedTagIndex();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // setTags rebuilds every tag and resets selectedCount, so the count afterwards holds only
        // tags prechecked through the selects map.
        setTags(savedState.tags);

        FlowTagView tagView = getTagView(savedState.checkedIndex);
        // An index of -1 yields no tag; a tag already checked through the selects map is not
        // counted twice.
        if (tagView != null && !tagView.isChecked()) {
            tagView.setChecked(true);
            selectedCount++;
        }
    }

    /**
     * Null when there are no children, since getChildAt returns null for index -1.
     */
    protected FlowTagView getLastTagView() {
        return getTagView(getChildCount() - 1);
    }

    public String[] getTags() {
        int tagCount = getChildCount();
        List<String> tags = new ArrayList<String>();

        for (int i = 0; i < tagCount; i++) {
            // Every child is cast to FlowTagView, so the layout must hold only tags added through
            // addTag.
            tags.add(getTagView(i).getText().toString());
        }

        return tags.toArray(new String[tags.size()]);
    }

    @SuppressWarnings("unused")
    public void setTags(List<String> tags) {
        setTags(tags.toArray(new String[tags.size()]));
    }

    public void setSelectsMap(HashMap map){
        // Read only by addTag, so it must be set before setTags or addTag for its keys to precheck
        // tags; tags already added are not rechecked.
        mSelectsMap = map;
    }

    private HashMap<String,String> mSelectsMap = null;

    /**
     * Removes all tags first, so this replaces rather than appends. selectedCount is reset with
     * them.
     */
    public void setTags(String... tags) {
        // selectedCount is zeroed here, before addTag counts any prechecked tag.
        removeAllViews();
        selectedCount = 0;
        for (String tagValue : tags) {
            addTag(tagValue);
        }
    }


    @SuppressWarnings("unused")
    protected FlowTagView getTagView(int index) {
        // Out-of-range indexes give null because getChildAt returns null for them.
        return getChildAt(index) == null ? null : (FlowTagView) getChildAt(index);
    }

    protected FlowTagView getCheckedTag() {
        // The checked tag lowest in child order, or null when none is checked.
        int position = getCheckedTagIndex();
        return position != -1 ? getTagView(position) : null;
    }

    @SuppressWarnings("unused")
    protected String getCheckedTagText() {
        return getCheckedTag() != null ? getCheckedTag().getText().toString() : null;
    }

    public String[] getCheckedTagsText() {
        int tagCount = this.getChildCount();
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < tagCount; i++) {
            FlowTagView flowTagView = getTagView(i);
            if (flowTagView.isChecked()) {
                // Results follow child order and include hidden tags.
                tags.add(flowTagView.getText().toString());
            }
        }

        return tags.toArray(new String[tags.size()]);
    }

    /**
     * check点的全部的TagView
     */
    public ArrayList<String> getCheckedTagsTextsArrayList() {
        int tagCount = this.getChildCount();
        ArrayList<String> checkTagsArrayList = new ArrayList<String>();
        for (int i = 0; i < tagCount; i++) {
            FlowTagView flowTagView = getTagView(i);
            if (flowTagView.isChecked()) {
                checkTagsArrayList.add(flowTagView.getText().toString());
            }
        }
        return checkTagsArrayList;
    }

    /**
     * 获取选择的Tag的下标
     */
    public int getCheckedTagIndex() {
        // Returns the lowest checked index, or -1 when no tag is checked.
        int tagCount = this.getChildCount();
        for (int i = 0; i < tagCount; i++) {
            FlowTagView flowTagView = getTagView(i);

            if (flowTagView.isChecked()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取选择的Tag的下标
     */
    public ArrayList<Integer> getCheckedTagsIndexArrayList() {
        int tagCount = this.getChildCount();
        ArrayList<Integer> chackedIds = new ArrayList<Integer>();
        for (int i = 0; i < tagCount; i++) {
            FlowTagView flowTagView = getTagView(i);
            if (flowTagView.isChecked()) {
                chackedIds.add(i);
            }
        }
        return chackedIds;
    }

    /**
     * 获得指定view并为其添加勾勾
     */
    public void setTagCheckedWithIndex(int index) {
        FlowTagView flowTagView = getTagView(index);
        // selectedCount is left unchanged, and the index must exist because getTagView returns
        // null otherwise.
        flowTagView.setChecked(true);
    }

    /**
     * A tag whose text is a key of mSelectsMap starts checked. Tags checked this way are
     * counted in selectedCount.
     */
    public void addTag(CharSequence text) {
        FlowTagView tv = new FlowTagView(getContext(),text);
        // The tag text is looked up as a key, so a map whose keys equal the tag texts prechecks
        // those tags.
        if(mSelectsMap != null && mSelectsMap.containsKey(text)){
            tv.setChecked(true);
            selectedCount++;
        }
        tv.setOnClickListener(clickHandler);
        addView(tv);
    }

    public void uncheckAll() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            FlowTagView child = (FlowTagView) getChildAt(i);
            child.setChecked(false);
            // setChecked alone only updates paints, so refreshColors is needed to redraw each tag.
            child.refreshColors();
        }
        // Kept in step with the uncheck above so the maxSelected limit starts fresh.
        selectedCount = 0;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets children inflated from XML get this class's LayoutParams; it reads no extra
        // attributes.
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        @SuppressWarnings("unused")
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Non-static, so every tag reads the enclosing layout's sizes and colors directly.
     */
    class FlowTagView extends TextView implements Checkable {

        private boolean drawingSuppressed = false;
        private boolean checked = false;
        /**
         * Set by onTouchEvent and read only by applyColors, so it changes the fill only when
         * applyColors next runs.
         */
        private boolean pressed = false;

        private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Shapes are computed in onSizeChanged and drawn in onDraw.
         */
        private RectF leftArcRect = new RectF();
        private RectF rightArcRect = new RectF();
        private RectF horizontalBarRect = new RectF();
        private RectF verticalBarRect = new RectF();
        private Rect drawingRect = new Rect();

        private Path outlinePath = new Path();

        public FlowTagView(Context context,CharSequence text) {
            super(context);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);

            fillPaint.setStyle(Paint.Style.FILL);

            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            //设置标签宽高默认值
            this.setLayoutParams(new LayoutParams(tagWidth, tagHeight));

            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setTextColor(textColor);
            setText(text);
            // Runs after setTextColor so the checked state decides the final text color.
            applyColors();
        }

        /**
         * setChecked updates the paints without invalidating, so callers use this to get the
         * background redrawn.
         */
        public void refreshColors(){
            this.applyColors();
            invalidate();
        }

        private void applyColors() {
            if (isChecked()) {
                strokePaint.setColor(checkedBorderColor);
                fillPaint.setColor(checkedFillColor);
                setTextColor(checkedTextColor);
            } else {
                strokePaint.setColor(borderColor);
                fillPaint.setColor(fillColor);
                setTextColor(textColor);
            }

            // Only the fill is overridden; the stroke and text keep their checked or unchecked
            // colors.
            if (pressed) {
                fillPaint.setColor(disabledFillColor);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Quarter pies of the two end squares give round ends, the two bars fill the middle,
            // and the outline is stroked on top; super.onDraw runs last so the text sits above the
            // shape.
            if (!drawingSuppressed) {
                canvas.drawArc(leftArcRect, -180f, 90f, true, fillPaint);
                canvas.drawArc(leftArcRect, -270f, 90f, true, fillPaint);
                canvas.drawArc(rightArcRect, -90f, 90f, true, fillPaint);
                canvas.drawArc(rightArcRect, 0f, 90f, true, fillPaint);
                canvas.drawRect(horizontalBarRect, fillPaint);
                canvas.drawRect(verticalBarRect, fillPaint);
                canvas.drawPath(outlinePath, strokePaint);
            }

            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Insets the shape by borderWidth on each side; width below is really the inner
            // height, the diameter of the round ends. With w 200, h 60 and borderWidth 2: left 2,
            // top 2, right 198, bottom 58, width 56, radius 28.
            int left = borderWidth;
            int top = borderWidth;
            int right = left + w - borderWidth * 2;
            int bottom = top + h - borderWidth * 2;
            int width = bottom - top;

            leftArcRect.set(left, top, left + width, top + width);
            rightArcRect.set(right - width, top, right, top + width);

            outlinePath.reset();
            outlinePath.addArc(leftArcRect, -180f, 90f);
            outlinePath.addArc(leftArcRect, -270f, 90f);
            outlinePath.addArc(rightArcRect, -90f, 90f);
            outlinePath.addArc(rightArcRect, 0f, 90f);

            // With the numbers above, top + radius and bottom - radius are both 30, so the
            // vertical lines and horizontalBarRect have zero height and verticalBarRect (30 to 170
            // across) fills between the arcs.
            int radius = (int) (width / 2f);
            outlinePath.moveTo(left + radius, top);
            outlinePath.lineTo(right - radius, top);
            outlinePath.moveTo(left + radius, bottom);
            outlinePath.lineTo(right - radius, bottom);
            outlinePath.moveTo(left, top + radius);
            outlinePath.lineTo(left, bottom - radius);
            outlinePath.moveTo(right, top + radius);
            outlinePath.lineTo(right, bottom - radius);

            horizontalBarRect.set(left, top + radius, right, bottom - radius);
            verticalBarRect.set(left + radius, top, right - radius, bottom);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Bounds are captured on press so a move outside them can clear the pressed
                    // flag.
                    this.getDrawingRect(drawingRect);
                    pressed = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (!drawingRect.contains((int) event.getX(), (int) event.getY())) {
                        pressed = false;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Falls through to default, which only breaks.
                    pressed = false;
                }

                default:
                    break;
            }

            // The return value comes from TextView, so click handling on release still reaches
            // TagClickHandler.
            return super.onTouchEvent(event);
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            // Does nothing when the state is unchanged; neither branch invalidates, which is why
            // callers follow it with refreshColors.
            if (this.checked != checked) {
                this.checked = checked;
                this.refreshDrawableState();
                applyColors();
            }
        }
    }

    static class SavedState
        extends BaseSavedState {

        /**
         * Not read back by the view; writeToParcel sets it from tags.length and the Parcel
         * constructor uses it to size the array.
         */
        int tagCount;
        String[] tags;
        int checkedIndex;

        @SuppressWarnings("unused")
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable source) {
            super(source);
        }

        public SavedState(Parcel in) {
            super(in);

            // Fields are read in the order writeToParcel writes them: count, tags, checked index.
            this.tagCount = in.readInt();
            this.tags = new String[tagCount];
            in.readStringArray(this.tags);
            this.checkedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            this.tagCount = this.tags.length;
            out.writeInt(this.tagCount);
            out.writeStringArray(this.tags);
            out.writeInt(this.checkedIndex);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public interface OnTagsOverflowListener{
        public void onTagsOverflow(boolean overflow);
    }

    class TagClickHandler implements OnClickListener {
        @Override
        public void onClick(View view) {
            FlowTagView selectedTag = (FlowTagView) view;
            // Taken before any change, so it is the first tag checked before this click.
            FlowTagView checkedTag = getCheckedTag();
            // -2: 多选
            if (selectMode == -2) {
                // maxSelected 0 means no limit. selectedCount then stays untouched by clicks and
                // counts only tags checked here, through the selects map or on restore.
                if(maxSelected == 0){
                    selectedTag.setChecked(!selectedTag.isChecked());
                }else{
                    if(!selectedTag.isChecked()){
                        if(selectedCount >= maxSelected){
                            // The click is rejected and tagClickListener is not called.
                            AppToast.showShortToast("最多只可以选择" + maxSelected + "个选项");
                            return;
                        }
                        selectedTag.setChecked(!selectedTag.isChecked());
                        selectedCount ++;
                    }else{
                        selectedTag.setChecked(!selectedTag.isChecked());
                        selectedCount --;
                    }
                }

            // -1: 单选
            } else if (selectMode == -1) {
                // One-at-a-time: clicking the checked tag unchecks it and leaves none checked;
                // clicking another tag moves the check to it. selectedCount is not changed in this
                // mode.
                if (checkedTag != null) {
                    checkedTag.setChecked(false);

                    if (checkedTag != selectedTag) {
                        selectedTag.setChecked(true);
                    }

                    checkedTag.refreshColors();
                } else {
                    selectedTag.setChecked(true);
                }
            }
            // Runs in every mode, so with another selectMode a click only redraws and notifies.
            selectedTag.refreshColors();

            if (tagClickListener != null) {
                // The listener gets the clicked tag's text after its state has changed.
                tagClickListener.onTagClick(selectedTag.getText().toString());
            }
        }
    }



    //是否使用不限宽度布局，默认是不使用的
    private boolean unlimitedWidth;

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setTextColor(int color) {
        // Only the field changes; existing tags pick it up when their applyColors next runs, and
        // new tags from their constructor.
        textColor = color;
    }
}
