package com.selrarel.android.library.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.tools.SwDataOfflineCoverReference;
import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.tools.SwStorage;
import com.selrarel.android.library.webservices.SwSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

//*********************************************************************************************
/**
 * The Class SwDownloadCoverIntentService.
 * <p>
 * This is the COVER download {@link IntentService}
 * </p>
 * <p>
 * Use this intent service only for downloading covers only.
 * </p>
 * <p>
 * Internally, It uses {@link AsyncTask} to download the cover.
 * </p>
 */
//*********************************************************************************************
public class SwDownloadCoverIntentService extends IntentService {

	//*********************************************************************************************
	/**
	 * Instantiates a new SwDownloadCoverIntentService.
	 */
	//*********************************************************************************************
	public SwDownloadCoverIntentService() {
		super("SwDownloadCoverIntentService");
	}

	//*********************************************************************************************
	/**
	 * Instantiates a new SwDownloadCoverIntentService, with a name to invoke.
	 */
	//*********************************************************************************************
	public SwDownloadCoverIntentService(final String name) {
		super(name);
	}

	// Polled by the worker loop and set by the task on the main thread, hence volatile.
	private volatile Boolean downloadCoverFinished = false;
	private volatile Boolean errorWhileDownloadContent = false;
	private int indexDownload;
	private int nbCoversInQueue;
	private SwDataOfflineCoverReference currentCoverOffline;
	private static final String PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT = "PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT";

	private volatile SwConstants.DOWNLOAD_STATUS lastDownloadStatus;

	private volatile Boolean hasBeenDestroyed = false;
	private String requestTag = "SwDownloadCoverIntentService";

	//Options StorageCard / InternalStorage
	private int storagePathToDownloadCover = SwConstants.STORAGE_EXTERNAL;

	private String currentDownloadCoverURL;

	//*********************************************************************************************
	/**
	 * Private method to reset all most important values previously set before start the service
	 */
	//*********************************************************************************************
	private void reset() {
		SwSdk.getRequestQueue().cancelAll(requestTag);
		// Set to true here but cleared again at the start of each onHandleIntent.
		downloadCoverFinished = true;
		errorWhileDownloadContent = false;
		indexDownload = 0;
		nbCoversInQueue = 0;
		lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IDLE;
	}

	//*********************************************************************************************
	/**
	 * Called when the SERVICE is being destroyed.
	 */
	//*********************************************************************************************
	@Override
	public void onDestroy() {
		hasBeenDestroyed = true;
		if(SwSdk.DEBUG)
			SwLogLibrary.w("SERVICE DOWNLOAD COVER DESTROYED");
		super.onDestroy();
	}

	//*********************************************************************************************
	// PUBLIC METHOD
	//*********************************************************************************************

	//*********************************************************************************************
	/**
	 * Methods overriden from {@link IntentService}, useful to got a trigger on when the service has been started.
	 */
	//*********************************************************************************************
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread for each start; the flags are reset when the intent is handled,
		// so an intent still being handled keeps its own.
		return super.onStartCommand(intent, flags, startId);
	}

	//*********************************************************************************************
	// SwDownloadCoverIntentService METHOD
	//*********************************************************************************************

	@Override
	protected void onHandleIntent(final Intent intent) {
		reset();
		hasBeenDestroyed = false;
		currentDownloadCoverURL = intent.getStringExtra(PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT);
		downloadCoverFinished = false;

		Boolean taskLaunched = false;
		// Busy-waits on the worker thread until the task reports completion or the service is
		// destroyed; the task is launched once per intent.
		while(!downloadCoverFinished && !hasBeenDestroyed) {
			if(hasBeenDestroyed) {
				break;
			} else {
				// Once an IO error is recorded, the loop gives up instead of waiting for a
				// completion flag that will never be set.
				if(!errorWhileDownloadContent || (errorWhileDownloadContent && lastDownloadStatus != SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR)) {
					if(!taskLaunched) {
						taskLaunched = true;
						new swDownloadCoverTask().execute(currentDownloadCoverURL);
					}
				} else
					break;
			}
		}
	}

	//*********************************************************************************************
	// UTILS METHOD
	//*********************************************************************************************

	private void operationFinished() {
		if(SwSdk.DEBUG)
			SwLogLibrary.i("\n \n" + "<== DOWNLOAD COVER FINISHED" + "\n \n");
	}

	private void operationFailed() {
		if(SwSdk.DEBUG)
			SwLogLibrary.e("\n \n" + "<== DOWNLOAD COVER FAILED - This cover couldn't be downloaded completely because an error has occured while download (network, io, etc.), so the cover will be downloaded next time" + "\n \n");
	}

	//*********************************************************************************************
	/**
	 * Delete temp file if the file was writing and protect everything.
	 */
	//*********************************************************************************************
	private void deleteTempFile(final File pFile) {
		if(pFile != null) {
			final boolean result = pFile.delete();
			if(result) {
				if(SwSdk.DEBUG)
					SwLogLibrary.i("Cover file uncompleted which was writing has been deleted with success");
			} else {
				if(SwSdk.DEBUG)
					SwLogLibrary.w("Cover file uncompleted which was writing has not been deleted !");
			}
		}
	}

	//*********************************************************************************************
	/**
	 * Convenient Task (AsyncTask) to get a cover from the content.
	 */
	//*********************************************************************************************
	private class swDownloadCoverTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if(!hasBeenDestroyed) {
				URL url;
				File file = null;
				try {
					final String coverJPGURL = SwImageCache.getInstance().formatCoverURL(params[0]);
					final String filename = SwImageCache.getInstance().getCoverNameMD5(coverJPGURL);

					url = new URL(coverJPGURL);
					final URLConnection connection = url.openConnection();
					connection.connect();

					if(SwSdk.DEBUG)
						SwLogLibrary.i(" \n ==> DOWNLOAD COVER : " + coverJPGURL + "\n \n");

					final int fileLength = connection.getContentLength();

					// Choose where the cover can be stored, or give up if there is no room
					switch (SwStorage.checkStorage(fileLength, false)) {
						case SwConstants.STORAGE_NOT_ENOUGH_SPACE:
							return null;
						case SwConstants.STORAGE_EXTERNAL : // SD CARD
							storagePathToDownloadCover = SwConstants.STORAGE_EXTERNAL;
							break;
						case SwConstants.STORAGE_INTERNAL : // INTERNAL STORAGE
							storagePathToDownloadCover = SwConstants.STORAGE_INTERNAL;
							break;
						default:
							break;
					}

					final InputStream input = connection.getInputStream();
					// getFilesDir() is used only for the internal-storage case; the SD card case
					// builds its own path below.
					final File path = getFilesDir();
					if(!path.exists() || path == null)
						path.mkdir();

					switch (storagePathToDownloadCover) {
						case SwConstants.STORAGE_INTERNAL:
							file = new File(path, filename);
							break;
						case SwConstants.STORAGE_EXTERNAL:
							// External path is the app's "fr_selrarel_download_sdk" files directory
							// plus the hashed file name, so the same URL always maps to the same
							// file.
							file = new File(getApplicationContext().getExternalFilesDir("fr_selrarel_download_sdk") + "/" + filename);
							break;
						default:
							break;
					}

					if(!file.exists()) {
						file.createNewFile();
					}

					currentCoverOffline = new SwDataOfflineCoverReference(coverJPGURL, file.getAbsolutePath());

					// A fixed read buffer, as the content length is -1 when the server doesn't
					// send it (chunked transfer).
					final byte data[] = new byte[4096];
					long total = 0;
					int count;
					OutputStream output = null;
					try {
						output = new FileOutputStream(file);
						while ((count = input.read(data)) != -1) {
							// Destruction mid-write deletes the partial file and returns a marker
							// string instead of a path, so the result is not null and is not saved
							// as a valid cover.
							if(hasBeenDestroyed) {
								output.close();
								deleteTempFile(file);
								result = "wasWriting";
								break;
							} else {
								total += count;
								output.write(data, 0, count);
							}
						}
						// The path is the result only when the copy loop ended normally; an
						// exception inside it leaves the result null.
						if(result == null)
							result = file.getAbsolutePath();
					} catch (final Exception e) {
						if(SwSdk.DEBUG)
							SwLogLibrary.e("1. DOWNLOAD COVER ERROR (Exception) : " + e);
						lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
						deleteTempFile(file);
					} finally {
						if(output != null)
							output.close();
					}
				} catch (final Exception e) {
					if(SwSdk.DEBUG)
						SwLogLibrary.e("2. DOWNLOAD COVER ERROR (Exception) : " + e);
					lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
					deleteTempFile(file);
					result = null;
				}
			}
			return result;
		}

		//*********************************************************************************************
		/**
		 * On post execute.
		 * <p>
		 * Depending on the status, we save the downloaded cover reference. And finish !
		 * </p>
		 */
		//*********************************************************************************************
		@Override
		protected void onPostExecute(String result) {
			if(SwSdk.DEBUG)
				SwLogLibrary.i("<== DOWNLOAD COVER RESULT : " + result + " for " + currentDownloadCoverURL);

			// A null result marks the error; together with DOWNLOAD_IO_ERROR this ends the wait
			// without setting the finished flag.
			if(result == null) {
				errorWhileDownloadContent = true;
			} else {
				// The cover reference is saved only while the service is alive; otherwise the
				// written file is removed so no unreferenced cover remains on disk.
				if(!hasBeenDestroyed) {
					SwOfflineManager.getInstance().saveDownloadedCover(currentCoverOffline);
				} else {
					File file = new File(result);
					if(file.exists()) {
						file.delete();
						if(SwSdk.DEBUG)
							SwLogLibrary.i("The last cover file written has been deleted !");
					}
				}
			}

			if(errorWhileDownloadContent && lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR) {
				operationFailed();						
			} else {
				if(!hasBeenDestroyed) {
					downloadCoverFinished = true;
					// With nbCoversInQueue reset to 0, the check 0 >= -1 holds, so a single
					// download always reports completion.
					if(indexDownload >= nbCoversInQueue - 1)
						operationFinished();
					else
						indexDownload++;
				}
			}
		}
	}
}
