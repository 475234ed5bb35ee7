/*
 * Custom value entry: an EditText plus a delete button, with a PropertyValue that always holds the
 * current text as its name. The text watcher drives its states: the first non-empty text changes
 * the background, shows the delete button and reports onInputStarted once, and every non-empty
 * change is reported through onTextChanged2. Text longer than five characters animates the field
 * to 1.3 times its base width, and shorter text animates it back. applyData restores a stored
 * value into the same states without a second onInputStarted call.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyValue;

public class PickerDeletableEditText extends FrameLayout {

    private EditText editText;
    private ImageView deleteButton;

    public PropertyValue itemData;
    /**
     * Turns true on the first non-empty text or in applyData and is not reset here, so
     * onInputStarted fires at most once per entry.
     */
    public boolean hasInput = false;

    /**
     * Tracks the current width state so each animation runs only when the length crosses the
     * five-character limit, not on every key.
     */
    private boolean isEnlarged = false;
    private int baseWidth = 0;
    private int enlargedWidth = 0;

    private DeletableEditTextListener listener;

    public PickerDeletableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PickerDeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PickerDeletableEditText(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Puts an existing itemData into the field, used when restoring saved values. hasInput is set
     * before setText so the watcher skips onInputStarted, and isEnlarged is updated first so the
     * watcher does not animate again.
     */
    public void applyData() {
        editText.setBackgroundResource(R.drawable.picker_item_view_white_bg_red_stroken);

        deleteButton.setVisibility(VISIBLE);

        hasInput = true;        //自定义创建时也要设置这个标志

        if (!TextUtils.isEmpty(itemData.name)) {
            if (itemData.name.length() > 5) {
                if (!isEnlarged) {
                    animateWidth(editText, 1, 1.3f, baseWidth, enlargedWidth);
                    isEnlarged = true;
                }
            } else {
                if (isEnlarged) {
                    animateWidth(editText, 1.3f, 1, enlargedWidth, baseWidth);
                    isEnlarged = false;
                }
            }
            editText.setText(itemData.name);
        }
    }

    public interface DeletableEditTextListener {
        void onDelete(View deletableEditText);

        void onInputStarted();

        void onTextChanged2(View deletableEditText, String text);
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Must be called before any text is entered; otherwise base and enlarged widths are 0 and the
     * animation shrinks the field to nothing. A width of 100 gives an enlarged width of 130.
     */
    public void setEditTextWidth(int width) {
        baseWidth = width;
        enlargedWidth = (int) (baseWidth * 1.3f);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editText.getLayoutParams();
        lp.width = width;
        editText.setLayoutParams(lp);
    }

    public void clearEditFocus() {
        editText.clearFocus();
    }

    /**
     * True only for an entry that had text and is now empty, so a never-used blank entry is not
     * counted.
     */
    public boolean isBlankInput() {
        return TextUtils.isEmpty(editText.getText().toString()) && hasInput;
    }

    public void setListener(DeletableEditTextListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        itemData = new PropertyValue();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.picker_deletable_edittext, this, true);

        editText = (EditText) findViewById(R.id.editText);
        deleteButton = (ImageView) findViewById(R.id.deleteImage);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(PickerDeletableEditText.this);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The name is updated on every change, empty text included, so itemData always
                // matches the field.
                itemData.name = text;

                if (!TextUtils.isEmpty(text)) {
                    int length = text.length();
                    if (length > 0) {
                        if (!hasInput) {
                            editText.setBackgroundResource(R.drawable.picker_item_view_white_bg_red_stroken);

                            deleteButton.setVisibility(VISIBLE);
                            hasInput = true;
                            if (listener != null) {
                                listener.onInputStarted();
                            }
                        }

                        // Six or more characters widen the field; going back to five or fewer
                        // narrows it.
                        if (length > 5) {
                            if (!isEnlarged) {
                                animateWidth(editText, 1, 1.3f, baseWidth, enlargedWidth);
                                isEnlarged = true;
                            }
                        } else {
                            if (isEnlarged) {
                                animateWidth(editText, 1.3f, 1, enlargedWidth, baseWidth);
                                isEnlarged = false;
                            }
                        }

                        if (listener != null) {
                            listener.onTextChanged2(PickerDeletableEditText.this, text);
                        }
                    } else {
                        if (listener != null) {
                            listener.onTextChanged2(PickerDeletableEditText.this, "");
                        }
                    }
                }
            }
        });
    }

    /**
     * Animates from the scale factor from to to over 500 ms and turns progress into a width. With
     * from 1, to 1.3 and widths 100 to 130, an animated value of 1.15 gives progress 0.15 / 0.3 =
     * 0.5, and IntEvaluator gives 100 + 0.5 * 30 = 115.
     */
    private void animateWidth(final View targetView, final float from, final float to, final int fromWidth, final int toWidth) {
        ValueAnimator animator = null;
        animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float percentage = Math.abs(((Float) animation.getAnimatedValue()).floatValue() - from) * 1.0f / (Math.abs(to - from));

                int integer = evaluator.evaluate(percentage, fromWidth, toWidth);

                // Writes the layout width directly and calls requestLayout each frame so the new
                // width is measured.
                targetView.getLayoutParams().width = integer;
                targetView.requestLayout();
            }
        });
        animator.setDuration(500).start();
    }
}
