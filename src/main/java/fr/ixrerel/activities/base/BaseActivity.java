/*
 * Shared base for screens with two drawers, navigation on the left and the player on the right. It
 * keeps the action bar icon, title, subtitle and menu items in step with which drawer is open and
 * with the player state. drawerLayout and the fragments are assigned only in setUpDrawerToggle, so
 * a subclass must call it after setting a layout that contains them. Player mode, the current
 * track and the play state are static, so a newly built menu in any instance shows the last cover
 * and status. While resumed, the activity forwards local download broadcasts to list cells. It
 * also relays network-state changes to whichever home, playlist and navigation fragments the
 * layout holds.
 */
package fr.ixrerel.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwImageCache;

import fr.teltaria.android.list.PoolCellCommunicator;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.Player;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.Track;
import fr.ixrerel.fragments.AlertDialog;
import fr.ixrerel.fragments.HomeFragment;
import fr.ixrerel.fragments.NavigationFragment;
import fr.ixrerel.fragments.PlayerFragment;
import fr.ixrerel.fragments.PlaylistFragment;
import fr.ixrerel.fragments.PlaylistsFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends ActionBarActivity {

	/**
	 * The player drawer is the one at the right/end edge, as getActionBarTitle and
	 * onOptionsItemSelected rely on.
	 */
	protected DrawerLayout drawerLayout;
	protected PlayerFragment playerFragment;
	protected NavigationFragment navigationFragment;

	private MenuItem coverMenuItem;
	private MenuItem closeMenuItem;
	private MenuItem optionMenuItem;

	private ImageView menuPlayerCover;
	private ImageView menuPlayerStatus;

	/**
	 * True while the player drawer is open. Being static, the mode set in one activity also shapes
	 * the menu built by the next one.
	 */
	private static boolean playerMode = false;
	/**
	 * Set in onResume and cleared in onPause, so showNotification shows its dialog only while this
	 * activity is in the foreground.
	 */
	private boolean activityIsActive = true;

	/**
	 * Filled by updateMenuPlayerCover and updateMenuPlayerStatus, so onCreateOptionsMenu can
	 * restore the cover and the status icon.
	 */
	private static Track currentTrack;
	private static boolean isPlaying;

	private View notificationLayout;

	private String actionBarTitle = null;
	private String actionBarSubtitle = null;

	/**
	 * Id from the latest download broadcast. It is compared ignoring case to detect a switch to
	 * another track.
	 */
	public static String lastDownloadTrackId = null;

	private boolean isDestroyed = false;

	/**
	 * Lets callers check whether onDestroy has already run for this instance.
	 */
	public boolean getIsDestroy() {
		return isDestroyed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Either extra may be missing and stay null. A null title also picks the other action bar
		// icon in setUpDrawerToggle and its drawer callbacks.
		actionBarTitle = getIntent().getStringExtra(Constants.EXTRA_TITLE);
		actionBarSubtitle = getIntent().getStringExtra(Constants.EXTRA_SUBTITLE);
	}

	@Override
	protected void attachBaseContext(Context newBase) {

		// Wrapping the base context lets Calligraphy apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		closeMenuItem = menu.findItem(R.id.action_close);
		coverMenuItem = menu.findItem(R.id.action_player);
		optionMenuItem = menu.findItem(R.id.action_player_action);

		// The cover item shows a custom action view, which takes the click itself, so the listener
		// below forwards it to onOptionsItemSelected.
		MenuItemCompat.setActionView(coverMenuItem, R.layout.cover_menu_item);
		View playerView = MenuItemCompat.getActionView(coverMenuItem);

		if (playerView != null) {
			menuPlayerCover = (ImageView) playerView.findViewById(R.id.cover);
			menuPlayerStatus = (ImageView) playerView.findViewById(R.id.status);
			playerView.setClickable(true);
			playerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(coverMenuItem);
				}
			});
		}

		// Close and options appear only in player mode, and options only when a track is loaded;
		// the cover item shows in the opposite case.
		closeMenuItem.setVisible(playerMode);
		optionMenuItem.setVisible(playerMode && Player.getInstance().getCurrentTrack() != null);
		coverMenuItem.setVisible(!playerMode);

		if (currentTrack != null) {
			SwImageCache.getInstance().loadImageView(menuPlayerCover,
					currentTrack.getCoverUrl(false), null);
			menuPlayerStatus
					.setImageResource(isPlaying ? R.drawable.actionbar_ic_player_play
							: R.drawable.actionbar_ic_player_pause);
		} else {
			// Without a known track, the generic player icon takes the place of a cover.
			menuPlayerCover.setImageResource(R.drawable.actionbar_ic_player);
		}

		return true;
	}

	/**
	 * Uses the stored menu items directly, so it needs onCreateOptionsMenu to have run. The icon
	 * update is posted with zero delay, so isPlayerActionsOpened is read only after the work
	 * already queued on this thread.
	 */
	public void setPlayerMode(boolean enabled) {
		playerMode = enabled;
		closeMenuItem.setVisible(enabled);
		optionMenuItem.setVisible(Player.getInstance().getCurrentTrack() != null && enabled);
		coverMenuItem.setVisible(!enabled);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				optionMenuItem
						.setIcon(playerFragment.isPlayerActionsOpened() ? R.drawable.actionbar_ic_overflow_selected
								: R.drawable.actionbar_ic_overflow_normal);
			}
		}, 0);
	}

	public void informPlayerOptionsOpened(boolean opened) {
		// Shows the selected overflow icon when opened is true and the normal one otherwise.
		optionMenuItem
				.setIcon(opened ? R.drawable.actionbar_ic_overflow_selected
						: R.drawable.actionbar_ic_overflow_normal);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Cover toggles the player drawer, home toggles navigation, and close leaves player mode
		// and collapses the player actions. Unknown items go to the superclass; the ones handled
		// here return true.
		int id = item.getItemId();

		if (id == R.id.action_player) {
			toggleDrawerState(Gravity.RIGHT);
		} else if (id == android.R.id.home) {
			toggleDrawerState(Gravity.LEFT);
		} else if (id == R.id.action_player_action) {
			playerFragment.togglePlayerActions();
		} else if (id == R.id.action_close) {
			closeDrawer(Gravity.RIGHT);
			this.playerFragment.showPlayerActions(false);
			this.setPlayerMode(false);
		} else
			return super.onOptionsItemSelected(item);

		return true;
	}

	public void closeDrawer(int gravity) {
		drawerLayout.closeDrawer(gravity);
	}

	public void openDrawer(int gravity) {
		drawerLayout.openDrawer(gravity);
	}

	public void updateNavFragment(boolean networkState) {
		if (navigationFragment != null) {
			navigationFragment.update();
		}

		updateHomeAfterNetworkStateChange(networkState);
	}

	public void updateNavFragmentPlaylist() {
		if (navigationFragment != null) {
			navigationFragment.update();
		}
	}

	public void toggleDrawerState(int gravity) {
		// Opening first closes every drawer, so this path never leaves two open. The soft keyboard
		// is then hidden from whichever view has focus.
		if (drawerLayout.isDrawerOpen(gravity)) {
			drawerLayout.closeDrawer(gravity);
		} else {
			drawerLayout.closeDrawers();
			drawerLayout.openDrawer(gravity);

			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected void setUpDrawerToggle() {

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		playerFragment = (PlayerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.player_fragment);
		navigationFragment = (NavigationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_fragment);
		// The listener reads the field at click time. After the reassignment below, a tap on the
		// zone hides the R.id.notification view, the same one hideNotification hides.
		notificationLayout = this.findViewById(R.id.notification_zone);

		if (notificationLayout != null) {
			notificationLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					notificationLayout.setVisibility(View.GONE);
				}
			});
		}

		notificationLayout = this.findViewById(R.id.notification);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// A non-null title selects ico_minilogo_simple, otherwise temp_ic_ixrerel. The same choice
		// repeats when a drawer closes or the navigation drawer opens.
		actionBar
				.setIcon(actionBarTitle != null ? R.drawable.ico_minilogo_simple
						: R.drawable.temp_ic_ixrerel);
		actionBar.setDisplayShowTitleEnabled(true);

		updateActionBarTitle(true);

		// Besides animating the home indicator, the toggle's callbacks keep player mode, icon,
		// title and menu in line with the open drawer.
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, R.drawable.ic_navigation_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				// Only closing the player drawer leaves player mode; closing navigation keeps it.
				if (drawerView.getId() == R.id.player_fragment) {
					setPlayerMode(false);
				}

				actionBar
						.setIcon(actionBarTitle != null ? R.drawable.ico_minilogo_simple
								: R.drawable.temp_ic_ixrerel);
				updateActionBarTitle(true);

				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (drawerView.getId() == R.id.player_fragment) {

					// During playback, the open player drawer gets ico_minilogo and an
					// un-uppercased title, which getActionBarTitle turns into the track title.
					if (isPlaying) {
						actionBar.setIcon(R.drawable.ico_minilogo);
						updateActionBarTitle(false);
					} else {
						actionBar
								.setIcon(actionBarTitle == null ? R.drawable.temp_ic_ixrerel
										: R.drawable.ico_minilogo_simple);
						updateActionBarTitle(true);
					}

					setPlayerMode(true);
				} else {
					actionBar
							.setIcon(actionBarTitle == null ? R.drawable.temp_ic_ixrerel
									: R.drawable.ico_minilogo_simple);
					updateActionBarTitle(true);
				}

				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Only the navigation drawer moves the toggle indicator; sliding the player drawer
				// leaves it still.
				if (drawerView.getId() == R.id.navigation_fragment) {
					super.onDrawerSlide(drawerView, slideOffset);
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				// Each drag, settle or idle change lets the player fragment reposition its
				// controls.
				playerFragment.updatePlayerControlsPosition();
			}
		};

		// syncState is posted until the drawer layout has run, so the indicator matches the drawer
		// state it restored.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		drawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * forceTitle uppercases a non-null title; false keeps its case. For example, with the player
	 * drawer open on a track titled "Intro", true shows "INTRO" and false shows "Intro". The
	 * subtitle is set the same way in both cases.
	 */
	public void updateActionBarTitle(boolean forceTitle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar
					.setTitle(forceTitle ? (getActionBarTitle() != null ? getActionBarTitle().toUpperCase()
							: getActionBarTitle())
							: getActionBarTitle());

			actionBar.setSubtitle(getActionBarSubtitle());
		}
	}

	public void setActionBarTitle(String title) {
		actionBarTitle = title;
	}

	private String getActionBarTitle() {
		// While the end drawer is open and a track is loaded, the track title replaces the stored
		// one.
		if (drawerLayout != null
				&& drawerLayout.isDrawerOpen(Gravity.END)) {
			Track track = Player.getInstance().getCurrentTrack();

			if (track != null) {
				return track.getTitle();
			}
		}

		return actionBarTitle;
	}

	private String getActionBarSubtitle() {
		// Mirrors getActionBarTitle, showing the track's album artist in upper case in place of
		// the stored subtitle.
		if (drawerLayout != null
				&& drawerLayout.isDrawerOpen(Gravity.END)) {
			Track track = Player.getInstance().getCurrentTrack();

			if (track != null) {
				return track.getAlbumArtistName().toUpperCase();
			}
		}

		return actionBarSubtitle;
	}

	public void showNotification() {

		// OK calls Connection.reconnect and cancel does nothing. setCancelable(false) rules out
		// dismissing it any other way.
		AlertDialog dialog = new AlertDialog(new AlertDialog.DialogListener() {

			@Override
			public void onOk() {
				Connection.reconnect();
			}

			@Override
			public void onCancel() {

			}
		});

		dialog.setText(this.getResources().getString(R.string.connected_elsewere));
		dialog.withCancelButton(true);
		dialog.setCancelable(false);
		dialog.setOkButtonText(this.getResources().getString(R.string.connected_elsewere_ok));

		if (activityIsActive) {
			dialog.show(getSupportFragmentManager(), "CheckAlive");
		}

		// Both drawers are closed and playback paused even when the dialog was skipped.
		closeDrawer(Gravity.START);
		closeDrawer(Gravity.END);

		Player.getInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityIsActive = true;
		IxreRel.getInstance().setCurrentActivity(this);
		// The receiver is registered here and removed in onPause, so download broadcasts reach it
		// only while this activity is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				downloadingAlbumReceiver,
				new IntentFilter("fr.selrarel.download.DOWNLOAD_TRACK_ACTION"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityIsActive = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadingAlbumReceiver);
	}

	public boolean isAnyDrawerOpen() {
		return this.drawerLayout.isDrawerOpen(Gravity.END)
				|| this.drawerLayout.isDrawerOpen(Gravity.START);
	}

	public PlayerFragment getPlayerFragment() {
		return this.playerFragment;
	}

	public void updateMenuPlayerCover(Track track) {
		// The track is stored statically before loading, so a menu rebuilt later shows the same
		// cover.
		currentTrack = track;
		String urlCover = track.getCoverUrl(false);

		SwImageCache.getInstance().loadImageView(menuPlayerCover, urlCover, null);
	}

	public void updateMenuPlayerStatus(boolean isPlaying) {
		// The static flag is kept even before the status view exists; onCreateOptionsMenu applies
		// it once the menu is built.
		BaseActivity.isPlaying = isPlaying;

		if (menuPlayerStatus != null) {
			menuPlayerStatus
					.setImageResource(isPlaying ? R.drawable.actionbar_ic_player_play
							: R.drawable.actionbar_ic_player_pause);
		}
	}

	private SwWebServiceResult<Boolean> logoutListener = new SwWebServiceResult<Boolean>() {
		// The navigation drawer is refreshed whether logout succeeded or failed; errors are only
		// logged.
		public void onResponse(Boolean result, Exception exception, Object requestTag) {
			if (exception != null) {
				Log.e("test", "error:" + exception.getMessage());
			}

			if (navigationFragment != null) {
				navigationFragment.update();
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key handling runs first, then the player resyncs its volume on every key event. The
		// superclass result is returned unchanged.
		boolean retour = super.dispatchKeyEvent(event);

		Player.getInstance().updateVolume();

		return retour;
	}

	public void hideNotification() {
		if(notificationLayout != null)
			notificationLayout.setVisibility(View.GONE);
	}

	public void updateHomeAfterNetworkStateChange(boolean state) {
		// Each fragment is updated only if the current layout holds its id. The casts assume those
		// ids hold the named fragment types.
		Fragment homeFragment = getSupportFragmentManager().findFragmentById(R.id.home_fragment);
		Fragment playlistFragment = getSupportFragmentManager().findFragmentById(R.id.playlist_fragment);

		if (homeFragment != null) {
			((HomeFragment) homeFragment).updateOnNetworkStateChange(state);
		}

		if (playlistFragment != null) {
			((PlaylistFragment) playlistFragment).updateOnNetworkStateChange(state);
		}

		// A layout without the navigation fragment leaves it null, as the other callers allow.
		if (navigationFragment != null) {
			navigationFragment.update();
			navigationFragment.updateOnNetworkStateChange(state);
		}
	}

	public int getPlaylistsTabSelected() {
		// Callers may use this only on layouts that contain the playlists fragment.
		PlaylistsFragment playlistsFragment = (PlaylistsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.playlists_fragment);
		return playlistsFragment.getTabIndex();
	}

	public void setPlaylistsTab(int index) {
		// Same precondition as getPlaylistsTabSelected: the playlists fragment must be in the
		// current layout.
		PlaylistsFragment playlistsFragment = (PlaylistsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.playlists_fragment);
		playlistsFragment.setTab(index);
	}

	public void updateNavigationViewSelector(int index) {
		if (navigationFragment != null) {
			navigationFragment.updatePlaylistSelector(index);
		}
	}

	private BroadcastReceiver downloadingAlbumReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing content-type extra yields -1 and is ignored, as are types other than
			// album, playlist and favourite tracks.
			int codeContent = intent.getIntExtra(
					SwConstants.INTENT_DOWNLOAD_TRACK_FROM_CONTENT_TYPE_EXTRA, -1);

			if (codeContent != -1) {
				switch (codeContent) {
				case SwConstants.TRACK_FROM_ALBUM:
				case SwConstants.TRACK_FROM_PLAYLIST:
				case SwConstants.TRACK_FROM_FAVORITE_TRACKS: {

					String trackId = intent
							.getStringExtra(SwConstants.INTENT_DOWNLOAD_TRACK_ID_EXTRA);
					String containerId = intent
							.getStringExtra(SwConstants.INTENT_DOWNLOAD_TRACK_FROM_CONTENT_ID_EXTRA);

					boolean downloadFinished = intent
							.getBooleanExtra(
									SwConstants.INTENT_DOWNLOAD_TRACK_FINISHED_EXTRA,
									false);

					// A null previous id counts as a new track. For example, if the last id is
					// "12", an incoming "12" keeps it and "13" replaces it.
					boolean updateTrackInfo = lastDownloadTrackId == null ? true
							: !lastDownloadTrackId.equalsIgnoreCase(trackId);

					if (updateTrackInfo) {
						lastDownloadTrackId = trackId;
					}

					// 6: track downloaded, 5: download progress update
					PoolCellCommunicator
							.getInstance()
							.sendMessageToCell(
									null,
									downloadFinished ? Constants.TRACK_DOWNLOADED
											: Constants.TRACK_DOWNLOADING,
									BaseUtils.parseInt(trackId));

					// Both messages pass null as the target cell. The first carries the track id
					// parsed to an int; this one carries the container id as a string.
					PoolCellCommunicator.getInstance().sendMessageToCell(null, Constants.PLAYLIST_DOWNLOAD_PROGRESS, containerId);
				}
				}
			}
		}
	};
}
