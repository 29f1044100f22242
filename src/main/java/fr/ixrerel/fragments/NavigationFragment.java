/*
 * Builds the left navigation drawer: onCreateView inflates the menu, routes every button to
 * onClick and highlights the entry that matches the hosting activity or its selected playlists
 * tab. onResume waits for Connection.reconnectIfNeeded to succeed, then update requests the
 * logged-in user's playlists through SwPlaylist, and playlistListener feeds the result into
 * playlistAdapter, which AdapterLinearLayout draws with playlistCellProvider. onClick either
 * starts a new activity and closes the drawer, or, when the target screen is already showing, only
 * toggles the drawer or switches the playlists tab. The view fields are assigned in onCreateView,
 * so update, updateOnNetworkStateChange and updatePlaylistSelector depend on it having run.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwPlaylist;

import fr.teltaria.android.list.ManagedAdapter;
import fr.teltaria.android.list.PoolCellCommunicator;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.activities.LoginActivity;
import fr.ixrerel.activities.PlaylistsActivity;
import fr.ixrerel.activities.SearchActivity;
import fr.ixrerel.activities.SearchResultActivity;
import fr.ixrerel.activities.SettingsActivity;
import fr.ixrerel.activities.WebViewActivity;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.tools.AnalyticsTrackers;
import fr.ixrerel.views.AdapterLinearLayout;
import fr.ixrerel.views.CustomScrollView;

import java.util.List;

public class NavigationFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Passed as the request tag to SwPlaylist.getPlaylists.
	 */
	private static final String TAG = "NavigationFragment";

	/**
	 * Each menu entry pairs a button, whose selected state drives its highlight, with a selector
	 * view shown as its indicator; the branches that set them leave exactly one selector visible.
	 */
	private View loginButton;
	private View legalButton;
	private View synchronizeButton;
	private View offerButton;
	private View searchButton;
	private View searchSelector;
	private View favoritesButton;
	private View favoritesSelector;
	private View ambianceButton;
	private View ambianceSelector;
	private View genreButton;
	private View genreSelector;
	private View homeButton;
	private View homeSelector;
	private AdapterLinearLayout playlist;
	private View playlistOfflineBlock;
	private View playlistEmptyBlock;
	private TextView playlistEmptyText;
	
	/**
	 * Created with the fragment instance rather than in onCreateView, so the same adapter is
	 * reused if the view is rebuilt; playlistListener replaces its data on each response.
	 */
	private ManagedAdapter<Media> playlistAdapter = new ManagedAdapter<Media>();
	
	/**
	 * Receives the getPlaylists result. A failed or null response falls back to the offline user's
	 * stored playlists, and if SwOfflineManager has no current user the list stays null and the
	 * empty block is shown.
	 */
	SwWebServiceResult<SwFeedPlaylist> playlistListener = new SwWebServiceResult<SwFeedPlaylist>()
	{
        @Override
		public void onResponse(SwFeedPlaylist response, Exception error, Object requestTag)
		{
        	
    		// The response can arrive after the fragment is detached, when getResources would
    		// throw, so the whole update is skipped then.
    		if (getActivity() != null)
    		{
    			List<Media> list = null;
    			if (error != null || response == null)
    			{
    				// Fall back to the offline playlists when the request failed
    				if (SwOfflineManager.getInstance().getCurrentUser() != null)
					{
    					list = Media.dataListToMediaList(null, SwOfflineManager.getInstance().getCurrentUser().getPlaylistsOffline(), Constants.NO_LIMIT);
					}
    			}
    			else
    				list = Media.dataListToMediaList(null, response.getWsResults(), Constants.NO_LIMIT);
    			// Shown when there is nothing to list: a null or zero-size list gives VISIBLE,
    			// three playlists give GONE.
    			playlistEmptyBlock.setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
    			// Same view the playlistEmptyText field holds, looked up again from the block.
    			TextView playlistEmptyText = (TextView)playlistEmptyBlock.findViewById(R.id.playlist_empty_text);
    			
    			// The message depends on connectivity at response time: connected gives the plain
    			// no-playlist text, disconnected gives the offline variant.
    			if (list == null || list.size() == 0)
    			{
    				if (IxreRel.getInstance().hasAnActiveConnection())
    					playlistEmptyText.setText(getResources().getString(R.string.no_playlist_info));
    				else
    					playlistEmptyText.setText(R.string.no_playlist_info_offline);
    			}
    			// Runs for every outcome, including null, so the adapter always carries the latest
    			// result.
    			playlistAdapter.setDatas(list);
    		}
		}
	};
	
	/**
	 * Builds each drawer playlist row through CellBuilder, handing it the activity and the shared
	 * PoolCellCommunicator.
	 */
	MediaViewProvider playlistCellProvider = new MediaViewProvider()
	{
		@Override
		public View getCell(final int position, Object item, final int cellLayoutType, View v, final ViewGroup parent) 
		{
			return CellBuilder.getNavigationPlaylistCell((Media) item, v, parent, position, getActivity(), PoolCellCommunicator.getInstance());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager attaches the returned view; the
		// layout root must be a CustomScrollView or the cast throws.
		CustomScrollView v = (CustomScrollView) inflater.inflate(R.layout.fragment_navigation, container, false);

		if (v == null)
			return null;
		
		// Must be set before the adapter is given to the list further down, so rows can be built.
		playlistAdapter.setListCellBuilder(playlistCellProvider);

		loginButton = v.findViewById(R.id.login_button);
		homeButton = v.findViewById(R.id.home_button);
		homeSelector = v.findViewById(R.id.home_selector);
		searchButton = v.findViewById(R.id.search_button);
		searchSelector = v.findViewById(R.id.search_selector);
		favoritesButton = v.findViewById(R.id.favorites_button);
		favoritesSelector = v.findViewById(R.id.favorites_selector);
		ambianceButton = v.findViewById(R.id.ambiances_button);
		ambianceSelector = v.findViewById(R.id.ambiances_selector);
		genreButton = v.findViewById(R.id.genre_button);
		genreSelector = v.findViewById(R.id.genre_selector);
		legalButton = v.findViewById(R.id.legal_button);
		offerButton = v.findViewById(R.id.offre_button);
		synchronizeButton = v.findViewById(R.id.sync_button);
		
		// Search and search results share one entry; in PlaylistsActivity any tab other than
		// ambiance or genre highlights favorites. Other hosts leave the selectors as inflated.
		if (getActivity() instanceof HomeActivity)
		{
			homeButton.setSelected(true);
			homeSelector.setVisibility(View.VISIBLE);
			searchSelector.setVisibility(View.GONE);
			favoritesSelector.setVisibility(View.GONE);
			ambianceSelector.setVisibility(View.GONE);
			genreSelector.setVisibility(View.GONE);
		}
		else if (getActivity() instanceof SearchActivity || getActivity() instanceof SearchResultActivity)
		{
			searchButton.setSelected(true);
			homeSelector.setVisibility(View.GONE);
			searchSelector.setVisibility(View.VISIBLE);
			favoritesSelector.setVisibility(View.GONE);
			ambianceSelector.setVisibility(View.GONE);
			genreSelector.setVisibility(View.GONE);
		}
		else if (getActivity() instanceof PlaylistsActivity)
		{
			if (((BaseActivity)getActivity()).getPlaylistsTabSelected() == Constants.TAB_AMBIANCE)
			{
				ambianceButton.setSelected(true);
				homeSelector.setVisibility(View.GONE);
				searchSelector.setVisibility(View.GONE);
				favoritesSelector.setVisibility(View.GONE);
				ambianceSelector.setVisibility(View.VISIBLE);
				genreSelector.setVisibility(View.GONE);
			}
			else if (((BaseActivity)getActivity()).getPlaylistsTabSelected() == Constants.TAB_GENRE)
			{
				genreButton.setSelected(true);
				homeSelector.setVisibility(View.GONE);
				searchSelector.setVisibility(View.GONE);
				favoritesSelector.setVisibility(View.GONE);
				ambianceSelector.setVisibility(View.GONE);
				genreSelector.setVisibility(View.VISIBLE);
			}
			else
			{
				favoritesButton.setSelected(true);
				homeSelector.setVisibility(View.GONE);
				searchSelector.setVisibility(View.GONE);
				favoritesSelector.setVisibility(View.VISIBLE);
				ambianceSelector.setVisibility(View.GONE);
				genreSelector.setVisibility(View.GONE);
			}
		}
		
		// All nine buttons share onClick, which tells them apart by comparing the clicked view
		// with each field.
		loginButton.setOnClickListener(this);
		legalButton.setOnClickListener(this);
		synchronizeButton.setOnClickListener(this);
		offerButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		favoritesButton.setOnClickListener(this);
		ambianceButton.setOnClickListener(this);
		genreButton.setOnClickListener(this);

		playlistOfflineBlock = v.findViewById(R.id.playlist_offline_block);
		playlistEmptyBlock = v.findViewById(R.id.playlist_empty_block);
		// Kept as a field for updateOnNetworkStateChange.
		playlistEmptyText = (TextView)playlistEmptyBlock.findViewById(R.id.playlist_empty_text);

		playlist = (AdapterLinearLayout) v.findViewById(R.id.list_playlist);
		playlist.setAdapter(playlistAdapter);
		// Opening a playlist also closes the drawer, so the chosen media is visible at once.
		playlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) 
			{
				MediaHelper.openMedia(getActivity(), (Media) playlistAdapter.getItem(position));
				((BaseActivity)getActivity()).closeDrawer(Gravity.LEFT);
			}
		});
		
		return v;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Playlists refresh only after a successful reconnect; onError leaves the drawer as it
		// was.
		Connection.reconnectIfNeeded(new Connection.ReconnectCallback()
		{
			@Override
			public void onSuccess() 
			{
				update();
				// Runs after update has sent its request, so the listener may later overwrite this
				// text: connected clears it to empty, then an empty response sets the no-playlist
				// message.
				updateOnNetworkStateChange(IxreRel.getInstance().hasAnActiveConnection());
			}

			@Override
			public void onError() {}
		});
	}

	/**
	 * Logged in: sends the playlist request and shows the list; logged out: shows the offline
	 * block and hides both list and empty block. The login button is visible only when logged out.
	 */
	public void update()
	{
		if (Connection.isLoggedIn())
		{
			// Request parameters travel as one semicolon-separated string; only the trailing critv
			// value varies, read from the current buddy id at call time.
			SwPlaylist.getPlaylists(playlistListener, TAG, "sort=creation_date DESC; quantity=200; crito=playlist; critp=owner_id; critt=equalitynum; bonus_track=true; critv=" + IxreRelGlobal.getInstance().getBuddyId());
			// The list is shown before the response arrives; whether the empty block appears is
			// decided later in playlistListener.
			playlist.setVisibility(View.VISIBLE);
			playlistOfflineBlock.setVisibility(View.GONE);
		}
		else
		{
			playlist.setVisibility(View.GONE);
			playlistOfflineBlock.setVisibility(View.VISIBLE);
			playlistEmptyBlock.setVisibility(View.GONE);
		}

		if (Connection.isLoggedIn())
			loginButton.setVisibility(View.GONE);
		else
			loginButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Changes only the empty-state text, never the block's visibility; true clears it, false sets
	 * the offline message.
	 */
	public void updateOnNetworkStateChange(boolean active)
	{
		if (active == true)
		{
			playlistEmptyText.setText("");
		}
		else
		{
			playlistEmptyText.setText(R.string.no_playlist_info_offline);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Stays null when the target screen is already showing; only a non-null intent starts an
		// activity at the end.
		Intent i = null;

		if (v.equals(loginButton))
		{
			AnalyticsTrackers.sendEvent(Constants.ANALYTICS_MENU, Constants.ANALYTICS_MENU_CONNECTION, null);
			i = new Intent(getActivity(), LoginActivity.class);
		}
		else if (v.equals(homeButton))
		{
			// Tapping the current screen's entry just toggles the drawer instead of relaunching
			// it.
			if (getActivity() instanceof HomeActivity)
			{
				((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
			}
			else
			{
				i = new Intent(getActivity(), HomeActivity.class);
			}
		}
		else if (v.equals(searchButton))
		{
			AnalyticsTrackers.sendEvent(Constants.ANALYTICS_MENU, Constants.ANALYTICS_MENU_SEARCH, null);
			if (!(getActivity() instanceof SearchActivity) && !(getActivity() instanceof SearchResultActivity))
			{
				i = new Intent(getActivity(), SearchActivity.class);
			}
			else
			{
				((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
			}
		}
		else if (v.equals(favoritesButton))
		{
			if (getActivity() instanceof PlaylistsActivity)
			{
				// Tapping the tab already open only toggles the drawer; another tab is switched in
				// place before toggling.
				if (((BaseActivity)getActivity()).getPlaylistsTabSelected() == Constants.TAB_FAVORITE)
				{
					((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
				}
				else
				{
					((BaseActivity)getActivity()).setPlaylistsTab(Constants.TAB_FAVORITE);
					((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
				}
			}
			else
			{
				i = new Intent(getActivity(), PlaylistsActivity.class);
				// The extra tells PlaylistsActivity which tab to open.
				i.putExtra(Constants.EXTRA_PLAYLIST_TAB, Constants.TAB_FAVORITE);
			}
			// Called on both paths so the highlight moves immediately, before any new activity
			// appears.
			updatePlaylistSelector(Constants.TAB_FAVORITE);
		}
		else if (v.equals(ambianceButton))
		{
			if (getActivity() instanceof PlaylistsActivity)
			{
				if (((BaseActivity)getActivity()).getPlaylistsTabSelected() == Constants.TAB_AMBIANCE)
				{
					((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
				}
				else
				{
					((BaseActivity)getActivity()).setPlaylistsTab(Constants.TAB_AMBIANCE);
					((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
				}
			}
			else
			{
				i = new Intent(getActivity(), PlaylistsActivity.class);
				i.putExtra(Constants.EXTRA_PLAYLIST_TAB, Constants.TAB_AMBIANCE);
			}
			updatePlaylistSelector(Constants.TAB_AMBIANCE);
		}
		else if (v.equals(genreButton))
		{
			if (getActivity() instanceof PlaylistsActivity)
			{
				if (((BaseActivity)getActivity()).getPlaylistsTabSelected() == Constants.TAB_GENRE)
				{
					((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
				}
				else
				{
					((BaseActivity)getActivity()).setPlaylistsTab(Constants.TAB_GENRE);
					((BaseActivity)getActivity()).toggleDrawerState(Gravity.LEFT);
				}
			}
			else
			{
				i = new Intent(getActivity(), PlaylistsActivity.class);
				i.putExtra(Constants.EXTRA_PLAYLIST_TAB, Constants.TAB_GENRE);
			}
			updatePlaylistSelector(Constants.TAB_GENRE);
		}
		else if (v.equals(offerButton))
		{
			i = new Intent(getActivity(), WebViewActivity.class);
			// Opens a fixed web page in WebViewActivity through EXTRA_URL and records an analytics
			// view.
			i.putExtra(Constants.EXTRA_URL, "https://www.app-vendor.example/mob/offre");
			AnalyticsTrackers.sendView(Constants.ANALYTICS_ASSURANCE);
		}
		else if (v.equals(legalButton))
		{
			i = new Intent(getActivity(), WebViewActivity.class);
			i.putExtra(Constants.EXTRA_URL, "https://streaming.app-vendor.example/mentions_legales2015");
			AnalyticsTrackers.sendView(Constants.ANALYTICS_LEGAL);
		}
		else if (v.equals(synchronizeButton))
		{
			// The synchronize entry leads to SettingsActivity.
			i = new Intent(getActivity(), SettingsActivity.class);
		}
		if (i != null)
		{
			// If the target activity is already in the back stack, the activities above it are
			// finished and it comes to the front instead of a duplicate being stacked.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			((BaseActivity)getActivity()).closeDrawer(Gravity.LEFT);
		}
	}
	
	/**
	 * Any value other than TAB_FAVORITE or TAB_AMBIANCE falls through to genre. Home and search
	 * selectors are hidden, but their buttons' selected state is left unchanged.
	 */
	public void updatePlaylistSelector(int which)
	{
		if (which == Constants.TAB_FAVORITE)
		{
			favoritesButton.setSelected(true);
			ambianceButton.setSelected(false);
			genreButton.setSelected(false);
			homeSelector.setVisibility(View.GONE);
			searchSelector.setVisibility(View.GONE);
			favoritesSelector.setVisibility(View.VISIBLE);
			ambianceSelector.setVisibility(View.GONE);
			genreSelector.setVisibility(View.GONE);
		}
		else if (which == Constants.TAB_AMBIANCE)
		{
			favoritesButton.setSelected(false);
			ambianceButton.setSelected(true);
			genreButton.setSelected(false);
			homeSelector.setVisibility(View.GONE);
			searchSelector.setVisibility(View.GONE);
			favoritesSelector.setVisibility(View.GONE);
			ambianceSelector.setVisibility(View.VISIBLE);
			genreSelector.setVisibility(View.GONE);
		}
		else
		{
			favoritesButton.setSelected(false);
			ambianceButton.setSelected(false);
			genreButton.setSelected(true);
			homeSelector.setVisibility(View.GONE);
			searchSelector.setVisibility(View.GONE);
			favoritesSelector.setVisibility(View.GONE);
			ambianceSelector.setVisibility(View.GONE);
			genreSelector.setVisibility(View.VISIBLE);
		}
	}
}
