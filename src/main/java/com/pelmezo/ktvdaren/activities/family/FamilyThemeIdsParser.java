/*
 * Parses a comma-separated id list from an XML response into an int array.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicIdHandler;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

class FamilyThemeIdsParser extends AbstractTask {
    private int[] ids;
    private String content;

    @Override // com.pelmezo.ktvdarenlib.util.AbstractTask
    public void onResponse(byte[] bArr) {
        if (this.ids == null || !CacheImageUtil.equalsSafe(this.content, "")) {
        }
    }

    @Override // com.pelmezo.ktvdarenlib.util.AbstractTask
    public void onTimeout() {
    }

    @Override // com.pelmezo.ktvdarenlib.util.AbstractTask
    public void onParse(byte[] bArr) {
        // A missing or empty value gives an empty array. Each piece is parsed on its own, and a
        // piece that fails becomes 0: "12, 7" gives [12, 0] because " 7" keeps its space, and
        // "1,,2" gives [1, 0, 2]. String.split drops trailing empty pieces, so "1,2," gives [1,
        // 2].
        String usermusicId = ((UserMusicIdHandler) new XmlParser<>().parse(new UserMusicIdHandler(), bArr)).getUsermusicId();
        if (usermusicId == null || "".equals(usermusicId)) {
            this.ids = new int[0];
            return;
        }
        String[] split = usermusicId.split(",");
        this.ids = new int[split.length];
        for (int i = 0; i < this.ids.length; i++) {
            try {
                this.ids[i] = Integer.parseInt(split[i]);
            } catch (Exception e) {
                this.ids[i] = 0;
            }
        }
    }
}
