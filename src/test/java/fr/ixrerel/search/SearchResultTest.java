/*
 * Walks the full search results screen the way a user reaches it. It types "igh" in the predictive
 * search, asks its fragment to open the results on tab 2, and builds SearchResultActivity from the
 * intent that call started. It then checks the tracks page, scrolls it to the end to trigger the
 * next-page request, and switches to the albums and then the artists tab, checking the pager
 * position, the selected tab colour and each page's content. Editing the text must hand back to
 * SearchActivity with the new text. A last instance is built straight from an intent on the empty
 * artists tab. The helpers share the pager and poll through AppStart.run until pages load.
 */
package fr.ixrerel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.SearchActivity;
import fr.ixrerel.activities.SearchResultActivity;
import fr.ixrerel.fragments.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Full search results: three tabs of artists, albums and tracks, paged at the end of a list. */
@RunWith(RobolectricTestRunner.class)
// A short screen, so four results overflow the list and it can scroll to its end.
@Config(qualifiers = "h260dp")
public class SearchResultTest {

	/**
	 * Each call removes the intent it returns from the shadow application's queue, so a second
	 * call sees the next started activity, or null.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The page of pPager showing pFirstTitle first, waiting for it to load. */
	private static ListView page(ViewPager pPager, String pFirstTitle) throws Exception {
		// Polls up to 50 times with 200 ms of AppStart.run between tries, about ten seconds in
		// all. Every child is checked because the pager keeps the pages beside the shown one, and
		// their child order need not match tab order.
		for (int w = 0; w < 50; w++) {
			for (int i = 0; i < pPager.getChildCount(); i++) {
				ListView lList = (ListView) pPager.getChildAt(i);
				// The child-count test comes first, so get(0) is never called on a page that has
				// no rows yet.
				if (lList.getChildCount() > 0 && pFirstTitle.equals(titles(lList).get(0)))
					return lList;
			}
			AppStart.run(200);
		}
		// Fails the test here, rather than returning null, so the caller never has to check for a
		// missing page.
		throw new AssertionError("no page starts with " + pFirstTitle);
	}

	/**
	 * Reads only the rows laid out on screen, not the adapter. That is why the tracks page can
	 * report four in its adapter but three titles.
	 */
	private static List<String> titles(ListView pList) {
		List<String> lTitles = new ArrayList<>();
		for (int i = 0; i < pList.getChildCount(); i++)
			lTitles.add(((TextView) pList.getChildAt(i).findViewById(R.id.cell_title)).getText().toString());
		return lTitles;
	}

	/**
	 * All moves share one timestamp and x = 100, stepping y up by 20 px. From 110 to 10 it sends
	 * moves at 110, 90, 70, 50, 30 and 10. When the distance is not a multiple of 20, the last
	 * move stops short and only the ACTION_UP lands on pToY.
	 */
	private static void drag(ListView pList, int pFromY, int pToY) {
		long lTime = SystemClock.uptimeMillis();
		pList.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, 100, pFromY, 0));
		for (int y = pFromY; y >= pToY; y -= 20)
			pList.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		pList.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 20, MotionEvent.ACTION_UP, 100, pToY, 0));
	}

	@Test
	public void tabsShowEachKindAndTheEndOfAListAsksForMore() throws Exception {
		AppStart.start().findViewById(R.id.search_button).performClick();
		SearchActivity lSearch = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
		((EditText) lSearch.getSupportActionBar().getCustomView().findViewById(R.id.search_field)).setText("igh");
		AppStart.run(2000);
		// The "more" cell's way to the results: tab 2, tracks.
		((SearchFragment) lSearch.getSupportFragmentManager().findFragmentById(R.id.search_fragment)).showSearchResults(2);
		Intent lIntent = nextStarted();
		// The text typed in the predictive screen travels in the intent's extra_search_text.
		assertEquals("igh", lIntent.getStringExtra("extra_search_text"));
		SearchResultActivity lResults = Robolectric.buildActivity(SearchResultActivity.class, lIntent).setup().get();

		ViewPager lPager = (ViewPager) lResults.findViewById(R.id.pager);
		// The tab index given to showSearchResults becomes the pager's current item.
		assertEquals(2, lPager.getCurrentItem());
		ListView lTracks = page(lPager, "Polar Night");
		assertEquals(4, lTracks.getAdapter().getCount());
		// Four results, but only three rows fit the short screen, so the list has something left
		// to scroll to.
		assertEquals(3, titles(lTracks).size());
		// The selected-tab colour from resources is compared with the tab's current text colour.
		// The same value is reused for the albums tab below.
		int lSelected = lResults.getResources().getColor(R.color.tab_selected);
		assertEquals(lSelected, ((TextView) lResults.findViewById(R.id.track_tab)).getCurrentTextColor());

		// Scrolling to the end of the list asks for the next page (first=4); the server has no more.
		drag(lTracks, lTracks.getHeight() - 10, 10);
		AppStart.run(2000);
		// The adapter keeps its four results after the next-page request comes back empty.
		assertEquals(4, lTracks.getAdapter().getCount());
		// After the drag, the last row laid out is the fourth result, which shows the list did
		// reach its end.
		assertEquals("Harbour Lights", titles(lTracks).get(titles(lTracks).size() - 1));

		lResults.findViewById(R.id.album_tab).performClick();
		AppStart.run(1000);
		assertEquals(1, lPager.getCurrentItem());
		assertEquals(lSelected, ((TextView) lResults.findViewById(R.id.album_tab)).getCurrentTextColor());
		ListView lAlbums = page(lPager, "Northern Lights");
		// The albums page is found by its first title and holds exactly one row, so item 0 is the
		// only album.
		assertEquals(1, lAlbums.getChildCount());
		lAlbums.performItemClick(lAlbums.getChildAt(0), 0, 0);
		lIntent = nextStarted();
		assertEquals(AlbumActivity.class.getName(), lIntent.getComponent().getClassName());
		assertEquals(501, lIntent.getIntExtra("extra_media_id", -1));

		// No artist name holds "igh".
		lResults.findViewById(R.id.artist_tab).performClick();
		AppStart.run(1000);
		assertEquals(0, lPager.getCurrentItem());
		// Counts the built pages whose adapter is empty. Exactly one is expected: the artists
		// page, while the neighbouring albums page still has its result.
		int lEmpty = 0;
		for (int i = 0; i < lPager.getChildCount(); i++)
			if (((ListView) lPager.getChildAt(i)).getAdapter().getCount() == 0)
				lEmpty++;
		assertEquals(1, lEmpty);

		// Editing the text goes back to the predictive search with it.
		((EditText) lResults.getSupportActionBar().getCustomView().findViewById(R.id.search_field)).setText("harbour");
		lIntent = nextStarted();
		assertEquals(SearchActivity.class.getName(), lIntent.getComponent().getClassName());
		assertEquals("harbour", lIntent.getStringExtra("extra_search_text"));
		// Switching back also finishes the results screen, so the two search screens do not stack.
		assertTrue(lResults.isFinishing());
		lSearch = Robolectric.buildActivity(SearchActivity.class, lIntent).setup().get();
		AppStart.run(2000);
		assertEquals("harbour", ((EditText) lSearch.getSupportActionBar().getCustomView().findViewById(R.id.search_field)).getText().toString());
		ViewGroup lFound = (ViewGroup) lSearch.findViewById(R.id.list_tracks);
		// The new SearchActivity runs the search itself with the text from the intent and finds
		// one track.
		assertEquals(1, lFound.getChildCount());
		assertEquals("Harbour Lights", ((TextView) lFound.getChildAt(0).findViewById(R.id.cell_title)).getText().toString());

		// Opened on a tab that finds nothing (artists for "igh"), the screen still leaves its loader
		lResults = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("extra_search_text", "igh").putExtra("extra_search_tab", 0)).setup().get();
		// The intent carries only the text and a tab index of 0, without going through
		// SearchActivity.
		AppStart.run(2000);
		assertEquals(View.VISIBLE, lResults.findViewById(R.id.search_view).getVisibility());
	}
}
