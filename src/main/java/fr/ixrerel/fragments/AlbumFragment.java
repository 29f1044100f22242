/*
 * Shows one album, a header with cover and texts above its track list. The album id comes from the
 * intent, and a missing id closes the activity; otherwise the album is requested and the response
 * builds an Album, fills the header and sets the tracks with the album as their parent. A player
 * listener, added in onCreateView and removed in onDestroyView, forwards track changes to the
 * cells. Tapping the header plays the album, and the share button shares its title and subtitle.
 */
package fr.ixrerel.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.webservices.SwAlbum;

import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.R;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.Player;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.data.Album;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseListFragment;
import fr.ixrerel.tools.AnalyticsTrackers;
import fr.ixrerel.tools.RetryableLoader;

import java.util.List;

public class AlbumFragment extends BaseListFragment<Media> implements View.OnClickListener
{
    private final static String TAG = "AlbumFragment";

    private ImageView cover;
    private TextView subTitle;
    private TextView title;
    private TextView subSubTitle;
    private RetryableLoader loader;
    private View albumView;
    private View headerMain;
    private View btnShare;

    /**
     * Set only by a successful response; onClick reads it.
     */
    private Album album;

    /** Added with the view and removed with it, as the player outlives this fragment. */
    private Player.PlayerListener playerListener;


	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) 
    {
        // Init
        ViewGroup root = (ViewGroup)p_inflater.inflate(R.layout.fragment_album, p_container, false);
        if (null == root)
            return root;

        managedAdapter = new ManagedAdapter<Media>();
        managedAdapter.setListCellBuilder(getCellViewProvider());

        cover = ((ImageView)root.findViewById(R.id.cell_image));
        title = ((TextView)root.findViewById(R.id.cell_title));
        subTitle = ((TextView)root.findViewById(R.id.cell_subtitle));
        subSubTitle = ((TextView)root.findViewById(R.id.cell_subsubtitle));

        // Switches the screen between its loading, error and loaded states.
        loader = new RetryableLoader(getActivity(), root);
        albumView = root.findViewById(R.id.album_view);
        AnalyticsTrackers.sendView(Constants.ANALYTICS_ALBUM);

        headerMain = root.findViewById(R.id.main_cell);
        btnShare = root.findViewById(R.id.cell_settings_share);

        // Listeners
        headerMain.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // The listener is stored in the same expression, so onDestroyView removes this exact
        // instance.
        Player.getInstance().addListener(playerListener = new Player.PlayerListener() {
            @Override
            public void onTrackChange(Track p_track) {
                // The new track goes to the list cells through the adapter's communicator under
                // TRACK_CHANGE_MESSAGE.
                managedAdapter.getCellCommunicator().sendMessageToCell(null,
                        Constants.TRACK_CHANGE_MESSAGE,
                        p_track);
            }
        });
        ListView listView = (ListView) root.findViewById(R.id.list);
        listView.setAdapter(managedAdapter);

        // Get data
        int albumId = getActivity().getIntent().getIntExtra(Constants.EXTRA_MEDIA_ID, -1);
        // -1 is the default for a missing extra, so any negative id closes the screen; id 0 is
        // still requested.
        if (albumId < 0)
            getActivity().finish();
        else
            SwAlbum.getAlbum(""+albumId, webServiceResult, TAG, "bonus_track=true");

        return root;
    }

    @Override
    public void onDestroyView() {
        // Removed before the view is torn down, so track changes no longer reach this adapter.
        Player.getInstance().removeListener(playerListener);
        super.onDestroyView();
    }

    @Override
    protected MediaViewProvider getCellViewProvider() {
        // A new provider on each call. Cells get their position and the communicator so
        // track-change messages can reach them.
        return new MediaViewProvider() {
            @Override
            public View getCell(int p_position, Object p_cellData, int p_viewType, View p_recycledView, ViewGroup p_parent) 
            {
                return CellBuilder.getAlbumTrackCell((Media) p_cellData, p_recycledView, p_parent,
                            p_position, getActivity(), managedAdapter.getCellCommunicator());
            }
        };
    }



    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity with the stored views.
        if (view == btnShare) {
            Resources r = getActivity().getResources();
            IxreRelGlobal.share(getActivity(),
                    r.getString(R.string.share_message2, album.getTitle(), album.getSubtitle()),
                    r.getString(R.string.ixrerel_url));
        }
        else if (view == headerMain) {
            MediaHelper.playMedia(album);
        }
    }

    SwWebServiceResult<SwFeedAlbum> webServiceResult = new SwWebServiceResult<SwFeedAlbum>() {
        @Override
        public void onResponse(SwFeedAlbum p_result, Exception p_error, Object p_extra) {
            if (null == getActivity())
                return;

            // On failure only the loader changes; the album view stays hidden.
            if (null != p_error || null == p_result)
            {
                loader.error();
                return;
            }
            List<SwDataAlbum> swList = p_result.getWsResults();
            // An empty result is shown as an error, with the album view hidden.
            if (null == swList || 0 == swList.size())
            {
                loader.error();
                return;
            }

            loader.success();
            albumView.setVisibility(View.VISIBLE);

            // Only the first result is used.
            SwDataAlbum swAlbum = swList.get(0);
            album = new Album(swAlbum);
            SwImageCache.getInstance().loadImageView(cover, swAlbum.getCoverart(), null);
            title.setText(album.getTitle());
            subTitle.setText(album.getArtist());
            subSubTitle.setText(album.getSubtitle());
            // The album is the parent, so each Track keeps its container and its index in the
            // list.
            managedAdapter.setDatas(Media.dataListToMediaList(album, swAlbum.getBonusTracks(), Constants.NO_LIMIT));
        }
    };
}
