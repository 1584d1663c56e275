/*
 * Adapts a ChorusRequestEntity to the MediaItem interface. Each getter either reads one entity
 * field under the interface's name, for example songId from the start user id and name from the
 * user nick, or returns a fixed 0, null, false or true where the entity has no match.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class ChorusRequestItem implements MediaItem {

	private ChorusRequestEntity entity;

	public ChorusRequestItem(ChorusRequestEntity entity) {
		this.entity = entity;
	}

	@Override
	public Object getSource() {
		return entity;
	}

	@Override
	public int getSongId() {
		return entity.getStartuserid();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public int getRank() {
		return 0;
	}

	@Override
	public String getName() {
		return entity.getUsernick();
	}

	@Override
	public String getCaption() {
		return entity.getChorustitle();
	}

	@Override
	public ImageSource getCover() {
		// Parses the head picture path into a new ImageSource on every call. Nothing is cached.
		return ImageSource.parse(entity.getHeadpicpath200());
	}

	@Override
	public long getLength() {
		return 0;
	}

	@Override
	public String getNote() {
		return null;
	}

	@Override
	public boolean isExplicit() {
		return false;
	}

	@Override
	public String getGenre() {
		return null;
	}

	@Override
	public int getSort() {
		return 0;
	}

	@Override
	public ImageSource getPhoto() {
		return null;
	}

	@Override
	public boolean hasNoCaption() {
		return true;
	}

	@Override
	public long getDuration() {
		return entity.getMusicsize();
	}

	@Override
	public int getTrackNo() {
		return entity.getChorusid();
	}

	@Override
	public String getTag() {
		return entity.getBzpath();
	}

	@Override
	public int getRating() {
		return entity.getLyricFormat();
	}

	@Override
	public ImageSource getAudioSource() {
		return ImageSource.parse(entity.getMusicbasicpath());
	}

	@Override
	public long getTimestamp() {
		// The music time is turned into an int by MiscUtils.toInt and then widened to long.
		return MiscUtils.toInt(entity.getMusictime());
	}

	@Override
	public String getArtist() {
		return entity.getChorusmusicname();
	}

    @Override
    public String getCoverUrl() {
        return getAudioSource().getFileName();
    }

    @Override
    public String getCoverName() {
        ImageSource source = getAudioSource();
        // Unlike getCoverUrl, this method checks the audio source first and gives "" when
        // getAudioSource yields null.
        return source == null ? "" : source.getFileName();
    }
}
