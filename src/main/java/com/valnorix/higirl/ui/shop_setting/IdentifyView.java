/*
 * Contract between the buyer-identify screen and a view that picks, shows and submits
 * certification images.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Intent;

public interface IdentifyView {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void submit(String groupId);

    void showCertification(CertificationResponse identify);

}
