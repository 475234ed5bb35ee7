/*
 * Screen that takes a code as typed text and returns it to the screen that started it for a
 * result. getViews binds the input and setListeners wires the confirm button, whose click reads
 * that input, so the views must be bound before any click.
 */
package com.valnorix.higirl.utils.zxing;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;

/**
 * Plain stand-in for the camera scanner of express numbers: there is no camera decoder here, so the
 * code is typed into the field, then confirmed. Its result is that text, under "code" (RESULT_OK);
 * back returns nothing.
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Result extra key: the caller reads the typed code from the returned intent under this name.
     */
    public static final String EXTRA_CODE = "code";

    private EditText codeInput;

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_scan_code);
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.scan_code_title);
        codeInput = (EditText) findViewById(R.id.scan_code_input);
    }

    @Override
    protected void setListeners() {
        finishOnHeadLeft();
        findViewById(R.id.scan_code_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so input of only spaces, e.g. "   ", becomes "" and
                // shows the toast instead of being returned.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    AppToast.showShortToast(getString(R.string.scan_code_empty));
                    return;
                }
                returnCode(code);
            }
        });
    }

    private void returnCode(String code) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CODE, code);
        // The result must be set before finish so that the caller receives RESULT_OK together with
        // the extra.
        setResult(RESULT_OK, data);
        finish();
    }
}
