/*
 * Shows three playlist collections (favorites, ambiances, genres) as pages of a ViewPager, each
 * page a two-column GridView backed by its own ManagedAdapter. onCreateView builds the tabs and
 * pager, then requests the three collections through SwCollection.getPlaylists, each with its own
 * listener that fills the matching adapter. The listeners share the loader and the failedFeeds
 * counter, so the retry state appears only after three failures. Tab clicks and page swipes both
 * go through updateTabs, which recolors the tab labels and moves an indicator under the selected
 * tab. Tapping a grid cell opens that Media.
 */
package fr.ixrerel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwCollection;

import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.R;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.tools.RetryableLoader;
import fr.ixrerel.tools.ViewTranslator;
import fr.ixrerel.views.CustomRefreshableListView;

import java.util.List;

public class PlaylistsFragment extends Fragment implements AdapterView.OnItemClickListener, CustomRefreshableListView.OnEndOfListListener
{
	private static final String TAG = "PlaylistsFragment";
	
	private View               playlistsView;
	private CustomRefreshableListView   genresList;
	private CustomRefreshableListView   ambiancesList;
	private CustomRefreshableListView   favoritesList;
	private TextView           genresTab;
	private TextView           ambiancesTab;
	private TextView           favoritesTab;
	private PagerAdapter adapter;
	private ViewPager pager;
	private View       tabIndicator;
	private int tabIndex = 0;
	/**
	 * -1 marks an indicator that has not been placed yet; after that this holds the indicator's
	 * current x in pixels and is the start point of the next animation.
	 */
	private float indicatorX = -1.f;
	
	private LayoutInflater inflater;
	private RetryableLoader loader;
	/** Feeds that failed; when all three have, the loader shows its retry state. */
	private int failedFeeds = 0;
	
	
	private ManagedAdapter<Media> favoritesAdapter;
	private ManagedAdapter<Media> ambiancesAdapter;
	private ManagedAdapter<Media> genresAdapter;
	
	/**
	 * Receives the favorites feed; each successful call replaces the whole content of
	 * favoritesAdapter.
	 */
	SwWebServiceResult<SwFeedPlaylist> favoritesListener = new SwWebServiceResult<SwFeedPlaylist>()
	{
		@Override
		public void onResponse(SwFeedPlaylist res, Exception e, Object id)
		{
			// getActivity() is null once the fragment is detached, so a late response is dropped
			// without touching views or adapters.
			if (getActivity() == null)
			{
				return;
			}
			
			// A failed or empty response leaves the list as it was; once all three feeds have
			// failed, the loader offers to retry.
			if (e == null && res != null)
			{
				// A single successful feed is enough to hide the loader and reveal the playlists,
				// even if the other feeds later fail.
				loader.success();
				playlistsView.setVisibility(View.VISIBLE);
				// Clearing first keeps a repeated response from stacking on top of the previous
				// items.
				favoritesAdapter.cleanAll();
				List<Media> l = Media.dataListToMediaList(null, res.getWsResults(), Constants.NO_LIMIT);
				favoritesAdapter.setDatas(l);
			}
			else if (e != null && ++failedFeeds == 3)
			{
				loader.error();
			}
		}
	};
	
	/**
	 * Same handling as the favorites listener, feeding ambiancesAdapter.
	 */
	SwWebServiceResult<SwFeedPlaylist> ambiancesListener = new SwWebServiceResult<SwFeedPlaylist>()
	{
		@Override
		public void onResponse(SwFeedPlaylist res, Exception e, Object id)
		{
			if (getActivity() == null)
			{
				return;
			}
			
			if (e == null && res != null)
			{
				loader.success();
				playlistsView.setVisibility(View.VISIBLE);
				ambiancesAdapter.cleanAll();
				List<Media> l  = Media.dataListToMediaList(null, res.getWsResults(), Constants.NO_LIMIT);
				ambiancesAdapter.setDatas(l);
			}
			else if (e != null && ++failedFeeds == 3)
			{
				loader.error();
			}
		}
	};
	
	/**
	 * Same handling as the favorites listener, feeding genresAdapter.
	 */
	SwWebServiceResult<SwFeedPlaylist> genresListener = new SwWebServiceResult<SwFeedPlaylist>()
	{
		@Override
		public void onResponse(SwFeedPlaylist res, Exception e, Object id)
		{
			if (getActivity() == null)
			{
				return;
			}
			
			if (e == null && res != null)
			{
				loader.success();
				playlistsView.setVisibility(View.VISIBLE);
				genresAdapter.cleanAll();
				List<Media> l = Media.dataListToMediaList(null, res.getWsResults(), Constants.NO_LIMIT);
				genresAdapter.setDatas(l);
			}
			else if (e != null && ++failedFeeds == 3)
			{
				loader.error();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_playlists, null);
		
		if (v != null)
		{
			playlistsView = v.findViewById(R.id.playlists_view);
			favoritesTab = (TextView)v.findViewById(R.id.favorites_tab);
			ambiancesTab = (TextView)v.findViewById(R.id.ambiances_tab);
			genresTab = (TextView)v.findViewById(R.id.genres_tab);
			
			// The loader must exist before the requests below are sent, because every listener
			// calls success() or error() on it.
			loader = new RetryableLoader(getActivity(), v);
			
			favoritesTab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pager.setCurrentItem(Constants.TAB_FAVORITE, true);
				}
			});
			ambiancesTab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pager.setCurrentItem(Constants.TAB_AMBIANCE, true);
				}
			});
			genresTab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pager.setCurrentItem(Constants.TAB_GENRE, true);
				}
			});
			
			// The adapters outlive the page views: pages are rebuilt in instantiateItem, but their
			// data stays here, so a destroyed page reappears filled.
			favoritesAdapter = new ManagedAdapter<Media>();
			ambiancesAdapter = new ManagedAdapter<Media>();
			genresAdapter = new ManagedAdapter<Media>();
			
			// All three adapters share one cell provider, so the cells look the same on every tab.
			favoritesAdapter.setListCellBuilder(playlistsViewProvider);
			ambiancesAdapter.setListCellBuilder(playlistsViewProvider);
			genresAdapter.setListCellBuilder(playlistsViewProvider);
			
			tabIndex = getActivity().getIntent().getIntExtra(Constants.EXTRA_SEARCH_TAB, 0);
			
			// show home and custom view
			((BaseActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
			
			pager = (ViewPager)v.findViewById(R.id.pager);
			tabIndicator = v.findViewById(R.id.tab_indicator);
			this.inflater = inflater;
			// A fixed three-page adapter; each page's GridView is its own key object, so
			// isViewFromObject is an identity check.
			adapter = new PagerAdapter()
			{
				@Override
				public boolean isViewFromObject(View view, Object object)
				{
					return (view == object);
				}
				
				@Override
				public int getCount()
				{
					return 3;
				}
				
				@Override
				public Object instantiateItem(ViewGroup container, int position)
				{
					GridView gridView = new GridView(getActivity());
					gridView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
					gridView.setBackgroundColor(getResources().getColor(R.color.window_background));
					// Two columns stretched to fill the width, with scroll bars hidden.
					gridView.setNumColumns(2);
					gridView.setVerticalScrollBarEnabled(false);
					gridView.setHorizontalScrollBarEnabled(false);
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					
					switch (position)
					{
						case Constants.TAB_FAVORITE:
						// Any position other than the ambiance and genre tabs falls back to
						// favorites.
						default:
							gridView.setAdapter(favoritesAdapter);
							break;
						case Constants.TAB_AMBIANCE:
							gridView.setAdapter(ambiancesAdapter);
							break;
						case Constants.TAB_GENRE:
							gridView.setAdapter(genresAdapter);
							break;
					}
					
					// The fragment is the click listener for every page; onItemClick tells pages
					// apart through the clicked grid's adapter.
					gridView.setOnItemClickListener(PlaylistsFragment.this);

					container.addView(gridView);
					
					return gridView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object)
				{
					// The view is removed before the matching list field is cleared; unknown
					// positions clear the favorites field.
					container.removeView((View) object);
					
					switch (position)
					{
						case Constants.TAB_FAVORITE:
						default:
							favoritesList = null;
							break;
						case Constants.TAB_AMBIANCE:
							ambiancesList = null;
							break;
						case Constants.TAB_GENRE:
							genresList = null;
							break;
					}
				}
			};
			
			// The starting tab comes from the playlist-tab extra, with favorites when it is
			// absent.
			tabIndex = getActivity().getIntent().getIntExtra(Constants.EXTRA_PLAYLIST_TAB, Constants.TAB_FAVORITE);
			// setTab moves the pager, so the adapter has to be attached first.
			pager.setAdapter(adapter);
			setTab(tabIndex);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				
				@Override
				public void onPageSelected(final int position)
				{
					// Tracks swipes as well as clicks, so getTabIndex reports the page actually
					// shown.
					tabIndex = position;
					updateTabs(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}
				
				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
				
			});
			
			// Without a connection no request is sent and the loader goes straight to its error
			// state.
			if (IxreRel.getInstance().hasAnActiveConnection())
			{
				// The three requests run independently and may answer in any order; each answer
				// goes to its own listener.
				SwCollection.getPlaylists(favoritesListener, TAG, "collection_id=4; bonus_track=true");
				SwCollection.getPlaylists(ambiancesListener, TAG, "collection_id=5; bonus_track=true");
				SwCollection.getPlaylists(genresListener, TAG, "collection_id=3; bonus_track=true");
			}
			else
			{
				loader.error();
			}
			
		}
		else
		{
			v = null;
		}
					
		return v;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The item is read from the clicked grid's own adapter, so the same handler serves all
		// three pages.
		Media m = (Media)parent.getAdapter().getItem(position);
		MediaHelper.openMedia(getActivity(), m);
	}

	/**
	 * Required by OnEndOfListListener; no paging happens here.
	 */
	@Override
	public void onEndOfList(CustomRefreshableListView listView, Object lastItem)
	{
	}
	
	/**
	 * Builds each grid cell from the Media at that position, reusing convertView when the grid
	 * passes one.
	 */
	private MediaViewProvider playlistsViewProvider = new MediaViewProvider()
	{
		public View getCell(int position, Object obj, int type, View convertView, ViewGroup parent)
		{
			return CellBuilder.getPlaylistsGrid((Media) obj, convertView, parent, position, getActivity());
		}
	};
	
	/**
	 * Picks the view that belongs to the position, only to post the update on its queue; positions
	 * other than favorites and ambiance map to the genres tab.
	 */
	private void updateTabs(final int position)
	{
		View v = null;
		
		if (position == Constants.TAB_FAVORITE)
			v = favoritesTab;
		else if (position == Constants.TAB_AMBIANCE)
			v = ambiancesTab;
		else
			v = genresTab;
		
		// Posted rather than run now; the positions read below come from getLeft and getWidth,
		// which are only meaningful once the tabs have been laid out.
		v.post(new Runnable()
		{
		
			@Override
			public void run()
			{
				((BaseActivity)getActivity()).updateNavigationViewSelector(position);
				// Every tab is reset to the normal color before the selected one is highlighted,
				// so exactly one tab is highlighted.
				favoritesTab.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
				ambiancesTab.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
				genresTab.setTextColor(getActivity().getResources().getColor(R.color.tab_normal));
				switch (position)
				{
					case Constants.TAB_FAVORITE:
					default:
						favoritesTab.setTextColor(getActivity().getResources().getColor(R.color.tab_selected));
						break;
					case Constants.TAB_AMBIANCE:
						ambiancesTab.setTextColor(getActivity().getResources().getColor(R.color.tab_selected));
						break;
					case Constants.TAB_GENRE:
						genresTab.setTextColor(getActivity().getResources().getColor(R.color.tab_selected));
						break;
				}
				boolean anim = true;
				// first placement of the indicator is done without animation
				if (indicatorX < 0.f)
				{
					anim = false;
					
					switch (position)
					{
						case Constants.TAB_FAVORITE:
						default:
							indicatorX = favoritesTab.getLeft() + favoritesTab.getWidth() / 2 - tabIndicator.getWidth() / 2;
							new ViewTranslator(tabIndicator).setTranslateX(indicatorX);
							break;
						case Constants.TAB_AMBIANCE:
							indicatorX = ambiancesTab.getLeft() + ambiancesTab.getWidth() / 2 - tabIndicator.getWidth() / 2;
							new ViewTranslator(tabIndicator).setTranslateX(indicatorX);
							break;
						case Constants.TAB_GENRE:
							indicatorX = genresTab.getLeft() + genresTab.getWidth() / 2 - tabIndicator.getWidth() / 2;
							new ViewTranslator(tabIndicator).setTranslateX(indicatorX);
							break;
					}
				}
				
				// Skipped on the first placement because anim was cleared above.
				if (anim)
				{
					// Cancels an indicator move still in progress before the new one starts.
					tabIndicator.clearAnimation();
				
					float dstX = 0.f;
					
					switch (position)
					{
						case Constants.TAB_FAVORITE:
						default:
							dstX = favoritesTab.getLeft() + favoritesTab.getWidth() / 2 - tabIndicator.getWidth() / 2;
							break;
						case Constants.TAB_AMBIANCE:
							dstX = ambiancesTab.getLeft() + ambiancesTab.getWidth() / 2 - tabIndicator.getWidth() / 2;
							break;
						case Constants.TAB_GENRE:
							dstX = genresTab.getLeft() + genresTab.getWidth() / 2 - tabIndicator.getWidth() / 2;
							break;
					}
					
					// Moves from the last recorded position to the new one over 300 ms;
					// setFillAfter keeps the indicator at the destination once the animation ends.
					TranslateAnimation a = new TranslateAnimation(indicatorX, dstX, 0.f, 0.f);
					// Recorded before the animation runs, so the next call starts from this
					// destination even if this animation is cancelled partway.
					indicatorX = dstX;
					a.setInterpolator(new AccelerateDecelerateInterpolator(getActivity(), null));
					a.setDuration(300);
					a.setFillAfter(true);
					tabIndicator.startAnimation(a);
				}
			
			}
		});
	}
	
	/**
	 * The last page selected by setTab or by a swipe.
	 */
	public int getTabIndex()
	{
		return tabIndex;
	}
	
	/**
	 * Moves the pager without a smooth scroll, then refreshes the tab colors and the indicator for
	 * the new index.
	 */
	public void setTab(int index)
	{
		pager.setCurrentItem(index);
		updateTabs(index);
	}
}
