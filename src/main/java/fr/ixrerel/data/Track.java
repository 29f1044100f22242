/*
 * Wraps a service track as media that remembers the container it was built from and its position
 * there, with the album id and cover URLs computed once at construction.
 */
package fr.ixrerel.data;

import com.selrarel.android.library.data.SwDataTrack;

import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.data.base.MediaContainer;

public class Track extends Media {
	
	private final SwDataTrack track;
	
	private final MediaContainer container;
	
	private final int positionInParent;
	
	private final String bigCoverArt;
	
	private final String smallCoverArt;

	private final int albumId;

	public Track(SwDataTrack track, MediaContainer container, int positionInParent) {
		super(Media.Type.TRACK);
		this.track = track;
		// Null when the track did not come from a container, as for search results.
		this.container = container;
		this.positionInParent = positionInParent;
		// The album id is parsed once, so getAlbumId does no string work.
		this.albumId = BaseUtils.parseInt(track.getAlbumId());
		this.bigCoverArt = getImageUrl(track.getAlbumCoverart(), true);
		this.smallCoverArt = getImageUrl(track.getAlbumCoverart(), false);
	}
	
	public SwDataTrack getSwDataTrack() {
		return track;
	}

	@Override
	public String getCoverUrl(boolean big) {
		return big ? bigCoverArt : smallCoverArt;
	}

	@Override
	public String getTitle() {
		return track.getTitle();
	}

	@Override
	public String getSubtitle() {
		// The subtitle shows the track's own artist, while getArtist and getAlbumArtistName return
		// the album artist.
		return track.getTrackArtistName();
	}

	@Override
	public int getId() {
		return BaseUtils.parseInt(track.getTrackId());
	}

	@Override
	public String getArtist() {
		return track.getAlbumArtistName();
	}
	
	public int getAlbumId() {
		return albumId;
	}

	public String getAlbumArtistName() {
		return track.getAlbumArtistName();
	}
	
	public MediaContainer getMediaContainer() {
		return container;
	}
	
	public int getPositionInParent() {
		return positionInParent;
	}
}
