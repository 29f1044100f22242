package fr.ixrerel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.AddMediaActivity;
import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.ArtistActivity;
import fr.ixrerel.application.Player;
import fr.ixrerel.playlists.PlaylistSteps;
import fr.ixrerel.data.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Player drawer: its mode in the action bar, and the action panel's album, artist and add. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {

	/**
	 * Takes the oldest started intent off the list, so each call sees the next one; null when none
	 * is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets the drawers slide: they move only while the window is drawn. */
	private static void settle(View pDecor) throws Exception {
		// The decor must already be laid out: a zero width or height makes createBitmap throw.
		Canvas lCanvas = new Canvas(Bitmap.createBitmap(pDecor.getWidth(), pDecor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			// 20 frames of 50 ms, then 200 ms more for the drawer to reach its end state.
			AppStart.run(50);
			pDecor.draw(lCanvas);
		}
		AppStart.run(200);
	}

	/** Whether the action bar shows the menu item pId; the player item shows as the current cover. */
	private static boolean shown(View pView, int pId) {
		// The player item is drawn as a cover view, not as an ActionMenuItemView, so it is looked
		// up by that id.
		if (pId == R.id.action_player)
			return pView.findViewById(R.id.cover) != null && pView.findViewById(R.id.cover).isShown();
		// isShown() is also false when any ancestor is hidden.
		if (pView instanceof ActionMenuItemView && ((ActionMenuItemView) pView).getItemData().getItemId() == pId)
			return pView.isShown();
		// Depth-first walk; the first shown match ends it.
		if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				if (shown(((ViewGroup) pView).getChildAt(i), pId))
					return true;
		return false;
	}

	@Test
	public void playerPanelLeadsToTheAlbumTheArtistAndAdd() throws Exception {
		AppStart.start();
		StubServer.makeSubscriber("42");
		PlaylistSteps.signIn();

		// Play "Heatwave" (album Summer Static by Orla Finch, sung by Marco Tellen) from its album page.
		AlbumActivity lPage = Robolectric.buildActivity(AlbumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("extra_media_id", 504)).setup().get();
		ListView lTracks = (ListView) lPage.getSupportFragmentManager().findFragmentById(R.id.album_fragment).getView().findViewById(R.id.list);
		for (int i = 0; i < 50 && lTracks.getChildCount() == 0; i++)
			AppStart.run(200);
		// Row 1 holds track 1011, as asserted below.
		lTracks.getChildAt(1).findViewById(R.id.main_cell).performClick();
		AppStart.run(1000);
		assertEquals(1011, Player.getInstance().getCurrentTrack().getId());

		// The cover item opens the player drawer: player mode shows close and options instead.
		DrawerLayout lDrawer = (DrawerLayout) lPage.findViewById(R.id.drawer);
		View lDecor = lPage.getWindow().getDecorView();
		assertTrue(shown(lDecor, R.id.action_player));
		// Read while the bar still shows it; player mode hides the item.
		Bitmap lItemCover = ((BitmapDrawable) ((ImageView) lDecor.findViewById(R.id.cover)).getDrawable()).getBitmap();
		shadowOf(lPage).clickMenuItem(R.id.action_player);
		settle(lDecor);
		assertTrue(lDrawer.isDrawerOpen(Gravity.RIGHT));
		assertTrue(shown(lDecor, R.id.action_close));
		assertTrue(shown(lDecor, R.id.action_player_action));
		assertFalse(shown(lDecor, R.id.action_player));

		View lPlayer = lPage.getSupportFragmentManager().findFragmentById(R.id.player_fragment).getView();
		// Its first row shows the playing track's cover, the one the bar's player item showed.
		Bitmap lCover = ((BitmapDrawable) ((ImageView) ((ListView) lPlayer.findViewById(R.id.list)).getChildAt(0)).getDrawable()).getBitmap();
		// Only the top-right pixel of each bitmap is compared, at each bitmap's own width, so the
		// two may differ in size.
		assertEquals(lItemCover.getPixel(lItemCover.getWidth() - 1, 0), lCover.getPixel(lCover.getWidth() - 1, 0));
		View lActions = lPlayer.findViewById(R.id.player_action);
		// The action panel starts hidden each time the drawer opens.
		assertEquals(View.GONE, lActions.getVisibility());
		shadowOf(lPage).clickMenuItem(R.id.action_player_action);
		assertEquals(View.VISIBLE, lActions.getVisibility());
		assertEquals("Summer Static", ((TextView) lPlayer.findViewById(R.id.player_action_album)).getText().toString());
		assertEquals("Marco Tellen", ((TextView) lPlayer.findViewById(R.id.player_action_artist)).getText().toString());

		// Album: the album page of the playing track; the drawer and the panel close.
		lPlayer.findViewById(R.id.album_button).performClick();
		Intent lIntent = nextStarted();
		assertEquals(AlbumActivity.class.getName(), lIntent.getComponent().getClassName());
		// -1 as the default makes a missing extra fail the check.
		assertEquals(504, lIntent.getIntExtra("extra_media_id", -1));
		assertEquals("Summer Static", lIntent.getStringExtra("extra_title"));
		// Lets the drawer finish closing before its state is read.
		settle(lDecor);
		assertFalse(lDrawer.isDrawerOpen(Gravity.RIGHT));
		assertEquals(View.GONE, lActions.getVisibility());
		assertTrue(shown(lDecor, R.id.action_player));

		// The panel reopens from a tap on the cover row.
		shadowOf(lPage).clickMenuItem(R.id.action_player);
		settle(lDecor);
		ListView lQueue = (ListView) lPlayer.findViewById(R.id.list);
		// Row 0 is the cover row.
		lQueue.performItemClick(lQueue.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, lActions.getVisibility());
		// Add (signed in): the add screen with the playing track; the panel stays.
		View lAdd = lPlayer.findViewById(R.id.player_action_add);
		assertEquals(View.VISIBLE, lAdd.getVisibility());
		lAdd.performClick();
		lIntent = nextStarted();
		assertEquals(AddMediaActivity.class.getName(), lIntent.getComponent().getClassName());
		assertEquals(1011, ((Track) lIntent.getSerializableExtra("extra_media")).getId());
		assertEquals(View.VISIBLE, lActions.getVisibility());

		// Artist: the album's artist.
		lPlayer.findViewById(R.id.artist_button).performClick();
		lIntent = nextStarted();
		assertEquals(ArtistActivity.class.getName(), lIntent.getComponent().getClassName());
		// The album's artist, not the singer the panel shows as artist text.
		assertEquals(302, lIntent.getIntExtra("extra_media_id", -1));
		assertEquals("Orla Finch", lIntent.getStringExtra("extra_title"));
		settle(lDecor);
		assertFalse(lDrawer.isDrawerOpen(Gravity.RIGHT));

		// Close shuts the drawer and the panel and leaves player mode.
		shadowOf(lPage).clickMenuItem(R.id.action_player);
		settle(lDecor);
		shadowOf(lPage).clickMenuItem(R.id.action_player_action);
		assertEquals(View.VISIBLE, lActions.getVisibility());
		shadowOf(lPage).clickMenuItem(R.id.action_close);
		settle(lDecor);
		assertFalse(lDrawer.isDrawerOpen(Gravity.RIGHT));
		assertEquals(View.GONE, lActions.getVisibility());
		assertTrue(shown(lDecor, R.id.action_player));
		assertFalse(shown(lDecor, R.id.action_close));
	}
}
