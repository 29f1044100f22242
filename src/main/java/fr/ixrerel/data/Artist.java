/*
 * Adapts a service artist to the shared media type, with cover URLs fixed at construction and the
 * artist's name used as both title and artist.
 */
package fr.ixrerel.data;

import com.selrarel.android.library.data.SwDataArtist;

import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.data.base.Media;

public class Artist extends Media {
	
	private final SwDataArtist artist;
	
	private final String bigCoverArt;
	
	private final String smallCoverArt;

	public Artist(SwDataArtist artist) {
		super(Media.Type.ARTIST);
		this.artist = artist;
		this.bigCoverArt = getImageUrl(artist.getCoverart(), true);
		this.smallCoverArt = getImageUrl(artist.getCoverart(), false);
	}

	@Override
	public String getCoverUrl(boolean big) {
		return big ? bigCoverArt : smallCoverArt;
	}

	@Override
	public String getTitle() {
		return artist.getName();
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public int getId() {
		// The string id goes through BaseUtils.parseInt to give the int key.
		return BaseUtils.parseInt(artist.getArtistId());
	}

	@Override
	public String getArtist() {
		return artist.getName();
	}
}
