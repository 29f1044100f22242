/*
 * Opens the artist page from the same intent shape the app builds and waits for its grid to fill
 * from the server. It then checks the upper-cased title, the two albums in date order and the
 * intent a tap starts. A second test sorts Album objects directly to show that an album with no
 * release date does not break the ordering.
 */
package fr.ixrerel.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrarel.android.library.data.SwDataAlbum;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.ArtistActivity;
import fr.ixrerel.data.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Artist page: the artist's albums in a grid, newest first; a tap opens the album. */
@RunWith(RobolectricTestRunner.class)
public class ArtistTest {

	/**
	 * Reads the title text of one grid cell; the cell must contain a cell_title TextView.
	 */
	private static String title(View pCell) {
		return ((TextView) pCell.findViewById(R.id.cell_title)).getText().toString();
	}

	@Test
	public void artistPageListsItsAlbumsAndOpensThem() throws Exception {
		AppStart.start();

		// The intent MediaHelper.openMedia builds for an artist.
		Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class)
				.putExtra("extra_title", "Orla Finch").putExtra("extra_media_id", 302);
		ArtistActivity lArtist = Robolectric.buildActivity(ArtistActivity.class, lIntent).setup().get();
		GridView lGrid = (GridView) lArtist.findViewById(R.id.artist_grid);
		// Up to 50 rounds of 200 ms for the album list to arrive; the grid stays empty until then.
		for (int i = 0; i < 50 && lGrid.getChildCount() == 0; i++)
			AppStart.run(200);

		// The action bar shows the title extra in upper case, not as passed.
		assertEquals("ORLA FINCH", lArtist.getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, lGrid.getVisibility());
		assertEquals(2, lGrid.getChildCount());
		// The server sends 2014 then 2015.
		assertEquals("Summer Static", title(lGrid.getChildAt(0)));
		assertEquals("Paper Boats", title(lGrid.getChildAt(1)));

		// Position 1 is the second album, Paper Boats; the tap must start AlbumActivity carrying
		// that album's id, 503, and its title.
		lGrid.performItemClick(lGrid.getChildAt(1), 1, 0);
		lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), lIntent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check instead of reading as zero.
		assertEquals(503, lIntent.getIntExtra("extra_media_id", -1));
		assertEquals("Paper Boats", lIntent.getStringExtra("extra_title"));
	}

	@Test
	public void anAlbumWithoutAReleaseDateStillSorts() {
		Gson lGson = new Gson();
		List<Album> lAlbums = new ArrayList<>(List.of(
				new Album(lGson.fromJson("{\"album_id\":\"505\",\"release_date\":\"2015-01-30\"}", SwDataAlbum.class)),
				new Album(lGson.fromJson("{\"album_id\":\"507\"}", SwDataAlbum.class))));
		// The sort must not fail on the album whose release date is absent.
		Collections.sort(lAlbums);
		// The dated album 505 ends up first and the undated 507 after it.
		assertEquals(505, lAlbums.get(0).getId());
	}
}
