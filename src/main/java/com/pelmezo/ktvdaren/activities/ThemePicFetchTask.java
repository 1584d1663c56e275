/*
 * Fetches the user's theme picture set in the background. doInBackground queries PhotoService.aspx
 * with op SearchSpaceThemePic and the activity's userId, parses the XML reply, and returns the
 * first PhotoSet or null. onPostExecute passes a result to onThemePicLoaded. When the activity has
 * no thumbnail yet, it also adopts that set and loads its thumb photo into thumbnailImage.
 */
package com.pelmezo.ktvdaren.activities;

import java.util.List;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.XMLHandler.ThemePicHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.PhotoSet;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class ThemePicFetchTask extends CompatAsyncTask {

    final RecordingAty activity;

    ThemePicFetchTask(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        // userId + "" turns the int into decimal text for the query parameter; a null reply leaves
        // the result null.
        byte[] xml = HttpHelper.get(ServerUrls.serviceV2Url + "PhotoService.aspx",
                new String[][]{{"op",
                        "SearchSpaceThemePic"}, {"UserID",
                        activity.userId + ""}});
        if (xml != null) {
            XmlParser<ThemePicHandler> parser = new XmlParser<ThemePicHandler>();
            ThemePicHandler handler = new ThemePicHandler();
            parser.parse(handler, xml);
            List<PhotoSet> tempPics = handler.getThemePics();
            // Only the first set in the list is used. A null or empty list gives a null result,
            // and onPostExecute then does nothing.
            if (tempPics != null && tempPics.size() > 0) {
                result = (tempPics.get(0));
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            PhotoSet temp = (PhotoSet) result;
            activity.onThemePicLoaded(temp, activity.userId);
            // A thumbnail the activity already holds is never replaced; the fetched set only fills
            // an empty slot.
            if (activity.userThumbnail == null) {
                activity.userThumbnail = temp;
                ImageSource pset = activity.userThumbnail.getThumbPhoto();
                if (pset != null) {
                    // The load is sized to thumbWidth by thumbHeight and reports to thumbListener,
                    // which shows the theme drawable on failure.
                    activity.thumbnailImage.loadUrl(
                            pset == null ? null : pset
                                    .toString(),
                            activity.thumbListener, activity.thumbWidth,
                            activity.thumbHeight, true, 5000);
                }
            }
        }
    }
}
