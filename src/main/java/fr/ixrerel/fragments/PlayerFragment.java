/*
 * Drives the player screen: a list whose first two rows are a cover cell and a spacer cell,
 * followed by the queue's tracks, with a floating control panel (seek bar, times, transport
 * buttons) that is moved vertically as the list scrolls. onCreateView wires every view, builds the
 * adapter, registers a Player.PlayerListener on the shared Player instance, then calls that
 * listener's onQueueChange with the current queue so the list is filled at once. Player callbacks
 * then update the seek bar, times, button icons, the hosting BaseActivity's menu and the list rows
 * through the adapter's cell communicator. The listener is removed in onDestroy. Tapping the cover
 * row opens an action panel for sharing, adding, and opening the album or artist page.
 */
package fr.ixrerel.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.interfaces.SwConstants;

import fr.teltaria.android.list.AdapterViewProvider;
import fr.teltaria.android.list.ManagedAdapter;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.activities.AddMediaActivity;
import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.ArtistActivity;
import fr.ixrerel.activities.RegisterActivity;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.adapters.CellBuilder;
import fr.ixrerel.adapters.MediaViewProvider;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.Player;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.SpecialMedia;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseListFragment;
import fr.ixrerel.tools.ViewTranslator;

import java.util.List;

/**
 * Serves as the click listener for the four action views (album, artist, add, share) only; the
 * transport buttons get their own anonymous listeners in onCreateView.
 */
public class PlayerFragment extends BaseListFragment<Media> implements View.OnClickListener {

    private Player player;

    private Context context;

    private RelativeLayout playerLayout;

    private View actionAddView;
    private View actionShareView;

    private TextView actionArtist;
    private TextView actionAlbum;

    private ListView list;

    private TextView currentTime;
    private TextView totalTime;

    private SeekBar seekBar;
    private ImageView repeatButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView volumeButton;
    private ImageView shuffleButton;

    private View queueEmptyLayout;

    private View artistButton;
    private View albumButton;

    private View playerActionLayout;

    private ViewTranslator yTranslator;

    /**
     * Lowest translation the control panel may reach, set in onCreateView to a negative value so
     * the panel can slide up past its resting place but no further.
     */
    private int playerControlOverScroll = 0;

    private Player.PlayerListener playerListener;

    /**
     * These two sentinel rows are re-added at the head of the list on every queue change; their
     * types select the cover and spacer cells in getCellViewProvider.
     */
    private Media coverCell = new SpecialMedia(Media.Type.SPECIAL_COVER);
    private Media playerSpacerCell = new SpecialMedia(Media.Type.SPECIAL_PLAYER_SPACE);

    public PlayerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for the dimension lookups in updatePlayerControlsPosition, which runs on every list
        // scroll.
        context = getActivity();
        RelativeLayout mainLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_player, container, false);
        if (mainLayout != null) {
            // A clickable root consumes touches on its empty areas, so they do not fall through to
            // views beneath this fragment.
            mainLayout.setClickable(true);

            playerLayout = (RelativeLayout) mainLayout.findViewById(R.id.player_control_layout);

            seekBar = (SeekBar) mainLayout.findViewById(R.id.seekbar);
            // Stays disabled until the player reports PLAYER_STATE_IS_PLAYING; loading, preparing
            // and no-music states disable it again.
            seekBar.setEnabled(false);

            list = (ListView) mainLayout.findViewById(R.id.list);
            actionArtist = (TextView) mainLayout.findViewById(R.id.player_action_artist);
            actionAlbum = (TextView) mainLayout.findViewById(R.id.player_action_album);
            actionAddView = mainLayout.findViewById(R.id.player_action_add);
            actionShareView = mainLayout.findViewById(R.id.player_action_share);

            artistButton = mainLayout.findViewById(R.id.artist_button);
            albumButton = mainLayout.findViewById(R.id.album_button);
            albumButton.setOnClickListener(this);
            artistButton.setOnClickListener(this);
            actionAddView.setOnClickListener(this);
            actionShareView.setOnClickListener(this);

            player = Player.getInstance();

            // managedAdapter is the inherited field from BaseListFragment; it must exist before
            // the listener is registered, since every callback writes into it.
            managedAdapter = new ManagedAdapter<Media>();
            managedAdapter.setListCellBuilder(getCellViewProvider());

            currentTime = (TextView) mainLayout.findViewById(R.id.current_time);
            totalTime = (TextView) mainLayout.findViewById(R.id.total_time);
            repeatButton = (ImageView) mainLayout.findViewById(R.id.repeat_button);

            prevButton = (ImageView) mainLayout.findViewById(R.id.prev_button);
            playButton = (ImageView) mainLayout.findViewById(R.id.play_button);
            nextButton = (ImageView) mainLayout.findViewById(R.id.next_button);
            volumeButton = (ImageView) mainLayout.findViewById(R.id.volume_button);
            shuffleButton = (ImageView) mainLayout.findViewById(R.id.shuffle_button);

            queueEmptyLayout = mainLayout.findViewById(R.id.queue_empty_layout);
            playerActionLayout = mainLayout.findViewById(R.id.player_action);
            // Clickable so taps on the open action panel are consumed by it instead of reaching
            // the list rows under it.
            playerActionLayout.setClickable(true);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Play, next and previous do nothing while the queue is empty; repeat, shuffle
                    // and mute below are toggled regardless of the queue.
                    if (player.getQueueSize() > 0) {
                        player.togglePlay();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (player.getQueueSize() > 0) {
                        player.next();
                    }
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (player.getQueueSize() > 0) {
                        player.prev();
                    }
                }
            });

            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    player.toggleRepeat();
                }
            });

            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    player.toggleShuffle();
                }
            });

            volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    player.toggleMute();
                }
            });

            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Seeking happens only once the thumb is released; with an empty queue the
                    // thumb is snapped back to zero instead.
                    if (player.getQueueSize() > 0) {
                        player.seekTo(seekBar.getProgress());
                    } else {
                        seekBar.setProgress(0);
                    }
                }
            });

            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On press the parent is told not to intercept, so a horizontal drag is not
                    // stolen by a scrolling container, and seeking is raised so onProgressChange
                    // stops moving the thumb under the finger; release undoes both.
                    ViewParent parent = v.getParent();
                    if (parent != null) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                parent.requestDisallowInterceptTouchEvent(true);
                                seeking = true;
                                break;
                            case MotionEvent.ACTION_UP:
                                parent.requestDisallowInterceptTouchEvent(false);
                                seeking = false;
                                break;
                        }
                    }
                    // Handle seekbar touch events.
                    v.onTouchEvent(event);

                    // The event is forwarded to the seek bar by hand above, and returning true
                    // keeps the system from dispatching it a second time.
                    return true;
                }
            });

            yTranslator = new ViewTranslator(playerLayout);
            yTranslator.setMarginMode(true);

            // Half the seek bar height plus the indicators height, negated; for example a 21px
            // seek bar and 30px indicators give -(21 / 2) - 30 = -10 - 30 = -40, integer division
            // dropping the odd pixel.
            playerControlOverScroll = -(context.getResources().getDimensionPixelSize(R.dimen.seekbar_height) / 2) - (context.getResources().getDimensionPixelSize(R.dimen.player_control_indicators));

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Each scroll event repositions the control panel so it tracks the spacer row.
                    updatePlayerControlsPosition();
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Rows 0 and 1 are the cover and spacer, so tracks start at row 2: tapping row
                    // 5 plays queue index 3, row 0 opens the action panel, and row 1 is ignored.
                    if (position > 1) {
                        player.playIndex(position - 2);
                    } else if (position == 0) {
                        showPlayerActions(true);
                    }
                }
            });

            playerListener = new Player.PlayerListener() {

                @Override
                public void onBufferChange(int buffer) {

                    seekBar.setSecondaryProgress(buffer);
                }

                @Override
                public void onDurationChange(int duration, String formatedDuration) {

                    seekBar.setMax(duration);

                    totalTime.setText(formatedDuration);
                }

                @Override
                public void onProgressChange(int progress, String formatedProgress) {

                    currentTime.setText(formatedProgress);

                    if (!seeking) {
                        seekBar.setProgress(progress);
                    }
                }

                @Override
                public void onFirstPlay() {

                    // On the first play without a login, the registration screen is opened with
                    // CLEAR_TOP.
                    if (!Connection.isLoggedIn()) {
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                @Override
                public void onTrackChange(final Track track) {

                    ((BaseActivity) getActivity()).updateActionBarTitle(false);

                    // Passes the new track to the list cells through the adapter's communicator so
                    // rows can refresh their playing state.
                    managedAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_CHANGE_MESSAGE, track);

                    ((BaseActivity) getActivity()).updateMenuPlayerCover(track);

                    actionAlbum.setText(track.getSwDataTrack().getAlbumName());
                    actionArtist.setText(track.getSwDataTrack().getTrackArtistName());

                    // Adds 2 for the cover and spacer rows. With current index 5 the row is 7; if
                    // the last visible row is 8, 8 - 2 = 6 < 7, so the list scrolls toward row
                    // min(9, count - 1), keeping two rows of context below. If the first visible
                    // row plus 2 exceeds 7 it scrolls toward max(5, 0) instead.
                    int newPosition = Player.getInstance().getCurrentTrackIndex() + 2;

                    if (list.getLastVisiblePosition() - 2 < newPosition) {
                        list.smoothScrollToPosition(Math.min(newPosition + 2, managedAdapter.getCount() - 1));
                    } else if (list.getFirstVisiblePosition() + 2 > newPosition) {
                        list.smoothScrollToPosition(Math.max(newPosition - 2, 0));
                    }
                }

                @Override
                public void onStatusChange(SwConstants.PLAYER_STATUS status) {

                    switch (status) {
                        // Only the playing state enables the seek bar; paused and stopped switch
                        // the icon but leave the seek bar's enabled state as it was.
                        case PLAYER_STATE_IS_PLAYING:
                            seekBar.setEnabled(true);

                            managedAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_RESUME_MESSAGE);

                            playButton.setImageResource(R.drawable.playerctl_btn_pause);
                            ((BaseActivity) getActivity()).updateMenuPlayerStatus(true);
                            break;
                        case PLAYER_STATE_IS_PAUSED:
                        case PLAYER_STATE_IS_STOPPED:
                            managedAdapter.getCellCommunicator().sendMessageToCell(null, Constants.TRACK_PAUSED_MESSAGE);

                            ((BaseActivity) getActivity()).updateMenuPlayerStatus(false);
                            playButton.setImageResource(R.drawable.playerctl_btn_play);
                            break;
                        // These states only disable seeking; the play button icon and menu status
                        // keep their previous values.
                        case PLAYER_STATE_LOADING_MUSIC:
                        case PLAYER_STATE_NO_MUSIC:
                        case PLAYER_STATE_PREPARE:
                            seekBar.setEnabled(false);
                            break;
                    }
                }

                @Override
                public void onQueueChange(List<Media> tracks) {

                    // An empty or null queue empties the list, so the empty-queue layout shows;
                    // otherwise the list is rebuilt as cover, spacer, then the tracks, which is the
                    // order the "position - 2" mapping relies on.
                    managedAdapter.cleanAll();
                    if (tracks != null && tracks.size() > 0) {
                        managedAdapter.addDatas(coverCell);
                        managedAdapter.addDatas(playerSpacerCell);
                        managedAdapter.addDatas(tracks);
                    }
                }

                @Override
                public void onBehaviorChange(Player.Repeat repeat, boolean shuffle) {

                    switch (repeat) {
                        // Any repeat value other than REPEAT_ALL and REPEAT_ONE shows the
                        // no-repeat icon.
                        case REPEAT_ALL:
                            repeatButton.setImageResource(R.drawable.playerctl_btn_repeat_all);
                            break;
                        case REPEAT_ONE:
                            repeatButton.setImageResource(R.drawable.playerctl_btn_repeat_one);
                            break;
                        default:
                            repeatButton.setImageResource(R.drawable.playerctl_btn_repeat_none);
                            break;
                    }
                    shuffleButton.setSelected(shuffle);
                }

                @Override
                public void onVolumeChange(int volume, float maxVolume) {
                    if (volume == 0) {
                        volumeButton.setImageResource(R.drawable.playerctl_btn_volume0);
                    } else {
                        // Three icon levels: zero, below 40% of the maximum, and the rest. With
                        // maxVolume 15 the cut is 6, so volumes 1 to 5 show volume1 and 6 to 15
                        // show volume2.
                        if (volume < maxVolume * 0.4f) {
                            volumeButton.setImageResource(R.drawable.playerctl_btn_volume1);
                        } else {
                            volumeButton.setImageResource(R.drawable.playerctl_btn_volume2);
                        }
                    }
                }
            };

            // Fills the action labels from the track current at creation; later changes arrive
            // through onTrackChange.
            Track currentTrack = player.getCurrentTrack();
            if (currentTrack != null) {
                actionAlbum.setText(currentTrack.getSwDataTrack().getAlbumName());
                actionArtist.setText(currentTrack.getSwDataTrack().getTrackArtistName());
            }

            player.addListener(playerListener);
            list.setAdapter(managedAdapter);

            // Fills the list with the queue as it stands now, using the same path as later queue
            // updates.
            playerListener.onQueueChange(player.getQueue());
        }
        return mainLayout;
    }

    /**
     * Shows the empty-queue layout or the list, and moves the control panel. With an empty adapter
     * the panel sits at empty layout height minus panel height plus space_normal, e.g. 500 - 200 +
     * 16 = 316. Otherwise, while the spacer row is on screen the panel's top follows the spacer's
     * bottom minus the panel height, never going above playerControlOverScroll: spacer bottom 600
     * with a 200px panel gives 400, spacer bottom 150 gives -50, clamped to -40. Once the spacer
     * scrolls away the panel stays at the clamp.
     */
    public void updatePlayerControlsPosition() {

        // Adding media is offered only to logged-in users, checked again on each scroll.
        actionAddView.setVisibility(Connection.isLoggedIn() ? View.VISIBLE : View.GONE);

        if (managedAdapter.getCount() == 0) {
            seekBar.setVisibility(View.INVISIBLE);
            queueEmptyLayout.setVisibility(View.VISIBLE);

            currentTime.setVisibility(View.INVISIBLE);
            totalTime.setVisibility(View.INVISIBLE);

            list.setVisibility(View.GONE);

            yTranslator.setTranslateY(queueEmptyLayout.getHeight() - playerLayout.getHeight() + context.getResources().getDimensionPixelSize(R.dimen.space_normal));
        } else {
            seekBar.setVisibility(View.VISIBLE);
            currentTime.setVisibility(View.VISIBLE);
            totalTime.setVisibility(View.VISIBLE);

            queueEmptyLayout.setVisibility(View.GONE);

            list.setVisibility(View.VISIBLE);

            if (list.getFirstVisiblePosition() == 0) {
                // With the first visible row 0, child 0 is the cover and child 1 the spacer; with
                // row 1 first, child 0 is the spacer.
                View cover = list.getChildAt(0);
                View space = list.getChildAt(1);
                if (cover != null && space != null) {
                    yTranslator.setTranslateY(Math.max(playerControlOverScroll, space.getBottom() - playerLayout.getHeight()));

                    // As the cover row scrolls up its top goes negative; scrolling its content by
                    // half that (top -100 gives scrollTo(0, -50)) shifts the content down 50px, so
                    // the cover image rises at half the list's speed.
                    cover.scrollTo(0, cover.getTop() / 2);
                }
            } else if (list.getFirstVisiblePosition() == 1) {
                View space = list.getChildAt(0);
                if (space != null) {
                    yTranslator.setTranslateY(Math.max(playerControlOverScroll, space.getBottom() - playerLayout.getHeight()));
                }
            } else {
                yTranslator.setTranslateY(playerControlOverScroll);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Without this the Player instance would keep calling back into this fragment's views
        // after it is destroyed.
        player.removeListener(playerListener);

        super.onDestroy();
    }

    /**
     * Raised by the seek bar touch listener while a finger is down; onProgressChange skips moving
     * the thumb while it is true.
     */
    private boolean seeking = false;

    @Override
    protected AdapterViewProvider getCellViewProvider() {

        return new MediaViewProvider() {
            @Override
            public View getCell(int position, Object data, int type, View convertView, ViewGroup parent) {
                // The type argument is compared against Media.Type ordinals: spacer and cover get
                // their special cells, and every other type gets a track cell bound to the row's
                // Media.
                if (type == Media.Type.SPECIAL_PLAYER_SPACE.ordinal()) {
                    return CellBuilder.getPlayerSpaceCell(convertView, parent, getActivity());
                } else if (type == Media.Type.SPECIAL_COVER.ordinal()) {
                    return CellBuilder.getPlayerCoverCell(convertView, parent, getActivity(), managedAdapter.getCellCommunicator());
                } else {
                    return CellBuilder.getPlayerTrackCell((Media) data, convertView, parent, position, getActivity(), managedAdapter.getCellCommunicator());
                }
            }
        };
    }

    public void togglePlayerActions() {
        // Opens the action panel when it is GONE and closes it otherwise; INVISIBLE counts as open
        // here, as in isPlayerActionsOpened.
        showPlayerActions(playerActionLayout.getVisibility() == View.GONE);
    }

    public void showPlayerActions(boolean yes) {
        // The activity is told of every open or close so it can track the panel's state.
        playerActionLayout.setVisibility(yes ? View.VISIBLE : View.GONE);

        ((BaseActivity) getActivity()).informPlayerOptionsOpened(yes);
    }

    public boolean isPlayerActionsOpened() {
        return playerActionLayout.getVisibility() != View.GONE;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the four fields set in onCreateView; any other
        // view is ignored. Share runs only when there is a current track.
        if (view == actionShareView) {

            Track track = player.getCurrentTrack();
            if (track != null) {
                Resources r = (getActivity().getResources());
                IxreRelGlobal.share(getActivity(), r.getString(R.string.share_message2, track.getTitle(), track.getSwDataTrack().getTrackArtistName()), r.getString(R.string.ixrerel_url));
            }

        } else if (view == actionAddView) {
            Intent intent = new Intent(getActivity(), AddMediaActivity.class);
            // The current track is passed as the media extra, and CLEAR_TOP is set as in the other
            // navigation branches.
            intent.putExtra(Constants.EXTRA_MEDIA, player.getCurrentTrack());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view == albumButton) {
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            intent.putExtra(Constants.EXTRA_TITLE, player.getCurrentTrack().getSwDataTrack().getAlbumName());
            // The album title and id come from the current track. After starting the album page,
            // the right drawer is closed, the action panel toggled, and player mode turned off in
            // the activity.
            intent.putExtra(Constants.EXTRA_MEDIA_ID, player.getCurrentTrack().getAlbumId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ((BaseActivity) getActivity()).closeDrawer(Gravity.RIGHT);
            togglePlayerActions();
            ((BaseActivity) getActivity()).setPlayerMode(false);
        } else if (view == artistButton) {
            Intent intent = new Intent(getActivity(), ArtistActivity.class);

            SwDataTrack track = player.getCurrentTrack().getSwDataTrack();
            // The artist id is stored as a string on the track data and parsed to an int before
            // being passed, with the album artist's name as the title.
            intent.putExtra(Constants.EXTRA_MEDIA_ID, BaseUtils.parseInt(track.getAlbumArtistId()));
            intent.putExtra(Constants.EXTRA_TITLE, track.getAlbumArtistName());

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ((BaseActivity) getActivity()).closeDrawer(Gravity.RIGHT);
            togglePlayerActions();
            ((BaseActivity) getActivity()).setPlayerMode(false);
        }
    }
}
