/*
 * Wraps a service playlist as an expandable group of its bonus tracks, which are converted once in
 * the constructor, and can build a mosaic cover. Callers feed updateMixedCover up to four bitmaps.
 * Each is drawn into the next quarter of a shared 100x100 bitmap, which is set on the given view
 * after every draw. getOfflineTrackCount asks the offline manager about each converted track.
 */
package fr.ixrerel.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.teltaria.android.list.ManagedExpandableListAdapter;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.data.base.MediaContainer;

import java.util.List;

public class Playlist extends MediaContainer implements ManagedExpandableListAdapter.ExpandableGroup<Media> {
	
	private final SwDataPlaylist playlist;
	
	private final String bigCoverArt;
	
	private final String smallCoverArt;
	
	private final List<Media> tracks;
	
	/**
	 * The mosaic bitmap, its canvas, rects and paint are created together on the first accepted
	 * bitmap and are transient, so they are not serialized.
	 */
	private transient Bitmap mixedCover;
	
	private transient Canvas canvas;
	
	private transient Rect src;
	
	private transient Rect dst;
	
	private transient Paint paint;
	
	/**
	 * Count of quarters already drawn; once it reaches 4, further bitmaps are ignored.
	 */
	private transient int nbMixed = 0;


	public Playlist(SwDataPlaylist playlist) {
		super(Type.PLAYLIST);
		this.playlist = playlist;
		
		if (playlist.getBonusTracks() != null && playlist.getBonusTracks().size() > 0) {
			tracks = dataListToMediaList(this, playlist.getBonusTracks(), Constants.NO_LIMIT);
		}
		else {
			tracks = null;
		}

		this.bigCoverArt = getImageUrl(playlist.getCoverart(), true);
		this.smallCoverArt = getImageUrl(playlist.getCoverart(), false);
	}

	@Override
	public String getCoverUrl(boolean big) {
		return big ? bigCoverArt : smallCoverArt;
	}

	@Override
	public String getTitle() {
		return playlist.getName();
	}

	@Override
	public String getSubtitle() {
		int nbTracks = Integer.parseInt(playlist.getNbTracks());
		return IxreRel.getInstance().getResources().getQuantityString(R.plurals.tracks_plural, nbTracks, nbTracks);
	}

	@Override
	public int getId() {
		return BaseUtils.parseInt(playlist.getPlaylistId());
	}

	@Override
	public String getArtist() {
		return null;
	}
	
	public boolean hasMixedCover() {
		return mixedCover != null;
	}

	public SwDataPlaylist getSwDataPlaylist() {
		return playlist;
	}
	
	public String getTrackCover(int pos) {
		String cover = null;
		if (playlist != null) {
			// Reads the raw bonus tracks rather than the converted list, so pos indexes the
			// service data.
			List<SwDataTrack> tracks = playlist.getBonusTracks();
			if (tracks != null && pos < tracks.size()) {
				cover = tracks.get(pos).getAlbumCoverart();
			}
		}
		return cover;
	}
	
	public Bitmap getMixedCover() {
		return mixedCover;
	}
	
	public void updateMixedCover(Bitmap b, ImageView imageView) {
		// Calls with a null bitmap or view, or after four quarters, change nothing.
		if (nbMixed <= 3 && b != null && imageView != null) {
			if (mixedCover == null) {
				mixedCover = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
				canvas = new Canvas();
				canvas.setBitmap(mixedCover);
				src = new Rect();
				dst = new Rect();
				paint = new Paint();
			}

			// The whole source bitmap is scaled into a 50x50 quarter, whatever its own size.
			src.set(0, 0, b.getWidth(), b.getHeight());
			
			switch (nbMixed) {
			// Quarters fill top-left, bottom-left, top-right, then bottom-right; for example, the
			// second bitmap (nbMixed 1) goes to x 0-50, y 50-100.
			case 0:
				dst.set(0, 0, 50, 50);
				break;
			case 1:
				dst.set(0, 50, 50, 100);
				break;
			case 2:
				dst.set(50, 0, 100, 50);
				break;
			case 3:
				dst.set(50, 50, 100, 100);
				break;
			}
			
			canvas.drawBitmap(b, src, dst, paint);
			
			nbMixed++;
			
			imageView.setImageBitmap(mixedCover);
		}
	}

	
	@Override
	public Track getChildAt(int i) {
		return (Track) tracks.get(i);
	}

	@Override
	public int getChildrenCount() {
		return tracks == null ? 0 : tracks.size();
	}

	@Override
	public int getChildId(int i) {
		return tracks.get(i).getId();
	}

	@Override
	public List<Media> getMedias() {
		return tracks;
	}

	@Override
	public int getMediaAmount() {
		return tracks == null ? 0 : tracks.size();
	}

	public int getOfflineTrackCount() {
		int count = 0;

		if (tracks != null) {
			for (Media track : tracks) {
				// Track ids are turned back into strings for the offline lookup; with no tracks
				// the count is 0.
				if (SwOfflineManager.getInstance().isTrackOffline("" + track.getId())) {
					count++;
				}
			}
		}

		return count;
	}
}
