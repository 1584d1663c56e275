/*
 * Handles the response to a family theme request: it shows a success or failure toast based on the
 * tagResult value and closes the loading popup.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SetThemeCallback extends ApiRequest {
    final FamilyImageViewerAty owner;

    SetThemeCallback(FamilyImageViewerAty familyImageViewerAty, RequestSpec requestSpec) {
        super(requestSpec);
        this.owner = familyImageViewerAty;
    }

    @Override // com.pelmezo.ktvdarenlib.network.ApiRequest
    public void onSuccess(String str) {
        // The value lies between the first "<tagResult>", whose 11 characters are skipped, and the
        // last "</tagResult>". "<r><tagResult>0</tagResult></r>" yields "0", the only value that
        // counts as success.
        if (str.substring(str.indexOf("<tagResult>") + 11, str.lastIndexOf("</tagResult>")).equals("0")) {
            ToastUtils.showShort(this.owner.getBaseContext(), "设置成功");
        } else {
            ToastUtils.showShort(this.owner.getBaseContext(), "设置失败");
        }
        this.owner.loadingDialog.forceDismiss();
    }

    @Override // com.pelmezo.ktvdarenlib.network.ApiRequest
    public void onError(VolleyError volleyError) {
        // A network error closes the popup without a toast.
        if (this.owner.loadingDialog != null) {
            this.owner.loadingDialog.forceDismiss();
        }
    }
}
