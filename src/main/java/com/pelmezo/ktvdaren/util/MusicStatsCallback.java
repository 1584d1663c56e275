/*
 * Handles the server reply to a listen count report sent by AppCleanup.reportListenCount. onParse
 * decodes the XML body into a code and logs it. On success it asks NetworkErrorHandler to check
 * daily task 2, which may lead to a reward. Timeouts and raw responses are ignored.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

final class MusicStatsCallback extends AbstractTask {
    /**
     * Holds the latest decoded result, or null when the reply carried none.
     */
    CodeName statsResult;

    @Override
    public void onParse(byte[] responseBuffer) {
        try {
            XmlParser sp = new XmlParser();
            ResultStrHandler decodeResult = (ResultStrHandler) sp.parse(new ResultStrHandler(),
                    responseBuffer);

            if (statsResult == null) {
                statsResult = new CodeName();
            }
            statsResult = decodeResult.getResult();
            if (statsResult != null) {
                // Codes: -1 song not found, 0 counting failed, 1 counted; any other code is
                // ignored.
                switch (statsResult.getCode()) {
                    case -1:
                        System.out.println("歌曲不存在");
                        break;
                    case 0:
                        System.out.println("统计失败");
                        break;
                    case 1:
                        System.out.println("统计成功");
                        // Uses the application context because this callback holds none.
                        NetworkErrorHandler.getInstance().checkDailyTask(KtvDarenApplication.application, 2);
                        break;
                }
            }
        } catch (Exception e) {
            // A parse failure is only printed, so a bad reply never reaches the daily task check.
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onResponse(byte[] responseBuffer) {

    }

}
