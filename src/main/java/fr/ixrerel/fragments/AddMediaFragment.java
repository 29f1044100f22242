/*
 * Screen for putting the media passed in the intent into the play queue, a new playlist or one of
 * the user's playlists. It reads the media, shows its cover, title and subtitle, and lists two
 * fixed rows; the user's playlists are appended once a reconnection succeeds and the playlist
 * request answers. Tapping a playlist sends an add-track or import-album request and shows the
 * progress view, and the shared response listener closes the screen on success. The play queue and
 * create-playlist rows act at once and close the screen themselves.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.webservices.SwPlaylist;

import fr.teltaria.android.list.AdapterViewProvider;
import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.R;
import fr.ixrerel.activities.CreatePlaylistActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.Player;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.SpecialMedia;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseListFragment;
import fr.ixrerel.tools.AnalyticsTrackers;

import java.util.List;

public class AddMediaFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "AddMediaFragment";
    private ListView list;
    private View progressView;
    private Media mediaToAdd;
 	@Override
 	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) 
    {
        // Init
        ViewGroup root = (ViewGroup)p_inflater.inflate(R.layout.fragment_add_media, p_container, false);
        // A null inflation is returned as is, before any view is looked up.
        if (null == root)
            return root;

        // Everything below reads mediaToAdd. A missing extra closes the activity, but the root is
        // still returned to the framework.
        mediaToAdd = (Media)getActivity().getIntent().getSerializableExtra(Constants.EXTRA_MEDIA);
        if (null == mediaToAdd) {
            getActivity().finish();
            return root;
        }

        // Made visible when a playlist request starts.
        progressView = root.findViewById(R.id.loader_view);

        root.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });

        ImageView cover = (ImageView)root.findViewById(R.id.cell_image);
        // Cover choice for a playlist: a URL longer than 4 characters is loaded directly. Without
        // one, the first four track covers are requested unless a mixed cover already exists, in
        // which case that bitmap is reused. A URL of 4 or fewer characters counts as absent.
        if (mediaToAdd.type == Media.Type.PLAYLIST) {
            Playlist playlist = (Playlist) mediaToAdd;
            if (null != playlist.getCoverUrl(false) && playlist.getCoverUrl(false).length() > 4) {
                SwImageCache.getInstance().loadImageView(cover, playlist.getCoverUrl(false), null);
            } else if (!playlist.hasMixedCover()) {
                MediaHelper.MixedimageListener coverListener = new MediaHelper.MixedimageListener();
                coverListener.cover = cover;
                coverListener.playlist = playlist;
                // A null view with a listener sends each of the four images to the one shared
                // listener, which was given the cover view and the playlist.
                SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(0), coverListener);
                SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(1), coverListener);
                SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(2), coverListener);
                SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(3), coverListener);
            }
            else {
                cover.setImageBitmap(playlist.getMixedCover());
            }
        }
        else {
            String coverUrl = mediaToAdd.getCoverUrl(false);
            if (null != coverUrl && coverUrl.length() > 4)
                SwImageCache.getInstance().loadImageView(cover, coverUrl, null);
        }

        // Get views.
        list = (ListView)root.findViewById(R.id.list);

        // The two special rows are added first so they stay at the top; playlists are appended
        // after them in playlistListener.
        managedAdapter = new ManagedAdapter<Media>();
        managedAdapter.setListCellBuilder(getCellViewProvider());
        managedAdapter.addDatas(new SpecialMedia(Media.Type.SPECIAL_ADD_PLAYQUEUE));
        managedAdapter.addDatas(new SpecialMedia(Media.Type.SPECIAL_CREATE_PLAYLIST));

        list.setAdapter(managedAdapter);
        list.setOnItemClickListener(this);

        ((TextView)root.findViewById(R.id.cell_title)).setText(mediaToAdd.getTitle());
        ((TextView)root.findViewById(R.id.cell_subtitle)).setText(mediaToAdd.getSubtitle());

        ((TextView)root.findViewById(R.id.add_playlist_info)).setText(getActivity().getResources().getString(R.string.add_media_to_playlist, getAddTextRes(mediaToAdd)));

        // Playlists are requested only after the reconnection succeeds. On error nothing is
        // requested and only the two special rows show.
        Connection.reconnectIfNeeded(new Connection.ReconnectCallback() {
            @Override
            public void onSuccess() {
                // Asks for up to 200 playlists whose owner is the current buddy id, newest
                // creation first.
                SwPlaylist.getPlaylists(playlistListener,TAG,"sort=creation_date DESC; quantity=200; " +
                        "crito=playlist; critp=owner_id; critt=equalitynum; critv="+ IxreRelGlobal.getInstance().getBuddyId());
            }

            @Override
            public void onError() {
            }
        });

        return root;
    }

    @Override
    protected AdapterViewProvider getCellViewProvider() {
        return addToPlaylistViewProvider;
    }

    /**
     * Types other than track, playlist and album give an empty string, which is then formatted
     * into the info text.
     */
    private String getAddTextRes(Media mediaToAdd) {
        String res = "";
        // A search result is worded as the track or album it stands for.
        switch (mediaToAdd.type == Media.Type.SEARCH_RESULT ? ((SearchResult) mediaToAdd).subType : mediaToAdd.type) {
            case TRACK: 
                res = getActivity().getResources().getString(R.string.add_track_text);
            break;
            case PLAYLIST: 
                res = getActivity().getResources().getString(R.string.add_playlist_text);
            break;
            case ALBUM: 
                res = getActivity().getResources().getString(R.string.add_album_text);
            break;
        }
        return res;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Media media = (Media)adapter.getAdapter().getItem(position);
        if (null != media) {
            switch (media.type) {
                case PLAYLIST:
                    // A playlist dropped on a playlist sends no request, so the progress view
                    // stays hidden and the screen stays open.
                    if (mediaToAdd.type == Media.Type.PLAYLIST) {
                        // nothing
                    }
                    else if (mediaToAdd.type == Media.Type.TRACK) {
                        // Track and album ids come from the wrapped data track. The target
                        // playlist id is turned into a string by concatenation.
                        SwDataTrack swTrack = ((Track)mediaToAdd).getSwDataTrack();
                        SwPlaylist.addTrack(swTrack.getTrackId(), "" + media.getId(),
                                swTrack.getAlbumId(), addToPlaylistListener, TAG);
                        if (null != progressView)
                            progressView.setVisibility(View.VISIBLE);
                    }
                    else if (mediaToAdd.type == Media.Type.SEARCH_RESULT && ((SearchResult)mediaToAdd).subType == Media.Type.TRACK) {
                        SearchResult sr = ((SearchResult)mediaToAdd);
                        // A search result supplies its own id as the track id and its parent id as
                        // the album id.
                        SwPlaylist.addTrack(""+sr.getId(), "" + media.getId(),
                                ""+sr.getParentId(), addToPlaylistListener, TAG);
                        
                        if (null != progressView)
                            progressView.setVisibility(View.VISIBLE);
                    }
                    else if (mediaToAdd.type == Media.Type.ALBUM || (mediaToAdd.type == Media.Type.SEARCH_RESULT && ((SearchResult)mediaToAdd).subType == Media.Type.ALBUM)) {
                        // An album, or an album found by the search: the server adds its tracks.
                        SwPlaylist.importAlbum("" + mediaToAdd.getId(), "" + media.getId(), importAlbumListener, TAG);
                        // The progress view is shown after the request is sent; the screen stays
                        // until a response comes in.
                        if (null != progressView)
                            progressView.setVisibility(View.VISIBLE);
                    }
                break;
                case SPECIAL_ADD_PLAYQUEUE:
                    // Queued right away, with no server call, then the screen closes.
                    Player.getInstance().addMedia(mediaToAdd);
                    getActivity().finish();
                    return;
                case SPECIAL_CREATE_PLAYLIST:
                    // The media goes on under the same extra key. CLEAR_TOP with SINGLE_TOP reuses
                    // an instance of that activity already on the stack instead of stacking a new
                    // one.
                    Intent intent = new Intent(getActivity(), CreatePlaylistActivity.class);
                    intent.putExtra(Constants.EXTRA_MEDIA, mediaToAdd);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    return;
            }
        }
    }

    SwWebServiceResult<SwFeedPlaylist> playlistListener = new SwWebServiceResult<SwFeedPlaylist>() {
        @Override
        public void onResponse(SwFeedPlaylist p_result, Exception p_error, Object p_extra) {
            // Responses can arrive after the fragment has left its activity, so they are dropped
            // then.
            if (null == getActivity())
                return;
            // Errors and empty replies leave the list with only the two special rows.
            if (null != p_error || null == p_result)
                return;
            List<SwDataPlaylist> swList = p_result.getWsResults();
            if (null == swList || 0 == swList.size())
                return;

            // Playlists are not tracks, so no parent container is passed.
            managedAdapter.addDatas(Media.dataListToMediaList(null, swList, Constants.NO_LIMIT));
        }
    };


    /**
     * Shared by the add-track requests and, through importAlbumListener, by album imports. Only a
     * non-null result with no error counts: it sends an analytics event, refreshes offline content
     * and closes the screen.
     */
    SwWebServiceResult<Integer> addToPlaylistListener = new SwWebServiceResult<Integer>() {
        @Override
        public void onResponse(Integer p_result, Exception p_error, Object p_extra) {
            if (null == getActivity())
                return;
            if (null != p_error || null == p_result)
                return;
            AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYLIST_USER, Constants.ANALYTICS_PLAYLIST_ADD_TRACK, null);
            MediaHelper.updateOfflineContent();
            getActivity().finish();
        }
    };

    SwWebServiceResult<Boolean> importAlbumListener = new SwWebServiceResult<Boolean>() {
        @Override
        public void onResponse(Boolean p_result, Exception p_error, Object p_extra) {
            // Maps the Boolean onto the Integer listener: TRUE becomes 1 and goes down the success
            // path, while FALSE or null becomes null and is ignored.
            addToPlaylistListener.onResponse(Boolean.TRUE.equals(p_result) ? 1 : null, p_error, p_extra);
        }
    };

    private MediaViewProvider addToPlaylistViewProvider = new MediaViewProvider() {
        @Override
        public View getCell(int p_position, Object p_cellData, int p_viewType, View p_recycledView, ViewGroup p_parent) {
            // View types are compared with the ordinals of the two special kinds; every other row
            // is drawn as a playlist cell.
            if (p_viewType == Media.Type.SPECIAL_ADD_PLAYQUEUE.ordinal())
                return CellBuilder.getAddToPlayqueueCell(p_recycledView, p_parent, getActivity());
            else if (p_viewType == Media.Type.SPECIAL_CREATE_PLAYLIST.ordinal())
                return CellBuilder.getCreatePlaylistCell(p_recycledView, p_parent, getActivity());
            else
                return CellBuilder.getAddToPlaylistCell(p_recycledView, p_parent, getActivity(), (Media)p_cellData);
        }
    };
}
