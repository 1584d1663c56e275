/*
 * Asks a remote service whether a newer app version exists and reports the answer to a registered
 * listener. checkVersion reads the installed versionCode and the MARKET_CHANNEL manifest
 * meta-data, sends them as a query string through ServiceRequest, and VersionCheckCallback later
 * reads the listener field set here.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelmezo.ktvdarenlib.model.SongInfo2;

public class CheckVersionHelper {
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Read only when the request finishes, so it may be set after checkVersion but before the
     * reply arrives. If it is null, results are dropped.
     */
    UpdateListener listener;

    public interface UpdateListener {
        void onNoVersion();

        void onVersionFound(SongInfo2 versionInfo);
    }

    public void checkVersion(Context context, int updateWay) {
        // Defaults used when the package lookup fails: system type 0, market 1, version 1.
        String systemType = "" + 0;
        String systemMarket = "1";
        int verison = 1;
        try {
            verison = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            Object object = metaData != null
                    ? metaData.get("MARKET_CHANNEL") : null;
            if (object != null) {
                systemMarket = "" + object;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String cloudName = "AgreementService.aspx";
        String methodName = "SearchEditionInfo";
        // With versionCode 15, no channel meta-data and updateWay 2, this gives
        // SystemType=0&SystemMarket=1&UpdateWay=2&VersionHeight=15.
        String parameterXml = "SystemType" + "=" + systemType + "&"
                + "SystemMarket" + "=" + systemMarket + "&" + "UpdateWay"
                + "=" + updateWay + "&" + "VersionHeight" + "="
                + verison;
        ServiceRequest request = new ServiceRequest(
                cloudName, methodName, parameterXml, new Object[0]);

        request.execute(new VersionCheckCallback(this));
    }
}
