/*
 * Plays music tracks through one shared MediaPlayer subclass, choosing between an encrypted copy
 * stored on the device and a stream fetched from a webservice. playMusic decides whether stats go
 * online and which buddy id to use, then either playOffline decrypts the stored file chunk by
 * chunk on a worker thread into a temp file, or SwProject.playAndLogStats answers through
 * playAndLogStatListener, which hands the stream URL to playSongWithPath. Both paths end in
 * prepareAsync; onPrepared calls start, which reports status, restarts the once-a-second
 * offline-stats timer and, for a decrypted source, sends the cover and deletes the temp file.
 * Status, errors and covers go to weakly held listeners, while phone calls and audio focus loss
 * pause and resume playback through pause and play.
 */
package com.selrarel.android.library.webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.volley.VolleyError;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwDataTrackPlayer;
import com.selrarel.android.library.data.SwFeedTrackPlayer;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwPlayerOnCoverOffline;
import com.selrarel.android.library.interfaces.SwPlayerOnError;
import com.selrarel.android.library.interfaces.SwPlayerOnStatusChanged;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.AESCrypter;
import com.selrarel.android.library.tools.SwDataOfflineCoverReference;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.tools.SwStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The player is its own listener for the five MediaPlayer callbacks and for audio focus;
 * addListeners registers them from the constructor.
 */
public class SwPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Created lazily by getInstance, so every caller shares one player, its listeners, its last*
	 * values and its offline-stats counter.
	 */
	private static SwPlayer _instance = null;

    // Request Tag
    private String requestTag = "SwPlayer";
    /**
     * resetOfflineStats cancels queued requests carrying this tag in the SwSdk request queue
     * whenever a new source starts.
     */
    private String requestTagOfflineStats = "SwPlayerOfflineStats";

    // Modes
    private boolean hasBeenStopped = false;

    // Buffering
    private int currentBuffer = 0;

    // Result of the webservice playAndLogStat
    private SwDataTrackPlayer playAndLogStatResult;

    // Track
    private SwDataTrack track;

    // last datas
    private String lastTrackId = "";
    /**
     * The last* values are copied from each playMusic call and read later by the offline-stats
     * timer and by the offline logStats call; lastPlaylistId is "0" until the first call.
     */
    private String lastAlbumId = "";
    private String lastPlaylistId = "0";
    private String lastBuddyId = "";
    private String lastBroadcast = "";
    private String lastFormat = "";

    // Track cover offline
    private Bitmap coverTrack = null;

    /**
     * Set while a playAndLogStats request is pending and cleared as soon as its response arrives,
     * whether it failed or not.
     */
    private boolean isLoading = false;
    /**
     * Guards pause so a second pause call neither calls super.pause nor sends the paused status or
     * the UPDATE stat twice; start clears it.
     */
    private boolean isPaused = false;

    /**
     * The player does not consult this flag itself; it is only stored for callers through
     * canSeekOverBuffer.
     */
    private boolean userCanSeekOverBuffer = false;

    // to see in interrupt phone call
    private boolean isPausedByCallEvent = false;

    // encrypt and decrypt track to play
    private SwDataTrack offlineTrackToDecrypt; // object of the offline track to decrypt
    /**
     * decrypt is called once per chunk with the chunk's index, so chunks must be fed in file order
     * starting at index 0.
     */
    private AESCrypter lAESCrypter = AESCrypter.getInstance();
    /**
     * Handler() binds to the Looper of the thread that builds the player; the decrypt thread posts
     * its results here and also locks on this object.
     */
    private Handler handlerDecrypt = new Handler();

    // File decrypted
    private File fOutputDecrypted; // local file decrypted to play

    // input & output file stream
    private FileOutputStream lFileDecryptedOutputStream = null;
    /**
     * Both streams are fields rather than locals, so one decrypt run at a time uses them; the lock
     * on handlerDecrypt keeps runs from overlapping.
     */
    private FileInputStream lFileToDecryptInputStream = null;

    // timer for stats offline
    private Handler mTimerDoOfflineStatsTrack = new Handler();
    /**
     * With a 1000 ms tick and the counter rising only while playing, an offline stat is stored
     * after about 30 seconds of actual playback, pauses not counted.
     */
    private int statsDuration = 30; // defined in seconds
    /**
     * Cleared by resetOfflineStats for each new source but not by start, so playing 20 s, pausing
     * and resuming reaches 30 after 10 more seconds.
     */
    private int nbSecStreamed = 0; // number of seconds streamed
    private int timerRunningEveryMs = 1000; // the duration where the timer was called again to update nb seconds streamed
    /**
     * Once true, no further offline stat is stored for this source, even if the store below did
     * nothing.
     */
    private boolean didOfflineStats = false;
    /**
     * Reposts itself on every run, so once started it keeps ticking until resetOfflineStats, stop,
     * onCompletion or start removes it.
     */
    private Runnable mCheckAlreadyDidOfflineStatsTrackTask = new Runnable() {
        public void run() {
            if(isPlaying()) {
                nbSecStreamed++;

                // Only counts toward offline stats when playMusic turned online stats off, and
                // only once per source.
                if(!SwStatistics.canDoStatsOnline && (nbSecStreamed >= statsDuration) && !didOfflineStats){
                    // send stats
                    didOfflineStats = true;
                    // With no current user the flag is still set, so the stat for this track is
                    // dropped rather than retried.
                    if(SwOfflineManager.getInstance().getCurrentUser() != null) {
                        // Store offline stats
                        if (SwOfflineManager.getInstance().getCurrentUser().getSubscription() != null) {
                            // The subscription is passed when the user has one, otherwise an empty
                            // string is stored in its place.
                            SwOfflineManager.getInstance().addOfflineStats(lastBuddyId, lastTrackId, lastAlbumId, lastPlaylistId, SwOfflineManager.getInstance().getCurrentUser().getSubscription());
                        } else {
                            SwOfflineManager.getInstance().addOfflineStats(lastBuddyId, lastTrackId, lastAlbumId, lastPlaylistId, "");
                        }
                    }
                }
            }

            // Reposted even when not playing, so a paused player keeps ticking without counting.
            mTimerDoOfflineStatsTrack.postDelayed(this, timerRunningEveryMs);
        }
    };

    // listener on the phone call state
    private PhoneStateListener phoneStateListener = new PhoneStateListener(){
        // Ringing and off-hook pause only a playing player and mark it; idle resumes only a player
        // this listener paused, so a track the user paused before the call stays paused.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if( state == TelephonyManager.CALL_STATE_RINGING ) {
                if(SwPlayer.this.isPlaying()) {
                    isPausedByCallEvent = true;
                    pause();
                }
            } else if( state == TelephonyManager.CALL_STATE_IDLE	) {
                if(isPausedByCallEvent) {
                    isPausedByCallEvent = false;
                    play();
                }
            } else if( state == TelephonyManager.CALL_STATE_OFFHOOK ) {
                if(isPlaying()) {
                    isPausedByCallEvent = true;
                    pause();
                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    // Player Listener
    private WeakReference<SwPlayerOnStatusChanged> listenerPlayerStatusRef;
    private WeakReference<SwPlayerOnError> listenerPlayerErrorRef;
    private WeakReference<SwPlayerOnCoverOffline> listenerPlayerCoverOfflineRef;

    // Audio manager
    private AudioManager audioManager;

	/**
	 * Must run on a thread with a Looper, since the Handler fields are built here; getInstance's
	 * first call decides that thread.
	 */
	public SwPlayer() {
		super();

        addListeners();

        // Audio focus is requested when the singleton is built, and again by playMusic for each
        // track, as another app may have taken it for good since.
        audioManager = (AudioManager)SwSdk.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Call-state listening is skipped when no telephony service is returned, so on such
        // devices calls do not pause playback.
        TelephonyManager mgr = (TelephonyManager) SwSdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
	}

    public boolean canSeekOverBuffer() {
        return this.userCanSeekOverBuffer;
    }

    /**
     * A null Boolean throws here when unboxed into the primitive field.
     */
    public void setCanSeekOverBuffer(Boolean value) {
        this.userCanSeekOverBuffer = value;
    }

	/**
	 * The weak reference does not keep the listener alive; once the caller drops it, status sends
	 * are logged and skipped. Each call replaces the previous listener, so there is one per kind.
	 */
	public void setStatusListener(SwPlayerOnStatusChanged listener) {
		this.listenerPlayerStatusRef = new WeakReference<>(listener);
	}

	public void setErrorListener(SwPlayerOnError listener) {
		this.listenerPlayerErrorRef = new WeakReference<>(listener);
	}

	public void setCoverOfflineListener(SwPlayerOnCoverOffline listener) {
		this.listenerPlayerCoverOfflineRef = new WeakReference<>(listener);
	}

	/**
	 * The first call runs the constructor, which requests audio focus and starts call-state
	 * listening.
	 */
	public static SwPlayer getInstance() {
		if(_instance == null) {
			_instance = new SwPlayer();
		}

		return _instance;
	}

    /**
     * Returns 0 when no audio manager was obtained; the range for setVolumeSound runs from 0 to
     * this value.
     */
    public int getVolumeSoundMax() {
        return (audioManager == null) ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolumeSound() {
        return (audioManager == null) ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Moves the music stream one step up or down, with flags 0 so no volume panel or sound is
     * shown.
     */
    public void changeVolumeSound(boolean up) {
        if(audioManager != null)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, (up) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
    }

    /**
     * The value goes straight to the music stream; it is not clamped here.
     */
    public void setVolumeSound(int value) {
        if(audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

	/**
	 * Called once, from the constructor, before any source is set.
	 */
	private void addListeners() {
		setOnCompletionListener(this);
		setOnErrorListener(this);
		setOnSeekCompleteListener(this);
		setOnBufferingUpdateListener(this);
		setOnPreparedListener(this);
	}

    /**
     * Clears the counter and the once-per-track flag and cancels queued offline-stat requests. It
     * is called before every new source.
     */
    private void resetOfflineStats() {
        // Removing the callback stops the timer until start posts it again.
        mTimerDoOfflineStatsTrack.removeCallbacks(mCheckAlreadyDidOfflineStatsTrackTask);
        nbSecStreamed = 0;
        didOfflineStats = false;
        SwSdk.getRequestQueue().cancelAll(requestTagOfflineStats);
    }

    /**
     * Indicate to know if playing offline or online
     */
    public Boolean isPlayingOffline() {
        // Reflects the last completed choice: playMusic clears the result for an offline track,
        // stop clears it, and only a successful webservice response sets it. While a stream
        // request is pending it still shows the previous state.
        return (playAndLogStatResult == null) ? true : false;
    }

	//----- PLAYMUSIC
	public void playMusic(String trackId, String albumId, String playlistId, String buddyId, String broadcast, String format,
							Object requestTag, String...pOptionalParams) {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Reset offline stats
        resetOfflineStats();
        // The buddy id is not copied here because it is chosen below from the offline manager's
        // state.
        lastTrackId = trackId;
        lastAlbumId = albumId;
        lastPlaylistId = playlistId;
        lastFormat = format;
        lastBroadcast = broadcast;

        // Stats go online unless there is no network, or the user is not authenticated and offline
        // is forced. Example: network up, not authenticated, force offline on gives false, so the
        // timer stores the stat offline.
        if(SwOfflineManager.getInstance().getNetworkState() == SwConstants.NETWORK_NO_CONNECTION) {
            // no network available
            SwStatistics.canDoStatsOnline = false;
        } else {
            // network available
            if(SwOfflineManager.getInstance().isAuthenticated()) {
                SwStatistics.canDoStatsOnline = true;
            } else {
                // not authenticated
                if(SwOfflineManager.getInstance().getForceOffline()) {
                    SwStatistics.canDoStatsOnline = false;
                } else {
                    SwStatistics.canDoStatsOnline = true;
                }
            }
        }

        // With offline forced, the authenticated user's buddy id is used, or "0" without one;
        // otherwise the caller's id is used unless there is no current user, which also gives "0".
        if(SwOfflineManager.getInstance().getForceOffline()) {
            if(SwOfflineManager.getInstance().isAuthenticated()) {
                lastBuddyId = SwOfflineManager.getInstance().getCurrentUser().getBuddyId();
            } else {
                lastBuddyId = "0";
            }
        } else {
            lastBuddyId = buddyId;
            if(SwOfflineManager.getInstance().getCurrentUser() == null) {
                lastBuddyId = "0";
            }
        }

        // An offline copy is looked up by the pair of track id and chosen buddy id, and only a
        // match plays from storage.
        SwDataTrack lTrackOffline = SwOfflineManager.getInstance().getTrackOfflineWithTrackIdAndBuddyId(lastTrackId, lastBuddyId);
        // An offline match clears the webservice result so isPlayingOffline reports true, then
        // decrypts on another thread.
        if(lTrackOffline != null) {
            // play offline
            playAndLogStatResult = null;
            if(SwSdk.DEBUG) {
                SwLogLibrary.v("## Track avalaible in offline : " + lTrackOffline.toString());
            }
            playOffline(lTrackOffline);
        } else {
            // not available offline
            if(SwSdk.DEBUG) {
                SwLogLibrary.v("## This track isn't available in offline");
            }

            // The loading status is sent before the request; the answer arrives later on
            // playAndLogStatListener.
            isLoading = true;
            sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_LOADING_MUSIC);

            // The caller's requestTag tags this request and is passed back in onResponse.
            SwProject.playAndLogStats(lastTrackId, lastAlbumId, lastPlaylistId, lastBuddyId, lastBroadcast, lastFormat, playAndLogStatListener, requestTag, pOptionalParams);
        }
	}

    /**
     * Called with the secure stream URL from the webservice response; reset returns the player to
     * the idle state, which setDataSource requires.
     */
    private void playSongWithPath(String songPath) {
        try {
            // Reset offline stats
            resetOfflineStats();

            // reset stops whatever was playing, so the old track ends as soon as the new source is
            // chosen.
            reset();
            setDataSource(songPath);
            prepareAsync();
		} catch (IOException e) {
            if(SwSdk.DEBUG) {
                SwLogLibrary.e("Error play song : " + e.getMessage());
            }

            // Only IOException is reported here; other exceptions from setDataSource or
            // prepareAsync reach the caller, whose catch in playAndLogStatListener reports them.
            sendPlayerError(-7000, e.getMessage(), e.getMessage()); // error code -7000 is a custom one
		}
	}

    /***
     * Play a track from offline storage
     * @param pTrackOffline the offline track to decrypt and play
     */
    private void playOffline(SwDataTrack pTrackOffline) {
        try {
            // The track is set before decryption starts, so play and resume already see a track
            // while the file is still being decrypted.
            track = pTrackOffline;

            // Reset offline stats
            resetOfflineStats();

            // The worker thread reads this field once it holds the lock, and the posted runnable
            // compares it with pTrackOffline to detect a newer call.
            offlineTrackToDecrypt = pTrackOffline;

            if (SwSdk.DEBUG) {
                SwLogLibrary.d("offlineTrackToDecrypt -> " + offlineTrackToDecrypt.getLocalFilePath());
            }

            // The previous track stops now, so its pending start cannot delete the temp file that
            // this track's decryption writes.
            reset();

            Thread decryptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The read and decrypt loop runs on decryptThread, one track at a time under
                    // the handlerDecrypt lock. The status changes and the player calls are posted
                    // to handlerDecrypt, which was created on the thread that built this player,
                    // so the listeners and the player are still called on that thread.
                    synchronized (handlerDecrypt) {
                            try {
                                // The path is read from offlineTrackToDecrypt, not from
                                // pTrackOffline, after the lock is taken.
                                File fileToDecrypt = new File(offlineTrackToDecrypt.getLocalFilePath());

                                // A missing file is only logged: no status is sent and the player
                                // stays in the reset state.
                                if (!fileToDecrypt.exists()) {
                                    if (SwSdk.DEBUG) {
                                        SwLogLibrary.e("File isn't available anymore !!!!!");
                                    }
                                } else {
                                    handlerDecrypt.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_LOADING_MUSIC);
                                        }
                                    });

                                    long lStartTime = System.currentTimeMillis();
                                    lFileToDecryptInputStream = new FileInputStream(fileToDecrypt);

                                    // Check what storage to check for to write temp file to decrypt
                                    int storageResult = SwStorage.canWriteInInternalStorage(fileToDecrypt.length(), false);
                                    switch (storageResult) {
                                        case SwConstants.STORAGE_NOT_ENOUGH_SPACE:
                                            // no storage available
                                            break;
                                        case SwConstants.STORAGE_EXTERNAL:
                                            // external storage
                                            fOutputDecrypted = new File(SwSdk.getContext().getExternalFilesDir("fr_selrarel_download_sdk") + "/0d3ey7tn4fc");
                                            break;
                                        case SwConstants.STORAGE_INTERNAL:
                                            // internal storage
                                            File path = SwSdk.getContext().getFilesDir();
                                            // The internal folder uses the same fixed file name as
                                            // the external branch, so only one temp file exists
                                            // per folder.
                                            if (!path.exists() || path == null) {
                                                path.mkdir();
                                            }

                                            fOutputDecrypted = new File(path, "0d3ey7tn4fc");
                                            break;
                                    }

                                    // Without space, the input is closed and nothing else happens:
                                    // no status, no error and no playback.
                                    if (storageResult == SwConstants.STORAGE_NOT_ENOUGH_SPACE) {
                                        if (SwSdk.DEBUG) {
                                            SwLogLibrary.e("Decrypt file can't be done because there isn't space available to write temp decrypt file !!!");
                                        }

                                        if(lFileToDecryptInputStream != null) {
                                            lFileToDecryptInputStream.close();
                                        }
                                    } else {
                                        // enough free space available to write the temp file to decrypt
                                        lFileDecryptedOutputStream = new FileOutputStream(fOutputDecrypted);
                                        // Chunks of 10000 bytes are decrypted in place and
                                        // numbered from 0; for a 25,000-byte file the reads
                                        // normally return 10000, 10000 and 5000 with parts 0, 1
                                        // and 2, then -1 ends the loop.
                                        byte[] lData = new byte[10000];
                                        int lPartNumber = 0;

                                        int lNumRead = 0;
                                        do {
                                            lNumRead = lFileToDecryptInputStream.read(lData, 0, lData.length);

                                            if (lNumRead != -1) {
                                                // decrypt the chunk read
                                                lAESCrypter.decrypt(lPartNumber, lData, 0, lNumRead);
                                                ++lPartNumber;
                                                lFileDecryptedOutputStream.write(lData, 0, lNumRead);
                                            }

                                        } while (lNumRead != -1);

                                        // The output is closed before the runnable below reopens
                                        // the file for the player.
                                        lFileDecryptedOutputStream.close();
                                        lFileToDecryptInputStream.close();

                                        // Elapsed milliseconds for the debug bench log only.
                                        long lEndTime = System.currentTimeMillis() - lStartTime;
                                        if (SwSdk.DEBUG) {
                                            SwLogLibrary.bench("DECRYPTION TIME : " + lEndTime);
                                        }

                                        // Player calls and listener calls are posted back rather
                                        // than made from the decrypt thread.
                                        handlerDecrypt.post(new Runnable() {
                                            @Override
                                            public void run() {
                                        try {
                                            // A later playOffline call replaces
                                            // offlineTrackToDecrypt while this runnable waits in the
                                            // handler queue. The runnable then plays nothing, as
                                            // the temp file belongs to that later track.
                                            if (offlineTrackToDecrypt == pTrackOffline) {
                                                // Online stats for offline playback are logged here,
                                                // using the requestTag field rather than the tag
                                                // passed to playMusic, which is not in scope.
                                                if (SwStatistics.canDoStatsOnline) {
                                                    SwStatistics.logStats(lastBuddyId, lastTrackId, lastAlbumId, lastPlaylistId,
                                                            lastBroadcast, lastFormat, requestTag);
                                                }

                                                // reset again because the player may have changed
                                                // state while decryption ran.
                                                reset();

                                                // The player receives the file descriptor; the
                                                // Android docs let the caller close it once
                                                // setDataSource returns, which is why the stream is
                                                // closed before prepareAsync.
                                                FileInputStream inputStream = new FileInputStream(fOutputDecrypted.getAbsolutePath());
                                                setDataSource(inputStream.getFD());
                                                inputStream.close();
                                                prepareAsync();
                                            } else {
                                                if (SwSdk.DEBUG) {
                                                    SwLogLibrary.e("playOffline ERROR");
                                                }
                                                // A stale runnable reports no music instead of
                                                // playing the newer track's temp file.
                                                sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_NO_MUSIC);
                                            }

                                        } catch (IOException e) {
                                            if (SwSdk.DEBUG) {
                                                SwLogLibrary.e("playOffline Error play song : " + e.getMessage());
                                            }

                                            // delete the temp file to decrypt
                                            deleteTempFile(fOutputDecrypted);
                                        }
                                            }
                                        });
                                    }
                                }
                            } catch (IOException ex) {
                                // Any read, write or close failure in the worker reports no music
                                // on the handler thread and removes a partly written temp file.
                                if (SwSdk.DEBUG) {
                                    SwLogLibrary.e("Decrypt thread error : " + ex);
                                }
                                handlerDecrypt.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_NO_MUSIC);
                                    }
                                });

                                // delete the temp file to decrypt
                                deleteTempFile(fOutputDecrypted);
                            }
                    }
                }
            });
            // Maximum priority is meant to shorten the wait between playMusic and sound.
            decryptThread.setPriority(Thread.MAX_PRIORITY);
            decryptThread.start();
        } catch (Exception e) {
            if(SwSdk.DEBUG) {
                SwLogLibrary.e("playOffline error : " + e.getMessage());
            }
        }
    }

    /***
     * Delete the temp file created for the decryption
     * @param pFile the temp file to delete
     */
    private void deleteTempFile(File pFile) {
        // A null file is ignored; a failed delete is logged and nothing else is done.
        if(pFile != null) {
            boolean deleted = pFile.delete();
            if(deleted) {
                if(SwSdk.DEBUG) {
                    SwLogLibrary.i("Track file decrypted deleted with success");
                }
            } else {
                if(SwSdk.DEBUG) {
                    SwLogLibrary.e("Track file decrypted has not been deleted !");
                }
            }
        }
    }

	//----- CONTROL FEATURES
	public void play() {
		// Does nothing while already playing or without a track; each call that starts playback
		// sends an INSERT stat first, resumes after a pause included.
		if(!isPlaying() && (track != null)) {
            if(!hasBeenStopped) {
                // send stats
                SwStatistics.doStatsWithType(SwStatistics.Stats_type.INSERT);
                start();
            }
		}
	}

	/**
	 * Same as play, as play already checks the track.
	 */
	public void resume() {
		if(track != null) {
			this.play();
		}
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// The prepare status is sent after the asynchronous preparation starts; onPrepared later
		// calls start.
		super.prepareAsync();
		sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_PREPARE);
	}

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Unlike prepareAsync, this path sends no status and onPrepared is not involved.
        super.prepare();
    }

	@Override
	public void start() throws IllegalStateException {
		// Cleared before super.start so the next pause call is not ignored.
		this.isPaused = false;
		super.start();
		sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_IS_PLAYING);

        // (Re)start the offline stats timer; the counter and the once-per-track flag are only
        // cleared for a new source, so a resume keeps counting the same track.
        mTimerDoOfflineStatsTrack.removeCallbacks(mCheckAlreadyDidOfflineStatsTrackTask);
        mTimerDoOfflineStatsTrack.postDelayed(mCheckAlreadyDidOfflineStatsTrackTask, timerRunningEveryMs);

        // The temp file exists only after an offline decrypt and until the first start deletes it,
        // so later resumes and streamed tracks skip the cover step.
        if(fOutputDecrypted != null && fOutputDecrypted.exists()) {
            // get the track cover if offline version
            try {
                // The cover embedded in the decrypted file comes first; failing that, a cached
                // cover for the album cover-art reference is decoded from disk.
                Bitmap coverFromMetadata = SwOfflineManager.getInstance().getCoverTrackOffline(fOutputDecrypted);
                if(coverFromMetadata != null) {
                    coverTrack = coverFromMetadata;
                    sendPlayerCoverOffline(coverFromMetadata);
                } else {
                    // get the cover reference of the offline cover
                    SwDataOfflineCoverReference coverOffline = SwOfflineManager.getInstance().isCoverInOffline(track.getAlbumCoverart());
                    if(coverOffline != null) {
                        coverTrack = BitmapFactory.decodeFile(coverOffline.getCoverFilePath());
                    }

                    sendPlayerCoverOffline(coverTrack);
                }
            } catch (Exception e) {
                if(SwSdk.DEBUG) {
                    SwLogLibrary.e("Get cover offline on prepared error : " + e);
                }
            }

            // delete the temp file to decrypt
            deleteTempFile(fOutputDecrypted);
        }
	}

	@Override
	public void pause() throws IllegalStateException {
        // Repeated pause calls are ignored until start clears isPaused.
        if(!isPaused) {
            isPaused = true;
            super.pause();
            sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_IS_PAUSED);

            // update stat when stop streaming to save duration read of the track
            SwStatistics.doStatsWithType(SwStatistics.Stats_type.UPDATE);
        }
    }

	@Override
	public void stop() throws IllegalStateException {
        // Stops the timer, returns the player to idle and clears the track and webservice result,
        // so play and resume do nothing until the next playMusic.
        mTimerDoOfflineStatsTrack.removeCallbacks(mCheckAlreadyDidOfflineStatsTrackTask);
		super.stop();
		reset();
		sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_NO_MUSIC);
        track = null;
        playAndLogStatResult = null;
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		super.seekTo(msec);
		// The seek status is sent at once; onSeekComplete replaces it with playing only if the
		// player is playing, so a seek while paused leaves the status at seek.
		sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_SEEK);
	}

	//----- LISTENERS
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Preparation always leads straight into playback; there is no prepared-but-waiting state.
		start();
	}

	/**
	 * Sends the final UPDATE stat, then the end status, then stops the timer; the seconds counter
	 * is kept until the next source resets it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
        // send stats
        SwStatistics.doStatsWithType(SwStatistics.Stats_type.UPDATE);
		sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_MUSIC_END);
        mTimerDoOfflineStatsTrack.removeCallbacks(mCheckAlreadyDidOfflineStatsTrackTask);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player can't go on with this track: listeners get the error and the no-music status.
		sendPlayerError(what, "Media player error " + what, "Media player error " + what + ", extra " + extra);
		sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_NO_MUSIC);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(mp != null) {
			if(mp.isPlaying()) {
				sendPlayerStatus(SwConstants.PLAYER_STATUS.PLAYER_STATE_IS_PLAYING);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Stores the buffered share as a percentage from 0 to 100, which getCurrentBuffer turns
		// into milliseconds.
		this.currentBuffer = percent;

        if(isPlaying()) {
		}
	}

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss pauses the player; transient losses are logged only and a regained
        // focus does not resume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (SwSdk.DEBUG) {
                    SwLogLibrary.d("AudioFocus: received AUDIOFOCUS_GAIN");
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                if (SwSdk.DEBUG) {
                    SwLogLibrary.d("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (SwSdk.DEBUG) {
                    SwLogLibrary.d("AudioFocus: received AUDIOFOCUS_LOSS");
                }
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (SwSdk.DEBUG) {
                    SwLogLibrary.d("AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (SwSdk.DEBUG) {
                    SwLogLibrary.d("AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                }
                break;
            default:
                if (SwSdk.DEBUG) {
                    SwLogLibrary.d("Unknown audio focus change code " + focusChange);
                }
                break;
        }
    }

	//----- REFERENCE PLAYER
	private void sendPlayerStatus(SwConstants.PLAYER_STATUS status) {
		// currentStatus is only updated when a status listener is present, so without one
		// getStatus keeps its earlier value.
		if ((listenerPlayerStatusRef != null) && (listenerPlayerStatusRef.get() != null)) {
            currentStatus = status;
            listenerPlayerStatusRef.get().statusChanged(status);
		} else {
			if(SwSdk.DEBUG) {
				SwLogLibrary.w("The reference for listener player status is null");
			}
		}
	}

	private void sendPlayerError(int errorCode, String errorMsg, String errorFullMsg) {
		// Errors are not stored; without a live listener they are only logged in debug mode.
		if ((listenerPlayerErrorRef != null) && (listenerPlayerErrorRef.get() != null)) {
			listenerPlayerErrorRef.get().onError(errorCode, errorMsg, errorFullMsg);
		} else {
			if(SwSdk.DEBUG) {
				SwLogLibrary.w("The reference for listener player error is null");
			}
		}
	}

	private void sendPlayerCoverOffline(Bitmap bmp) {
        try {
            // Any exception thrown by the listener while handling the cover is swallowed so that
            // start goes on to delete the temp file.
            if ((listenerPlayerCoverOfflineRef != null) && (listenerPlayerCoverOfflineRef.get() != null)) {
                listenerPlayerCoverOfflineRef.get().gotCoverOffline(bmp);
            } else {
                if (SwSdk.DEBUG) {
                    SwLogLibrary.w("The reference for listener player cover offline is null");
                }
            }
        } catch (Exception ex) {}
	}

	//----- WEBSERVICES LISTENERS
	private SwWebServiceResult<SwFeedTrackPlayer> playAndLogStatListener = new SwWebServiceResult<SwFeedTrackPlayer>() {
		@Override
		public void onResponse(SwFeedTrackPlayer response, Exception error, Object requestTag) {
            isLoading = false;

			if(error != null) {
				if(error instanceof SwSelrarelError) {
					if(SwSdk.DEBUG) {
						SwLogLibrary.e("playAndLogStat error : " + ((SwSelrarelError)error).toString());
					}

					int errorCodeSelrarel = ((SwSelrarelError)error).getErrorCode();
					String errorMsgSelrarel = ((SwSelrarelError)error).getErrorMsg();
					String errorFullMsgSelrarel = ((SwSelrarelError)error).getErrorFullMsg();

					sendPlayerError(errorCodeSelrarel, errorMsgSelrarel, errorFullMsgSelrarel);
				} else if(error instanceof VolleyError) {
					if(SwSdk.DEBUG) {
						SwLogLibrary.e("playAndLogStat error : " + ((VolleyError)error).toString());
					}

					sendPlayerError(SwConstants.PLAYER_ERROR.PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_VOLLEY_ERROR_CODE.getPlayerErrorCode(),
                            error.toString(), error.toString());
				} else {
					if(SwSdk.DEBUG) {
						SwLogLibrary.e("playAndLogStat error : " + error.toString());
					}

					sendPlayerError(SwConstants.PLAYER_ERROR.PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_ERROR_CODE.getPlayerErrorCode(),
                            error.toString(), error.toString());
				}
			} else {
				// A null response with no error is also reported to the error listener, with the
				// result-error code and message.
				if(response != null) {
					try {
						// The first result is used. An empty list or missing stream throws, and the
						// listeners get that error.
						playAndLogStatResult = response.getWsResults().get(0);

                        // Create new SwDataTrack object to get everything to return to download & cover art etc..
                        track = new SwDataTrack(playAndLogStatResult);

                        if(SwSdk.DEBUG && playAndLogStatResult != null && playAndLogStatResult.getBonusStatistics() != null) {
                            SwLogLibrary.d("playAndLogStatResult statistics : " + playAndLogStatResult.getBonusStatistics().toString());
                        }

						// The secure stream URL becomes the data source; playSongWithPath resets
						// offline stats and prepares it.
						playSongWithPath(playAndLogStatResult.getBonusSecureStream());
					} catch(Exception e) {
						e.printStackTrace();
						sendPlayerError(SwConstants.PLAYER_ERROR.PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_ERROR_CODE.getPlayerErrorCode(),
								e.toString(), e.toString());
					}
				} else {
					if(SwSdk.DEBUG) {
						SwLogLibrary.e("playAndLogStat result null");
					}

					sendPlayerError(SwConstants.PLAYER_ERROR.PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_SELRAREL_ERROR_CODE.getPlayerErrorCode(),
							SwConstants.PLAYER_ERROR.PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_ERROR_MSG.getPlayerErrorMsg(),
							SwConstants.PLAYER_ERROR.PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_ERROR_MSG.getPlayerErrorMsg());
				}

			}
		}
	};

	//----- TOOLS MUSIC
    public int getCurrentBuffer() {
		// Converts the buffered percentage into a position; for 40% of a 215,500 ms track, 215 s
		// times 0.4 gives 86, returned as 86000 ms.
		return getProgressToTimer(currentBuffer, getDuration());
	}

    /*** returns the current status of player */
    public SwConstants.PLAYER_STATUS getStatus() {
        // Null until the first status is sent to a listener.
        return currentStatus;
    }

    /** return the current time position in format m:ss */
	public String getCurrentPositionInSec() {
		// Formats the player's current position with milliSecondsToTimer.
		return milliSecondsToTimer(getCurrentPosition());
	}

    /**
     * Written only by sendPlayerStatus and read by getStatus and getDurationInSec.
     */
    private SwConstants.PLAYER_STATUS currentStatus;
	/**
	 * getDuration is asked only while playing, paused or seeking; any other or missing status, or
	 * an exception, gives "0:00".
	 */
	public String getDurationInSec() {
        String s = "0:00";
		try {
            if(currentStatus != null) {
                switch (currentStatus) {
                    case PLAYER_STATE_IS_PLAYING:
                    case PLAYER_STATE_IS_PAUSED:
                    case PLAYER_STATE_SEEK:
                        s = milliSecondsToTimer(getDuration());
                        break;
                    default:
                        s = "0:00";
                        break;
                }
            } else {
                s = "0:00";
            }
        } catch (Exception ex) {}
        return s;
	}

    /**
     * The value is read as milliseconds, such as a seek bar position before seekTo.
     */
    public String getSeekingMovingTimeInSec(int value) {
        return milliSecondsToTimer(value);
    }

	public SwDataTrack getTrack() {
		return this.track;
	}

    /**
     * Return the bitmap cover track
     */
    public Bitmap getCoverTrack() {
        // Returns the last cover found by start for an offline track, or null if none was found
        // yet.
        if(SwSdk.DEBUG) {
            SwLogLibrary.d("coverTrack -> " + coverTrack);
        }
        return this.coverTrack;
    }

	//----- UTILS TOOLS METHODS
    private static int msPerHour = (1000*60*60);
    private static int msPerMinute = (1000*60);

    /**
     * function to convert milliseconds time to timer time
     * */
    private String milliSecondsToTimer(long milliseconds){
        // Hours appear only when above zero and seconds are padded to two digits: 65,000 ms gives
        // "1:05" and 4,215,000 ms gives 1 h, 10 min, 15 s, so "1:10:15".
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / msPerHour);
        int minutes = (int)( milliseconds % msPerHour) / msPerMinute;

        int seconds = (int) ((milliseconds % msPerHour % msPerMinute ) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration current position in milliseconds
     * @param totalDuration total duration in milliseconds
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        // Both values are truncated to whole seconds first: 90,500 ms of 181,900 ms gives 90 of
        // 181, so 49.7 and then 49.
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double)currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    private int getProgressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Works in whole seconds, so the returned milliseconds are always a multiple of 1000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
