package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.response.DisplayInfo;

/**
 * Supplies display text for the selected song, read when called rather than copied.
 */
class ItemTextProvider implements DisplayInfo {
    final ItemClickListener owner;

    ItemTextProvider(ItemClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getSubtitle() {
        String[] singers = this.owner.activity.selectedSong.getItems();
        // Gives an empty subtitle when singers is null or empty or its first entry is null.
        return singers == null || singers.length == 0 ? "" : singers[0] == null ? "" : singers[0];
    }

    @Override
    public String getTitle() {
        return this.owner.activity.selectedSong.getName();
    }

    @Override
    public String getUrl() {
        return this.owner.activity.selectedSong.getId();
    }
}
