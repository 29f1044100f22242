package fr.ixrerel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.selrarel.android.library.webservices.SwPlayer;
import com.selrarel.android.library.webservices.SwStatistics;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.application.Player;
import fr.ixrerel.views.AdapterLinearLayout;
import fr.teltaria.android.application.DeviceData;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;

import stubserver.StubServer;

/** Playback: a non-subscriber's tracks stay out of the queue; a subscriber's stream plays, logs stats and follows the player panel. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * One shared instance for the whole suite, so shuffle and repeat set by earlier tests are
	 * still in effect here.
	 */
	private final Player player = Player.getInstance();

	private void click(View pRoot, int pId) {
		pRoot.findViewById(pId).performClick();
	}

	/** Waits until the player plays pTrackId and the server's stats for it are back. */
	private void waitPlaying(int pTrackId) throws Exception {
		// Polls at most 50 × 200 ms of app time and stops as soon as all four hold. Waiting for
		// the stats of this very track keeps later getStats() reads from seeing the previous
		// track's entry.
		for (int i = 0; i < 50 && !(player.isPlaying() && player.getCurrentPlayingTrackId() == pTrackId
				&& String.valueOf(pTrackId).equals(SwStatistics.getLastTrackId()) && SwStatistics.getStats() != null); i++)
			AppStart.run(200);
		// Only the playing state and the track id are asserted; if the stats never arrive, the
		// loop just runs out.
		assertTrue(player.isPlaying());
		assertEquals(pTrackId, player.getCurrentPlayingTrackId());
	}

	/** Taps the first news track of Home once the list is there. */
	private void tapFirstNews(HomeActivity pHome) throws Exception {
		AdapterLinearLayout lNews = (AdapterLinearLayout) pHome.findViewById(R.id.list_news);
		// At most 25 × 200 ms. If the list is still empty, getChildAt(0) returns null and the
		// click throws.
		for (int i = 0; i < 25 && lNews.getChildCount() == 0; i++)
			AppStart.run(200);
		lNews.getChildAt(0).performClick();
	}

	private int icon(View pRoot, int pId) {
		// Compares the resource id the drawable was created from, not its pixels, so two icons
		// built from the same resource are equal.
		return shadowOf(((ImageView) pRoot.findViewById(pId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newsTrackPlaysThroughThePlayerPanel() throws Exception {
		// The shadow player takes any stream as 200 s of audio, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(200000, 0));

		// Anonymous: no streaming right, so the tapped news track and its playlist stay out of the queue.
		HomeActivity lHome = (HomeActivity) AppStart.start();
		// The extra 500 ms gives a wrongly queued track time to show up before the queue size is
		// checked.
		tapFirstNews(lHome);
		AppStart.run(500);
		assertEquals(0, player.getQueueSize());
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);

		// A subscriber signed in before (auto-login with the stored user id).
		StubServer.makeSubscriber("42");
		// commit() writes at once, so the stored id is there when the next start runs its
		// auto-login.
		DeviceData.get().getPreferences().edit().putString("user_id", "1207").commit();
		lHome = (HomeActivity) AppStart.start();
		View lPanel = lHome.getPlayerFragment().getView();
		tapFirstNews(lHome);
		waitPlaying(1010);
		// The whole playlist 11 is queued, shown after the cover and spacer rows.
		assertEquals(7, player.getQueueSize());
		// Two fixed rows (cover, spacer) plus one per queued track: 2 + 7 = 9.
		assertEquals(2 + 7, ((ListView) lPanel.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(R.drawable.playerctl_btn_pause, icon(lPanel, R.id.play_button));
		// Kept so that after next the stats entry can be shown to be a new one.
		String lFirstLog = SwStatistics.getStats().getLog_track_id();
		// Queue order, no repeat (the player keeps these from earlier use).
		if (lPanel.findViewById(R.id.shuffle_button).isSelected())
			click(lPanel, R.id.shuffle_button);
		// Relies on the repeat button cycling back to none.
		while (icon(lPanel, R.id.repeat_button) != R.drawable.playerctl_btn_repeat_none)
			click(lPanel, R.id.repeat_button);

		// Another app takes the audio focus for good: playback pauses.
		// The player asks the audio manager it took when it was built (an earlier test's, in a suite).
		Field lAudioManager = SwPlayer.class.getDeclaredField("audioManager");
		// get() needs this to read the field whatever its access modifier.
		lAudioManager.setAccessible(true);
		ShadowAudioManager lAudio = shadowOf((AudioManager) lAudioManager.get(SwPlayer.getInstance()));
		ShadowAudioManager.AudioFocusRequest lFocus = lAudio.getLastAudioFocusRequest();
		// The listener the player gave with its focus request, called as the system would on a
		// permanent loss.
		lFocus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(SwPlayer.getInstance().isPlaying());

		// Next streams the following track, asking for the focus again, with a new stats entry;
		// prev within 3 s goes back.
		click(lPanel, R.id.next_button);
		waitPlaying(1011);
		// A new request object means the player asked for the focus again after losing it.
		assertNotSame(lFocus, lAudio.getLastAudioFocusRequest());
		assertNotEquals(lFirstLog, SwStatistics.getStats().getLog_track_id());
		click(lPanel, R.id.prev_button);
		waitPlaying(1010);

		// Pause and resume.
		click(lPanel, R.id.play_button);
		AppStart.run(300);
		assertFalse(player.isPlaying());
		// Checked on both sides: the app's own state and the media player itself.
		assertFalse(SwPlayer.getInstance().isPlaying());
		assertEquals(R.drawable.playerctl_btn_play, icon(lPanel, R.id.play_button));
		click(lPanel, R.id.play_button);
		AppStart.run(300);
		assertTrue(SwPlayer.getInstance().isPlaying());

		// Seek through the seek bar.
		SeekBar lSeek = (SeekBar) lPanel.findViewById(R.id.seekbar);
		// Same scale as the 200 000 ms the shadow reports, so 60 000 is 60 s in.
		lSeek.setMax(200000);
		lSeek.setProgress(60000);
		// setProgress does not end a drag, so the listener's stop call is made here by hand.
		Shadow.<ShadowSeekBar>extract(lSeek).getOnSeekBarChangeListener().onStopTrackingTouch(lSeek);
		AppStart.run(300);
		// At least, not equal: playback goes on during the 300 ms run.
		assertTrue(SwPlayer.getInstance().getCurrentPosition() >= 60000);
		assertTrue(player.isPlaying());

		// Volume: mute, then back.
		int lVolume = Math.max(1, SwPlayer.getInstance().getVolumeSound());
		SwPlayer.getInstance().setVolumeSound(lVolume);
		click(lPanel, R.id.volume_button);
		assertEquals(0, SwPlayer.getInstance().getVolumeSound());
		assertEquals(R.drawable.playerctl_btn_volume0, icon(lPanel, R.id.volume_button));
		click(lPanel, R.id.volume_button);
		assertEquals(lVolume, SwPlayer.getInstance().getVolumeSound());

		// Shuffle keeps the current track first; off again keeps it too.
		click(lPanel, R.id.shuffle_button);
		assertTrue(lPanel.findViewById(R.id.shuffle_button).isSelected());
		assertEquals(1010, player.getCurrentPlayingTrackId());
		click(lPanel, R.id.shuffle_button);
		assertFalse(lPanel.findViewById(R.id.shuffle_button).isSelected());
		assertEquals(1010, player.getCurrentPlayingTrackId());

		// The last track of the queue (tap in the queue list), then next: stops without repeat,
		// wraps with repeat all.
		ListView lQueue = (ListView) lPanel.findViewById(R.id.list);
		// Two fixed rows, then queue index 6, the seventh and last track: 1010 + 6 = 1016.
		lQueue.performItemClick(null, 2 + 6, 0);
		waitPlaying(1016);
		click(lPanel, R.id.next_button);
		// Without repeat, next on the last track stays on it.
		assertEquals(1016, player.getCurrentPlayingTrackId());
		click(lPanel, R.id.repeat_button);
		assertEquals(R.drawable.playerctl_btn_repeat_all, icon(lPanel, R.id.repeat_button));
		click(lPanel, R.id.next_button);
		waitPlaying(1010);

		// Repeat one: the end of the track starts it again; none: the end moves on.
		ShadowMediaPlayer lMedia = Shadow.extract(SwPlayer.getInstance());
		// From all, one click gives one; with the clicks below, the cycle is none, all, one, none.
		click(lPanel, R.id.repeat_button);
		assertEquals(R.drawable.playerctl_btn_repeat_one, icon(lPanel, R.id.repeat_button));
		// Plays the end of the track as the media player would report it.
		lMedia.invokeCompletionListener();
		assertEquals(1010, player.getCurrentPlayingTrackId());
		assertTrue(SwPlayer.getInstance().isPlaying());
		click(lPanel, R.id.repeat_button);
		assertEquals(R.drawable.playerctl_btn_repeat_none, icon(lPanel, R.id.repeat_button));
		lMedia.invokeCompletionListener();
		waitPlaying(1011);

		// A stream error reaches the app, which no longer counts the track as playing.
		lMedia.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertFalse(player.isPlaying());
	}
}
