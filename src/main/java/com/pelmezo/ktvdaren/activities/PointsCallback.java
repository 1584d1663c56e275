/*
 * Handles the points API reply. The kdot value from the payload goes to activity.moneyCount and,
 * when it is not negative, into the header as text; errors are only logged together with the
 * session flag.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.KPointEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

class PointsCallback extends ApiRequest2<REntity<KPointEntity>>
{
    final NewKongJianTabAty activity;

    PointsCallback(NewKongJianTabAty aty, RequestSpec request) {
        super(request);
        activity = aty;
    }

    @Override
    public void handleSuccess(REntity<KPointEntity> entity) {
        // Stays null when the payload is missing, the value is negative or reading it throws, and
        // null is still passed on; a kdot of -1 sends null, while 30 sends "30".
        String kpointText = null;
        if (entity.getData() != null) {
            try {
                activity.moneyCount = entity.getData().getKdot();
                if (activity.moneyCount >= 0)
                    kpointText = "" + activity.moneyCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.personalInfoView.setPersonalMoneyNum(kpointText);
    }
    @Override
    public void handleError(com.android.volley.VolleyError error, boolean isInvalidSession) {
        Logger2.log("KPoint", "error = " + error.toString() + ", isInvalidSession = " + isInvalidSession);
    }
}
