/*
 * Fetches a list of code-label items from the room service, parsed from an XML reply, and installs
 * it as the gift quantity choices. On the UI thread it then refreshes the picker, or builds the
 * picker when it does not exist yet.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.XMLHandler.NumberMeanHandler;
import com.pelmezo.ktvdarenlib.model.CodeLabel;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class RoomUsersLoadTask extends AsyncTask<String[][], Void, List<CodeLabel>> {
    final LiveRoomAty liveRoom;

    RoomUsersLoadTask(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    protected List<CodeLabel> doInBackground(String[][]... paramsList) {
        return loadRoomUsers(paramsList);
    }

    @Override
    protected void onPostExecute(List<CodeLabel> numberMeans) {
        applyRoomUsers(numberMeans);
    }

    protected List<CodeLabel> loadRoomUsers(String[][]... paramsList) {
        // Only the first parameter set is sent.
        String[][] params = paramsList[0];

        byte[] response = HttpHelper.get("http://service.example/RoomService.aspx", params);
        // No response returns null, and so does any parse exception caught below.
        if (response == null)
            return null;

        try {
            NumberMeanHandler handler = new NumberMeanHandler();
            XmlParser<NumberMeanHandler> parser = new XmlParser<NumberMeanHandler>();
            handler = parser.parse(handler, response);

            return handler.getNumberMeans();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void applyRoomUsers(List<CodeLabel> numberMeans) {
        // A null or empty list keeps the previous presentItems and picker untouched.
        if (numberMeans == null || numberMeans.size() == 0)
            return;

        liveRoom.presentItems = numberMeans;

        if (liveRoom.presentNumberPicker != null)
            liveRoom.presentNumberPicker.updateItems();
        else
            liveRoom.showNumberPicker();
    }
}
