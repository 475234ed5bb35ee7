/*
 * Shows one courier name as a list row in one of two layouts chosen by an authorization state, and
 * reports clicks on its checkbox or on its unauthorized row to a listener. bind stores the name as
 * the view's tag and fills the title of the visible layout; getExpress reads the tag back, and
 * both bind and setListener return the view so calls can be chained. Click events carry the
 * displayed title text, which bind sets to the same bound name.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class ViewExpressItem extends LinearLayout implements View.OnClickListener{

    private Context context;

    private CheckBox checkBox;

    private ExpressItemListener listener;

    private TextView authorizedTitle, unauthorizedTitle;
    private View authorizedLayout, unauthorizedLayout;

    /**
     * onCheckClicked receives the authorized title text, onUnauthorizedClicked the unauthorized
     * title text.
     */
    public interface ExpressItemListener {
        public void onCheckClicked(String express);
        public void onUnauthorizedClicked(String express);
    }

    /**
     * YES and NODEED both show the authorized layout, and NODEED also hides the title_expend view;
     * NO shows the unauthorized layout.
     */
    public enum ExpressAuthState {
        NODEED, NO, YES
    }

    public ViewExpressItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewExpressItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ViewExpressItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }


    /**
     * Every constructor calls this. It inflates the layout straight into this LinearLayout, and
     * only the checkbox and the unauthorized layout are given click handling.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_express_item, this, true);
        authorizedLayout = findViewById(R.id.layout_authorized);
        unauthorizedLayout = findViewById(R.id.layout_unAuthorized);
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        authorizedTitle = (TextView)findViewById(R.id.title_authorized);
        unauthorizedTitle = (TextView)findViewById(R.id.title_unAuthorized);
        checkBox.setOnClickListener(this);
        unauthorizedLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // Clicks are ignored until setListener has supplied a listener.
                if(listener != null)
                listener.onCheckClicked(authorizedTitle.getText().toString());
                break;
            case R.id.layout_unAuthorized:
                if(listener != null)
                listener.onUnauthorizedClicked(unauthorizedTitle.getText().toString());
                break;
        }
    }

    /**
     * The tag is set before the state is checked, so getExpress returns the name whatever the
     * state; a null state leaves both layouts as inflated.
     */
    public ViewExpressItem bind(String data, ExpressAuthState logisticsAuthState, String selected) {
        setTag(data);
        if(logisticsAuthState == ExpressAuthState.YES) {
            authorizedLayout.setVisibility(VISIBLE);
            unauthorizedLayout.setVisibility(GONE);
            authorizedTitle.setText(data);
        } else if(logisticsAuthState == ExpressAuthState.NODEED) {
            findViewById(R.id.title_expend).setVisibility(GONE);
            authorizedLayout.setVisibility(VISIBLE);
            unauthorizedLayout.setVisibility(GONE);
            authorizedTitle.setText(data);
        } else if(logisticsAuthState == ExpressAuthState.NO) {
            unauthorizedLayout.setVisibility(VISIBLE);
            authorizedLayout.setVisibility(GONE);
            unauthorizedTitle.setText(data);
        }

        // This only ever checks the box, when selected equals the bound name; it never clears a
        // check made earlier, which setChecked(false) has to do.
        if(checkBox != null && !TextUtils.isEmpty(selected) && selected.equals(data)) {
            checkBox.setChecked(true);
        }
        return this;
    }

    public ViewExpressItem setListener(ExpressItemListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns an empty string before bind has been called.
     */
    public String getExpress() {
        Object tag = getTag();
        return tag == null ? "" : tag.toString();
    }

    public void setChecked(boolean check) {
        if(checkBox != null)
        checkBox.setChecked(check);
    }

    public boolean getChecked() {
        // Reports false whenever the checkbox is INVISIBLE or GONE, even if it is checked
        // underneath.
        return checkBox == null || checkBox.getVisibility() != VISIBLE ? false : checkBox.isChecked();
    }
}
