/*
 * Adapts a recommended-song entity to DisplayInfo: the music name as title, the singer as
 * subtitle, and the music number turned into a string as the url.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.protocol.response.DisplayInfo;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;

public class RecommendSongItem implements DisplayInfo {
	private TDBoxRecommendSongEntity entity;

	public RecommendSongItem(TDBoxRecommendSongEntity entity) {
		this.entity = entity;
	}

	@Override
	public String getTitle() {
		return entity.getMusicName();
	}

	@Override
	public String getSubtitle() {
		return entity.getSinger();
	}

	@Override
	public String getUrl() {
		return entity.getMusicNo() + "";
	}

}
