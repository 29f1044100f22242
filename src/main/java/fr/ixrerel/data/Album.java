/*
 * Wraps a service album as a media container. Cover URLs are computed once in the constructor,
 * counts and ids are parsed from the album's strings, and the release date is parsed lazily so
 * that albums sort newest first.
 */
package fr.ixrerel.data;

import com.selrarel.android.library.data.SwDataAlbum;

import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.data.base.MediaContainer;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class Album extends MediaContainer {
	
	private final SwDataAlbum album;

	private final String bigCoverArt;
	
	private final String smallCoverArt;

	/**
	 * Transient, so the cached date is not serialized and is parsed again on first use after
	 * deserialization.
	 */
	private transient Date releaseDateParsed;

	public Album(SwDataAlbum album) {
		super(Type.ALBUM);
		this.album = album;
		this.bigCoverArt = getImageUrl(album.getCoverart(), true); 
		this.smallCoverArt = getImageUrl(album.getCoverart(), false);

	}

	@Override
	public String getCoverUrl(boolean big) {
		return big ? bigCoverArt : smallCoverArt;
	}

	@Override
	public String getTitle() {
		return album.getTitle();
	}

	@Override
	public String getSubtitle() {
		// The count both picks the plural form and fills it in, so 1 gives the singular text and
		// 12 the plural.
		int nbTracks = Integer.parseInt(album.getNbTracks());
		return IxreRel.getInstance().getResources().getQuantityString(R.plurals.tracks_plural, nbTracks, nbTracks);
	}

	@Override
	public String getArtist() {
		return album.getArtistName();
	}

	public SwDataAlbum getSwDataAlbum() {
		return album;
	}

	@Override
	public int getId() {
		return BaseUtils.parseInt(album.getAlbumId());
	}

	@Override
	public List<Media> getMedias() {
		// No limit: every bonus track is converted.
		return dataListToMediaList(this, album.getBonusTracks(), Constants.NO_LIMIT);
	}

	@Override
	public int getMediaAmount() {
		return BaseUtils.parseInt(album.getNbTracks());
	}

	/**
	 * Cache a parsed date for faster access.
	 */
	public Date getReleaseDate() {
		if (releaseDateParsed == null) {
			try {
				// On a parse failure the field stays null, so each later call parses again and may
				// return null.
				releaseDateParsed = IxreRel.getInstance().albumReleaseDateFormatter.parse(album.getReleaseDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return releaseDateParsed;
	}

	@Override
	public int compareTo(Object another) {
		int compare = 0;
		try {
			Date thisAlbumDate = getReleaseDate();

			Album anotherAlbum = (Album) another;
			DateFormat dateFormatter = IxreRel.getInstance().albumReleaseDateFormatter;
			// The other album's date is parsed directly, not through its cache.
			Date anotherAlbumReleaseDate = dateFormatter.parse(anotherAlbum.getSwDataAlbum().getReleaseDate());

			// The other date is compared with this one, reversing the natural order so an album
			// released later sorts before an earlier one.
			compare = anotherAlbumReleaseDate.compareTo(thisAlbumDate);
		} catch (Exception e) {
			// A missing or unparseable date on either side leaves the two albums equal.
			e.printStackTrace();
		}
		return compare;
	}
}
