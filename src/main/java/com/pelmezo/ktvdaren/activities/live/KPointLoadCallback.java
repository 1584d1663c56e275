/*
 * Loads the user's K-coin balance. On success it stores the value in the static roomSessionCount
 * that the gift code checks and reduces, shows it in the tip view and marks the present data as
 * loaded. A reply without data shows an error toast, and network errors are ignored.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.KPointEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class KPointLoadCallback extends ApiRequest2<REntity<KPointEntity>> {
    final LiveRoomAty liveRoom;

    KPointLoadCallback(LiveRoomAty liveRoomAty, RequestSpec requestSpec) {
        super(requestSpec);

        this.liveRoom = liveRoomAty;
    }

    @Override
    public void handleSuccess(REntity<KPointEntity> REntity) {
        if (REntity.getData() != null) {
            LiveRoomAty.roomSessionCount = REntity.getData().getKdot();
            liveRoom.presentTipView.setText("K币余额：" + LiveRoomAty.roomSessionCount);
            liveRoom.presentLoaded = true;
        } else {
            ToastUtils.showShort(liveRoom, "数据有误");
        }
    }

    @Override
    public void handleError(VolleyError volleyError, boolean callHandleLoginOnAuthError) {
    }
}
