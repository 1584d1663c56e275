/*
 * Adapts an AccompanyTrack to DisplayInfo. The caption becomes the title, the singer name becomes
 * the subtitle and the file name becomes the URL. Each getter reads the wrapped track at the
 * moment it is called.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.protocol.response.DisplayInfo;

public class ModelInfoWrapper implements DisplayInfo {
    private AccompanyTrack model;

    public ModelInfoWrapper(AccompanyTrack model) {
        this.model = model;
    }

    @Override
    public String getTitle() {
        return model.getCaption();
    }

    @Override
    public String getSubtitle() {
        return model.getSingerName();
    }

    @Override
    public String getUrl() {
        return model.getFileName();
    }
}
