/*
 * Follows a subscriber's own playlist, My Mix, from the drawer to its page and switches it to
 * offline. The test checks the progress text and icon, the final stored-track count from the local
 * broadcast, and that each stored file is encrypted yet decrypts to an MP3 frame header. Playing a
 * stored track must write a whole decrypted copy without the main looper running, and then play.
 * Switching off must restore the subtitle, hide the icon and remove every file. Each wait pumps
 * the looper in 200 ms rounds with an upper bound, so a stuck step fails instead of hanging.
 */
package fr.ixrerel.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataDownloadContent;
import com.selrarel.android.library.tools.AESCrypter;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwPlayer;
import com.selrarel.android.library.webservices.SwSdk;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.activities.PlaylistActivity;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.views.AdapterLinearLayout;
import fr.teltaria.android.application.DeviceData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/** Offline sync of an own playlist: the switch downloads its tracks AES-encrypted with progress shown, and off removes them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

	/**
	 * Holds the offline manager instance used for every offline lookup below.
	 */
	private final SwOfflineManager offline = SwOfflineManager.getInstance();

	/**
	 * Returns the stored file for a track under buddy 42, or null while the manager does not count
	 * the track as offline.
	 */
	private File offlineFile(String pTrackId) {
		return offline.isTrackOffline(pTrackId) ? new File(offline.getTrackOfflineWithTrackIdAndBuddyId(pTrackId, "42").getLocalFilePath()) : null;
	}

	@Test
	public void ownPlaylistIsDownloadedEncryptedAndRemoved() throws Exception {
		// A subscriber who allows cellular sync (the emulated device is on a mobile network).
		StubServer.makeSubscriber("42");
		// network_preference set to true allows syncing on a mobile network, which the emulated
		// device uses; the stored user id makes the app sign this user in at start.
		DeviceData.get().getPreferences().edit().putString("user_id", "1207").putBoolean("network_preference", true).commit();
		HomeActivity lHome = (HomeActivity) AppStart.start();

		// Drawer: tap the own playlist "My Mix" (id 71).
		AdapterLinearLayout lOwn = (AdapterLinearLayout) lHome.findViewById(R.id.list_playlist);
		// The drawer's own-playlist list fills only after sign-in and loading, so the test waits
		// for its first child.
		for (int i = 0; i < 25 && lOwn.getChildCount() == 0; i++)
			AppStart.run(200);
		ListAdapter lItems = lOwn.getAdapter();
		// Clicks the child at the same index as the adapter item with id 71, assuming child i
		// shows item i.
		for (int i = 0; i < lItems.getCount(); i++)
			if (((Media) lItems.getItem(i)).getId() == 71)
				lOwn.getChildAt(i).performClick();
		Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), lIntent.getComponent().getClassName());
		PlaylistActivity lScreen = Robolectric.buildActivity(PlaylistActivity.class, lIntent).setup().get();
		View lView = lScreen.getSupportFragmentManager().findFragmentById(R.id.playlist_fragment).getView();
		View lSwitch = lView.findViewById(R.id.offline_switch);
		// The offline panel shows once the playlist has loaded; only then are the switch and track
		// list meaningful.
		for (int i = 0; i < 25 && lView.findViewById(R.id.offline_panel).getVisibility() != View.VISIBLE; i++)
			AppStart.run(200);
		assertFalse(lSwitch.isSelected());
		TextView lSubtitle = (TextView) lView.findViewById(R.id.cell_subtitle);
		ImageView lIcon = (ImageView) lView.findViewById(R.id.download_icon);
		// The subtitle before syncing is kept because it shows again once every track is stored,
		// which marks the end of the download.
		String lTracksText = lSubtitle.getText().toString();
		List<String> lTrackIds = new ArrayList<>();
		ListAdapter lTracks = ((ListView) lView.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < lTracks.getCount(); i++)
			lTrackIds.add(String.valueOf(((Media) lTracks.getItem(i)).getId()));
		// At least two tracks are needed so that the first and last track checked at the end are
		// different tracks.
		assertTrue(lTrackIds.size() >= 2);

		// The content's broadcast at the end counts its stored tracks.
		int[] lStored = {-1};
		// A one-slot array lets the anonymous receiver write the count; -1 means the
		// end-of-download broadcast has not arrived yet.
		LocalBroadcastManager.getInstance(lScreen).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context pContext, Intent pIntent) {
				lStored[0] = ((SwDataDownloadContent) pIntent.getSerializableExtra("fr.selrarel.download.DOWNLOAD_CONTENT_BUNDLE")).getNbTrackDownloaded();
			}
		}, new IntentFilter("fr.selrarel.download.DOWNLOAD_CONTENT_ACTION"));

		// Switch on: "0 of n" with the downloading icon, then every track stored and the done icon.
		lSwitch.performClick();
		assertTrue(lSwitch.isSelected());
		// Right after the click the subtitle reads the "over" string with 0 stored out of all the
		// tracks.
		assertEquals(lScreen.getString(R.string.over, 0, lTrackIds.size()), lSubtitle.getText().toString());
		assertEquals(R.drawable.temp_ic_track_downloading, shadowOf(lIcon.getDrawable()).getCreatedFromResId());
		// Up to 100 rounds of 200 ms, about 20 seconds, for the subtitle to return to the normal
		// text.
		for (int i = 0; i < 100 && !lTracksText.equals(lSubtitle.getText().toString()); i++)
			AppStart.run(200);
		assertEquals(lTracksText, lSubtitle.getText().toString());
		assertEquals(View.VISIBLE, lIcon.getVisibility());
		assertEquals(R.drawable.temp_ic_track_downloaded, shadowOf(lIcon.getDrawable()).getCreatedFromResId());
		// The broadcast may come after the subtitle changes, so the test waits for it separately.
		for (int i = 0; i < 25 && lStored[0] < 0; i++)
			AppStart.run(200);
		assertEquals(lTrackIds.size(), lStored[0]);

		// On disk each track is encrypted: not the MP3 frame header, which decrypting gives back.
		byte[] lMp3Header = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};
		for (String lTrackId : lTrackIds) {
			File lFile = offlineFile(lTrackId);
			assertTrue(lTrackId, lFile != null && lFile.length() > 0);
			// Reads at most the first 10000 bytes; read may return fewer, and only lRead bytes are
			// decrypted, in place.
			byte[] lChunk = new byte[10000];
			try (FileInputStream lIn = new FileInputStream(lFile)) {
				int lRead = lIn.read(lChunk);
				// Only the first byte is compared, enough to show the file does not start with the
				// plain header.
				assertNotEquals(lMp3Header[0], lChunk[0]);
				AESCrypter.getInstance().decrypt(0, lChunk, 0, lRead);
			}
			// After in-place decryption, the first four bytes must match the header exactly.
			assertArrayEquals(lMp3Header, Arrays.copyOf(lChunk, 4));
		}

		// Playing a stored track decrypts it off the main thread: the temp copy is whole before the
		// main looper runs again, then the track plays.
		ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// The path where the player is expected to write the decrypted copy, inside the SDK
		// context's files directory.
		File lDecrypted = new File(SwSdk.getContext().getFilesDir(), "0d3ey7tn4fc");
		SwPlayer.getInstance().playMusic(lTrackIds.get(0), "0", "71", "42", "", "", "OfflineSyncTest");
		// Thread.sleep, not AppStart.run, so the main looper does not run while the copy grows;
		// reaching full length proves decryption runs off the main thread.
		for (int i = 0; i < 50 && lDecrypted.length() < offlineFile(lTrackIds.get(0)).length(); i++)
			Thread.sleep(100);
		assertEquals(offlineFile(lTrackIds.get(0)).length(), lDecrypted.length());
		// Only now is the looper run, letting the player prepare and start.
		AppStart.run(500);
		assertTrue(SwPlayer.getInstance().isPlaying());

		// Switch off: normal subtitle, no icon, and the files are removed.
		File lFirst = offlineFile(lTrackIds.get(0));
		// Turning the switch off updates the subtitle and icon at once; file removal is checked
		// after waiting.
		lSwitch.performClick();
		assertFalse(lSwitch.isSelected());
		assertEquals(lTracksText, lSubtitle.getText().toString());
		assertEquals(View.GONE, lIcon.getVisibility());
		// Waits until the first track's file is gone and the last track is no longer marked
		// offline.
		for (int i = 0; i < 25 && (lFirst.exists() || offline.isTrackOffline(lTrackIds.get(lTrackIds.size() - 1))); i++)
			AppStart.run(200);
		assertFalse(lFirst.exists());
		// Every track of the playlist must have left the offline store, not only the first and
		// last.
		for (String lTrackId : lTrackIds)
			assertFalse(lTrackId, offline.isTrackOffline(lTrackId));
	}
}
