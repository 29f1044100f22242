/*
 * Shows predictive search results in three lists (artists, albums and tracks) while the user types
 * into a search field placed in the action bar. Once the text is longer than two characters,
 * search stores the query and starts an asynchronous web service request. The request's callback
 * empties all three adapters, refills them with capped results and appends a "more" entry to each
 * full list. Clicking that entry opens SearchResultActivity on a tab chosen from the entry's
 * subtype, while any other item opens its media. A Player listener, added when the view is created
 * and removed when it is destroyed, forwards track changes to the track cells.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataSearchPredictive;
import com.selrarel.android.library.data.SwFeedSearchPredictive;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwExtra;

import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.R;
import fr.ixrerel.activities.SearchResultActivity;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.Player;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.SpecialMedia;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseFragment;
import fr.ixrerel.tools.AnalyticsTrackers;
import fr.ixrerel.tools.RetryableLoader;
import fr.ixrerel.views.AdapterLinearLayout;
import fr.ixrerel.views.CustomScrollView;

import java.util.List;

/**
 * One click handler serves all three lists; it reads the clicked item from the adapter of the list
 * that was clicked.
 */
public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Also passed as the request tag for each search call.
     */
    private static final String TAG = "SearchFragment";
    private ManagedAdapter<Media> artistAdapter;
    private ManagedAdapter<Media> albumAdapter;
    private ManagedAdapter<Media> trackAdapter;
    private EditText searchField;
    private CustomScrollView scrollView;
    /**
     * Last query sent to the web service, reused when opening the full results. Text of two
     * characters or fewer never reaches search, so this keeps the previous longer query.
     */
    private String searchString;
    private RetryableLoader loader;
    private View emptyInfos;
    /** Added with the view and removed with it, as the player outlives this fragment. */
    private Player.PlayerListener playerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_search, container, false);
        // If inflation gives nothing, no view is returned and none of the fields below are set.
        if (rl == null) {
            return null;
        }

        AnalyticsTrackers.sendView(Constants.ANALYTICS_SEARCH);
        loader = new RetryableLoader(getActivity(), rl);
        artistAdapter = new ManagedAdapter<Media>();
        albumAdapter = new ManagedAdapter<Media>();
        trackAdapter = new ManagedAdapter<Media>();
        // A query passed by the launching activity pre-fills the field and is searched at once
        // further down.
        String query = getActivity().getIntent().getStringExtra(Constants.EXTRA_SEARCH_TEXT);

        AdapterLinearLayout listArtist = (AdapterLinearLayout) rl.findViewById(R.id.list_artists);
        AdapterLinearLayout listAlbum = (AdapterLinearLayout) rl.findViewById(R.id.list_albums);
        AdapterLinearLayout listTrack = (AdapterLinearLayout) rl.findViewById(R.id.list_tracks);
        emptyInfos = rl.findViewById(R.id.empty_info);
        scrollView = (CustomScrollView) rl.findViewById(R.id.scroll_view);
        scrollView.setScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScroll(int x, int y) {
                // Any scroll of the results hides the soft keyboard so more of the lists can be
                // seen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        });

        artistAdapter.setListCellBuilder(artistViewProvider);
        albumAdapter.setListCellBuilder(albumViewProvider);
        trackAdapter.setListCellBuilder(trackViewProvider);

        // The listener is added on each view creation and removed in onDestroyView.
        Player.getInstance().addListener(playerListener = new Player.PlayerListener() {
            @Override
            public void onTrackChange(Track currentTrack) {
                // Only the track list gets this message, carrying the new track; album and artist
                // cells are not told.
                trackAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_CHANGE_MESSAGE, currentTrack);
            }
        });

        listArtist.setAdapter(artistAdapter);
        listAlbum.setAdapter(albumAdapter);
        listTrack.setAdapter(trackAdapter);

        listArtist.setOnItemClickListener(this);
        listAlbum.setOnItemClickListener(this);
        listTrack.setOnItemClickListener(this);

        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        // searchField is taken from this custom action bar layout, so it exists only after these
        // calls.
        actionBar.setCustomView(R.layout.search_cell);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        searchField = (EditText) actionBar.getCustomView().findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change longer than two characters starts a new request: "ab" starts none,
                // "abc" and then "abcd" start two.
                if (s != null && s.length() > 2) {
                    search(s.toString());
                }
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only hides the keyboard, because the text watcher has already run the search.
                // Returning false leaves the action to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                return false;
            }
        });

        if (query != null) {
            // The explicit search call below also covers one- or two-character queries, which the
            // watcher ignores.
            searchField.setText(query);
            search(query);
        }

        return rl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a connection the loader reports success and the content is shown. Otherwise the
        // loader shows its error state and the lists stay hidden.
        if (IxreRel.getInstance().hasAnActiveConnection()) {

            loader.success();
            emptyInfos.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            loader.error();
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away, so the player does not keep calling into adapters of
        // a destroyed view.
        Player.getInstance().removeListener(playerListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Focus returns to the field on every resume so typing can continue at once.
        searchField.requestFocus();
        super.onResume();
    }

    private MediaViewProvider artistViewProvider = new MediaViewProvider() {
        @Override
        public View getCell(int position, Object object, int viewType, View view, ViewGroup parent) {
            // The extra "more" entry is recognised by its view type and drawn as a link cell
            // instead of a media cell.
            if (viewType == Media.Type.SPECIAL_MORE.ordinal()) {
                return CellBuilder.getMoreCell(view, parent, getActivity(), R.string.more_artists);
            }

            return CellBuilder.getArtistCell((Media) object, view, parent, position, getActivity());
        }
    };

    private MediaViewProvider albumViewProvider = new MediaViewProvider() {
        @Override
        public View getCell(int position, Object object, int viewType, View view, ViewGroup parent) {
            // Album and track cells get their adapter's cell communicator, unlike artist cells.
            if (viewType == Media.Type.SPECIAL_MORE.ordinal()) {
                return CellBuilder.getMoreCell(view, parent, getActivity(), R.string.more_albums);
            }

            return CellBuilder.getAlbumCell((Media) object, view, parent, position, getActivity(), albumAdapter.getCellCommunicator());
        }
    };

    private MediaViewProvider trackViewProvider = new MediaViewProvider() {
        @Override
        public View getCell(int position, Object object, int viewType, View view, ViewGroup parent) {
            if (viewType == Media.Type.SPECIAL_MORE.ordinal()) {
                return CellBuilder.getMoreCell(view, parent, getActivity(), R.string.more_tracks);
            }

            Media mediaObject = (Media) object;

            return CellBuilder.getTrackCell(mediaObject, view, parent, position, getActivity(), trackAdapter.getCellCommunicator());
        }
    };

    /**
     * The index picks the results tab: 0 for artists, 1 for albums and 2 for tracks, as chosen in
     * onItemClick.
     */
    public void showSearchResults(int index) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra(Constants.EXTRA_SEARCH_TEXT, searchString);
        intent.putExtra(Constants.EXTRA_SEARCH_TAB, index);
        startActivity(intent);
    }

    SwWebServiceResult<SwFeedSearchPredictive> listener = new SwWebServiceResult<SwFeedSearchPredictive>() {
        @Override
        public void onResponse(SwFeedSearchPredictive result, Exception error, Object object) {
            // Responses that arrive after the fragment has detached, fail or are empty are
            // dropped, and the lists keep what they showed before.
            if (getActivity() == null || error != null || result == null) {
                return;
            }
            // Clearing first makes each response replace the lists rather than add to them.
            artistAdapter.cleanAll();
            albumAdapter.cleanAll();
            trackAdapter.cleanAll();
            List<SwDataSearchPredictive> datas = result.getWsResults();
            int count = datas.size();

            // With zero results the empty info view is left in whatever state it already had.
            if (count > 0 && emptyInfos != null) {
                emptyInfos.setVisibility(View.GONE);
            }

            // At most 3 artists and 3 albums are shown; tracks are limited by the request quantity
            for (int i = 0; i < count; i++) {

                SwDataSearchPredictive data = datas.get(i);
                SearchResult searchResult = new SearchResult(data);
                // Results past a cap are skipped. For example, if five albums arrive, only the
                // first AUTO_SEARCH_MAX_ALBUMS are kept. Subtypes other than album, artist and
                // track are ignored.
                if (searchResult.subType == Media.Type.ALBUM && albumAdapter.getCount() < Constants.AUTO_SEARCH_MAX_ALBUMS) {
                    albumAdapter.addDatas(searchResult);
                } else if (searchResult.subType == Media.Type.ARTIST && artistAdapter.getCount() < Constants.AUTO_SEARCH_MAX_ARTISTS) {
                    artistAdapter.addDatas(searchResult);
                } else if (searchResult.subType == Media.Type.TRACK) {
                    trackAdapter.addDatas(searchResult);
                }
            }

            // A full list gets a "more" cell leading to the complete results
            if (artistAdapter.getCount() == Constants.AUTO_SEARCH_MAX_ARTISTS) {
                // The entry carries the list's type as its subtype, which onItemClick reads back
                // to choose the tab.
                artistAdapter.addDatas(new SpecialMedia(Media.Type.SPECIAL_MORE, Media.Type.ARTIST));
            }

            if (albumAdapter.getCount() == Constants.AUTO_SEARCH_MAX_ALBUMS) {
                albumAdapter.addDatas(new SpecialMedia(Media.Type.SPECIAL_MORE, Media.Type.ALBUM));
            }

            // Tracks are not capped in the loop, so this entry is added only when the track count
            // exactly equals AUTO_SEARCH_MAX_ITEMS.
            if (trackAdapter.getCount() == Constants.AUTO_SEARCH_MAX_ITEMS) {
                trackAdapter.addDatas(new SpecialMedia(Media.Type.SPECIAL_MORE, Media.Type.TRACK));
            }
        }
    };

    public void search(String query) {
        searchString = query;
        // The call returns at once. Results arrive later through listener, and each query sends
        // its own quantity parameter.
        SwExtra.searchOnMultipleObjects(query, listener, TAG, "quantity=10;");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both real results and "more" entries come through here, so the type decides what happens
        // next.
        Media mediaObject = (Media) parent.getAdapter().getItem(position);

        switch (mediaObject.type) {
            case SPECIAL_MORE:
                int page = 0;
                // Artist maps to tab 0 and album to tab 1. Any other subtype, including track,
                // maps to tab 2.
                Media.Type specialCellType = ((SpecialMedia) mediaObject).subType;

                if (specialCellType == Media.Type.ARTIST) {
                    page = 0;
                } else if (specialCellType == Media.Type.ALBUM) {
                    page = 1;
                } else {
                    page = 2;
                }
                showSearchResults(page);
                break;

            default:
                // Opening the media comes first, followed by an analytics event picked from the
                // item's type.
                MediaHelper.openMedia(getActivity(), mediaObject);

                if (mediaObject.type == Media.Type.ALBUM) {
                    AnalyticsTrackers.sendEvent(Constants.ANALYTICS_SEARCH, Constants.ANALYTICS_SEARCH_ALBUM, null);
                } else if (mediaObject.type == Media.Type.ARTIST) {
                    AnalyticsTrackers.sendEvent(Constants.ANALYTICS_SEARCH, Constants.ANALYTICS_SEARCH_ARTIST, null);
                } else if (mediaObject.type == Media.Type.TRACK) {
                    AnalyticsTrackers.sendEvent(Constants.ANALYTICS_SEARCH, Constants.ANALYTICS_SEARCH_ARTIST, null);
                }
                break;
        }
    }
}
