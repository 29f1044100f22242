/*
 * Wraps a predictive search hit as media whose subType comes from the hit's source, and can
 * rebuild a playable Track from it.
 */
package fr.ixrerel.data;

import com.selrarel.android.library.data.SwDataSearchPredictive;
import com.selrarel.android.library.data.SwDataTrack;

import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.data.base.Media;

public class SearchResult extends Media {

	private SwDataSearchPredictive searchResult;
	
	private final String bigCoverArt;
	
	private final String smallCoverArt;
	
	/**
	 * Parsed from the source string once at construction; getMedia parses it again.
	 */
	public final Type subType;

	public SearchResult(SwDataSearchPredictive result) {
		super(Media.Type.SEARCH_RESULT);
		this.subType = Type.parseString(result.getSource());
		this.searchResult = result;
		this.bigCoverArt = getImageUrl(result.getCover(), true);
		this.smallCoverArt = getImageUrl(result.getCover(), false);
	}

	@Override
	public String getCoverUrl(boolean big) {
		return big ? bigCoverArt : smallCoverArt;
	}

	@Override
	public String getTitle() {
		return searchResult.getLabel();
	}

	@Override
	public String getSubtitle() {
		// An empty string rather than null, so a subtitle is always present.
		return "";
	}

	@Override
	public String getArtist() {
		return searchResult.getArtist();
	}
	
	public SwDataSearchPredictive getSwDataSearchPredictive() {
		return searchResult;
	}
	
	public int getParentId() {
		return BaseUtils.parseInt(searchResult.getParentId());
	}

	@Override
	public int getId() {
		return BaseUtils.parseInt(searchResult.getIdentifier());
	}
	
	public Media getMedia() {
		Media m = null;
		
		Type type = Type.parseString(searchResult.getSource());
		
		// Only track results become a playable Media; every other source gives null, one with
		// no type (a playlist, for example) too.
		if (type == null)
			return m;
		switch (type) {
		
		case TRACK:
			// A track record is filled from the hit's fields: identifier as track id, parent id as
			// album id, label as title, plus artist, cover and streaming right.
			SwDataTrack tr = new SwDataTrack();
			tr.setTrack_id(searchResult.getIdentifier());
			tr.setAlbum_id(searchResult.getParentId());
			tr.setTitle(searchResult.getLabel());
			tr.setTrack_artist_name(searchResult.getArtist());
			tr.setAlbum_coverart(searchResult.getCover());
			tr.setSubscription_streaming_right(searchResult.getSubscriptionStreamingRight());
			// The track has no container and position 0 because it comes from a search, not from a
			// list.
			m = new Track(tr, null, 0);
			break;
		}
		
		return m;
	}

}
