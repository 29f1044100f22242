/*
 * Fills a home screen with three lists (a horizontal top-10 row, a selection list and a news
 * list), each with its own ManagedAdapter and cell provider. onCreateView wires the adapters and
 * click handlers, then loadHomeContent sends three web service requests whose listeners turn the
 * returned playlists into Media and hand them to their adapter. Every listener hides the offline
 * screen on a good reply and shows it on an error, a null feed or a lost connection; onResume and
 * updateOnNetworkStateChange switch the same screen from the connection state alone. Coming back
 * online reloads only when the top-10 adapter is still empty.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwCollection;
import com.selrarel.android.library.webservices.SwPlaylist;

import fr.teltaria.android.application.DeviceData;
import fr.teltaria.android.list.ManagedAdapter;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.activities.PlaylistsActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.SpecialMedia;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseFragment;
import fr.ixrerel.tools.RetryableLoader;
import fr.ixrerel.views.AdapterLinearLayout;
import fr.ixrerel.views.HorizontalListView;

import java.util.List;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "HomeFragment";

    private View homeView;
    private View btnMorePlaylists;

    /**
     * An empty top10Adapter is what updateOnNetworkStateChange takes as "nothing loaded yet".
     */
    private ManagedAdapter<Media> top10Adapter;
    private ManagedAdapter<Media> newsAdapter;
    private ManagedAdapter<Media> selectionAdapter;

    /**
     * Put in its error state by displayOfflineScreen and its success state by hideOfflineScreen.
     */
    private RetryableLoader loader;

    private MediaViewProvider top10ViewProvider = new MediaViewProvider() {
        public View getCell(int position, Object itemData, int itemType, View convertView, ViewGroup parentView) {
            return CellBuilder.getTop10Cell((Media) itemData, convertView, parentView, position, getActivity());
        }
    };

    private MediaViewProvider selectionProvider = new MediaViewProvider() {
        public View getCell(int position, Object itemData, int itemType, View convertView, ViewGroup parentView) {
            return CellBuilder.getPlaylistsCell((Media) itemData, convertView, parentView, position, getActivity());
        }
    };

    private MediaViewProvider newsViewProvider = new MediaViewProvider() {
        public View getCell(int position, Object itemData, int itemType, View convertView, ViewGroup parentView) {
            // The news list ends with a SPECIAL_MORE item appended by newsListener. A cell whose
            // type ordinal matches it gets the "more news" cell, and every other cell is a news
            // cell.
            return itemType == Media.Type.SPECIAL_MORE.ordinal() ? CellBuilder.getMoreCell(convertView, parentView, getActivity(), R.string.more_news) : CellBuilder.getNewsCell((Media) itemData, convertView, parentView, position, getActivity());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        if (mainView == null) {
            mainView = null;
        } else {

            top10Adapter = new ManagedAdapter<>();
            newsAdapter = new ManagedAdapter<>();
            selectionAdapter = new ManagedAdapter<>();

            top10Adapter.setListCellBuilder(top10ViewProvider);
            newsAdapter.setListCellBuilder(newsViewProvider);
            selectionAdapter.setListCellBuilder(selectionProvider);

            homeView = mainView.findViewById(R.id.home);
            btnMorePlaylists = mainView.findViewById(R.id.btn_more_playlists);
            loader = new RetryableLoader(getActivity(), mainView);
            // The loader view shows straight away and stays until a listener calls
            // hideOfflineScreen or displayOfflineScreen.
            mainView.findViewById(R.id.loader_view).setVisibility(View.VISIBLE);

            HorizontalListView listTop10 = (HorizontalListView) mainView.findViewById(R.id.list_top10);
            AdapterLinearLayout listNews = (AdapterLinearLayout) mainView.findViewById(R.id.list_news);
            AdapterLinearLayout listSelection = (AdapterLinearLayout) mainView.findViewById(R.id.list_selection);

            listTop10.setOnItemClickListener(this);
            listSelection.setOnItemClickListener(this);
            listNews.setOnItemClickListener(this);

            btnMorePlaylists.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), PlaylistsActivity.class);
                    startActivity(intent);
                }
            });

            // Adapters are attached before loadHomeContent, so replies fill lists that are already
            // on screen.
            listTop10.setAdapter(top10Adapter);
            listNews.setAdapter(newsAdapter);
            listSelection.setAdapter(selectionAdapter);

            loadHomeContent();
        }

        return mainView;
    }

    private void loadHomeContent() {
        // The three requests go out together and may answer in any order. Each listener fills only
        // its own adapter but shares the offline screen, so one failed reply can switch the whole
        // screen offline after another reply has already shown it.
        SwCollection.getPlaylists(top10Listener, TAG, "collection_id=2; bonus_track=true;");
        SwCollection.getPlaylists(playlistListener, TAG, "collection_id=1; bonus_track=true");
        SwPlaylist.getPlaylists(newsListener, TAG, "quantity=200; playlist_id=11; bonus_track=true");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the screen state is chosen here. Nothing is reloaded on resume.
        if (IxreRel.getInstance().hasAnActiveConnection()) {
            hideOfflineScreen();
        } else {
            displayOfflineScreen();
        }
    }

    /**
     * Shared by all three lists, so the item comes from the adapter of the list that was clicked.
     * The "more" entry goes to showMedia with its subtype and id, which is the news playlist id.
     * Every other item goes to openMedia.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media media = (Media) parent.getAdapter().getItem(position);

        if (media.type == Media.Type.SPECIAL_MORE) {
            MediaHelper.showMedia(getActivity(), media.type, ((SpecialMedia) media).subType, media.getId());
        } else {
            MediaHelper.openMedia(getActivity(), media);
        }
    }

    /*********************************
     * LIST TOP10
     *****************************************************************************/

    SwWebServiceResult<SwFeedPlaylist> top10Listener = new SwWebServiceResult<SwFeedPlaylist>() {
        @Override
        public void onResponse(SwFeedPlaylist feed, Exception error, Object requestTag) {
            // Replies can arrive after the fragment is detached, when there is no activity for the
            // cells or the views.
            if (getActivity() == null) return;

            // A reply counts only when it has no error, has a feed, and the app still has an
            // active connection. Otherwise the offline screen is shown.
            if (error == null && feed != null && IxreRel.getInstance().hasAnActiveConnection()) {

                hideOfflineScreen();

                List<SwDataPlaylist> playlists = feed.getWsResults();

                if (playlists != null && playlists.size() != 0) {

                    // Only the first returned playlist is used, and its bonus tracks become the
                    // row.
                    SwDataPlaylist top10Playlist = playlists.get(0);

                    // With no bonus tracks the adapter is left as it was, and the offline screen
                    // is not shown either.
                    if (top10Playlist != null && top10Playlist.getBonusTracks() != null && top10Playlist.getBonusTracks().size() != 0) {

                        // getNbTracks is a string parsed as the row count. An empty or non-numeric
                        // value gives -1, which shows every bonus track.
                        List<Media> medias = Media.dataListToMediaList(new Playlist(top10Playlist), top10Playlist.getBonusTracks(), BaseUtils.parseInt(top10Playlist.getNbTracks()));

                        top10Adapter.setDatas(medias);

                        // A zero-delay post queues the refresh on the current thread's looper, so
                        // it runs after this callback returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                top10Adapter.notifyDataSetChanged();
                            }
                        }, 0);

                    }
                }

            } else {
                displayOfflineScreen();
            }
        }
    };

    /*********************************
     * LIST DERNIERES SELECTIONS
     *****************************************************************************/

    SwWebServiceResult<SwFeedPlaylist> playlistListener = new SwWebServiceResult<SwFeedPlaylist>() {
        @Override
        public void onResponse(SwFeedPlaylist feed, Exception error, Object requestTag) {

            if (getActivity() == null) return;

            if (error == null && feed != null && IxreRel.getInstance().hasAnActiveConnection()) {

                hideOfflineScreen();

                List<SwDataPlaylist> playlists = feed.getWsResults();

                if (playlists != null && playlists.size() != 0) {

                    // Each returned playlist becomes one Media, with HOME_SELECTION_COUNT passed
                    // as the count and no parent playlist.
                    List<Media> medias = Media.dataListToMediaList(null, playlists, Constants.HOME_SELECTION_COUNT);

                    selectionAdapter.setDatas(medias);
                }
            } else {
                displayOfflineScreen();
            }
        }
    };

    /*********************************
     * LIST NEWS
     *****************************************************************************/

    SwWebServiceResult<SwFeedPlaylist> newsListener = new SwWebServiceResult<SwFeedPlaylist>() {
        @Override
        public void onResponse(SwFeedPlaylist feed, Exception error, Object requestTag) {

            if (getActivity() == null) return;

            if (error == null && feed != null && IxreRel.getInstance().hasAnActiveConnection()) {

                hideOfflineScreen();

                List<SwDataPlaylist> playlists = feed.getWsResults();

                if (playlists != null && playlists.size() != 0) {

                    SwDataPlaylist news = playlists.get(0);

                    if (news != null) {

                        Playlist playlist = new Playlist(news);

                        // The first playlist's bonus tracks are passed with HOME_NEWS_COUNT as the
                        // count. The "more" entry is appended after them with subtype PLAYLIST and
                        // this playlist's id, so the list holds one item beyond what the
                        // conversion returns.
                        List<Media> medias = Media.dataListToMediaList(playlist, news.getBonusTracks(), Constants.HOME_NEWS_COUNT);

                        medias.add(new SpecialMedia(Media.Type.SPECIAL_MORE, Media.Type.PLAYLIST, playlist.getId()));

                        newsAdapter.setDatas(medias);
                    }
                }
            } else {
                displayOfflineScreen();
            }
        }
    };

    /**
     * Coming back online reloads all three lists only when the top-10 row is empty. For example,
     * if the connection dropped before the top-10 reply but after the news reply, all three
     * requests are sent again. If the top-10 row has data, nothing is reloaded.
     */
    public void updateOnNetworkStateChange(boolean hasActiveNetwork) {
        if (hasActiveNetwork) {
            hideOfflineScreen();

            if (top10Adapter != null && top10Adapter.getData() != null && top10Adapter.getData().size() != 0) return;

            loadHomeContent();
        } else {
            displayOfflineScreen();
        }
    }

    /**
     * Hides the home content, shows the loader view and puts the loader in its error state. Each
     * view is null-checked, so the method can run before onCreateView or once the view is gone,
     * doing only the parts it can.
     */
    public void displayOfflineScreen() {
        if (getActivity() == null) return;

        if (homeView != null) homeView.setVisibility(View.GONE);

        View v = getView();

        if (v != null) {
            v.findViewById(R.id.loader_view).setVisibility(View.VISIBLE);
        } else {
            if (DeviceData.DEBUG) Log.i("INFO", "ERROR fragment view null");
        }
        if (loader != null) loader.error();
    }

    /**
     * Reverses displayOfflineScreen. It expects onCreateView to have set homeView and loader.
     */
    public void hideOfflineScreen() {

        homeView.setVisibility(View.VISIBLE);
        loader.success();

    }

}
