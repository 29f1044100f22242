package com.selrarel.android.library.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwDataDownloadContent;
import com.selrarel.android.library.data.SwDataFavoriteTracks;
import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.AESCrypter;
import com.selrarel.android.library.tools.SwDataOfflineCoverReference;
import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.tools.SwStorage;
import com.selrarel.android.library.webservices.SwProject;
import com.selrarel.android.library.webservices.SwSdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class SwDownloadIntentService extends IntentService
{
    /*******************
     * GLOBAL FIELDS
     *******************/
    private final String PRIVATE_SHARED_INTERN_DOWNLOAD_DATAS = "PRIVATE_SHARED_INTERN_DOWNLOAD_DATAS";
    private static final String PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT = "PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT";

    /*******************
     * FIELDS
     *******************/
    // Flag telling the waiting loop in onHandleIntent that the current track is done (success or error)
    private volatile Boolean downloadTrackFinished   = false;
    private int indexDownload;
    private int nbTracksInQueue;
    private SwDataAlbum album;
    private SwDataPlaylist playlist;
    private SwDataFavoriteTracks favoriteTracks;
    private String contentId;
    private int currentDownloadContent;
    private volatile SwConstants.DOWNLOAD_STATUS lastDownloadStatus;
    private SwDataTrack currentDownloadTrack;
    private String currentDownloadTrackURL;
    private volatile Boolean errorWhileDownloadContent = false;     // Flag to indicate that an error occured on a track of the current content
    private volatile Boolean hasBeenDestroyed = false;     // Flag to indicate that the current download has been stopped
    private String bitrateDownload = "min";
    private String requestTag = "SwDownloadIntentService";
    private int storagePathToDownloadTrack    = SwConstants.STORAGE_EXTERNAL;       // 1 for the internal memory storage path - 0 for the SD card storage path
    private int nbTotalDownloaded           = 0;
    private List<SwDataTrack> downloadingQueueTracks = new ArrayList<SwDataTrack>();

    private int fileLength  = 0;            // Size of the file currently downloaded, used for the storage check and the progress
    private int progressTrack   = 0;        // contains the progress value in % for the current download track in order to send the info in the Broadcast receiver
    private float progressContent = 0;      // contains the progress value in % of the current download content in order to send the info in the Broadcast receiver

    private String fileName = "";
    File decryptedFile = null;
    private File encryptedFile;
    private FileOutputStream encryptedFileOutputStream = null;

    private long lStartTimeEncryption = 0;

    /*******************
     * BROADCAST
     *******************/
    // Intent broadcast for track download
    private Intent intentDownloadTrack = new Intent("fr.selrarel.download.DOWNLOAD_TRACK_ACTION");

    // Intent broadcast for content download (album / playlist / favorite tracks)
    private Intent intentDownloadContent = new Intent("fr.selrarel.download.DOWNLOAD_CONTENT_ACTION");

    // Intent broadcast for storage info
    private Intent intentStorage = new Intent("fr.selrarel.storage.STORAGE_ACTION");


    /*******************
     * OPTIONS
     *******************/
    // Copied from SwOfflineManager on each reset
    private Boolean useLiveDownloadProgress = false;

    /*******************
     * ENCRYPTION
     *******************/
    private AESCrypter lAESCrypter = AESCrypter.getInstance();

    /*******************
     * LIFECYCLE METHOD
     *******************/
    /**
     * Creates the service with the default worker thread name.
     */
    public SwDownloadIntentService()
    {
        super("SwDownloadManager");
    }

    /**
     * Creates the service with a custom worker thread name
     * @param name
     */
    public SwDownloadIntentService(String name)
    {
        super(name);
    }

    /**
     * Returns the per-content state to its starting values. onHandleIntent calls it for every
     * intent, so nothing carries over from the previous album, playlist or favorite list. Pending
     * requests tagged with requestTag are cancelled so that a late response cannot reach this
     * content.
     */
    private void reset()
    {
        hasBeenDestroyed            = false;
        downloadingQueueTracks      = new ArrayList<SwDataTrack>();
        SwSdk.getRequestQueue().cancelAll(requestTag);
        // Set to true here, and set back to false just before each track starts in onHandleIntent.
        downloadTrackFinished       = true;
        errorWhileDownloadContent   = false;
        indexDownload               = 0;
        nbTracksInQueue             = 0;
        lastDownloadStatus          = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IDLE;
        // The option is read again for each content, so a change in SwOfflineManager applies from
        // the next content onward.
        useLiveDownloadProgress     = SwOfflineManager.getInstance().useLiveDownloadProgress;
        nbTotalDownloaded = 0;
    }

    @Override
    public void onDestroy() {
        // The download and encryption threads check this flag between reads and stop on their own.
        // Nothing is interrupted directly.
        hasBeenDestroyed                = true; // cancel the current download track
        if (SwSdk.DEBUG) SwLogLibrary.w("SERVICE DOWNLOAD DESTROYED");
        super.onDestroy();
    }

    /**
     * Downloads every track of the content (album, playlist or favorite tracks) passed in the intent, one after the other.
     *
     * @param pIntent Intent holding the content to download
     */
    @Override
    protected void onHandleIntent(Intent pIntent)
    {
        // onHandleIntent runs once per queued intent on the service worker thread, so only one
        // content is processed at a time.
        reset();

        // Only album, playlist and favorite-track objects are accepted. Any other type, or a
        // missing extra, ends the intent without touching the offline queue.
        Serializable lContentToDownload = pIntent.getSerializableExtra(PRIVATE_SHARED_INTERN_DOWNLOAD_DATAS);
        if(lContentToDownload instanceof SwDataAlbum)
        {
            album = (SwDataAlbum) lContentToDownload;
            contentId = album.getAlbumId();
            // Content type codes are 0 for album, 1 for playlist and 2 for favorite tracks. The
            // same codes are used in the broadcasts, the history switch and the save switch.
            currentDownloadContent = SwConstants.TRACK_FROM_ALBUM;
            if (SwSdk.DEBUG) SwLogLibrary.i(" \n" +
                    "==> DOWNLOAD ALBUM : "+album.getTitle()+"\n \n");
        }
        else if(lContentToDownload instanceof SwDataPlaylist)
        {
            playlist = (SwDataPlaylist) lContentToDownload;
            contentId = playlist.getPlaylistId();
            currentDownloadContent = SwConstants.TRACK_FROM_PLAYLIST;
            if (SwSdk.DEBUG) SwLogLibrary.i(" \n" +
                    "==> DOWNLOAD PLAYLIST : "+playlist.getName()+"\n \n");
        }
        else if(lContentToDownload instanceof SwDataFavoriteTracks)
        {
            favoriteTracks = (SwDataFavoriteTracks) lContentToDownload;
            contentId = favoriteTracks.getBuddyId();
            currentDownloadContent = SwConstants.TRACK_FROM_FAVORITE_TRACKS;
            if (SwSdk.DEBUG) SwLogLibrary.i(" \n" +
                    "==> DOWNLOAD FAVORITE TRACKS : "+favoriteTracks.getBuddyId()+"\n \n");
        }
        else
        {
            if (SwSdk.DEBUG) SwLogLibrary.e(" \n" +
                    "DOWNLOAD IMPOSSIBLE BECAUSE THE CLASS ISN'T ACCEPTED ! \n \n");
            return;
        }

        // Get the bitrate which has been choosen by the user for downloading and the current track queue
        bitrateDownload = SwOfflineManager.getInstance().getBitrate();
        // The queue is copied, so later changes in SwOfflineManager do not affect the loop over
        // this content.
        downloadingQueueTracks = new ArrayList<SwDataTrack>(SwOfflineManager.getInstance().getCurrentTrackQueue());
        nbTracksInQueue = downloadingQueueTracks.size();

        // Tracks are handled strictly one after another. The next track starts only after the
        // current one has set downloadTrackFinished.
        for(SwDataTrack track : downloadingQueueTracks)
        {
            if(hasBeenDestroyed)
                break;

            // Stop the whole content when the synchronization mode forbids it, the network is lost or the storage is full
            if (errorWhileDownloadContent
                    && (lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_BAD_SYNCHRONIZATION
                    || lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST
                    || lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE))
                break;

            currentDownloadTrack = track;
            downloadTrackFinished = false;

            // Guards the inner loop so that exactly one download request is sent per track, no
            // matter how many times the loop spins.
            Boolean downloadStarted = false;

            // Download current track and wait until the current thread download has finished
            while (!downloadTrackFinished)
            {
                if(hasBeenDestroyed)
                    break;

                // Same abort check as above. It is repeated here because an abort can happen while
                // this track is still in progress.
                if (errorWhileDownloadContent
                        && (lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_BAD_SYNCHRONIZATION
                        || lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST
                        || lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE))
                    break;

                if(!downloadStarted)
                {
                    downloadStarted = true;

                    // The track intent object is reused for every broadcast. Extras written
                    // earlier, such as an error message or error track, stay on it until they are
                    // overwritten.
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", currentDownloadContent);
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_ID", currentDownloadTrack.getTrackId());
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", contentId);
                    // This starting broadcast, with progress 0, is sent in
                    // setCurrentTrackDownloadInfos once the stream URL is known.
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_PROGRESS", 0);
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_START", true);

                    // The request runs asynchronously. Its result arrives in
                    // downloadTrackListener, off this loop.
                    SwProject.download(currentDownloadTrack.getTrackId(), currentDownloadTrack.getAlbumId(), SwOfflineManager.getInstance().getCurrentUser().getBuddyId(), "plain", bitrateDownload,
                            downloadTrackListener, requestTag);
                }
            }
        }

    }

    /*******************
     * WEB SERVICES
     *******************/
    SwWebServiceResult<JSONArray> downloadTrackListener = new SwWebServiceResult<JSONArray>()
    {
        @Override
        public void onResponse(JSONArray pResponse, Exception pError, Object pRequestToken)
        {
            if (pError != null)
            {
                // The status is set only for codes 5001 and 5439. For any other WS code,
                // lastDownloadStatus keeps its previous value.
                if(pError instanceof SwSelrarelError) // If the error is an error from the WS
                {
                    // DEBUG
                    if (SwSdk.DEBUG) SwLogLibrary.e("Download track error : "+pError.toString());
                    int selrarelErrorCode = ((SwSelrarelError) pError).getErrorCode();
                    String selrarelErrorMsg = ((SwSelrarelError) pError).getErrorMsg();
                    switch (selrarelErrorCode)
                    {
                        case SwConstants.ERROR_CODE_WS_UNKNOWN_ERROR:
                            lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_WS_ERROR;
                            break;
                        case SwConstants.ERROR_CODE_WS_NO_STREAMING_RIGHTS:
                            lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_WS_ERROR;
                            break;
                    }

                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", selrarelErrorMsg);
                }
                else if(pError instanceof VolleyError)
                {
                    // DEBUG
                    if (SwSdk.DEBUG) SwLogLibrary.e("Download track error : "+pError.toString());
                    lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", pError.toString());
                }
                else
                {
                    // DEBUG
                    if (SwSdk.DEBUG) SwLogLibrary.e("Download track error : "+pError.toString());
                    lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", pError.toString());
                }

                // The failure is recorded in the download history under the content kind.
                // operationFinished later reads this history for the content broadcast.
                switch (currentDownloadContent)
                {
                    case SwConstants.TRACK_FROM_ALBUM: // DOWNLOAD ALBUM
                        SwOfflineManager.getInstance().addDownloadHistory(currentDownloadTrack.getTrackId(), contentId, "album", pError.toString());
                        break;
                    case SwConstants.TRACK_FROM_PLAYLIST: // DOWNLOAD PLAYLIST
                        SwOfflineManager.getInstance().addDownloadHistory(currentDownloadTrack.getTrackId(), contentId, "playlist", pError.toString());
                        break;
                    case SwConstants.TRACK_FROM_FAVORITE_TRACKS: // DOWNLOAD FAVORITE TRACKS
                        SwOfflineManager.getInstance().addDownloadHistory(currentDownloadTrack.getTrackId(), contentId, "favorite_tracks", pError.toString());
                        break;
                }

                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_TRACK", currentDownloadTrack);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentDownloadTrack);

                // A request error skips only this track. The loop in onHandleIntent then moves on
                // to the next one.
                tryNextTrackAfterErrorOnPreviousTrack();
            }
            else if (hasBeenDestroyed == false)
            {
                setCurrentTrackDownloadInfos(pResponse);
            }
        }
    };


    /*******************
     * HELPERS
     *******************/
    /**
     * Set the current Track info of the track which needs to be downloaded
     * @param pInfo
     */
    private void setCurrentTrackDownloadInfos(JSONArray pInfo)
    {
        try
        {
            // Only the first element of the response is read. A missing key or an empty array ends
            // in the catch below, where the track is skipped as failed.
            currentDownloadTrackURL = pInfo.getJSONObject(0).getString("bonus_secure_stream");

            if (SwSdk.DEBUG) SwLogLibrary.v("\n \nDOWNLOAD OF TRACK ("+(indexDownload+1)+"/"+nbTracksInQueue+")\n" +
                    "========================================================\n" +
                    "-> Download URL : "+currentDownloadTrackURL+"\n" +
                    "-> Download track ID : " + currentDownloadTrack.getTrackId()+"\n" +
                    "-> Download track title : "+ currentDownloadTrack.getTrackTitle()+"\n" +
                    "-> Download track album ID : "+currentDownloadTrack.getAlbumId()+"\n" +
                    "-> Download track album name : " + currentDownloadTrack.getAlbumName()+"\n \n");

            // Send progress at 0 to indicate that the download is starting
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentDownloadTrack);

            // After reception of Track infos, now the Application can download the dedicated track
            downloadTrack(currentDownloadTrackURL);
        }
        catch (JSONException e)
        {
            if (SwSdk.DEBUG) SwLogLibrary.e("ERROR JSON BEFORE DOWNLOADING TRACK : "+e);
            tryNextTrackAfterErrorOnPreviousTrack();
        }
    }

    /**
     * Download the track in background thread and save it on the storage
     */
    private void downloadTrack(final String pUrl)
    {
        // Starting a separate Thread for downloading the track from server
        Thread downloadTrackThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!hasBeenDestroyed)
                {
                    if(SwOfflineManager.getInstance().canSynchronize()) // If the Network and Synchro mode are set properly
                    {
                        InputStream input;

                        try
                        {
                            // A new random name is used for each track, so encrypted files from
                            // different tracks never share a name.
                            fileName = UUID.randomUUID().toString();
                            // This track has no encrypted file yet, so an error before it is
                            // created must not delete the previous track's saved file.
                            encryptedFile = null;

                            /*
                            1. Download the file
                             */
                            // Create URL object of the file to be downloaded
                            URL url = new URL(pUrl);

                            //Open a new connection
                            URLConnection connection = url.openConnection();
                            connection.connect();

                            // this will be useful for downloading progress
                            fileLength = connection.getContentLength();

                            // 0 -> external storage, 1 -> internal storage
                            int allowedStoragePath = SwStorage.canWriteInInternalStorage(fileLength, false);
                            // The plaintext is written first to a single fixed-name temporary
                            // file. Each track overwrites it, which only works because tracks are
                            // downloaded one at a time.
                            switch(allowedStoragePath)
                            {
                                // SD card storage
                                case SwConstants.STORAGE_EXTERNAL:
                                    decryptedFile  = new File(SwSdk.getContext().getExternalFilesDir("fr_selrarel_download_sdk")+"/000ey7tn4fc");
                                    break;
                                // Internal memory device storage
                                case SwConstants.STORAGE_INTERNAL:
                                    File dir = SwSdk.getContext().getFilesDir();
                                    if(!dir.exists() || dir == null)
                                        dir.mkdir();
                                    decryptedFile  = new File(dir, "000ey7tn4fc");
                                    break;
                            }

                            // This will be used to write the downloaded data into the file we have created
                            OutputStream bos = new FileOutputStream(decryptedFile);

                            // Check storage available before downloading the track
                            int checkStorageResult = checkStorageAvailableBeforeDownload();
                            // Only -1 stops the download. It aborts the whole content, not just
                            // this track.
                            switch(checkStorageResult)
                            {
                                case SwConstants.STORAGE_NOT_ENOUGH_SPACE: // NOT ENOUGH STORAGE SPACE
                                    abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE);
                                    return;
                            }

                            input = connection.getInputStream();
                            int SIZE = 4096;//1024*4;
                            byte[] buf = new byte[SIZE];
                            try
                            {
                                long total = 0;
                                int packetCount = 0;

                                while(true)
                                {
                                    // read may return fewer bytes than SIZE, so only
                                    // countBytesReaded bytes are written below.
                                    int countBytesReaded = input.read(buf, 0, SIZE);

                                    if(countBytesReaded == -1)
                                    {
                                        // Clean the output stream
                                        if(bos != null)
                                            bos.close();

                                        // The cover check reads the finished plaintext file, so it
                                        // must run after bos is closed and before the encryption
                                        // deletes that file.
                                        Bitmap lTrackCover = SwOfflineManager.getInstance().getCoverTrackOffline(new File(decryptedFile.getAbsolutePath()));
                                        if (lTrackCover == null) // Fallback on the coverart CDN if the coverart is not embedded in the MP3
                                        {
                                            // Create new cover only if there is no already cover offline for this file
                                            SwDataOfflineCoverReference coverOffline = SwOfflineManager.getInstance().isCoverInOffline(currentDownloadTrack.getAlbumCoverart());
                                            if (coverOffline == null)
                                            {
                                                // On lance la requête pour télécharger la cover dans un intentservice
                                                Intent intent = new Intent(SwSdk.getContext(), SwDownloadCoverIntentService.class);
                                                intent.putExtra(PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT,currentDownloadTrack.getAlbumCoverart());
                                                SwSdk.getContext().startService(intent);
                                            }
                                        }
                                        else // Otherwise, save the cover data embedded
                                        {
                                            SwOfflineManager.coverOffline = lTrackCover;
                                            saveCoverOfflineFromBinaryMP3(SwOfflineManager.coverOffline, currentDownloadTrack.getAlbumCoverart());
                                        }

                                        // Create an encrypted track FILE
                                        switch(storagePathToDownloadTrack)
                                        {
                                            case SwConstants.STORAGE_EXTERNAL: // SD card external storage
                                                encryptedFile = new File(getApplicationContext().getExternalFilesDir("fr_selrarel_download_sdk")+"/"+fileName);
                                                encryptedFileOutputStream = new FileOutputStream(encryptedFile);
                                                break;
                                            case SwConstants.STORAGE_INTERNAL: // Internal memory device storage
                                                File dirEncrypted = getFilesDir();
                                                if(!dirEncrypted.exists() || dirEncrypted == null)
                                                    dirEncrypted.mkdir();
                                                encryptedFile = new File(dirEncrypted, fileName);
                                                encryptedFileOutputStream = SwSdk.getContext().openFileOutput(encryptedFile.getName(), Context.MODE_PRIVATE);
                                                break;
                                        }

                                        break;
                                    }

                                    // Cancellation is checked after each read, so a stop takes
                                    // effect within one 4096-byte buffer.
                                    if(hasBeenDestroyed)
                                    {
                                        if (SwSdk.DEBUG) SwLogLibrary.e("The download track has been canceled !");

                                        // Clean the output stream
                                        if(bos != null)
                                            bos.close();
                                        deleteTempFile(decryptedFile);

                                        return;
                                    }

                                    bos.write(buf, 0, countBytesReaded);
                                    // publishing the progress
                                    total += countBytesReaded;

                                    packetCount++;

                                    // Send the progress every 10 packets
                                    if((packetCount % 10) == 0)
                                        sendDownloadProgress(progressTrack, progressContent, total);
                                }
                            }
                            catch (FileNotFoundException e)
                            {
                                sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                                return;
                            }
                            catch (UnknownHostException e)
                            {
                                sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                                return;
                            }
                            catch (SocketException e)
                            {
                                // A lost socket aborts the whole content. Other exceptions only
                                // skip this track.
                                abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST);
                                return;
                            }
                            catch (Exception e)
                            {
                                sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                                return;
                            }
                            finally
                            {
                                if(bos != null)
                                    bos.close();
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                            return;
                        }
                        catch (UnknownHostException e)
                        {
                            sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                            return;
                        }
                        catch (SocketException e)// Error while network lost during download
                        {
                            // Cancel the current download because the network was lost
                            abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST);
                            return;
                        }
                        catch (Exception e)
                        {
                            sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                            return;
                        }


                        /*
                        2. Encrypt the file
                         */
                        if(!hasBeenDestroyed)
                            encryptTrack(encryptedFile.getAbsolutePath());
                        else
                        {
                            if (SwSdk.DEBUG) SwLogLibrary.e("The download has been cancelled, so don't need to do encryption");
                            // Delete the unencrypted file because the download has been canceled
                            deleteTempFile(decryptedFile);

                            return;
                        }
                    }
                    else
                    {
                        // If synchronization is not allowed for the current network or mode, the
                        // whole content is aborted without sending any request for the file.
                        abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_BAD_SYNCHRONIZATION);
                        return;
                    }
                }
                else
                {
                    if (SwSdk.DEBUG) SwLogLibrary.e("DL HAS BEEN CANCELED BEFORE DOWNLOADING FILE BYTES !!!!");
                }
            }
        });

        // Each track starts a new download thread, followed by a new encryption thread.
        downloadTrackThread.setPriority(Thread.MAX_PRIORITY);
        downloadTrackThread.start();
    }


    /**
     * Encrypt the downloaded track into the encrypted file and save its reference in SwOfflineManager
     * @param pEncryptedTrackFilePath Contains the path of the encrypted file (the saved file on storage device)
     */
    private void encryptTrack(final String pEncryptedTrackFilePath)
    {
        Thread encryptTrackThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FileInputStream downloadedFileStream = null;

                try
                {
                    downloadedFileStream = new FileInputStream(decryptedFile);

                    lStartTimeEncryption = System.currentTimeMillis();

                    // A buffer of 5000*2 = 10000 bytes. The block index given to encrypt depends
                    // on this size: for example, bytes 20000 to 29999 are part 2.
                    byte[] lData = new byte[5000*2];
                    int lPartNumber = 0;

                    int lNumRead;
                    do
                    {
                        if(hasBeenDestroyed)
                        {
                            errorWhileDownloadContent = true;

                            if (SwSdk.DEBUG) SwLogLibrary.e("Encryption aborted !");

                            break;
                        }

                        lNumRead = downloadedFileStream.read(lData, 0, lData.length);

                        if (lNumRead != -1)
                        {
                            // Only the lNumRead bytes just read are encrypted and written. The
                            // final block is usually shorter than 10000 bytes.
                            lAESCrypter.encrypt(lPartNumber, lData, 0, lNumRead);

                            lPartNumber++;

                            encryptedFileOutputStream.write(lData, 0, lNumRead);
                        }

                    } while (lNumRead != -1);

                    // Clean the entry
                    encryptedFileOutputStream.close();

                    if (SwSdk.DEBUG)
                    {
                        long lElapsedTime = System.currentTimeMillis() - lStartTimeEncryption;
                        SwLogLibrary.bench("TIME ENCRYPTION EXECUTION : "+lElapsedTime+" ms");
                    }

                    if (SwSdk.DEBUG) SwLogLibrary.i("==> DOWNLOAD TRACK RESULT ("+(indexDownload+1)+"/"+nbTracksInQueue+") : "+pEncryptedTrackFilePath+" for "+currentDownloadTrack.toString());

                    if(pEncryptedTrackFilePath == null)
                    {
                        errorWhileDownloadContent = true;
                        // Only these three statuses abort the whole content. Any other status
                        // leaves the track unfinished.
                        switch (lastDownloadStatus) // These statuses stop the whole content
                        {
                            case DOWNLOAD_BAD_SYNCHRONIZATION:
                                abortCurrentDownloadingContent(lastDownloadStatus);
                                return;
                            case DOWNLOAD_NETWORK_LOST:
                                abortCurrentDownloadingContent(lastDownloadStatus);
                                return;
                            case DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE:
                                abortCurrentDownloadingContent(lastDownloadStatus);
                                return;
                        }
                    }
                    else if (!hasBeenDestroyed)
                    {
                        // save the downloaded track in the download history
                        switch (currentDownloadContent)
                        {
                            case SwConstants.TRACK_FROM_ALBUM: // ALBUM
                                SwOfflineManager.getInstance().saveDownloadedTrack(currentDownloadTrack.getTrackId(), pEncryptedTrackFilePath, currentDownloadTrack, "ALBUM", album.getAlbumId());
                                break;
                            case SwConstants.TRACK_FROM_PLAYLIST: // PLAYLIST
                                SwOfflineManager.getInstance().saveDownloadedTrack(currentDownloadTrack.getTrackId(), pEncryptedTrackFilePath, currentDownloadTrack, "PLAYLIST", playlist.getPlaylistId());
                                break;
                            case SwConstants.TRACK_FROM_FAVORITE_TRACKS: // FAVORITE TRACKS
                                SwOfflineManager.getInstance().saveDownloadedTrack(currentDownloadTrack.getTrackId(), pEncryptedTrackFilePath, currentDownloadTrack, "FAVORITE_TRACKS", favoriteTracks.getBuddyId());
                                break;
                        }

                        // Remember that the current buddy has tracks stored on the SD card
                        switch (storagePathToDownloadTrack)
                        {
                            case SwConstants.STORAGE_EXTERNAL:
                                saveAccessToSdCardForBuddy();
                                break;
                        }

                    }
                    else
                    {
                        // The download has been cancelled, so delete the just written file
                        File f = new File(pEncryptedTrackFilePath);
                        if(f.exists())
                        {
                            f.delete();
                            if (SwSdk.DEBUG) SwLogLibrary.i("The last track file written has been deleted !");
                        }
                    }

                    // A cancelled service leaves downloadTrackFinished unchanged. The waiting loop
                    // exits through hasBeenDestroyed instead.
                    if (!hasBeenDestroyed)
                    {
                        // The current track has finished to be downloaded, so next track
                        downloadTrackFinished = true;
                        // Counted before operationFinished reports the total, so the last track
                        // counts too.
                        nbTotalDownloaded++;

                        // If you are on the last track to download, the process can stops
                        if (indexDownload >= (nbTracksInQueue-1))
                        {
                            operationFinished();
                        }
                        else // If not, then let's go to the next
                        {
                            indexDownload++;
                        }
                    }
                }
                catch(IOException e)
                {
                    if (SwSdk.DEBUG) SwLogLibrary.e("Encrypt thread error : "+e);
                    // The track ends as an IO error, so the waiting loop goes on to the next one
                    sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
                }
                finally
                {
                    if(downloadedFileStream != null)
                    {
                        try { downloadedFileStream.close(); }
                        catch (IOException e) { e.printStackTrace(); }
                    }

                    // The plaintext temporary file is deleted in every case: success, cancel or IO
                    // error.
                    if(decryptedFile != null)// delete decrypted local files
                        decryptedFile.delete();

                    if(encryptedFileOutputStream != null)
                        try { encryptedFileOutputStream.close(); } catch (IOException e) {}
                }
            }
        });

        encryptTrackThread.setPriority(Thread.MAX_PRIORITY);
        encryptTrackThread.start();
    }


    /**
     * An error has occured on a previous track so skip to the next track (if there is at least one)
     */
    private void tryNextTrackAfterErrorOnPreviousTrack()
    {
        // So indicate the end of download for this track and start next to not be blocked on this track
        errorWhileDownloadContent = true;
        // When the failed track is the last one, the content ends here, and its result carries
        // lastDownloadStatus instead of a success status.
        if(indexDownload >= (nbTracksInQueue-1)) // If you are on the last track to download
        {
            operationFinished();
        }
        else
            indexDownload++; // If not, then let's go to the next
        // Set last, after the index has been updated, so the waiting loop never sees the track as
        // finished with a stale index.
        downloadTrackFinished = true;
    }

    /**
     * Abort the download of the current content, stop the service and dequeue the content with the given status
     * @param pDownloadStatus
     */
    private void abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS pDownloadStatus)
    {
        lastDownloadStatus = pDownloadStatus;
        deleteTempFile(decryptedFile);

        if (SwSdk.DEBUG) SwLogLibrary.e("\n \n<== DOWNLOAD ABORTED - This content couldn't be downloaded completely because an error has occured while download (network lost or strorage full or bad synchro mode), so the content will be downloaded next time\n \n");

        // stopSelf leads to onDestroy, which sets hasBeenDestroyed and makes the waiting loop and
        // the threads stop.
        stopSelf();
        SwOfflineManager.getInstance().deQueue(lastDownloadStatus);
    }

    /**
     * Dequeue the content and broadcast the download result of the whole content
     */
    private void operationFinished()
    {
        if(errorWhileDownloadContent)
        {
            if(SwSdk.DEBUG)SwLogLibrary.w("\n \n<== DOWNLOAD TRACK FINISHED (WITH ERRORS OR PROBLEMS) - This content couldn't be downloaded completely because a WS or IO error has occured. User will have to take a look again this content to resynchronize and finalize it\n \n");
            SwOfflineManager.getInstance().deQueue(lastDownloadStatus);
        }
        else
        {
            if(SwSdk.DEBUG) SwLogLibrary.i("\n \n<== DOWNLOAD TRACK FINISHED (Type: "+currentDownloadContent+" / ID: "+contentId+" / NB DOWNLOADED: "+nbTotalDownloaded+"\n \n");
            SwOfflineManager.getInstance().deQueue(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_SUCCESS);
        }

        // Send broadcast complete to tell to the main app that the content has been downloaded
        SwDataDownloadContent downloadContent = new SwDataDownloadContent(contentId, currentDownloadContent, nbTotalDownloaded, SwOfflineManager.getInstance().getDownloadHistory());
        Bundle bundleDownloadContent = new Bundle();
        bundleDownloadContent.putSerializable("fr.selrarel.download.DOWNLOAD_CONTENT_BUNDLE", downloadContent);
        intentDownloadContent.putExtras(bundleDownloadContent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentDownloadContent);

        SwOfflineManager.getInstance().resetDownloadHistory();

    }


    /**
     * Send downloading file progress to the main app
     * @param pProgress Progress value
     */
    private void sendDownloadProgress(int pProgress, float pPrgContent, long pTotal)
    {
        if(!hasBeenDestroyed)
        {
            long lTotalTmp = pProgress;
            try
            {
                // Calcul the current download track Progress
                lTotalTmp = 100 * pTotal;
                // Example: 409600 bytes received out of fileLength 4096000 gives 100 * 409600 /
                // 4096000 = 10%. A length of 0 makes the division throw. The empty catch then
                // keeps the earlier values.
                pProgress = (int) (lTotalTmp / fileLength);

                // Calcul the current download content progress
                pPrgContent = (((indexDownload * 100) + SwOfflineManager.getInstance().getCurrentDownloadTrackProgress()) / (downloadingQueueTracks.size()));

                // Save current Progress locally in SwOfflineManager
                SwOfflineManager.getInstance().setCurrentDownloadTrackProgress(pProgress);
                SwOfflineManager.getInstance().setCurrentDownloadContentProgress(pPrgContent);

            }
            catch (Exception e) {}
        }

        // Broadcast the progress in all cases
        intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_ID", currentDownloadTrack.getTrackId());
        switch (currentDownloadContent)
        {
            case SwConstants.TRACK_FROM_ALBUM: // ALBUM
                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", album.getAlbumId());
                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_ALBUM);
                break;
            case SwConstants.TRACK_FROM_PLAYLIST: // PLAYLIST
                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", playlist.getPlaylistId());
                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_PLAYLIST);
                break;
            case SwConstants.TRACK_FROM_FAVORITE_TRACKS: // FAVORITE TRACKS
                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", favoriteTracks.getBuddyId());
                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_FAVORITE_TRACKS);
                break;
        }

        intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_PROGRESS", pProgress);
        intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_PROGRESS", pPrgContent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentDownloadTrack);
    }

    /**
     * Send downloading file progress error to the main app
     * @param pException Exception sent
     */
    private void sendDownloadError(Exception pException, SwConstants.DOWNLOAD_STATUS pDownloadStatus)
    {
        if (SwSdk.DEBUG) SwLogLibrary.e("DOWNLOAD TRACK ERROR (Exception) : "+pException);

        lastDownloadStatus = pDownloadStatus;
        // Write exception in the Intent Broadcast in order to tell to the app where the error has been stopped
        intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", pException.toString());
        intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_TRACK", currentDownloadTrack);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentDownloadTrack);

        // Delete local encrypted files and the plaintext temporary file
        deleteTempFile(encryptedFile);
        deleteTempFile(decryptedFile);

        // So indicate the end of download for this track and start next to not be blocked on this track
        tryNextTrackAfterErrorOnPreviousTrack();
    }

    /**
     * Check storage availability before downloading the current track
     * @return -1 for no more space, 0 for SD card storage path and 1 for the internal memory storage path
     */
    private int checkStorageAvailableBeforeDownload()
    {
        int lStoragePath = SwStorage.checkStorage(fileLength, true);
        switch (lStoragePath)
        {
            case SwConstants.STORAGE_NOT_ENOUGH_SPACE: // NOT ENOUGH SPACE
                // With -1, neither the encrypted file nor the cover is assigned a location in the
                // later switches.
                storagePathToDownloadTrack = SwConstants.STORAGE_NOT_ENOUGH_SPACE;

                // Tell the app that there is not enough space
                intentStorage.putExtra("fr.selrarel.storage.STORAGE_NOT_ENOUGH_SPACE", "fr.selrarel.storage.STORAGE_NOT_ENOUGH_SPACE");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentStorage);

                break;
            case SwConstants.STORAGE_EXTERNAL: // SD CARD PATH
                storagePathToDownloadTrack = SwConstants.STORAGE_EXTERNAL;
                break;
            case SwConstants.STORAGE_INTERNAL: // INTERNAL MEMORY PATH
                storagePathToDownloadTrack = SwConstants.STORAGE_INTERNAL;
                break;
        }

        return lStoragePath;
    }

    /**
     * Delete temp download file
     * @param pFile
     */
    private void deleteTempFile(File pFile)
    {
        if(pFile != null)
        {
            boolean deleted = pFile.delete();
            if(deleted)
            {
                if(SwSdk.DEBUG)SwLogLibrary.i("Track file uncompleted which was writing has been deleted with success");
            }
            else
            {
                if (SwSdk.DEBUG) SwLogLibrary.e("Track file uncompleted which was writing has not been deleted !");
            }
        }
    }

    /**
     * Save a preference telling that the current buddy has tracks stored on the SD card
     */
    private void saveAccessToSdCardForBuddy()
    {
        SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = savePreferences.edit();

        // The key is the prefix "buddyUsedSD" followed by the buddy id, and the value is the same
        // id. Writing it more than once has the same effect as writing it once.
        editor.putString("buddyUsedSD"+SwOfflineManager.getInstance().getCurrentUser().getBuddyId(), SwOfflineManager.getInstance().getCurrentUser().getBuddyId());

        // commit writes synchronously, which is acceptable here because this runs on the
        // encryption thread.
        editor.commit();
    }

    /**
     * Save image in local storage
     * @param imageData Bitmap cover
     * @param pFilename Filename used to download cover online
     * @return boolean true for success false for error
     */
    private boolean saveCoverOfflineFromBinaryMP3(Bitmap imageData, String pFilename)
    {
        boolean success = false;

        // Nothing to save without image or file name
        if(imageData == null || pFilename == null || pFilename.length() == 0)
            return success;

        // will check if the cover already exists and if it does, it won't recreate it.
        SwDataOfflineCoverReference coverOffline = SwOfflineManager.getInstance().isCoverInOffline(pFilename);
        if(coverOffline != null)
            success = true;
        else
        {
            // saves the cover offline under its MD5 name
            String coverNameOfflineMD5 = SwImageCache.getInstance().getCoverNameMD5(currentDownloadTrack.getAlbumCoverart());

            File coverTrackOffline = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                // Create the cover FILE
                switch(storagePathToDownloadTrack)
                {
                    case SwConstants.STORAGE_EXTERNAL: // SD card external storage
                        coverTrackOffline = new File(getApplicationContext().getExternalFilesDir("fr_selrarel_download_sdk")+"/"+coverNameOfflineMD5);
                        fileOutputStream = new FileOutputStream(coverTrackOffline);
                        break;
                    case SwConstants.STORAGE_INTERNAL: // Internal memory device storage
                        File dirEncrypted = getFilesDir();
                        if(!dirEncrypted.exists() || dirEncrypted == null)
                            dirEncrypted.mkdir();
                        coverTrackOffline = new File(dirEncrypted, coverNameOfflineMD5);
                        fileOutputStream = SwSdk.getContext().openFileOutput(coverTrackOffline.getName(), Context.MODE_PRIVATE);
                        break;
                }

                fileOutputStream = new FileOutputStream(coverNameOfflineMD5);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

            BufferedOutputStream bos;
            try
            {
                // saving image on the disk
                bos = new BufferedOutputStream(fileOutputStream);
                // The cover is stored as PNG. The quality value of 100 is ignored by the PNG
                // format.
                imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();

                SwDataOfflineCoverReference currentCoverOffline = new SwDataOfflineCoverReference(pFilename, coverTrackOffline.getAbsolutePath());

                SwOfflineManager.getInstance().saveDownloadedCover(currentCoverOffline);

                success = true;
            }
            catch (FileNotFoundException e)
            {
                SwLogLibrary.e("Error saving image file: "+e.getMessage());
            }
            catch (IOException e)
            {
                SwLogLibrary.e("Error saving image file: "+e.getMessage());
            }
        }

        return success;
    }

}
