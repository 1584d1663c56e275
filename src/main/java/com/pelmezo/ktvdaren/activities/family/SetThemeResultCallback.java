/*
 * Handles the response to setting a family theme image. The tagResult code picks the toast,
 * success also sends message 30 to BroadCastServer, and the loading popup closes in every case.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdaren.services.BroadCastServer;

class SetThemeResultCallback extends ApiRequest {
    final FamilyImageViewerAty owner;

    SetThemeResultCallback(FamilyImageViewerAty activity, RequestSpec spec) {
        super(spec);
        this.owner = activity;
    }

    @Override // com.pelmezo.ktvdarenlib.network.ApiRequest
    public void onSuccess(String str) {
        // The code is the text between the first opening tag and the last closing tag. 0 is
        // success, 1 failure, 2 means the five-image theme limit is reached, and 3 means the image
        // is already a theme image; any other value shows no toast.
        String tagResult = str.substring(str.indexOf("<tagResult>") + "<tagResult>".length(), str.lastIndexOf("</tagResult>"));
        if (tagResult.equals("0")) {
            ToastUtils.showShort(this.owner.getBaseContext(), "设置成功");
            BroadCastServer.handler.sendEmptyMessage(30);
        } else if (tagResult.equals("1")) {
            ToastUtils.showShort(this.owner.getBaseContext(), "设置失败");
        } else if (tagResult.equals("2")) {
            ToastUtils.showShort(this.owner.getBaseContext(), "家族主题图片总数已达到上限5张");
        } else if (tagResult.equals("3")) {
            ToastUtils.showShort(this.owner.getBaseContext(), "此图片已经是家族主题图片，请重新选择一张");
        }
        if (this.owner.loadingDialog != null) {
            this.owner.loadingDialog.forceDismiss();
        }
    }

    @Override // com.pelmezo.ktvdarenlib.network.ApiRequest
    public void onError(VolleyError volleyError) {
        // A network error only closes the popup; no toast is shown.
        if (this.owner.loadingDialog != null) {
            this.owner.loadingDialog.forceDismiss();
        }
    }
}
