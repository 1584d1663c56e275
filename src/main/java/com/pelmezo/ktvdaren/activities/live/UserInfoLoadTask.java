/*
 * Looks up a user record from the user service in the background and, on the UI thread, decides
 * whether to open the mic arrangement menu. Only a user with rank 2 gets the menu; any other
 * outcome shows a toast saying the current mic order mode lets only people the host follows
 * request songs.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.XMLHandler.UserLoginParser;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class UserInfoLoadTask extends AsyncTask<String[][], Void, ChorusDetail> {
    final LiveRoomAty liveRoom;

    UserInfoLoadTask(LiveRoomAty liveRoomAty) {
        this.liveRoom = liveRoomAty;
    }

    @Override
    protected ChorusDetail doInBackground(String[][]... paramsList) {
        return loadUser(paramsList);
    }

    @Override
    protected void onPostExecute(ChorusDetail chorusDetail) {
        showUser(chorusDetail);
    }

    protected ChorusDetail loadUser(String[][]... paramsList) {
        // Only the first parameter set is sent.
        String[][] params = paramsList[0];

        byte[] response = HttpHelper.get(ServerUrls.serviceV2Url + "UserService.aspx", params);
        if (response != null) {
            UserLoginParser parser = new XmlParser<UserLoginParser>().parse(new UserLoginParser(), response);
            List<ChorusDetail> users = parser.getUserLogins();

            // Only the first parsed user is used; an empty list yields null, like no response.
            if (!users.isEmpty())
                return users.get(0);
        }

        return null;
    }

    protected void showUser(ChorusDetail user) {
        // The loading indicator is hidden first, so it goes away on every outcome.
        liveRoom.hideLoading();

        // A missing user and a rank other than 2 show the same toast.
        if (user == null)
            ToastUtils.showShort(liveRoom.getBaseContext(), "当前麦序模式只允许房主关注的人点歌");
        else if (user.getRank() == 2)
            liveRoom.showMicArrangeMenu();
        else
            ToastUtils.showShort(liveRoom.getBaseContext(), "当前麦序模式只允许房主关注的人点歌");
    }
}
