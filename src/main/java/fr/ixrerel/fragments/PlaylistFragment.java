/*
 * Shows one playlist, fetched by the id in the launching intent's extra, as a header (title,
 * subtitle, cover) above a paged list of its tracks. One listener, playlistListener, handles the
 * first answer and every later page; the flags waitingForTracks and noMoreTrack decide whether
 * onEndOfList may request another page. When a request fails, the listener falls back to the copy
 * stored by SwOfflineManager. For a playlist the current user owns, it also enables deleting the
 * playlist, removing single tracks through cell messages, and an offline switch. onCreateView must
 * run first, because every listener writes into the views it looks up.
 */
package fr.ixrerel.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwPlaylist;

import fr.teltaria.android.list.AdapterViewProvider;
import fr.teltaria.android.list.ManagedAdapter;
import fr.teltaria.android.list.PoolCellCommunicator;
import fr.ixrerel.R;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseListFragment;
import fr.ixrerel.tools.AnalyticsTrackers;
import fr.ixrerel.tools.RetryableLoader;
import fr.ixrerel.views.CustomRefreshableListView;
import fr.ixrerel.views.DragMenuCell;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseListFragment<Media> implements View.OnClickListener, CustomRefreshableListView.OnEndOfListListener {
	private final static String TAG = "PlaylistFragment";
	/**
	 * Built from the latest answer that carries a playlist; updateSubtitle returns early while it
	 * is still null.
	 */
	private Playlist playlist;

	/**
	 * Set when an answer has neither a result nor an error; after that, onEndOfList sends no more
	 * requests.
	 */
	private boolean noMoreTrack = false;
	/**
	 * True from a page request until its answer, so repeated end-of-list events during scrolling
	 * do not send duplicate requests.
	 */
	private boolean waitingForTracks = false;
	/**
	 * Chooses the owner cell builder and shows the delete button and offline panel; it is only
	 * ever set to true.
	 */
	private boolean ownPlaylist;
	/**
	 * Defaults to -1 when the extra is missing; only a positive id starts the first request.
	 */
	private int playlistId;

	private TextView title;
	private TextView subtitle;
	private ImageView cover;
	private DragMenuCell header;
	private View headerMain;
	private View headerShare;
	private View headerDelete;

    private View offlinePanel;
    private View offlineSwitch;
	private ImageView headerOfflineIcon;
    /**
     * Mirrors the selected state of offlineSwitch and is passed to owner cells when they are
     * built.
     */
    private boolean isOffline = false;

	private View playlistView;
	private RetryableLoader loader;
	private PoolCellCommunicator.CellPooledHolded<Integer> cellPooled;
	/**
	 * Null until the first page arrives; later pages are appended, and track deletions remove
	 * entries from it locally.
	 */
	private List<Media> playlistMedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_playlist, container, false);
		if (mainView == null) {
			return null;
		}

		title = (TextView) mainView.findViewById(R.id.cell_title);
		subtitle = (TextView) mainView.findViewById(R.id.cell_subtitle);
		cover = (ImageView) mainView.findViewById(R.id.cell_image);
		header = (DragMenuCell) mainView.findViewById(R.id.draggable_header);
		header.init();
		headerMain = header.findViewById(R.id.main_cell);
        headerMain.setOnClickListener(this);
		offlinePanel = mainView.findViewById(R.id.offline_panel);
		offlineSwitch = mainView.findViewById(R.id.offline_switch);
		headerOfflineIcon = (ImageView)mainView.findViewById(R.id.download_icon);
		// Stays hidden until an answer shows that the playlist belongs to the current user.
		offlinePanel.setVisibility(View.GONE);
		offlineSwitch.setOnClickListener(this);

		loader = new RetryableLoader(getActivity(), mainView);
		playlistView = mainView.findViewById(R.id.playlist_view);

		headerShare = header.findViewById(R.id.cell_settings_share);
		headerDelete = header.findViewById(R.id.cell_settings_delete);

		ListView listView = (ListView) mainView.findViewById(R.id.list);

		managedAdapter = new ManagedAdapter<Media>();
		listView.setAdapter(managedAdapter);
		managedAdapter.setListCellBuilder(getCellViewProvider());

		// The header uses the adapter's communicator, so it gets the same messages as the list
		// cells.
		header.setPoolCommunicator(managedAdapter.getCellCommunicator());
		cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
			@Override
			public void onCellMessage(int messageType, Object... media) {
				if(getActivity() == null) {
					return;
				}

				// 2: a track was removed from the playlist, 9: offline state of a playlist changed
				if (messageType == Constants.DELETE_TRACK_MESSAGE) {
					if (media.length > 0) {
						Track track = (Track) media[0];
						// The server delete is sent and the local list is updated right away
						// without waiting for the result; deleteTrackListener only records
						// analytics.
						SwPlaylist.deleteTrack("" + track.getId(), "" + track.getMediaContainer().getId(), "" + track.getAlbumId(), deleteTrackListener, TAG);
						playlistMedia.remove(track);
						managedAdapter.setDatas(playlistMedia);
						// The count comes from the local list, so removing one of 12 tracks shows
						// the plural string for 11.
						subtitle.setText(IxreRel.getInstance().getResources().getQuantityString(R.plurals.tracks_plural, playlistMedia.size(), playlistMedia.size()));
						((BaseActivity)getActivity()).updateNavFragmentPlaylist();
					}
				} else if(messageType == Constants.PLAYLIST_DOWNLOAD_PROGRESS) {
					if(media.length > 0) {
						// The payload is compared with the id as a string: with playlistId 42,
						// only "42" matches, so progress for other playlists is ignored.
						if(media[0].equals("" + playlistId)) {
							updateSubtitle();
						}
					}
				}
			}
		};
		// Without this registration, neither track deletions nor download progress would reach
		// this fragment.
		managedAdapter.getCellCommunicator().addCellToPool(cellPooled);

		playlistId = getActivity().getIntent().getIntExtra(Constants.EXTRA_MEDIA_ID, -1);
		if (playlistId > 0) {
			SwPlaylist.getPlaylists(playlistListener, TAG, "quantity=20; playlist_id=" + playlistId + "; bonus_track=true");
		}

		return mainView;
	}

	@Override
	protected AdapterViewProvider getCellViewProvider() {
		return new MediaViewProvider() {
			@Override
			public View getCell(int position, Object data, int type, View cellViewIn, ViewGroup parent) {
				Media media = (Media) data;

				// ownPlaylist is read each time a cell is built, so cells built before the answer
				// arrives use the non-owner layout.
				return ownPlaylist
					? CellBuilder.getOwnPlaylistCell(media, cellViewIn, parent, position, getActivity(), managedAdapter.getCellCommunicator(), isOffline)
					: CellBuilder.getPlaylistCell(media, cellViewIn, parent, position, getActivity(), managedAdapter.getCellCommunicator());
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == headerDelete) {
			// The offline copy is removed first; deleteListener closes the screen only after the
			// server confirms the deletion.
			SwOfflineManager.getInstance().deleteOfflineWithContent(playlist.getSwDataPlaylist());
			SwPlaylist.deletePlaylist("" + playlist.getId(), deleteListener, TAG);
		} else if (v == headerShare) {
			Resources res = getActivity().getResources();
			IxreRelGlobal.share(getActivity(), res.getString(R.string.share_message, playlist.getTitle()), res.getString(R.string.ixrerel_url));
        } else if(v == headerMain) {
            MediaHelper.playMedia(playlist);
		} else if(v == offlineSwitch) {
            // The state flips before the network check; the dialog only informs the user, and the
            // offline request is added either way.
            isOffline = !isOffline;
            offlineSwitch.setSelected(isOffline);
			if(isOffline) {
				if(!SwOfflineManager.getInstance().canSynchronize()) {
					AlertDialog dialog = new AlertDialog(null);
					dialog.setText(getResources().getString(R.string.alert_3g));
					dialog.withCancelButton(false);
					dialog.show(getFragmentManager(), "tabouret");
				}

				SwOfflineManager.getInstance().addOfflineWithContent(playlist.getSwDataPlaylist());
				// A null target sends the message to every cell in the pool, so each track cell
				// can update its offline mark.
				managedAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_OFFLINE);
			} else {
				SwOfflineManager.getInstance().deleteOfflineWithContent(playlist.getSwDataPlaylist());
				managedAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_NOT_OFFLINE, playlist.getId());
				// 0: no network available
				if(SwOfflineManager.getInstance().getNetworkState() == SwConstants.NETWORK_NO_CONNECTION) {
					// With no connection and the offline copy gone, nothing remains to show, so
					// the activity closes.
					getActivity().finish();
				}
			}
			updateSubtitle();
		}
	}

	@Override
	public void onEndOfList(CustomRefreshableListView list, Object header) {
		if(!waitingForTracks && !noMoreTrack) {
			// The offset is the adapter's count: after a first page of 20 tracks, the request asks
			// for first=20.
			SwPlaylist.getPlaylists(playlistListener, TAG, "quantity=20; playlist_id=" + playlistId + "; bonus_track=true; first=" + managedAdapter.getCount() + ";");
			waitingForTracks = true;
		}
	}

	private void updateSubtitle() {
		if(subtitle == null || playlist == null) {
			return;
		}

		// For example, 7 of 20 tracks offline shows the "over" string formatted with 7 and 20 and
		// the downloading icon; 20 of 20 shows the normal subtitle and the downloaded icon.
		if(isOffline) {
			int offlineCount = playlist.getOfflineTrackCount();
			int totalCount = playlist.getChildrenCount();
			if(offlineCount == totalCount) {
				subtitle.setText(playlist.getSubtitle());
				headerOfflineIcon.setVisibility(View.VISIBLE);
				headerOfflineIcon.setImageResource(R.drawable.temp_ic_track_downloaded);
			} else {
				subtitle.setText(String.format(getResources().getString(R.string.over), offlineCount, totalCount));
				headerOfflineIcon.setVisibility(View.VISIBLE);
				headerOfflineIcon.setImageResource(R.drawable.temp_ic_track_downloading);
			}
		} else {
			headerOfflineIcon.setVisibility(View.GONE);
			subtitle.setText(playlist.getSubtitle());
		}
	}

	private SwWebServiceResult<SwFeedPlaylist> playlistListener = new SwWebServiceResult<SwFeedPlaylist>() {
		@Override
		public void onResponse(SwFeedPlaylist object, Exception error, Object requestTag) {
			if(getActivity() == null) return;

			// There are three cases: no result and no error means the end of the data; no result
			// with an error falls back to the offline copy; otherwise the web results are used.
			List<SwDataPlaylist> swPlaylistList = null;
			if (object == null) {
				if(error == null) {
					noMoreTrack = true;
					return;
				}

				swPlaylistList = new ArrayList<SwDataPlaylist>(0);
				// The offline copy is looked up by the id as a string; if none exists, the loader
				// shows its error state.
				SwDataPlaylist swDataPlaylist = SwOfflineManager.getInstance().getOfflinePlaylist("" + playlistId);
				if(swDataPlaylist == null) {
					waitingForTracks = false;
					loader.error();
					return;
				}

				swPlaylistList.add(swDataPlaylist);
			} else {
				swPlaylistList = object.getWsResults();
			}

			// This is cleared here and on a failure with no offline copy; after an answer with
			// nothing more, noMoreTrack blocks the later ends of list.
			waitingForTracks = false;
			loader.success();
			playlistView.setVisibility(View.VISIBLE);

			// Only the first playlist in the results is used.
			if ((swPlaylistList != null) && (swPlaylistList.size() != 0)) {
				SwDataPlaylist swDataPlaylist = swPlaylistList.get(0);
				if (swDataPlaylist != null) {
					// Ownership requires the owner type "USER" and an owner id equal to the
					// current buddy id.
					if ("USER".equals(swDataPlaylist.getOwner()) && swDataPlaylist.getOwnerId().equals(IxreRelGlobal.getInstance().getBuddyId())) {
						ownPlaylist = true;
						headerDelete.setVisibility(View.VISIBLE);
						headerShare.setVisibility(View.GONE);
						AnalyticsTrackers.sendView(Constants.ANALYTICS_PLAYLIST_USER);
					} else {
						AnalyticsTrackers.sendView(Constants.ANALYTICS_PLAYLIST_UMF);
					}

					if (ownPlaylist) {
                        offlinePanel.setVisibility(View.VISIBLE);
						isOffline = SwOfflineManager.getInstance().isOfflineWithContent(swDataPlaylist);
                        offlineSwitch.setSelected(isOffline);
						if(isOffline) {
							// Posting the message on a Handler delays it until after this callback
							// has run, including the setDatas call below, so the cells exist when
							// they receive it.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									PoolCellCommunicator.getInstance().sendMessageToCell(null, Constants.TRACK_OFFLINE);
								}
							}, 100);
						}
					}

					headerDelete.setOnClickListener(PlaylistFragment.this);
					headerShare.setOnClickListener(PlaylistFragment.this);

					// Each answer replaces the playlist object, so the title, subtitle and cover
					// always reflect the latest page.
					playlist = new Playlist(swDataPlaylist);

					// A usable cover URL is loaded directly; otherwise, if no mixed cover exists
					// yet, four track covers are loaded into a MixedimageListener that combines
					// them, and an existing mixed cover is shown as it is.
					if (playlist.getCoverUrl(false) != null && playlist.getCoverUrl(false).length() > 4) {
						SwImageCache.getInstance().loadImageView(cover, playlist.getCoverUrl(false), null);
					} else if (!playlist.hasMixedCover()) {
						MediaHelper.MixedimageListener mixListener = new MediaHelper.MixedimageListener();
						mixListener.cover = cover;
						mixListener.playlist = playlist;
						SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(0), mixListener);
						SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(1), mixListener);
						SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(2), mixListener);
						SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(3), mixListener);
					} else {
						cover.setImageBitmap(playlist.getMixedCover());
					}

					title.setText(playlist.getTitle().toUpperCase());
					updateSubtitle();

					// The first answer sets the list; a later page's tracks are appended to it, so
					// the next offset counts them too.
					List<Media> pageMedia = Media.dataListToMediaList(playlist, swDataPlaylist.getBonusTracks(), Constants.NO_LIMIT);
					if (playlistMedia == null)
						playlistMedia = pageMedia;
					else if (pageMedia != null)
						playlistMedia.addAll(pageMedia);

					managedAdapter.setDatas(playlistMedia);
				}
			}

		}
	};

	private SwWebServiceResult<Boolean> deleteTrackListener = new SwWebServiceResult<Boolean>() {
		@Override
		public void onResponse(Boolean object, Exception error, Object requestTag) {
			if(getActivity() == null) return;

			// A successful deletion only sends an analytics event; the list was already updated
			// when the message arrived.
			if((error == null) && (object != null)) {
				AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYLIST_USER, Constants.ANALYTICS_PLAYLIST_DELETE_TRACK, null);
			}
		}
	};

	private SwWebServiceResult<Integer> deleteListener = new SwWebServiceResult<Integer>() {
		@Override
		public void onResponse(Integer object, Exception error, Object requestTag) {
			if(getActivity() == null) return;

			// Only a confirmed deletion closes the screen; on an error the user stays on the
			// playlist.
			if((error == null) && (object != null)) {
				getActivity().finish();
				AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYLIST_USER, Constants.ANALYTICS_PLAYLIST_DELETE_PLAYLIST, null);
			}
		}
	};

	/**
	 * When the connection returns, the list is shown again; when it drops, the list is hidden
	 * behind the loader's error view only if the playlist is not in offline mode.
	 */
	public void updateOnNetworkStateChange(boolean hasActiveConnection) {
		if(hasActiveConnection) {
			playlistView.setVisibility(View.VISIBLE);
			loader.success();
		} else {
			if(!isOffline) {
				playlistView.setVisibility(View.GONE);
				getView().findViewById(R.id.loader_view).setVisibility(View.VISIBLE);
				loader.error();
			}
		}
	}

}
