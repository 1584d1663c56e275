/*
 * Parses an XML operation reply into a CodeName and passes it with the mode to the activity's
 * handleOperationResult; onParse does nothing, so all work happens in onResponse.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class AlbumListXmlHandler extends AbstractTask {
    final PhotoAlbumAllActivity2 activity;
    final int mode;
    CodeName result;

    AlbumListXmlHandler(final PhotoAlbumAllActivity2 activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onResponse(byte[] data) {
        try {
            ResultStrHandler handler = (ResultStrHandler) new XmlParser<>().parse(new ResultStrHandler(), data);
            result = handler.getResult();
            activity.handleOperationResult(result, mode);
            // A pending back action runs only after a reply whose mode is not 1, and the flag is
            // reset so it runs once.
            if (activity.backPending == 1 && mode != 1) {
                activity.handleBack();
                activity.backPending = 0;
            }
        } catch (Exception e) {
            if (activity.loadingDialog != null) {
                activity.loadingDialog
                        .dismiss(-1);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onParse(byte[] data) {
    }

    @Override
    public void onTimeout() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss(-1);
        }
    }
}
