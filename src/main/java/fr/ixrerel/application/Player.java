/*
 * Keeps a play queue on top of the SDK's single-track player and turns queue positions into
 * playback. playQueue holds the media and playOrder holds queue positions in playing order;
 * currentIndex points into playOrder, so the track is always
 * playQueue.get(playOrder.get(currentIndex)). setMedia replaces the queue and addMedia appends to
 * it. Playback then goes through playWithReconnect, which calls play only once Connection has
 * reconnected. The SDK reports status changes to statusChanged, which moves on at the end of a
 * track. A Handler loop polls duration, position and buffer every 100 ms. All state is sent to
 * PlayerListener objects, and each new listener first gets a replay of the current state.
 */
package fr.ixrerel.application;

import android.os.Handler;

import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwPlayerOnError;
import com.selrarel.android.library.interfaces.SwPlayerOnStatusChanged;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwAlbum;
import com.selrarel.android.library.webservices.SwPlayer;

import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.Album;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.tools.AnalyticsTrackers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Player implements SwPlayerOnStatusChanged, SwPlayerOnError {
    private static final String TAG = "Player";

    private static Player instance;

    /**
     * Cycled by toggleRepeat: REPEAT_NONE stops at the end of the queue, REPEAT_ALL wraps to the
     * first entry, and REPEAT_ONE replays the same track.
     */
    public enum Repeat {
        REPEAT_NONE,
        REPEAT_ALL,
        REPEAT_ONE;

        /**
         * Number of constants (three), used as the modulus when cycling.
         */
        public static int size = values().length;
    }

    private Repeat repeatStatus = Repeat.REPEAT_NONE;
    private boolean shuffle = false;

    private Handler handler;

    private final SwPlayer swPlayer = SwPlayer.getInstance();
    /**
     * Queue positions are indexes into this list; playOrder stores them, so both lists must change
     * together.
     */
    private final ArrayList<Media> playQueue;
    /**
     * Holds exactly one entry per queue element: 0..n-1 in order, or a permutation of them while
     * shuffle is on.
     */
    private final ArrayList<Integer> playOrder;
    private int currentIndex;
    private SwConstants.PLAYER_STATUS currentStatus;
    private float maxVolume;
    /**
     * Last volume read or saved by mute, used again by unmute and when replaying state to a new
     * listener.
     */
    private int oldVolume;
    /**
     * Last values polled by listenerRunnable; prev reads oldCurrentProgress to choose between
     * restarting the track and going back.
     */
    private int oldBuffer, oldDuration, oldCurrentProgress;
    /**
     * The app's own play/pause intent, separate from isPlaying(), which reflects the SDK status.
     */
    private boolean isPlaying = false;

    /**
     * Static, so onFirstPlay is sent at most once per process.
     */
    private static boolean firstPlay = true;

    private static ArrayList<PlayerListener> listeners;

    public Player() {
        swPlayer.setErrorListener(this);
        swPlayer.setStatusListener(this);
        instance = this;
        maxVolume = swPlayer.getVolumeSoundMax();

        listeners = new ArrayList<PlayerListener>();
        playQueue = new ArrayList<Media>();
        playOrder = new ArrayList<Integer>();
        currentIndex = 0;

        handler = new Handler();
        // Starts the polling loop on the thread that creates the Player, which needs a Looper for
        // a no-argument Handler.
        handler.post(listenerRunnable);
    }

    public static Player getInstance() {
        if (instance == null)
            instance = new Player();
        return instance;
    }

    public void addListener(PlayerListener playerListener) {
        // The listener at once receives behavior, track, duration, buffer, status and volume, so
        // it can draw without waiting for the next change.
        listeners.add(playerListener);
        playerListener.onBehaviorChange(repeatStatus, shuffle);

        Track track = getCurrentTrack();
        if (track != null) {
            playerListener.onTrackChange(track);
            // While no status is known, or the SDK is preparing or loading, the duration text is
            // "-:--" rather than the SDK's value.
            if (currentStatus == null || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_PREPARE || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_LOADING_MUSIC)
                playerListener.onDurationChange(oldDuration, "-:--");
            else
                playerListener.onDurationChange(oldDuration, swPlayer.getDurationInSec());
            playerListener.onBufferChange(oldBuffer);
            if (currentStatus != null)
                playerListener.onStatusChange(currentStatus);
        }

        playerListener.onVolumeChange(oldVolume, maxVolume);
    }

    public void removeListener(PlayerListener playerListener) {
        listeners.remove(playerListener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void addAlbum(Album album) {
        // An album without its tracks (a search's) gets them from the server first.
        if (album.getSwDataAlbum().getBonusTracks() == null) {
            SwAlbum.getAlbum("" + album.getId(), albumListener, TAG, "bonus_track=true");
            return;
        }
        List<Media> tracks = album.getMedias();
        addTracks(tracks);
    }

    private void addTracks(List<Media> tracks) {
        if (tracks == null)
            return;
        int i;
        for (i = tracks.size() - 1; i >= 0; i--) {
            if ("NO".equals(((Track) tracks.get(i)).getSwDataTrack().getSubscriptionStreamingRight()))
                tracks.remove(i);
        }
        if (tracks.size() == 0)
            return;
        ArrayList<Integer> newIndexes = new ArrayList<Integer>();
        int currentAmount = playQueue.size();
        int amountToAdd = tracks.size();
        int newAmount = currentAmount + amountToAdd;
        // New entries get the next queue positions: a queue of 3 plus 2 tracks appends positions 3
        // and 4 to playOrder.
        for (i = currentAmount; i < newAmount; i++) {
            newIndexes.add(i);
        }
        for (i = 0; i < amountToAdd; i++) {
            playOrder.add(newIndexes.get(i));
        }
        playQueue.addAll(tracks);
        // Reshuffles the whole order when shuffle is on, so added tracks mix with the existing
        // ones.
        updateShuffle();
        onQueueChanged();
    }

    private void setAlbum(Album album) {
        if (album == null)
            return;
        clearPlayQueue();
        addAlbum(album);
    }

    private void setPlaylist(Playlist playlist) {
        // A playlist without tracks leaves the queue untouched; setMedia still calls
        // playWithReconnect on the existing queue.
        if (playlist == null || (playlist.getSwDataPlaylist().getBonusTracks() == null || playlist.getSwDataPlaylist().getBonusTracks().size() == 0))
            return;
        clearPlayQueue();
        addPlaylist(playlist);
    }

    public void addMedia(Media media) {
        switch (media.type) {
            case ALBUM:
                addAlbum((Album) media);
                break;
            case TRACK:
                addTrack((Track) media);
                break;
            case PLAYLIST:
                addPlaylist((Playlist) media);
                break;
            case SEARCH_RESULT:
                // An album hit is fetched from the server with its tracks; any other hit is
                // unwrapped and handled by its own type.
                if (((SearchResult) media).subType == Media.Type.ALBUM)
                    SwAlbum.getAlbum("" + media.getId(), albumListener, TAG, "bonus_track=true");
                else
                    addMedia(((SearchResult) media).getMedia());
                break;
        }
    }

    // A field: the SDK keeps its listener only weakly.
    private final SwWebServiceResult<SwFeedAlbum> albumListener = new SwWebServiceResult<SwFeedAlbum>() {
        @Override
        public void onResponse(SwFeedAlbum result, Exception error, Object tag) {
            // The first album in the response is appended once it arrives, so the queue grows
            // after the call has returned.
            if (error == null && result != null)
                addAlbum(new Album(result.getWsResults().get(0)));
        }
    };

    public void setMedia(Media media) {
        setMedia(media, 0);
    }

    public void setMedia(Media media, int startIndex) {
        // Set before the queue is rebuilt. With shuffle on, updateShuffle moves the track at
        // startIndex to the head of the order and sets currentIndex to 0.
        currentIndex = startIndex;
        switch (media.type) {
            case ALBUM:
                setAlbum((Album) media);
                break;
            case TRACK:
                setTrack((Track) media);
                break;
            case PLAYLIST:
                setPlaylist((Playlist) media);
                break;
        }
        // If the queue is still empty here, because an album's tracks are still loading, play
        // finds no track and starts nothing.
        playWithReconnect();
    }

    private void clearPlayQueue() {
        playQueue.clear();
        playOrder.clear();
    }

    private void addTrack(Track track) {
        if ("NO".equals(track.getSwDataTrack().getSubscriptionStreamingRight()))
            return;
        playQueue.add(track);
        // The new entry's position equals the old order size, which is its place in playQueue,
        // since both lists have the same length.
        playOrder.add(playOrder.size());
        onQueueChanged();
    }

    /**
     * Unlike addTrack, this skips the streaming-right check. setMedia starts the playback, as for
     * the other media.
     */
    private void setTrack(Track track) {
        clearPlayQueue();
        playQueue.add(track);
        playOrder.add(playOrder.size());
        onQueueChanged();
    }

    private void addPlaylist(Playlist playlist) {
        List<SwDataTrack> tracks = playlist.getSwDataPlaylist().getBonusTracks();
        addTracks(Media.dataListToMediaList(playlist, tracks, Constants.NO_LIMIT));
    }

    public void next() {
        currentIndex++;
        // Past the last entry, REPEAT_ALL wraps to 0; otherwise the index steps back to the last
        // entry and playback is marked stopped.
        if (currentIndex == playOrder.size()) {
            if (repeatStatus == Repeat.REPEAT_ALL) {
                currentIndex = 0;
                playWithReconnect();
            } else {
                currentIndex--;
                isPlaying = false;
            }
        } else {
            playWithReconnect();
        }
    }

    private void playWithReconnect() {
        // play runs only after a successful reconnect; on error nothing is played and the state
        // stays as it is.
        Connection.reconnectIfNeeded(new Connection.ReconnectCallback() {
            @Override
            public void onSuccess() {
                play();
            }

            @Override
            public void onError() {

            }
        });
    }

    private void play() {
        if (firstPlay) {
            firstPlay = false;
            onFirstPlay();
        }
        // The SDK plays one track at a time, so the current one is stopped before the next starts.
        if (swPlayer.isPlaying())
            swPlayer.stop();
        if (playQueue.size() != 0) {
            Track track = (Track) playQueue.get(playOrder.get(currentIndex));
            AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYER, Constants.ANALYTICS_PLAY, track.getSwDataTrack().getAlbumName() + "/" + track.getTitle() + "/" + track.getId());
            // The analytics label joins album name, title and id with "/" before the SDK starts
            // the stream.
            swPlayer.playMusic(track.getId() + "", track.getAlbumId() + "", "0", IxreRelGlobal.getInstance().getBuddyId(), "STREAM", "plain", TAG);
            isPlaying = true;
            int nbListeners = listeners.size();
            for (int i = 0; i < nbListeners; i++)
                listeners.get(i).onTrackChange(track);
        }
    }

    public void playIndex(int index) {
        // index is a queue position; indexOf finds where it sits in the current, possibly
        // shuffled, order.
        currentIndex = playOrder.indexOf(index);
        playWithReconnect();
    }

    public void prev() {
        // Within PREV_TIME_LIMIT of the start, and when a previous entry exists, it goes back one;
        // otherwise the current track restarts from 0.
        if ((oldCurrentProgress <= Constants.PREV_TIME_LIMIT) && (currentIndex >= 1)) {
            currentIndex = (currentIndex - 1);
            playWithReconnect();
        } else {
            swPlayer.seekTo(0);
        }
    }

    public void rePlay() {
        swPlayer.seekTo(0);
        swPlayer.play();
    }

    public void pause() {
        if (isPlaying) {
            swPlayer.pause();
            isPlaying = false;
        }
    }

    public void togglePlay() {
        // The flag flips first, and the SDK call follows its new value.
        isPlaying = !isPlaying;
        if (isPlaying)
            swPlayer.play();
        else
            swPlayer.pause();
    }

    public void seekTo(int progress) {
        swPlayer.seekTo(progress);
    }

    public void toggleShuffle() {
        shuffle = !shuffle;
        updateShuffle();
        onBehaviorChanged();
    }

    public void toggleRepeat() {
        // Cycles by ordinal modulo 3: NONE(0) to ALL(1) to ONE(2), then (2+1)%3 = 0 back to NONE.
        this.repeatStatus = Repeat.values()[(this.repeatStatus.ordinal() + 1) % Repeat.size];
        onBehaviorChanged();
    }

    public void onStatusChanged(SwConstants.PLAYER_STATUS status) {
        int nbListeners = listeners.size();
        for (int i = 0; i < nbListeners; i++)
            listeners.get(i).onStatusChange(status);
    }

    public void onQueueChanged() {
        int nbListeners = listeners.size();
        for (int i = 0; i < nbListeners; i++)
            listeners.get(i).onQueueChange(playQueue);
    }

    public void onBehaviorChanged() {
        int nbListeners = listeners.size();
        for (int i = 0; i < nbListeners; i++)
            listeners.get(i).onBehaviorChange(repeatStatus, shuffle);
    }

    public void onVolumeChanged(int volume) {
        int nbListeners = listeners.size();
        for (int i = 0; i < nbListeners; i++)
            listeners.get(i).onVolumeChange(volume, maxVolume);
    }

    public void onFirstPlay(){
        int nbListeners = listeners.size();
        for (int i = 0; i < nbListeners; i++)
            listeners.get(i).onFirstPlay();
    }

    public void updateShuffle() {
        int count = playQueue.size();
        // Queues of fewer than two tracks keep their order, and so does currentIndex.
        if (count >= 2) {
            if (shuffle) {
                // The current track's queue position, read before the shuffle moves it
                int current = playOrder.get(Math.min(currentIndex, playOrder.size() - 1));
                Collections.shuffle(playOrder, new Random(System.currentTimeMillis()));
                // Move the current track to the head of the shuffled order
                Collections.rotate(playOrder, -playOrder.indexOf(current));
                // The current track now heads the order: [0,1,2,3] with currentIndex 2 keeps track
                // 2, and a shuffle to [3,2,0,1] rotates by -1 to [2,0,1,3].
                currentIndex = 0;
            } else {
                // Clamped, then turned into a queue position; since the order becomes 0..n-1, that
                // position is also the new index. Example: order [2,0,1,3] with index 1 gives 0.
                if (currentIndex >= playOrder.size())
                    currentIndex = playOrder.size() - 1;
                currentIndex = playOrder.get(currentIndex);
                playOrder.clear();
                for (int i = 0; i < count; i++) {
                    playOrder.add(i);
                }
            }
        }
    }

    public int getCurrentPlayingTrackId() {
        if (!playQueue.isEmpty() && !playOrder.isEmpty()) {
            Media m = playQueue.get(playOrder.get(currentIndex));
            if (m != null) {
                return m.getId();
            }
        }
        return -1;
    }

    public String getCurrentPlayingTrackCover(boolean big) {
        String urlCover = null;
        if (!playQueue.isEmpty() && !playOrder.isEmpty()) {
            // The cover is looked up first, then dropped while playback is paused or stopped.
            urlCover = playQueue.get(playOrder.get(currentIndex)).getCoverUrl(big);
        }
        if (!isPlaying) {
            urlCover = null;
        }
        return urlCover;
    }

    @Override
    public void statusChanged(SwConstants.PLAYER_STATUS status) {
        currentStatus = status;
        onStatusChanged(status);
        // Only a track that ends while the app still means to play moves on: REPEAT_ONE restarts
        // it, and any other mode goes to next.
        if (isPlaying && status == SwConstants.PLAYER_STATUS.PLAYER_STATE_MUSIC_END)
            if (repeatStatus == Repeat.REPEAT_ONE)
                rePlay();
            else
                next();
    }

    public Track getCurrentTrack() {
        // Returns null when currentIndex is not inside playOrder, as with an empty queue.
        return playOrder.size() > currentIndex ? (Track) playQueue.get(playOrder.get(currentIndex)) : null;
    }

    public void mute() {
        oldVolume = swPlayer.getVolumeSound();
        swPlayer.setVolumeSound(0);
        onVolumeChanged(0);
    }

    public void unmute() {
        // A stored volume of 0 is raised to 1, so unmuting always gives sound.
        swPlayer.setVolumeSound((oldVolume > 0) ? oldVolume : 1);
        onVolumeChanged(oldVolume);
    }

    public void updateVolume() {
        oldVolume = swPlayer.getVolumeSound();
        onVolumeChanged(oldVolume);
    }

    public void toggleMute() {
        // Chooses by the SDK's actual volume, not by a stored mute flag.
        if (swPlayer.getVolumeSound() == 0) {
            unmute();
        } else {
            mute();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg,
                        String errorFullMsg) {
    }

    public boolean isPlaying() {
        return currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_IS_PLAYING;
    }

    public int getCurrentTrackIndex() {
        // Returns the queue position, not the place in the play order.
        return playOrder.get(currentIndex);
    }

    public int getQueueSize() {
        return playQueue.size();
    }

    public ArrayList<Media> getQueue() {
        // The live list is returned; changes made through it skip playOrder and the listeners.
        return playQueue;
    }

    Runnable listenerRunnable = new Runnable() {
        public void run() {
            int newDuration;
            int newCurrentProgress;
            int newBuffer;

            String formatedDuration = null;
            String formatedCurrentProgress = null;

            // While preparing or loading, all three values count as 0, so a new track shows "-:--"
            // and "0:00" instead of the previous track's numbers.
            if (currentStatus == null || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_PREPARE || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_LOADING_MUSIC) {
                newDuration = newCurrentProgress = newBuffer = 0;
            } else {
                newBuffer = swPlayer.getCurrentBuffer();
                newDuration = swPlayer.getDuration();
                newCurrentProgress = swPlayer.getCurrentPosition();
            }

            boolean bufferChange = (newBuffer != oldBuffer);
            boolean durationChange = (newDuration != oldDuration);
            boolean currentProgressChange = (newCurrentProgress != oldCurrentProgress);

            if (durationChange) {
                if (currentStatus == null || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_PREPARE || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_LOADING_MUSIC) {
                    formatedDuration = "-:--";
                } else {
                    formatedDuration = swPlayer.getDurationInSec();
                }
            }
            if (currentProgressChange) {
                if (currentStatus == null || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_PREPARE || currentStatus == SwConstants.PLAYER_STATUS.PLAYER_STATE_LOADING_MUSIC) {
                    formatedCurrentProgress = "0:00";
                } else {
                    formatedCurrentProgress = swPlayer.getCurrentPositionInSec();
                }
            }

            // Stored before dispatch, so each change is sent once and the next poll compares with
            // these values.
            oldDuration = newDuration;
            oldCurrentProgress = newCurrentProgress;
            oldBuffer = newBuffer;

            PlayerListener pl;
            int nbListeners = listeners.size();
            for (int i = 0; i < nbListeners; i++) {
                pl = listeners.get(i);
                if (durationChange)
                    pl.onDurationChange(newDuration, formatedDuration);
                if (currentProgressChange)
                    pl.onProgressChange(newCurrentProgress, formatedCurrentProgress);
                if (bufferChange)
                    pl.onBufferChange(newBuffer);
            }

            // Schedules itself again after 100 ms, so the loop keeps running as long as the
            // Handler's thread does.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs.
     */
    public static class PlayerListener {
        public void onTrackChange(Track track) {
        }

        public void onDurationChange(int duration, String formatedDuration) {
        }

        public void onProgressChange(int position, String formatedPosition) {
        }

        public void onBufferChange(int buffer) {
        }

        public void onStatusChange(SwConstants.PLAYER_STATUS status) {
        }

        public void onQueueChange(List<Media> queue) {
        }

        public void onBehaviorChange(Repeat repeat, boolean shuffle) {
        }

        public void onVolumeChange(int volume, float maxVolume) {
        }

        public void onFirstPlay() {
        }
    }
}
