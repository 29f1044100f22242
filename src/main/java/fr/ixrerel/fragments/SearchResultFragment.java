/*
 * Shows search results for one query in three swipeable lists (artists, albums, tracks) and loads
 * each list from its own paged web request. onCreateView reads the query and start tab from the
 * launching intent, builds the tab bar, the action-bar search field and a three-page pager, and
 * sends the first request for each category. Each result callback appends its page to the shared
 * adapter of that category and clears its waiting flag. onEndOfList asks for the next page using
 * the adapter count as offset. Editing the search field restarts the whole screen with the new
 * text.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwDataArtist;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedArtist;
import com.selrarel.android.library.data.SwFeedTrack;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwAlbum;
import com.selrarel.android.library.webservices.SwArtist;
import com.selrarel.android.library.webservices.SwTrack;

import fr.teltaria.android.application.DeviceData;
import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.R;
import fr.ixrerel.activities.SearchActivity;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.Player;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseFragment;
import fr.ixrerel.tools.RetryableLoader;
import fr.ixrerel.tools.ViewTranslator;
import fr.ixrerel.views.CustomRefreshableListView;

import java.util.List;

/**
 * Acts as the item-click and end-of-list listener for all three page lists; it tells them apart by
 * comparing the list passed in with the artistList, albumList and trackList fields.
 */
public class SearchResultFragment extends BaseFragment implements AdapterView.OnItemClickListener, CustomRefreshableListView.OnEndOfListListener {

    private static final String TAG = "SearchResultFragment";

    private LayoutInflater inflater;
    private RetryableLoader loader;
    private TextView artistTab;
    private TextView albumTab;
    private TextView trackTab;
    private ViewPager pager;
    private PagerAdapter adapter;
    /**
     * Negative means the indicator has not been placed yet: the first updateTabs call moves it
     * straight to its spot, and later calls animate from this stored x to the new one.
     */
    private float indicatorX = -1;
    private View tabIndicator;
    public EditText searchField;
    private View searchView;
    /**
     * Starts true so that the setText in onCreateView only clears the flag and does not start a new
     * search.
     */
    private boolean autoSearchUpdate = true;
    private String searchText;
    /**
     * Taken from the intent in onCreateView; the result callbacks compare it with 0, 1 or 2 to
     * decide whether their response ends the loading state.
     */
    private int tabIndex = 0;
    /**
     * Set while a next-page request of that category is in flight, so repeated end-of-list events
     * do not send duplicate requests; each callback clears its flag.
     */
    private boolean waitingForArtists = false;
    private boolean waitingForAlbums = false;
    private boolean waitingForTracks = false;
    /**
     * Set when a response comes back with neither feed nor error; onEndOfList then stops asking
     * for more of that category.
     */
    private boolean noMoreArtist = false;
    private boolean noMoreAlbum = false;
    private boolean noMoreTrack = false;
    /**
     * The adapters live as long as the fragment, while the pager may destroy and rebuild their
     * list views, so loaded results survive page recycling.
     */
    private ManagedAdapter<Media> artistAdapter;
    private ManagedAdapter<Media> albumAdapter;
    private ManagedAdapter<Media> trackAdapter;
    private CustomRefreshableListView artistList;
    private CustomRefreshableListView albumList;
    private CustomRefreshableListView trackList;
    /** Added with the view and removed with it, as the player outlives this fragment. */
    private Player.PlayerListener playerListener;
    /**
     * Each provider builds one row type for its adapter; the album and track rows also get their
     * adapter's cell communicator, which lets messages reach visible cells.
     */
    private MediaViewProvider artistViewProvider = new MediaViewProvider() {

        @Override
        public View getCell(int position, Object data, int type, View currentView, ViewGroup parent) {
            return CellBuilder.getResultArtistCell((Media) data, currentView, parent, position, getActivity());
        }
    };
    private MediaViewProvider albumViewProvider = new MediaViewProvider() {

        @Override
        public View getCell(int position, Object data, int type, View currentView, ViewGroup parent) {
            return CellBuilder.getAlbumCell((Media) data, currentView, parent, position, getActivity(), albumAdapter.getCellCommunicator());
        }
    };
    private MediaViewProvider trackViewProvider = new MediaViewProvider() {

        @Override
        public View getCell(int position, Object data, int type, View currentView, ViewGroup parent) {
            return CellBuilder.getResultTrackCell((Media) data, currentView, parent, position, getActivity(), trackAdapter.getCellCommunicator());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup res = (ViewGroup) inflater.inflate(R.layout.fragment_search_result, null);
        if (res == null) {

            return null;
        }

        artistTab = (TextView) res.findViewById(R.id.artist_tab);
        albumTab = (TextView) res.findViewById(R.id.album_tab);
        trackTab = (TextView) res.findViewById(R.id.track_tab);
        searchView = res.findViewById(R.id.search_view);
        // Wraps the inflated root so the loading state can be ended with success() or error() by
        // whichever result callback belongs to the start tab.
        loader = new RetryableLoader(getActivity(), res);
        // Tab indices 0, 1 and 2 match the pager positions used in instantiateItem, so a tap
        // scrolls smoothly to the matching list.
        artistTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, true);
            }
        });

        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, true);
            }
        });

        trackTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2, true);
            }
        });

        artistAdapter = new ManagedAdapter<Media>();
        albumAdapter = new ManagedAdapter<Media>();
        trackAdapter = new ManagedAdapter<Media>();
        artistAdapter.setListCellBuilder(artistViewProvider);
        albumAdapter.setListCellBuilder(albumViewProvider);
        trackAdapter.setListCellBuilder(trackViewProvider);
        // Tells every track cell about the newly playing track through the communicator, with null
        // as the target cell, so the rows can update their playing state.
        Player.getInstance().addListener(playerListener = new Player.PlayerListener() {
            @Override
            public void onTrackChange(Track newTrack) {
                trackAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_CHANGE_MESSAGE, newTrack);
            }
        });
        searchText = getActivity().getIntent().getStringExtra(Constants.EXTRA_SEARCH_TEXT);
        tabIndex = getActivity().getIntent().getIntExtra(Constants.EXTRA_SEARCH_TAB, 0);
        // Replaces the action bar content with the search cell layout; searchField is looked up
        // inside that custom view, not inside res.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(R.layout.search_cell);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        searchField = (EditText) actionBar.getCustomView().findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first change comes from filling in the current search text, not from the user
                if (autoSearchUpdate) {
                    autoSearchUpdate = false;
                    return;
                }
                // Queries of two characters or fewer are ignored; typing a third, e.g. "abc",
                // starts a fresh SearchActivity with that text.
                if (s == null || s.length() <= 2) {
                    return;
                }
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra(Constants.EXTRA_SEARCH_TEXT, s.toString());
                // CLEAR_TOP together with finish() leaves only the new search screen on the stack
                // instead of piling up result screens.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
            }
        });
        pager = (ViewPager) res.findViewById(R.id.pager);
        // Must run after the watcher is attached: the watcher swallows exactly one change via
        // autoSearchUpdate, so filling the field earlier would leave the flag set and drop the
        // user's first real edit.
        searchField.setText(searchText);
        tabIndicator = res.findViewById(R.id.tab_indicator);
        this.inflater = inflater;
        // Three fixed pages. Each page is a new list view bound to the adapter for its position
        // and registered in the matching field, so onEndOfList can identify it.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CustomRefreshableListView v = new CustomRefreshableListView(getActivity(), null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Position 1 shows albums and 2 shows tracks; 0 and any other value fall to the
                // artist list.
                switch (position) {

                    case 1:
                        v.setAdapter(albumAdapter);
                        albumList = v;
                        break;
                    case 2:
                        v.setAdapter(trackAdapter);
                        trackList = v;
                        break;
                    default:
                        v.setAdapter(artistAdapter);
                        artistList = v;
                        break;
                }
                v.setOnItemClickListener(SearchResultFragment.this);
                v.setOnEndOfListListener(SearchResultFragment.this);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // Clearing the field stops onEndOfList from matching a list that is no longer in
                // the pager.
                switch (position) {

                    case 1:
                        albumList = null;
                        break;
                    case 2:
                        trackList = null;
                        break;
                    default:
                        artistList = null;
                        break;
                }
            }
        };
        pager.setAdapter(adapter);
        // The page-change listener is attached only afterwards, so updateTabs is called by hand to
        // colour the start tab and place the indicator.
        pager.setCurrentItem(tabIndex);
        updateTabs(tabIndex);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // First page of each category: 20 items whose text matches searchText wrapped in percent
        // signs, with no offset. The artist criteria add a second condition on nb_albums. The
        // waiting flags are not set for these calls.
        SwAlbum.getAlbums(albumResult, TAG, "quantity=20; crito=album;  critp=title; critt=like; critv=%" + searchText + "%");
        SwTrack.getTracks(trackResult, TAG, "quantity=20; crito=track;  critp=title; critt=like; critv=%" + searchText + "%");
        SwArtist.getArtists(artistResult, TAG, "quantity=20; crito_0=artist; critp_0=name;  critt_0=like; critv_0=%" + searchText + "%; crito_1=artist; critp_1=nb_albums; critt_1=numsup; critv_1=0;");
        return res;
    }

    @Override
    public void onDestroyView() {
        // The player is a shared instance, so without this removal it would keep calling into
        // adapters of a dead view.
        Player.getInstance().removeListener(playerListener);
        super.onDestroyView();
    }

    /**
     * Resets all three tab colours, marks the one at pos as selected, and moves the indicator to
     * the centre of that tab's third of the screen width.
     */
    private void updateTabs(int pos) {
        int width = DeviceData.get().getDeviceWidth();
        albumTab.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
        trackTab.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
        artistTab.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
        switch (pos) {

            case 1:
                albumTab.setTextColor(getActivity().getResources().getColor(R.color.tab_selected));
                break;
            case 2:
                trackTab.setTextColor(getActivity().getResources().getColor(R.color.tab_selected));
                break;
            default:
                artistTab.setTextColor(getActivity().getResources().getColor(R.color.tab_selected));
                break;
        }

        // Centre the indicator under the selected third of the screen
        if (indicatorX < 0) {
            // Example with width 1080, pos 1 and indicator width 60: 1 * 1080 / 3 = 360, plus 1080
            // / 6 = 180, minus 30, gives 510.
            indicatorX = (pos * width / 3.0f) + (width / 6.0f) - getActivity().getResources().getDimensionPixelSize(R.dimen.tab_indicator_width) / 2.0f;
            ViewTranslator translator = new ViewTranslator(tabIndicator);
            translator.setTranslateX(indicatorX);
        } else {
            // Stops any running slide first, so the new animation always starts from the stored
            // indicatorX.
            tabIndicator.clearAnimation();
            float destX = (pos * width / 3.0f) + (width / 6.0f) - tabIndicator.getWidth() / 2.0f;
            // Animates from the previous x to destX. fillAfter keeps the view drawn at destX,
            // which is also stored as the start point for the next move.
            TranslateAnimation anim = new TranslateAnimation(indicatorX, destX, 0, 0);
            indicatorX = destX;
            anim.setInterpolator(new AccelerateDecelerateInterpolator(getActivity(), null));
            anim.setDuration(300);
            anim.setFillAfter(true);
            tabIndicator.startAnimation(anim);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the clicked list's own adapter, so the same handler serves artists,
        // albums and tracks.
        Media media = (Media) parent.getAdapter().getItem(position);
        MediaHelper.openMedia(getActivity(), media);
    }

    SwWebServiceResult<SwFeedAlbum> albumResult = new SwWebServiceResult<SwFeedAlbum>() {

        @Override
        public void onResponse(SwFeedAlbum feed, Exception error, Object requestTag) {
            // A response can arrive after the fragment has left its activity; it is then dropped
            // before any view or adapter is touched.
            if (getActivity() == null) {
                return;
            }

            waitingForAlbums = false;
            if (error == null && feed != null) {
                // Only the response for the tab the screen opened on hides the loader and shows
                // the results view; responses for other tabs just fill their lists.
                if (tabIndex == 1) {
                    loader.success();
                    searchView.setVisibility(View.VISIBLE);
                }
                List<SwDataAlbum> results = feed.getWsResults();
                if (results != null && results.size() > 0) {
                    // New results are appended rather than replacing the list, so each page
                    // extends what is already shown.
                    albumAdapter.addDatas(Media.dataListToMediaList(null, results, Constants.NO_LIMIT));
                }
            } else if (error == null) {
                noMoreAlbum = true;
                // No album at all for the tab the screen opened on: its empty list is shown.
                if (tabIndex == 1) {
                    loader.success();
                    searchView.setVisibility(View.VISIBLE);
                }
            } else {
                // Any error, from any category and on any page, puts the loader into its error
                // state.
                loader.error();
            }
        }
    };
    /**
     * Same handling as albumResult, but for artists, keyed to tab 0 and the noMoreArtist flag.
     */
    SwWebServiceResult<SwFeedArtist> artistResult = new SwWebServiceResult<SwFeedArtist>() {
        @Override
        public void onResponse(SwFeedArtist feed, Exception error, Object requestTag) {
            if (getActivity() == null) {
                return;
            }

            waitingForArtists = false;
            if (error == null && feed != null) {
                if (tabIndex == 0) {
                    loader.success();
                    searchView.setVisibility(View.VISIBLE);
                }
                List<SwDataArtist> results = feed.getWsResults();
                if (results != null && results.size() > 0) {
                    artistAdapter.addDatas(Media.dataListToMediaList(null, results, Constants.NO_LIMIT));
                }
            } else if (error == null) {
                noMoreArtist = true;
                if (tabIndex == 0) {
                    loader.success();
                    searchView.setVisibility(View.VISIBLE);
                }
            } else {
                loader.error();
            }
        }
    };
    /**
     * Same handling as albumResult, but for tracks, keyed to tab 2 and the noMoreTrack flag.
     */
    SwWebServiceResult<SwFeedTrack> trackResult = new SwWebServiceResult<SwFeedTrack>() {

        @Override
        public void onResponse(SwFeedTrack feed, Exception error, Object requestTag) {
            if (getActivity() == null) {
                return;
            }

            waitingForTracks = false;
            if (error == null && feed != null) {
                if (tabIndex == 2) {
                    loader.success();
                    searchView.setVisibility(View.VISIBLE);
                }
                List<SwDataTrack> results = feed.getWsResults();
                if (results != null && results.size() > 0) {
                    trackAdapter.addDatas(Media.dataListToMediaList(null, results, Constants.NO_LIMIT));
                }
            } else if (error == null) {
                noMoreTrack = true;
                if (tabIndex == 2) {
                    loader.success();
                    searchView.setVisibility(View.VISIBLE);
                }
            } else {
                loader.error();
            }
        }
    };

    /**
     * Called when a list is scrolled to its end. Only the category whose list matches, with no
     * request pending and not marked exhausted, sends a request for the next page.
     */
    @Override
    public void onEndOfList(CustomRefreshableListView list, Object lastContent) {
        if (list == albumList && !waitingForAlbums && !noMoreAlbum) {
            // The offset is the number of items already loaded: after two pages of 20, first=40
            // asks for items from the 41st on.
            SwAlbum.getAlbums(albumResult, TAG, "quantity=20; crito=album;  critp=title; critt=like; critv=%" + searchText + "%; first=" + albumAdapter.getCount() + ";");
            waitingForAlbums = true;
        } else if (list == trackList && !waitingForTracks && !noMoreTrack) {
            SwTrack.getTracks(trackResult, TAG, "quantity=20; crito=track;  critp=title; critt=like; critv=%" + searchText + "%; first=" + trackAdapter.getCount() + ";");
            waitingForTracks = true;
        } else if (list == artistList && !waitingForArtists && !noMoreArtist) {
            waitingForArtists = true;
            SwArtist.getArtists(artistResult, TAG, "quantity=20; crito_0=artist; critp_0=name;  critt_0=like; critv_0=%" + searchText + "%; crito_1=artist; critp_1=nb_albums; critt_1=numsup; critv_1=0; first=" + artistAdapter.getCount() + ";");
        }
    }
}
