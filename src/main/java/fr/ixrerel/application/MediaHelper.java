/*
 * Turns a media item into either a screen launch or playback. openMedia and showMedia build an
 * activity intent carrying the media id, while tracks go straight to the Player singleton; a
 * search result naming a track is first looked up through the track web service, and the shared
 * static callback plays the first track returned. MixedimageListener feeds loaded bitmaps into a
 * playlist's mixed cover, and updateOfflineContent hands each offline playlist of the current user
 * to the offline manager.
 */
package fr.ixrerel.application;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedTrack;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwTrack;

import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.ArtistActivity;
import fr.ixrerel.activities.PlaylistActivity;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.data.base.MediaContainer;

import java.util.List;

public class MediaHelper
{
	private static final String TAG = "MediaHelper";

	/**
	 * Albums, artists and album or artist search results also get their title as an extra;
	 * playlists and other search results carry only the id.
	 */
	public static void openMedia(Context context, Media media)
	{
		Intent intent = null;
		switch (media.type)
		{
		case ALBUM:
			intent = new Intent(context, AlbumActivity.class);
			intent.putExtra(Constants.EXTRA_TITLE, media.getTitle());
			break;
		case ARTIST:
			intent = new Intent(context, ArtistActivity.class);
			intent.putExtra(Constants.EXTRA_TITLE, media.getTitle());
			break;
		case PLAYLIST:
			intent = new Intent(context, PlaylistActivity.class);
			break;
		case SEARCH_RESULT:
			if (((SearchResult) media).subType == Media.Type.ALBUM)
			{
				intent = new Intent(context, AlbumActivity.class);
				intent.putExtra(Constants.EXTRA_TITLE, media.getTitle());
			}
			else if (((SearchResult) media).subType == Media.Type.ARTIST)
			{
				intent = new Intent(context, ArtistActivity.class);
				intent.putExtra(Constants.EXTRA_TITLE, media.getTitle());
			}
			else if (((SearchResult) media).subType == Media.Type.TRACK)
			{
				// Fetch the track details, then play it
				SwTrack.getTrack(String.valueOf(media.getId()), trackDetailResultForPlay, TAG);
				// Returns before the intent block: nothing is launched here, and playback waits
				// for trackDetailResultForPlay to answer.
				return;
			}
			else
			{
				// Any other sub-type opens as a playlist
				intent = new Intent(context, PlaylistActivity.class);
			}
			break;
		case TRACK:
			Track track = (Track) media;
			// A track with a parent container goes to the player as that container plus its
			// position in it; a track without one is set by itself.
			MediaContainer container = track.getMediaContainer();
			if (container == null)
				Player.getInstance().setMedia(track);
			else
				Player.getInstance().setMedia(container, track.getPositionInParent());
			break;
		default:
			break;
		}
		if (intent != null)
		{
			intent.putExtra(Constants.EXTRA_MEDIA_ID, media.getId());
			// CLEAR_TOP reuses an existing instance of the target activity in the task and closes
			// any activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Picks the screen from subType when given, else from type's activityClass; a TRACK type, or a
	 * class that is null, launches nothing. Example: type SEARCH_RESULT with subType ALBUM opens
	 * ALBUM's activityClass.
	 */
	public static void showMedia(Context context, Media.Type type, Media.Type subType, int mediaId)
	{
		Intent intent = null;
		Class<?> activityClass = null;
		switch (type)
		{
		case TRACK:
			break;
		default:
			if (subType == null)
				activityClass = type.activityClass;
			else
				activityClass = subType.activityClass;
			if (activityClass != null)
				intent = new Intent(context, activityClass);
			break;
		}
		if (intent != null)
		{
			intent.putExtra(Constants.EXTRA_MEDIA_ID, mediaId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// SINGLE_TOP added to CLEAR_TOP keeps a target already on top and delivers the new
			// intent to it instead of recreating it.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Both cover and playlist must be set before the image request answers, since onResponse uses
	 * them directly.
	 */
	public static class MixedimageListener implements ImageLoader.ImageListener
	{
		public ImageView cover;
		public Playlist playlist;
		
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
		{
			Bitmap b = response.getBitmap();
			// Volley can call first with a null bitmap for an image not yet cached; that call is
			// skipped and the later one updates the cover.
			if (b != null)
			{
				playlist.updateMixedCover(b, cover);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
		}

	}

	public static void playMedia(Media media)
	{
		switch (media.type)
		{
		case TRACK:
			Player.getInstance().setMedia(media);
			break;
		case ALBUM:
		case PLAYLIST:
			Player.getInstance().setMedia(media);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared by every track lookup started in openMedia; it keeps no per-request state and plays
	 * only the first track in the result.
	 */
	private static SwWebServiceResult<SwFeedTrack> trackDetailResultForPlay = new SwWebServiceResult<SwFeedTrack>()
	{
		
		@Override
		public void onResponse(SwFeedTrack response, Exception exception, Object tag)
		{
			if (exception == null && response != null)
			{
				List<SwDataTrack> tracks = response.getWsResults();
				int trackNb = tracks.size();
				if (trackNb > 0)
				{
					SwDataTrack track = tracks.get(0);
					Track t = new Track(track, null, 0);
					Player.getInstance().setMedia(t);
				}
			}
		}	};

		public static void updateOfflineContent()
		{
			// Does nothing when the offline manager has no current user or that user has no
			// offline playlist list.
			if (SwOfflineManager.getInstance().getCurrentUser() != null)
			{
				List<SwDataPlaylist> offlinePlaylists = SwOfflineManager.getInstance().getCurrentUser().getPlaylistsOffline();
				if (offlinePlaylists != null)
				{
					for (SwDataPlaylist swDataPlaylist : offlinePlaylists)
					{
						SwOfflineManager.getInstance().addOfflineWithContent(swDataPlaylist);
					}
				}
			}
		}

}
