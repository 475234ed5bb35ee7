/*
 * A fragment base whose handler shows a toast for the network error and busy codes, dismisses the
 * progress dialog if one is showing, and then passes every message on to handleDefaultMessage for
 * subclasses.
 */
package com.valnorix.higirl.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    private static List<Activity> activities = new ArrayList<>();
    private ProgressDialog progressDialog;
    private boolean isLoading = false;
    protected boolean isRequestServer = false;
    protected boolean isBottom = false;
    protected boolean isRefresh = false;
    protected boolean isHasData = false;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10001 and 10002 are the same values as BaseActivity's NET_EORROR and NET_BUSY,
                // written here as literals.
                case 10001:
                    // The toast uses the host activity from getActivity as its context.
                    AppToast.makeToastFromResource(
                            getActivity(), R.string.network_error, Toast.LENGTH_SHORT)
                            .show();
                    dismissDialog();
                    isRequestServer = false;
                    break;
                case 10002:
                    AppToast.makeToastFromResource(
                            getActivity(), R.string.serverbusy, Toast.LENGTH_SHORT)
                            .show();
                    dismissDialog();
                    isRequestServer = false;
                    break;
                default:
                    break;
            }

            // This runs after the built-in cases, so subclasses also receive the network codes.
            handleDefaultMessage(msg);
        }
    };

    protected void handleDefaultMessage(Message msg) {

    }

    public void dismissDialog() {
        // Dismisses only when the fragment has a host activity that is not finishing and the
        // dialog is showing.
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
