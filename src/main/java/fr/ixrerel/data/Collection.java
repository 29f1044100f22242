/*
 * Wraps a service collection as an expandable list group. Its children are built once in the
 * constructor from the first non-empty bonus list, checked in the order albums, playlists, tracks.
 * The cover comes from the first bonus playlist, if there is one, even when the children are
 * albums.
 */
package fr.ixrerel.data;

import com.selrarel.android.library.data.SwDataCollection;

import fr.teltaria.android.list.ManagedExpandableListAdapter;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.application.Constants;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.data.base.MediaContainer;

import java.util.List;

public class Collection extends MediaContainer implements ManagedExpandableListAdapter.ExpandableGroup<Media> {
	
	private SwDataCollection collection;
	
	private final String bigCoverArt;
	
	private final String smallCoverArt;

	private final List<Media> childrenMedias;

	public Collection(SwDataCollection collection) {
		super(Type.COLLECTION);
		this.collection = collection;

		// Only one kind of child is kept: a collection with both albums and playlists exposes just
		// the albums.
		if (collection.getBonusAlbums() != null && collection.getBonusAlbums().size() > 0) {
			childrenMedias = dataListToMediaList(this, collection.getBonusAlbums(), Constants.NO_LIMIT);
		}
		else if (collection.getBonusPlaylists() != null && collection.getBonusPlaylists().size() > 0) {
			childrenMedias = dataListToMediaList(this, collection.getBonusPlaylists(), Constants.NO_LIMIT);
		}
		else if (collection.getBonusTracks() != null && collection.getBonusTracks().size() > 0) {
			childrenMedias = dataListToMediaList(this, collection.getBonusTracks(), Constants.NO_LIMIT);
		}
		else {
			// With no non-empty list the children stay null; getMediaAmount and getChildAt treat
			// that as zero children.
			childrenMedias = null;
		}

		if (collection.getBonusPlaylists() != null && collection.getBonusPlaylists().size() > 0) {
			this.bigCoverArt = getImageUrl(collection.getBonusPlaylists().get(0).getCoverart(), true);
			this.smallCoverArt = getImageUrl(collection.getBonusPlaylists().get(0).getCoverart(), false);
		}
		else {
			// Without playlists there is no cover, so both sizes return null.
			this.bigCoverArt = null;
			this.smallCoverArt = null;
		}
	}

	@Override
	public String getCoverUrl(boolean big) {
		return big ? bigCoverArt : smallCoverArt;
	}

	@Override
	public String getTitle() {
		return collection.getName();
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public int getId() {
		return BaseUtils.parseInt(collection.getCollectionId());
	}

	@Override
	public String getArtist() {
		return null;
	}

	@Override
	public Media getChildAt(int i) {
		// An index at or past the end, or no children at all, gives null.
		return childrenMedias != null && childrenMedias.size() > i ? childrenMedias.get(i) : null;
	}

	@Override
	public int getChildId(int i) {
		return childrenMedias.get(i).getId();
	}

	@Override
	public int getChildrenCount() {
		// The group's child count equals the media count, so both read the size of childrenMedias.
		return getMediaAmount();
	}

	@Override
	public List<Media> getMedias() {
		return childrenMedias;
	}

	@Override
	public int getMediaAmount() {
		return childrenMedias == null ? 0 : childrenMedias.size();
	}
}
