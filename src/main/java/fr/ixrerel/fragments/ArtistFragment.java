/*
 * Shows an artist's albums in a grid. The artist id comes from the intent, and a missing id closes
 * the activity; otherwise a tap listener that opens the tapped album is set and the artist is
 * requested with its albums. The response converts the first result's albums, sorts them and hands
 * them to the adapter, while a failed or empty reply shows the loader's error state.
 */
package fr.ixrerel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrarel.android.library.data.SwFeedArtist;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwArtist;

import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.R;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseListFragment;
import fr.ixrerel.tools.AnalyticsTrackers;
import fr.ixrerel.tools.RetryableLoader;

import java.util.Collections;
import java.util.List;

public class ArtistFragment extends BaseListFragment<Media>
{

    private final static String TAG = "ArtistFragment";

    private RetryableLoader loader;
    private GridView gridView;


    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container,
            Bundle p_savedInstanceState)
    {
        // Init
        ViewGroup root = (ViewGroup) p_inflater.inflate(R.layout.grid_artist, p_container, false);
        if (null == root)
            return root;

        gridView = (GridView) root.findViewById(R.id.artist_grid);
        // Switches the screen between its loading, error and loaded states.
        loader = new RetryableLoader(getActivity(), root);

        managedAdapter = new ManagedAdapter<Media>();
        managedAdapter.setListCellBuilder(getCellViewProvider());

        AnalyticsTrackers.sendView(Constants.ANALYTICS_ARTIST);

        gridView.setAdapter(managedAdapter);

        // Get data
        int artistId = getActivity().getIntent().getIntExtra(Constants.EXTRA_MEDIA_ID, -1);
        // Same -1 default as the album screen: any negative id closes the screen, and neither the
        // tap listener nor the request is set up.
        if (artistId < 0)
            getActivity().finish();
        else {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // The tapped item is cast to Media and opened through MediaHelper.
                    MediaHelper.openMedia(getActivity(), (Media)managedAdapter.getItem(i));
                }
            });

        // The albums are read later from getBonusAlbums of the first result.
        SwArtist
                .getArtist("" + artistId, webServiceResult, TAG, "bonus_album=true; bonus_favorite=true;");
        }

        return root;
    }

    @Override
    protected MediaViewProvider getCellViewProvider()
    {
        return new MediaViewProvider()
        {
            @Override
            public View getCell(int p_position, Object p_cellData, int p_viewType, View p_recycledView,
                    ViewGroup p_parent)
            {
                // One album cell per item, built from its position and data.
                return CellBuilder.getArtistAlbumCell((Media) p_cellData, p_recycledView, p_parent,
                        p_position, getActivity());
            }
        };
    }



    SwWebServiceResult<SwFeedArtist> webServiceResult = new SwWebServiceResult<SwFeedArtist>()
    {

        @Override
        public void onResponse(SwFeedArtist p_result, Exception p_error, Object p_extra)
        {
            // Responses can arrive after the fragment has left its activity, so they are dropped
            // then.
            if (null == getActivity())
                return;

            // A reply without the artist is shown as an error too.
            if (null != p_error || null == p_result || null == p_result.getWsResults() || 0 == p_result.getWsResults().size())
            {
                loader.error();
                return;
            }

            // The grid is made visible only on success.
            loader.success();
            gridView.setVisibility(View.VISIBLE);

            // Only the first result is used. An artist without albums gives a null list, which
            // leaves the grid empty.
            List<Media> listAlbum = Media.dataListToMediaList(null,
                    p_result.getWsResults().get(0).getBonusAlbums(), Constants.NO_LIMIT);
            // Album.compareTo puts the newest release first.
            if (null != listAlbum)
                Collections.sort(listAlbum);

            // Replaces any earlier data, even with null.
            managedAdapter.setDatas(listAlbum);

        }
    };
}
