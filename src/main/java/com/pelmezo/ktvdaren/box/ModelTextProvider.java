/*
 * Presents a RecordInfo as DisplayInfo: its name as the title, its version as text for the url,
 * and an empty subtitle in every case.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.model.RecordInfo;
import com.pelmezo.protocol.response.DisplayInfo;

public class ModelTextProvider implements DisplayInfo {
    /**
     * May be null, in which case the title and the url both come back as empty strings.
     */
    RecordInfo model;

    public ModelTextProvider(RecordInfo model) {
        super();
        this.model = model;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getTitle() {
        return this.model == null ? "" : this.model.getName();
    }

    @Override
    public String getUrl() {
        // Prefixing an empty string turns the version into its text form, whatever type getVersion
        // returns.
        return this.model == null ? "" : "" + this.model.getVersion();
    }
}
