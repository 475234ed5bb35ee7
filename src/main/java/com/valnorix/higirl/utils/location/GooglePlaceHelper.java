/*
 * Checks whether Google Play services is available and, when it is not, shows a confirm dialog
 * whose positive button opens the store page for the services package. checkPlayServices and
 * openPlacePicker are the entry points. Both can reach showServiceMissingDialog, which in turn
 * calls openStoreForPackage.
 */
package com.valnorix.higirl.utils.location;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.ToastUtils;
import com.valnorix.higirl.widget.ConfirmDialog;

public class GooglePlaceHelper {

    /**
     * Any result other than SUCCESS, including a repairable one, shows the dialog and returns
     * false, so the caller gets true only when services are ready.
     */
    public static boolean checkPlayServices(final Activity activity, int requestCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int result = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            showServiceMissingDialog(activity);
            return false;
        }
        return true;
    }

    private static void showServiceMissingDialog(final Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showConfirm("", activity.getResources().getString(R.string.location_google_service_missing), true,
                new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean positive) {
                        if (positive) {
                            openStoreForPackage(activity, "com.google.android.gms");
                        }
                    }
                }).show();
    }

    /**
     * Tries the market: scheme first so an installed store app handles it. If no activity resolves
     * that, the same intent is retried with the Play web URL. If nothing resolves either, a toast
     * is the only feedback.
     */
    private static void openStoreForPackage(Activity activity, String packageName) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + packageName));
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        } else { // no store app, fall back to the web page
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(i);
            } else {
                ToastUtils.showToast(activity.getResources().getString(R.string.location_google_service_missing_all));
            }
        }
    }

    /**
     * Launches the place picker, whose result comes back to the activity's onActivityResult under
     * requestCode. A repairable services error shows the dialog, while an unavailable one is only
     * logged and the user sees nothing.
     */
    public static void openPlacePicker(final Activity activity, int requestCode) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            activity.startActivityForResult(builder.build(activity), requestCode);
        } catch (GooglePlayServicesRepairableException e) {
            showServiceMissingDialog(activity);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

}
