package com.selrarel.android.library.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.data.SwDataDownloadContent;
import com.selrarel.android.library.data.SwDataFavoriteTracks;
import com.selrarel.android.library.data.SwDataOfflineStats;
import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedFavoriteTracks;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.services.SwDownloadCoverIntentService;
import com.selrarel.android.library.webservices.SwAlbum;
import com.selrarel.android.library.webservices.SwBuddy;
import com.selrarel.android.library.webservices.SwPlaylist;
import com.selrarel.android.library.webservices.SwProject;
import com.selrarel.android.library.webservices.SwSdk;
import com.selrarel.android.library.webservices.SwStatistics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class manage all tracks which is set in offline mode : download, save, manage and delete
 */

public class SwOfflineManager {

	private static SwOfflineManager _instance = null;
	private static final String PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT = "PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT";
    private static final String PRIVATE_SHARED_INTERN_DOWNLOAD_DATAS = "PRIVATE_SHARED_INTERN_DOWNLOAD_DATAS";
	private static String currentUserFileName = "current_user.archive";
	private static String usersFileName = "users.archive";
	private static String downloadedTracksFileName = "downloadedTracks.archive";
	private static String downloadedCoversFileName = "downloadedCovers.archive";
    private static String downloadedReferencesFileName = "downloadedReferences.archive";
    private static String offlineStatsFileName = "offlineStats.archive";
    /**
     * This uses the same codes as getConnectivityStatus: 0 none, 1 WiFi, 2 mobile. It is updated
     * by the network receiver.
     */
    private static int CURRENT_CONNECTION = SwConstants.NETWORK_MOBILE_CONNECTION;	// Set MOBILE by default
	private static int currentDownloadTrackProgress = 0;
	private static float currentDownloadContentProgress = 0;
	private static int currentDownloadCoverProgress = 0;
	private static Boolean userAuthenticated = false;
	public static Bitmap coverOffline = null;
	private final int nbOfflineStatsLinesToSend = 10;
    private int nbOfflineStatsToParse = 0;
    private Context context;
	private SwDataBuddy currentUser;
	private List<SwDataBuddy> listUsers;
	private HashMap<String, SwDataTrack> offlineTracksList;
	private HashMap<String, SwDataOfflineCoverReference> offlineCoversList;
	private List<SwDataTrack> currentTrackQueue;
	private File encryptedFile;
	private Boolean downloading = false;
	private String requestTag = SwOfflineManager.class.getSimpleName();
	
	public Boolean useLiveDownloadProgress = false;
	
	private Intent intentDownloadTrack = new Intent("fr.selrarel.download.DOWNLOAD_TRACK_ACTION");
	private Intent intentDownloadAllContentCompleted = new Intent("fr.selrarel.download.DOWNLOAD_CONTENT_ALL_COMPLETED");						
	private HashMap<String, String> currentContentsCheckingSynchronization = new HashMap<String, String>();
	private List<SwDataOfflineTrackReference> offlineTrackReferencesList;
    private List<SwDataOfflineStats> offlineStatsList;

	/**
	 * The receiver is registered in init and keeps the static connection code up to date.
	 * Downloads do not restart from here.
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int newConnectivity = getConnectivityStatus(context);
			switch(newConnectivity) {
				case SwConstants.NETWORK_NO_CONNECTION:
					if(SwSdk.DEBUG)
						SwLogLibrary.v("NETWORK CHANGED TO NO CONNECTION");
					break;
				case SwConstants.NETWORK_WIFI_CONNECTION:
					if(SwSdk.DEBUG)
						SwLogLibrary.v("NETWORK CHANGED TO WIFI");
					break;
				case SwConstants.NETWORK_MOBILE_CONNECTION:
					if(SwSdk.DEBUG)
						SwLogLibrary.v("NETWORK CHANGED TO MOBILE");
					break;
			}
			setNetworkState(newConnectivity);
		}
	};

	// ########################################################################################## //
	//																							  //
	//                                       Getters/Setters                      				  //
	//                                                                                            //
	// ########################################################################################## //

    /*********************
     * This getInstance is used to return the instance of the SwOfflineManager class using the singleton pattern, allowing global access to the library
     *
     * @param None
     * @return The instance SwOfflineManager
     */
	public static SwOfflineManager getInstance() {
		// The instance is created lazily without locking. The first call should come from one
		// thread, before init.
		if (_instance == null) {
			_instance = new SwOfflineManager();
		}
		return _instance;
	}
	
	public SwDataBuddy getCurrentUser() {
		return currentUser;
	}
	
	private void setCurrentUser(SwDataBuddy pCurrentUser) {
		currentUser = pCurrentUser;
	}
	
	public List<SwDataBuddy> getUsers() {
		return listUsers;
	}
	
	public HashMap<String, SwDataTrack> getOfflineTracksList() {
		return offlineTracksList;
	}
	
	public List<SwDataTrack> getCurrentTrackQueue() {
        return currentTrackQueue;
    }
	
	public void setCurrentDownloadTrackProgress(int value) {
		currentDownloadTrackProgress = value;
	}
	
	public int getCurrentDownloadTrackProgress() {
		return currentDownloadTrackProgress;
	}
	
	public void setCurrentDownloadContentProgress(float value) {
		currentDownloadContentProgress = value;
	}

	public float getCurrentDownloadContentProgress() {
		return currentDownloadContentProgress;
	}

	public Boolean isDownloading() {
		return downloading;
	}
	
	public void setCurrentDownloadCoverProgress(int value) {
		currentDownloadCoverProgress = value;
	}

	public int getCurrentDownloadCoverProgress() {
		return currentDownloadCoverProgress;
	}
	
	public int getNetworkState() {
		return CURRENT_CONNECTION;
	}
	
	private static void setNetworkState(int value) {
		CURRENT_CONNECTION = value;
	}
	
	// ########################################################################################## //
	//																							  //
	//                                      SW METHODS					                          //
	//                                                                                            //
	// ########################################################################################## //
	
	/**********************
	 * This method initialises this manager datas and registers the network state receiver
	 * 
	 *  @param pContext Application context from the model which is used to save and restore datas
	 */
	public void init(Context pContext) {
		this.context = pContext;

        // Initialise the user
		initialiseUserDatas(pContext);
        
        // Initialise tracks offline datas
		initialiseOfflineTrackDatas();
        
        // Initialise covers offline datas
		initialiseOfflineCoverDatas();
        
        // Initialise track offline references
        initialiseReferencesDatas();

        // Initialise offline stats
        initialiseOfflineStatsDatas();

        // Register network state receiver
		context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

    /**************
     * This method return the actual network type used by the device (NO_CONNECTION or MOBILE or WIFI)
     *
     * @param context Application context from the model
     * @return 0 (no connection), 1 (wifi) or 2 (mobile)
     */
	private static int getConnectivityStatus(Context context) {
		// The result is 1 for WiFi, 2 for mobile and 0 for no network or any other network type.
		// CURRENT_CONNECTION uses the same codes.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return SwConstants.NETWORK_WIFI_CONNECTION;
             
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return SwConstants.NETWORK_MOBILE_CONNECTION;
        }
        return SwConstants.NETWORK_NO_CONNECTION; 
	}
	
	/***********************
     * Check if there is any connectivity
     *
     * @param ctx Application context from the model
     * @return true if there is a connectivity
     */
    private boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    /*************
     * This method fills the "currentUser" and "listUsers" datas with informations stored in the internal archive files
     * 
     * @param ctx Application context from the model
     */
	@SuppressWarnings("unchecked")
	private void initialiseUserDatas(Context ctx) {
		// Restore current user
        try {  
        	// A missing archive file just means nothing was saved yet. The field then stays null,
        	// and callers must allow for that.
        	FileInputStream currentUserFile = context.openFileInput(currentUserFileName);
            if(currentUserFile != null) {
            	ObjectInputStream currentUserObject = new ObjectInputStream(currentUserFile);
            	setCurrentUser((SwDataBuddy) currentUserObject.readObject());
            	currentUserObject.close();
            	// When the app starts without a network, the saved user counts as authenticated,
            	// so offline content stays usable.
            	if(!isNetworkAvailable(ctx))
                    userAuthenticated = true;
            }  
        }catch(FileNotFoundException e) {
        	// No saved user yet
        } catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        // Restore list of all user that have synchronised
    	try {
    		FileInputStream usersFile = context.openFileInput(usersFileName);
    		if(usersFile != null) {
    			ObjectInputStream usersObject = new ObjectInputStream(usersFile);
    			listUsers = (ArrayList<SwDataBuddy>) usersObject.readObject();
    			usersObject.close();
    		}
    	}catch(FileNotFoundException e) {
    		// No saved users yet
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**********************
	 * This method filled the "offlineTracksList" data with informations stored in the internal archive file
	 * 
	 * @param None
	 */
	@SuppressWarnings("unchecked")
	private void initialiseOfflineTrackDatas() {
        // Restore offline tracks
        try {  
        	FileInputStream offlineTrackFile = context.openFileInput(downloadedTracksFileName);  
            if(offlineTrackFile != null) {
            	ObjectInputStream offlineTrackObject = new ObjectInputStream(offlineTrackFile);
            	offlineTracksList = (HashMap<String, SwDataTrack>) offlineTrackObject.readObject();
            	offlineTrackObject.close();
            }  
        }catch(FileNotFoundException e) {
        	// No saved tracks yet
        } catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**********************
     * This method filled the "offlineTrackReferencesList" data with informations stored in the internal archive file
     *
     * @param None
     */
    @SuppressWarnings("unchecked")
    private void initialiseReferencesDatas() {
        // Restore offline references
        try {
            FileInputStream offlineTrackReferencesFile = context.openFileInput(downloadedReferencesFileName);
            if(offlineTrackReferencesFile != null) {
                ObjectInputStream offlineTrackReferenceObject = new ObjectInputStream(offlineTrackReferencesFile);
                offlineTrackReferencesList = (List<SwDataOfflineTrackReference>) offlineTrackReferenceObject.readObject();
                offlineTrackReferenceObject.close();
            }
        }catch(FileNotFoundException e) {
            // No saved references yet
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

	/*********************
	 * This method filled the "offlineCoversList" data with informations stored in the internal archive file
	 * 
	 * @param None
	 */
	@SuppressWarnings("unchecked")
	private void initialiseOfflineCoverDatas() {
        // Restore covers offline
        try {  
        	FileInputStream offlineCoverFile = context.openFileInput(downloadedCoversFileName);  
            if(offlineCoverFile != null) {
            	ObjectInputStream offlineCoverObject = new ObjectInputStream(offlineCoverFile);
            	offlineCoversList = (HashMap<String, SwDataOfflineCoverReference>) offlineCoverObject.readObject();
            	offlineCoverObject.close();
            }  
        }catch(FileNotFoundException e) {
        	// No saved covers yet
        } catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

    /*********************
     * This method filled the "offlineStatsList" data with informations stored in the internal archive file
     *
     * @param None
     */
    @SuppressWarnings("unchecked")
    private void initialiseOfflineStatsDatas() {
        // Restore offline stats
        try {
            FileInputStream offlineStatsFile = context.openFileInput(offlineStatsFileName);
            if(offlineStatsFile != null) {
                ObjectInputStream offlineStatsObject = new ObjectInputStream(offlineStatsFile);
                offlineStatsList = (List<SwDataOfflineStats>) offlineStatsObject.readObject();
                offlineStatsObject.close();
            }
        }catch(FileNotFoundException e) {
            // No saved stats yet
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

	/*******************
	 * This method saves all informations concerning the users who has been connected with the current device (preferences, settings, etc...)
	 * 
	 * @param None
	 */
	private synchronized void saveUserDatas() {
        // Save current user datas
    	try {  
        	// Each save rewrites the whole archive. Because the methods are synchronized, two
        	// threads do not write the same file at once.
        	FileOutputStream currentUserFile = context.openFileOutput(currentUserFileName, Context.MODE_PRIVATE);
            ObjectOutputStream currentUserObject = new ObjectOutputStream(currentUserFile);
            // Write current user
            currentUserObject.writeObject(currentUser);
            currentUserObject.close();
         }
        catch (FileNotFoundException e) {
           e.printStackTrace();
        }
        catch (IOException e) {
           e.printStackTrace();
        }
         // Save list users datas
        try {
        	FileOutputStream listUsersFile = context.openFileOutput(usersFileName, Context.MODE_PRIVATE);
            ObjectOutputStream listUsersObject = new ObjectOutputStream(listUsersFile);
            // Write list of users
            listUsersObject.writeObject(listUsers);
            listUsersObject.close();
         }
         catch (FileNotFoundException e) {
            e.printStackTrace();
         }
         catch (IOException e) {
            e.printStackTrace();
         }
	}
	
	/********************
	 * This method saves all information concerning tracks (and not tracks datas bound to the user)
	 * 
	 * @param None
	 */
	private synchronized void saveTrackDatas() {
        try {  
        	FileOutputStream offlineTrackFile = context.openFileOutput(downloadedTracksFileName, Context.MODE_PRIVATE);
            ObjectOutputStream offlineTrackObject = new ObjectOutputStream(offlineTrackFile);
            // Write the offline tracks data
            offlineTrackObject.writeObject(offlineTracksList);
            offlineTrackObject.close();
         }
         catch (FileNotFoundException e) {
            e.printStackTrace();
         }
         catch (IOException e) {
            e.printStackTrace();
         }
	}

    /********************
     * This method saves all referenences concerning offline tracks
     *
     * @param None
     */
    private synchronized void saveReferencesDatas() {
        try {
            FileOutputStream offlineTrackReferencesFile = context.openFileOutput(downloadedReferencesFileName, Context.MODE_PRIVATE);
            ObjectOutputStream offlineTrackReferencesObject = new ObjectOutputStream(offlineTrackReferencesFile);
            // Write the offline references
            offlineTrackReferencesObject.writeObject(offlineTrackReferencesList);
            offlineTrackReferencesObject.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/*********************
	 * This method saves all information concerning covers
	 * 
	 * @param None
	 */
	private synchronized void saveCoversDatas() {
        try {  
            FileOutputStream offlineCoverFile = context.openFileOutput(downloadedCoversFileName, Context.MODE_PRIVATE);  
            ObjectOutputStream offlineCoverObject = new ObjectOutputStream(offlineCoverFile);
            // Write the offline covers data
            offlineCoverObject.writeObject(offlineCoversList);
            offlineCoverObject.close();
         }
         catch (FileNotFoundException e) {
            e.printStackTrace();
         }
         catch (IOException e) {
            e.printStackTrace();
         }
	}

    /**********************
	 * This method saves all information concerning offline stats
	 *
	 * @param None
	 */
    private synchronized void saveOfflineStatsDatas() {
        try {
            FileOutputStream offlineStatsFile = context.openFileOutput(offlineStatsFileName, Context.MODE_PRIVATE);
            ObjectOutputStream offlineStatsObject = new ObjectOutputStream(offlineStatsFile);
            // Write the offline stats
            offlineStatsObject.writeObject(offlineStatsList);
            offlineStatsObject.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/***************
	 * This method saves a downloaded track, setting the name, the path and the original SwDataTrack object in which are saved the informations from the server.
	 * 
	 * @param pLocalFileName Name to save the track to download
	 * @param pLocalFilePath Path to save the track to download
	 * @param pTrack A SwDataTrack object instance with informations received from server
     * @param pFromContent Content type to know which would be the content to save which be linked to the track
     * @param pContentId ID content to be linked to the track
	 */
	public void saveDownloadedTrack(String pLocalFileName, String pLocalFilePath, SwDataTrack pTrack, String pFromContent, String pContentId) {
        // A save is ignored unless a download is active. This keeps a track that finishes after a
        // cancel out of the offline library.
        if(downloading) {
        	// Save offline track datas
        	if(offlineTracksList == null)
        		offlineTracksList = new HashMap<String, SwDataTrack>();
        	
        	// An existing entry is reused, so a track stored for another content keeps its first
        	// local path.
        	SwDataTrack offlineTrack = offlineTracksList.get(pTrack.getTrackId());
        	if(offlineTrack == null)
        		offlineTrack = new SwDataTrack(pLocalFileName, pLocalFilePath, pTrack);
        	offlineTracksList.put(offlineTrack.getTrackId(), offlineTrack);

            // Add the reference of this user for this track
            addTrackOfflineReference(offlineTrack.getTrackId(), pContentId, pFromContent, getCurrentUser().getBuddyId());
            
            // Save these datas in the archive file
            saveTrackDatas();

            // Update "content" with desynchronization (to produce reference)
            updateContentTrackWithSynchronization(pTrack, pFromContent, pContentId);

            // Send broadcast for this listened track
            if(pFromContent.equalsIgnoreCase("ALBUM"))
            	intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_ALBUM);
            else if(pFromContent.equalsIgnoreCase("PLAYLIST"))
            	intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_PLAYLIST);
            else if(pFromContent.equalsIgnoreCase("FAVORITE_TRACKS"))
        		intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_FAVORITE_TRACKS);
        	intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_ID", pTrack.getTrackId());
        	intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", pContentId);
         	intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_PROGRESS", 100);
        	intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FINISHED", true);
        	LocalBroadcastManager.getInstance(context).sendBroadcast(intentDownloadTrack);
        }
	}

	/****************
	 * This method saves a downloaded cover, setting the covername and the absolute path.
	 * 
	 * @param pCoverOfflineRef An instance of SwDataOfflineCoverReference with good informations to save the binary cover
	 */
	public void saveDownloadedCover(SwDataOfflineCoverReference pCoverOfflineRef) {
		if(offlineCoversList == null)
			offlineCoversList = new HashMap<String, SwDataOfflineCoverReference>();

		// A cover is recorded only once per cover name. A later save under the same name keeps the
		// first path.
		SwDataOfflineCoverReference coverOffline = offlineCoversList.get(pCoverOfflineRef.getCoverName());
		if(coverOffline == null)
			offlineCoversList.put(pCoverOfflineRef.getCoverName(), pCoverOfflineRef);

		// Save these datas in the archive file
		saveCoversDatas();
	}
	
	/*****************
	 * This method sets the user who is going to download or delete albums, playlists, tracks.
	 * But in first time, save all preferences of this device when another user was connected before
	 * 
	 * @param user A SwDataBuddy instance and this user will be updated in saved user list if it already exists in (or goes on)
	 */
    public void addUser(SwDataBuddy user) {
    	// Calling addUser marks the session as authenticated, which startDownload and
    	// canSynchronize require.
    	userAuthenticated = true;
    	
    	// Check if user exists
    	if(listUsers != null && listUsers.size() != 0) {
    		// The same user logging in again keeps the offline lists and settings from the stored
    		// instance, then refreshes the object with the new login data, which also takes the
    		// stored instance's place in the users list.
    		if(user.equals(getCurrentUser())) {	// If the userId is the same as the current, then replace and save informations
    			user.setAlbumsOffline(getCurrentUser().getAlbumsOffline());
        		user.setPlaylistsOffline(getCurrentUser().getPlaylistsOffline());
        		user.setFavoriteTracksOffline(getCurrentUser().getFavoriteTracksOffline());
                user.setDownloadingQueue(getCurrentUser().getDownloadingQueue());
                user.setBitrateDownload(getCurrentUser().getBitrateDownload());
                user.setSynchronizationWithWIFI(getCurrentUser().getSynchronizationWithWIFI());
                user.setForceOffline(getCurrentUser().getForceOffline());
                listUsers.set(listUsers.indexOf(user), user);
        		setCurrentUser(user);
        		// Save current user informations in list of users
        		saveUserDatas();
                
                // Get and send offline stats
                getAndSendOfflineStats();

                synchronize();
        		return;
        	}
    		
            // If user is different from the current, directly try to cancel the current download to change to other user offline datas
    		cancelCurrentDownload();
    		
        	int i = 0;
        	for (SwDataBuddy elt : listUsers) {
				if(elt.getBuddyId().equalsIgnoreCase(user.getBuddyId())) {
					user.setAlbumsOffline(elt.getAlbumsOffline());
	        		user.setPlaylistsOffline(elt.getPlaylistsOffline());
	        		user.setFavoriteTracksOffline(elt.getFavoriteTracksOffline());
                    user.setDownloadingQueue(elt.getDownloadingQueue());
	        		user.setBitrateDownload(elt.getBitrateDownload());
                    user.setSynchronizationWithWIFI(elt.getSynchronizationWithWIFI());
                    user.setForceOffline(elt.getForceOffline());
	        		setCurrentUser(user);
	        		// A returning user replaces their old entry in place, keeping their stored
	        		// offline lists and settings.
	        		listUsers.set(i, user);
	        		// Save current user informations in list of users
	        		saveUserDatas();

                    synchronize();
	        		
	        		return;
				}
				i++;
			}
        	// A first-time user on a device that already has other users is appended, and starts
        	// with whatever lists the new object holds.
        	listUsers.add(user);
        	setCurrentUser(user);
    	} 
    	else  {
    		listUsers = new ArrayList<SwDataBuddy>();
    		listUsers.add(user);
    		setCurrentUser(user);
    	}
    	// Save current user informations in list of users
		saveUserDatas();

        // Get and send offline stats
        getAndSendOfflineStats();

        synchronize();
    }
    
    /*********
     * This method deletes the given offline file and its reference
     * 
     * @param pTrack A SwDataTrack instance contained the informations of the track we want to delete in offline
     */
    private void deleteOfflineTrack(SwDataTrack pTrack) {
    	SwDataTrack offTrack = null;
    	// Delete file in storage
    	if(offlineTracksList != null) {
    		offTrack = offlineTracksList.get(pTrack.getTrackId());
    		// Delete reference
    		if(offTrack != null)
        		offlineTracksList.remove(offTrack.getTrackId());
    	}

    	File file = new File(offTrack.getLocalFilePath());
    	boolean deleted = file.delete();
    	if (deleted) {    		
			if (SwSdk.DEBUG)
				SwLogLibrary.i("Track file deleted with success");
		} else if (SwSdk.DEBUG)
			SwLogLibrary.e("Track file has not been deleted !");
    }
	
	/*************
     * This method deletes a content in offline
     * 
     * @param pContent An album, playlist or favorite tracks to delete from the user offline lists
     * @return True if the content has been deleted, false otherwise 
     */
    public Boolean deleteOfflineWithContent(Object pContent) {
    	if(pContent instanceof SwDataAlbum) {
    		if(getCurrentUser().getAlbumsOffline() != null) {
    			int i=0;
    			for (SwDataAlbum elt : getCurrentUser().getAlbumsOffline()) {
            		if(elt.equals(pContent)) {
            			
            			// Delete album in offline list
            			SwDataAlbum albumToDelete = getCurrentUser().getAlbumsOffline().remove(i);
            			// Stop download if this content is the current
            			if(!isDownloadingQueueEmpty()) {
		            		if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataAlbum) {
                                if(albumToDelete.equals(getCurrentUser().getDownloadingQueue().get(0)))
			            			stopDownload();
		            		}
            			}
            			
                        // Delete album from queue
                        deleteFromDownloadingQueue(pContent, true);
                        
                        return true;
            		}
            		i++;
    			}
    		}
    	}
    	else if(pContent instanceof SwDataPlaylist) {
    		if(getCurrentUser().getPlaylistsOffline() != null) {
    			int i = 0;
    			for (SwDataPlaylist elt : getCurrentUser().getPlaylistsOffline()) {
            		if(elt.equals(pContent)) {
            			
            			// Delete playlist in offline list
            			SwDataPlaylist playlistToDelete = getCurrentUser().getPlaylistsOffline().remove(i);
            			// Stop download if this content is the current
            			if(!isDownloadingQueueEmpty()) {
		            		if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataPlaylist) {
		            			if(playlistToDelete.equals(getCurrentUser().getDownloadingQueue().get(0)))
			            			stopDownload();
		            		}
            			}
                        
                        // Delete playlist from queue
                        deleteFromDownloadingQueue(pContent, true);

                        return true;
            		}
            		i++;
    			}
    		}
    	}
    	else if(pContent instanceof SwDataFavoriteTracks) {
    		if(userHasFavoriteTracksOffline() && getCurrentUser().getFavoriteTracksOffline().equals(pContent)) {
    			SwDataFavoriteTracks favoriteTracksToDelete = getCurrentUser().getFavoriteTracksOffline();
    			getCurrentUser().setFavoriteTracksOffline(null);
    			
    			// Stop download if this content is the current
    			if(!isDownloadingQueueEmpty()) {
            		if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataFavoriteTracks) {
            			if(favoriteTracksToDelete.equals(getCurrentUser().getDownloadingQueue().get(0)))
                			stopDownload();
            		}
    			}
                
                // Delete favorite tracks from queue
                deleteFromDownloadingQueue(pContent, true);

                return true;
    		}
    	}
        
    	return false;
    }
    
    /*************
     * This method deletes a downloading content from user downloading queue list and launch another download in main thread if current and notify synchronisation
     * 
     * @param pContent An content instance and to delete from the current downloading queue list
     * @return pos The index of content position deleted in the downloading queue list
     */
    private int deleteFromDownloadingQueue(Object pContent, Boolean pDeleteReference) {
		// Get the position of this content in queue
		int pos = getElementPositionInDownloadingQueue(pContent);
		
		// Empty lists, not null: removeAll(null) throws even when the queue is empty.
		ArrayList<SwDataAlbum> albumsToRemove = new ArrayList<SwDataAlbum>();
		ArrayList<SwDataPlaylist> playlistsToRemove = new ArrayList<SwDataPlaylist>();
		ArrayList<SwDataFavoriteTracks> favoriteTracksToRemove = new ArrayList<SwDataFavoriteTracks>();
		
		// Delete content from the downloading queue
		if(pContent instanceof SwDataAlbum ) {
			for(Object lContent : getCurrentUser().getDownloadingQueue()) {
				if(albumsToRemove == null)
					albumsToRemove = new ArrayList<SwDataAlbum>();
				
				if(lContent.equals(pContent))  {  
					if(SwSdk.DEBUG)
						SwLogLibrary.i("Content " + lContent.toString()+ "must be deleted from downloading queue !" );
					albumsToRemove.add((SwDataAlbum)lContent);
				}
			}
			// removeAll drops every equal entry, including a second copy that
			// addContentToDownloadingQueue may have appended while the head was downloading.
			getCurrentUser().getDownloadingQueue().removeAll(albumsToRemove);
		}
		else if(pContent instanceof SwDataPlaylist	) {
			for(Object lContent : getCurrentUser().getDownloadingQueue()) {
				if(playlistsToRemove == null)
					playlistsToRemove = new ArrayList<SwDataPlaylist>();
				
				if(lContent.equals(pContent))  {  
					if(SwSdk.DEBUG)
						SwLogLibrary.i("Content " + lContent.toString()+ "must be deleted from downloading queue !" );
					playlistsToRemove.add((SwDataPlaylist)lContent);
				}
			}
			getCurrentUser().getDownloadingQueue().removeAll(playlistsToRemove);
		}
		else if(pContent instanceof SwDataFavoriteTracks) {
			for(Object lContent : getCurrentUser().getDownloadingQueue()) {
				if(favoriteTracksToRemove == null)
					favoriteTracksToRemove = new ArrayList<SwDataFavoriteTracks>();
				
				if(lContent.equals(pContent))  {  
					if(SwSdk.DEBUG)
						SwLogLibrary.i("Content " + lContent.toString()+ "must be deleted from downloading queue !" );
					favoriteTracksToRemove.add((SwDataFavoriteTracks)lContent);
				}
			}
			getCurrentUser().getDownloadingQueue().removeAll(favoriteTracksToRemove);
		}
		
		// Delete reference
		if(pDeleteReference)
			deleteTracksFromContent(pContent);
		
		// Save changed datas
		saveUserDatas();
		
		// Continue loading one album or one playlist
		if(pos == 0) {
			downloading = false;
			emptyTrackQueue();
			startDownload();
		}
		else {
			if(getCurrentUser().getDownloadingQueue() == null || getCurrentUser().getDownloadingQueue().size() == 0) {
				downloading = false;
				emptyTrackQueue();
			}
		}
		
		return pos;
    }
    
    /*********
     * This method deletes the given offline track reference
     * 
     * @param pOfflineTrackRef A SwDataOfflineTrackReference instance try to have to delete the reference
     */
    private void deleteTrackOfflineReference(SwDataOfflineTrackReference pOfflineTrackRef) {
    	for (int i = 0; i < offlineTrackReferencesList.size(); i++) {
    		SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(i);
    		if(pOfflineTrackRef.equals(offlineTrackRef)) {
    			offlineTrackReferencesList.remove(i);
    			break;
    		}
		}
    	
    	saveReferencesDatas();
    }
    
    /************
     * This method deletes all tracks from a "list download content" with checking if another "list download content" use it if not ok we delete and save file
     * 
     * @param pContent If the content don't exist in this case, then all tracks of this list will be deleted !
     */
    private synchronized void deleteTracksFromContent(Object pContent) {
    	// Deletion runs on a new thread for each call, so the method returns before files are
    	// removed. purgeAll calls it once per content; those threads take the manager's lock, so
    	// they count and delete the shared references and tracks one after another.
    	Thread deleteTracksFromContentThread = new Thread(new Runnable() {
    		
    		@Override
    		public void run() {
    			synchronized (SwOfflineManager.this) {
    			 if(offlineTrackReferencesList != null && offlineTrackReferencesList.size() > 0) {
		    	    	// Delete tracks
		    	    	if(pContent instanceof SwDataAlbum) {
		    				SwDataAlbum album = (SwDataAlbum) pContent;
		    				// Delete tracks from content
		    				for (SwDataTrack track : album.getBonusTracks()) {
		    					// Only tracks that are still registered offline are looked at,
		    					// which makes a repeated delete harmless.
		    					Boolean trackIsOffline = isTrackOffline(track.getTrackId());
		    					if(trackIsOffline) {
		    						int nbTrackRefFounded = 0;
		    						SwDataOfflineTrackReference tmpOfflineTrackRef = new SwDataOfflineTrackReference(track.getTrackId(), album.getAlbumId(), "ALBUM", getCurrentUser().getBuddyId());
		    						SwDataOfflineTrackReference offlineTrackRefToDelete = null;
		    						// Delete track reference and track if no other reference of this track id with other content type
		                            for (int j = 0; j < offlineTrackReferencesList.size(); j++) {
		                                SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(j);
		                                // Count the number of tracks
		                                if(track.getTrackId().equalsIgnoreCase(offlineTrackRef.getTrackId()))
		                                	nbTrackRefFounded++;

		                                // Search reference to delete
		                                if(tmpOfflineTrackRef.equals(offlineTrackRef))
		                                	offlineTrackRefToDelete = offlineTrackRef;
		                                
		                            }
		                            // Delete reference
		                            if(offlineTrackRefToDelete != null)
		                            	deleteTrackOfflineReference(offlineTrackRefToDelete);
		                            
		                            // Delete track only if no other tracks refereces exists for this track and content type
		                            if(nbTrackRefFounded == 1)
		                            	deleteOfflineTrack(track);
		    					}
		    				}
		    			}
		    	    	else if(pContent instanceof SwDataPlaylist) {
		    	    		SwDataPlaylist playlist = (SwDataPlaylist) pContent;
		    				// Delete track from playlist content
		    	    		for (SwDataTrack track : playlist.getBonusTracks()) {
		    	    			Boolean trackIsOffline = isTrackOffline(track.getTrackId());
		    					if(trackIsOffline) {
		    						int nbTrackRefFounded = 0;
		    						SwDataOfflineTrackReference tmpOfflineTrackRef = new SwDataOfflineTrackReference(track.getTrackId(), playlist.getPlaylistId(), "PLAYLIST", getCurrentUser().getBuddyId());
		    						SwDataOfflineTrackReference offlineTrackRefToDelete = null;
		    						// Delete track reference and track if no other reference of this track id with other content type
		                            for (int j = 0; j < offlineTrackReferencesList.size(); j++) {
		                                SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(j);
		                                // Count the number of tracks
		                                if(track.getTrackId().equalsIgnoreCase(offlineTrackRef.getTrackId()))
		                                	nbTrackRefFounded++;

		                                // Search reference to delete
		                                if(tmpOfflineTrackRef.equals(offlineTrackRef))
		                                	offlineTrackRefToDelete = offlineTrackRef;
		                                
		                            }
		                            // Delete reference
		                            if(offlineTrackRefToDelete != null)
		                            	deleteTrackOfflineReference(offlineTrackRefToDelete);
		                            
		                            // Delete track only if no other tracks refereces exists for this track and content type
		                            if(nbTrackRefFounded == 1)
		                            	deleteOfflineTrack(track);
		    					}
		    				}
		    	    		
		    			}
		    	    	else if(pContent instanceof SwDataFavoriteTracks) {
		    	    		SwDataFavoriteTracks favoriteTracks = (SwDataFavoriteTracks) pContent;
		    				// Delete track from favorite tracks content
		    	    		for (SwDataTrack track : favoriteTracks.getBonusTracks()) {
		    	    			Boolean trackIsOffline = isTrackOffline(track.getTrackId());
		    					if(trackIsOffline) {
		    						int nbTrackRefFounded = 0;
		    						SwDataOfflineTrackReference tmpOfflineTrackRef = new SwDataOfflineTrackReference(track.getTrackId(), favoriteTracks.getBuddyId(), "FAVORITE_TRACKS", getCurrentUser().getBuddyId());
		    						SwDataOfflineTrackReference offlineTrackRefToDelete = null;
		    						// Delete track reference and track if no other reference of this track id with other content type
		                            for (int j = 0; j < offlineTrackReferencesList.size(); j++) {
		                                SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(j);
		                                // Count the number of tracks
		                                if(track.getTrackId().equalsIgnoreCase(offlineTrackRef.getTrackId()))
		                                	nbTrackRefFounded++;

		                                // Search reference to delete
		                                if(tmpOfflineTrackRef.equals(offlineTrackRef))
		                                	offlineTrackRefToDelete = offlineTrackRef;
		                                
		                            }
		                            // Delete reference
		                            if(offlineTrackRefToDelete != null)
		                            	deleteTrackOfflineReference(offlineTrackRefToDelete);
		                            
		                            // Delete track only if no other tracks refereces exists for this track and content type
		                            if(nbTrackRefFounded == 1)
		                            	deleteOfflineTrack(track);
		    					}
		    				}
		    	    	}
    		    	
		    	    	// Save changed datas
		                saveUserDatas();
		                saveTrackDatas();
		                saveReferencesDatas();
    			 }
    			}
    		}
    	});
    	deleteTracksFromContentThread.setPriority(Thread.MAX_PRIORITY);
    	deleteTracksFromContentThread.start();
    }
    
    /**********
     * This method deletes some tracks from list in specific case when when we have to delete the difference with the content online
     * 
     * @param pTrackList List of tracks to delete from the "pContentOffline" content duplicated with "pContentOnline"
     * @param pContentOnline The "online" duplication of the current offline content to remove tracks which are not needed anymore
     * @param pContentOffline The offline content which are going to be desynchronized by the changes with the server
     */
    private void deleteTracksFromList(List<SwDataTrack> pTrackList, Object pContentOnline, Object pContentOffline) {
		if(pContentOnline instanceof SwDataAlbum) {
			SwDataAlbum album = (SwDataAlbum) pContentOnline;
			// Delete tracks from content
			for (SwDataTrack track : pTrackList) {
				Boolean trackIsOffline = isTrackOffline(track.getTrackId());
				if(trackIsOffline) {
					int nbTrackRefFounded = 0;
					SwDataOfflineTrackReference tmpOfflineTrackRef = new SwDataOfflineTrackReference(track.getTrackId(), album.getAlbumId(), "ALBUM", getCurrentUser().getBuddyId());
					SwDataOfflineTrackReference offlineTrackRefToDelete = null;
					// Delete track reference and track if no other reference of this track id with other content type
					for (int j = 0; j < offlineTrackReferencesList.size(); j++) {
						SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(j);
						// Count the number of tracks
						if(track.getTrackId().equalsIgnoreCase(offlineTrackRef.getTrackId()))
							nbTrackRefFounded++;

						// Search reference to delete
						if(tmpOfflineTrackRef.equals(offlineTrackRef))
							offlineTrackRefToDelete = offlineTrackRef;

					}
					// Delete track occurrence in content offline
					((SwDataAlbum) pContentOffline).deleteTrackWithSynchronization(track);
					// Delete reference
					if(offlineTrackRefToDelete != null)
						deleteTrackOfflineReference(offlineTrackRefToDelete);

					// Delete track only if no other tracks refereces exists for this track and content type
					if(nbTrackRefFounded == 1)
						deleteOfflineTrack(track);
				}
			}
		}
		else if(pContentOnline instanceof SwDataPlaylist) {
			SwDataPlaylist playlist = (SwDataPlaylist) pContentOnline;
			// Delete track from playlist content
			for (SwDataTrack track : pTrackList) {
				Boolean trackIsOffline = isTrackOffline(track.getTrackId());
				if(trackIsOffline) {
					int nbTrackRefFounded = 0;
					SwDataOfflineTrackReference tmpOfflineTrackRef = new SwDataOfflineTrackReference(track.getTrackId(), playlist.getPlaylistId(), "PLAYLIST", getCurrentUser().getBuddyId());
					SwDataOfflineTrackReference offlineTrackRefToDelete = null;
					// Delete track reference and track if no other reference of this track id with other content type
					for (int j = 0; j < offlineTrackReferencesList.size(); j++) {
						SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(j);
						// Count the number of tracks
						if(track.getTrackId().equalsIgnoreCase(offlineTrackRef.getTrackId()))
							nbTrackRefFounded++;

						// Search reference to delete
						if(tmpOfflineTrackRef.equals(offlineTrackRef))
							offlineTrackRefToDelete = offlineTrackRef;

					}
					// Delete reference
					if(offlineTrackRefToDelete != null)
						deleteTrackOfflineReference(offlineTrackRefToDelete);

					// Delete track only if no other tracks refereces exists for this track and content type
					if(nbTrackRefFounded == 1)
						deleteOfflineTrack(track);
				}
			}
			
			// Replace content offline with the online one
			replaceContentOffline(pContentOffline, pContentOnline);
		}
		else if(pContentOnline instanceof SwDataFavoriteTracks) {
			SwDataFavoriteTracks favoriteTracks = (SwDataFavoriteTracks) pContentOnline;
			// Delete track from favorite tracks content
			for (SwDataTrack track : pTrackList) {
				Boolean trackIsOffline = isTrackOffline(track.getTrackId());
				if(trackIsOffline) {
					int nbTrackRefFounded = 0;
					SwDataOfflineTrackReference tmpOfflineTrackRef = new SwDataOfflineTrackReference(track.getTrackId(), favoriteTracks.getBuddyId(), "FAVORITE_TRACKS", getCurrentUser().getBuddyId());
					SwDataOfflineTrackReference offlineTrackRefToDelete = null;
					// Delete track reference and track if no other reference of this track id with other content type
					for (int j = 0; j < offlineTrackReferencesList.size(); j++) {
						SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(j);
						// Count the number of tracks
						if(track.getTrackId().equalsIgnoreCase(offlineTrackRef.getTrackId()))
							nbTrackRefFounded++;

						// Search reference to delete
						if(tmpOfflineTrackRef.equals(offlineTrackRef))
							offlineTrackRefToDelete = offlineTrackRef;

					}
					// Delete track occurrence in content offline
					((SwDataFavoriteTracks) pContentOffline).deleteTrackWithSynchronization(track);
					// Delete reference
					if(offlineTrackRefToDelete != null)
						deleteTrackOfflineReference(offlineTrackRefToDelete);

					// Delete track only if no other tracks refereces exists for this track and content type
					if(nbTrackRefFounded == 1)
						deleteOfflineTrack(track);
				}
			}
		}
    	
    	// Save changed datas
        saveUserDatas();
        saveTrackDatas();
        saveReferencesDatas();
    }

    /**********
     * This method remove all offline datas
     * 
     * @param None
     */
    public void purgeAll() {
    	Thread purgeAllThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				long startTimeAction = System.currentTimeMillis();
				
				// Cancel current
				if(downloading)
					cancelCurrentDownload();
				// Purge
				purgeAllFromDownloadingQueue();
				
				// The album list is cleared only after every album's delete thread has been
				// started. Each thread holds its own album reference, so clearing the list does
				// not stop them.
				if(getCurrentUser().getAlbumsOffline() != null && getCurrentUser().getAlbumsOffline().size() > 0) {
					for (SwDataAlbum elt : getCurrentUser().getAlbumsOffline()) {
						// Delete tracks
                		deleteTracksFromContent(elt);
					}
					// Delete albums
					getCurrentUser().getAlbumsOffline().clear();
				}

				if(getCurrentUser().getPlaylistsOffline() != null && getCurrentUser().getPlaylistsOffline().size() > 0) {
					for (SwDataPlaylist elt : getCurrentUser().getPlaylistsOffline()) {
		   	            // Delete tracks
		               	deleteTracksFromContent(elt);
					}
					// Delete playlists
					getCurrentUser().getPlaylistsOffline().clear();
				}

				if(userHasFavoriteTracksOffline()) {
					SwDataFavoriteTracks favoriteTracksToDelete = getCurrentUser().getFavoriteTracksOffline();
					// Favorite tracks are detached before their tracks are deleted, so the user no
					// longer reports them offline while deletion runs.
					getCurrentUser().setFavoriteTracksOffline(null);
	                // Delete completly tracks
					deleteTracksFromContent(favoriteTracksToDelete);
				}
        		
				// Save changed datas
		        saveUserDatas();
		        
		        long elapsedTimeAction = System.currentTimeMillis() - startTimeAction;
				if(SwSdk.DEBUG)
	                SwLogLibrary.d("TIME PURGE ALL EXECUTION : " + elapsedTimeAction + " ms");
			}
		});
    	purgeAllThread.setPriority(Thread.MAX_PRIORITY);
    	purgeAllThread.start();
    }
    
    /*************
     * This method purge all contents inside downloading queue, without touch to existing tracks
     * 
     * @param None
     */
    private void purgeAllFromDownloadingQueue() {
    	if(getCurrentUser().getDownloadingQueue() != null && getCurrentUser().getDownloadingQueue().size() > 0)
	      	getCurrentUser().getDownloadingQueue().clear();
        
	      // Save changed datas
        saveUserDatas();
    }
    
    /*************
     * This method return if an album or playlist is set in offline mode
     * 
     * @param pContent An instance of album or playlist which is going to be check if exists in the offline user library
     * @return True if it is set for offline, false otherwise 
     */
    public Boolean isOfflineWithContent(Object pContent) {
    	if(userAuthenticated) {
	    	if(pContent instanceof SwDataAlbum) {
	    		if(getCurrentUser().getAlbumsOffline() != null) {
	    			for (SwDataAlbum elt : getCurrentUser().getAlbumsOffline()) {
	            		if(elt.equals(pContent)) {
	            			return true;
	            		}
	    			}
	    		}
	    	}
	    	else if(pContent instanceof SwDataPlaylist) {
	    		if(getCurrentUser().getPlaylistsOffline() != null) {
	    			for (SwDataPlaylist elt : getCurrentUser().getPlaylistsOffline()) {
	            		if(elt.equals(pContent)) {
	            			return true;
	            		}
	    			}
	    		}
	    	}
	    	else if(pContent instanceof SwDataFavoriteTracks) {
	    		if(userHasFavoriteTracksOffline() && getCurrentUser().getFavoriteTracksOffline().equals(pContent)) {
	    			return true;
	    		}
	    	}
    	}
    	return false;
    }
    
    /*************
     * This method returns a boolean which defines if a track is downloaded in offline mode
     * 
     * @param track_id The track id to check in offline tracks list
     * @return True if it is set for offline, false otherwise 
     */
    public Boolean isTrackOffline(String track_id) {
    	if(offlineTracksList == null)
    		return false;
    	else {
    		SwDataTrack offTrack = offlineTracksList.get(track_id);
    		if(offTrack == null) {
    			return false;
    		} else {
        		return true;
        	}
    	}
    }

    /*************
     * This method returns a boolean which defines if a track is downloaded in offline mode with the concern of a buddy_id
     * 
     * @param track_id The track id to check in offline tracks list
     * @param buddy_id The buddy_id which can be the owner of the track
     * @return True if it is set for offline, false otherwise 
     */
    public Boolean isTrackOfflineWithBuddy(String track_id, String buddy_id) {
    	if(track_id != null && track_id.length() != 0 && buddy_id != null && buddy_id.length() != 0) {
	    	if(offlineTracksList == null)
	    		return false;
	    	else {
	    		// Browse track references to check if the buddy has a link with a content which has this track
	    		if(offlineTrackReferencesList == null || offlineTrackReferencesList.size() == 0)
	    			return false;
	    		else {
	    			for (int i = 0; i < offlineTrackReferencesList.size(); i++) {
	    	            SwDataOfflineTrackReference offlineTrackRef = offlineTrackReferencesList.get(i);
	    	            // A null reference ends the search with false, so entries after it are
	    	            // never checked.
	    	            if(offlineTrackRef == null)
	    	            	return false;
	    	            else {
	    	            	if(offlineTrackRef.getTrackId().equalsIgnoreCase(track_id) && offlineTrackRef.getBuddyId().equalsIgnoreCase(buddy_id))
	    	            		return true;
	    	            }
	    	        }
	    			return false;
	    		}
	    	}
    	}
    	else
    		return false;
    }
    
    /*************
     * This method returns the offline track for a specific buddyID
     * 
     * @param pTrackID The track id to check in offline tracks list
     * @param buddyID The buddyID to search in the list of references
     * @return The offline track if the buddy has a reference to it, null otherwise 
     */
    public SwDataTrack getTrackOfflineWithTrackIdAndBuddyId(String pTrackID, String buddyID) {
    	// The track is returned only when this buddy holds a reference to it, even if the file
    	// exists for another user.
    	if(SwOfflineManager.getInstance().getOfflineTracksList() != null && SwOfflineManager.getInstance().getOfflineTracksList().size() > 0) {
    		// Check if the user has a reference of this track in a content
    		Boolean isTrackRefForBuddyExists = isTrackOfflineWithBuddy(pTrackID, buddyID);
    		if(isTrackRefForBuddyExists) {
        		return SwOfflineManager.getInstance().getOfflineTracksList().get(pTrackID);
    		}
    		else
    			return null;
    	}
    	else
    		return null;
    }
    
    /*************
     * This method check every tracks of one content (album or playlist) and see if every tracks are available in the offline library
     * 
     * @param pContent Content to look inside every tracks
     * @return True if all tracks are downloaded in the same content, false otherwise
     */
    private Boolean checkIfAllTracksOfContentAreOffline(Object pContent) {
    	Boolean everyTracksAvailable = true ;
    	
    	if(pContent instanceof SwDataAlbum) {
    		if(((SwDataAlbum) pContent).getBonusTracks() != null) {
	    		for (SwDataTrack lTrack : ((SwDataAlbum) pContent).getBonusTracks()) {
	    			// If track has download rights
	            	if(!lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
	    				continue;
	            	// If the track is not downloaded, go to the next one
	            	if(!isTrackOffline(lTrack.getTrackId())) {
	            		// A missing track marks the content incomplete, but the loop still goes on
	            		// to add references for tracks that are already offline.
	            		everyTracksAvailable = false;
	    				everyTracksAvailable = false;
	    				continue;
	            	}
	            	else
	            		addTrackOfflineReference(lTrack.getTrackId(), ((SwDataAlbum) pContent).getAlbumId(), "ALBUM", getCurrentUser().getBuddyId());
	    		}
    		} else {
    			if(SwSdk.DEBUG)
					SwLogLibrary.v("This album doesn't have any tracks");
    			everyTracksAvailable = false;
    		}
    	}
    	else if(pContent instanceof SwDataPlaylist) {
    		if(((SwDataPlaylist) pContent).getBonusTracks() != null) {
	    		for (SwDataTrack lTrack : ((SwDataPlaylist) pContent).getBonusTracks()) {
	    			// If track has download rights
	            	if(!lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
	                    continue;
	            	// If the track is not downloaded, go to the next one
	            	if(!isTrackOffline(lTrack.getTrackId())) {
	            		everyTracksAvailable = false;
	                    everyTracksAvailable = false;
	                    continue;
	            	}
	            	else
	            		addTrackOfflineReference(lTrack.getTrackId(), ((SwDataPlaylist) pContent).getPlaylistId(), "PLAYLIST", getCurrentUser().getBuddyId());
	    		}
    		} else {
    			if(SwSdk.DEBUG)
					SwLogLibrary.v("This playlist doesn't have any tracks");
    			everyTracksAvailable = false;
    		}
    	}
        else if(pContent instanceof SwDataFavoriteTracks) {
            if(((SwDataFavoriteTracks) pContent).getBonusTracks() != null) {
                for (SwDataTrack lTrack : ((SwDataFavoriteTracks) pContent).getBonusTracks()) {
                    // If track has download rights
                    if(!lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
                        continue;
                    // If the track is not downloaded, go to the next one
                    if(!isTrackOffline(lTrack.getTrackId())) {
                        everyTracksAvailable = false;
                        everyTracksAvailable = false;
                        continue;
                    }
                    else
                        addTrackOfflineReference(lTrack.getTrackId(), ((SwDataFavoriteTracks) pContent).getBuddyId(), "FAVORITE_TRACKS", getCurrentUser().getBuddyId());
                }
            } else {
				if(SwSdk.DEBUG)
					SwLogLibrary.v("This favoriteTracks doesn't have any tracks");
            	everyTracksAvailable = false;
            }
        } else
            everyTracksAvailable = false;

    	return everyTracksAvailable;
    }
    
    /*************
     * This method search if the instance of offline reference is present in the "offlineTrackReferencesList"
     * 
     * @param pOfflineTrackRef A SwDataOfflineTrackReference instance to find in the current offline references
     * @return True if the instance exists, false otherwise
     */
    private Boolean findReference(SwDataOfflineTrackReference pOfflineTrackRef) {
        for (SwDataOfflineTrackReference lOfflineTrackRef : offlineTrackReferencesList) {
			if(lOfflineTrackRef.equals(pOfflineTrackRef))
				return true;
		}
        return false;
    }

    /*************
     * This method search if the instance of offline reference is present in the "offlineStatsList"
     *
     * @param pOfflineStats A SwDataOfflineStats instance to find in the current offline references
     * @return index of the array
     */
    private int findOfflineStats(SwDataOfflineStats pOfflineStats) {
        int i = 0;
        int index = -1;

        for (SwDataOfflineStats lOfflineStats : offlineStatsList) {
            if(lOfflineStats.equals(pOfflineStats)) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }
    
    /*************
     * This method know if a content is in the user downloading queue list
     * 
     * @param pContent An content instance to find in the current downloading queue list
     * @return position of content inside the queue (-1 = not found, otherwise found)
     */
    private synchronized int isInDownloadingQueue(Object pContent) {
    	int i = 0;
    	// Search the content of the same type inside the downloading queue
		for (Object elt : getCurrentUser().getDownloadingQueue()) {
			if(pContent instanceof SwDataAlbum && elt instanceof SwDataAlbum) {
				SwDataAlbum lAlbum = (SwDataAlbum) elt;
				if(lAlbum.equals(pContent))
					return i;
			}
			else if(pContent instanceof SwDataPlaylist && elt instanceof SwDataPlaylist) {
				SwDataPlaylist lPlaylist = (SwDataPlaylist) elt;
				if(lPlaylist.equals(pContent))
					return i;
			}
			else if(pContent instanceof SwDataFavoriteTracks && elt instanceof SwDataFavoriteTracks) {
				SwDataFavoriteTracks lFavoriteTracks = (SwDataFavoriteTracks) elt;
				if(lFavoriteTracks.equals(pContent))
					return i;
			}
			i++;
		}
    	return -1;
    }
    
    /*************
     * This method know the position of a content inside queue download
     * 
     * @param pContent An content instance to find in the current downloading queue list
     * @return position of content inside the queue (-1 = not found, otherwise found)
     */
    private int getElementPositionInDownloadingQueue(Object pContent) {
    	for (int i = 0; i < getCurrentUser().getDownloadingQueue().size(); i++) {
    		if(pContent instanceof SwDataAlbum && getCurrentUser().getDownloadingQueue().get(i) instanceof SwDataAlbum) {
    			SwDataAlbum lAlbum = (SwDataAlbum) getCurrentUser().getDownloadingQueue().get(i);
    			if(lAlbum.equals(pContent))
    				return i;
    		}
    		else if(pContent instanceof SwDataPlaylist && getCurrentUser().getDownloadingQueue().get(i) instanceof SwDataPlaylist) {
    			SwDataPlaylist lPlaylist = (SwDataPlaylist) getCurrentUser().getDownloadingQueue().get(i);
    			if(lPlaylist.equals(pContent))
    				return i;
    		}
    		else if(pContent instanceof SwDataFavoriteTracks && getCurrentUser().getDownloadingQueue().get(i) instanceof SwDataFavoriteTracks) {
    			SwDataFavoriteTracks lFavoriteTracks = (SwDataFavoriteTracks) getCurrentUser().getDownloadingQueue().get(i);
    			if(lFavoriteTracks.equals(pContent))
    				return i;
    		}
		}
    	return -1;
    }

    /*************
     * This method removes the current content from the downloading queue depending on the download status and restarts the download
     * 
     * @param pDownloadStatus Status of the last download
     */
    public synchronized void deQueue(SwConstants.DOWNLOAD_STATUS pDownloadStatus) {
        // Reset counter and destroy current thread
        setCurrentDownloadTrackProgress(0);
		setCurrentDownloadContentProgress(0);
		emptyTrackQueue();

        // Every branch clears downloading, before calling startDownload where it restarts. Otherwise
        // startDownload's guard would ignore the request to restart.
        switch(pDownloadStatus) {
            case DOWNLOAD_SUCCESS: {
                if(!isDownloadingQueueEmpty()) {
                    // Remove the finished content from downloading queue
                    getCurrentUser().getDownloadingQueue().remove(0);
                    // Save the current queue
                    saveUserDatas();
                    // Relaunch the download
                    downloading = false;
                    startDownload();
                }
                break;
            }
            case DOWNLOAD_NETWORK_LOST:
            case DOWNLOAD_BAD_SYNCHRONIZATION: {
                // Because landspeed or no connexion, we continue so we keep the current downloading content inside the queue
                downloading = false;
                startDownload();
                break;
            }
            case DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE: {
                // The content stays queued too, but a full disk would fail again at once, so it is
                // restarted by the next synchronization rather than here
                downloading = false;
                break;
            }
            // Any other status, such as a web service or I/O error, drops the head content so that
            // one failing content cannot block the queue.
            default: {
                // Remove the destroyed content from downloading queue
                if(!isDownloadingQueueEmpty()) {
                    getCurrentUser().getDownloadingQueue().remove(0);
                    // Save the current queue
                    saveUserDatas();
                }
                // Relaunch the download
                downloading = false;
                startDownload();
            }
        }
    }

    /*************
     * This method begins the download process and schedule
     * 
     * @param None
     */
    private synchronized void startDownload() {
    	// Check download if user is not anonymous and if he has enough rights
    	if(!userAuthenticated) {
    		if(SwSdk.DEBUG)
				SwLogLibrary.w("Download can't be done in anonymous mode");
    		return;
    	}
        
        // This flag keeps two contents from downloading at once. It is set only when a track queue
        // is actually handed to downloadContentInOffline.
        if(!downloading) {
        	// If the user want to download only from wifi, and if the network is set for wifi, then continue
        	if(canSynchronize()) {
                if(getCurrentUser().getDownloadingQueue() != null) {
        	    	if(getCurrentUser().getDownloadingQueue().size() > 0) {
        	    		// Check if the element is an album or playlist
        	    		if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataAlbum) { 
        	    			SwDataAlbum lAlbum = (SwDataAlbum) getCurrentUser().getDownloadingQueue().get(0);
        	    			
        	    			// Check if the list of tracks of the content can't be unsync with the server changes
        	        		if(lAlbum.getBonusTracks() != null && lAlbum.getBonusTracks().size() != 0) {
        	        			// Check every track of the queue to know which one is already in offline library
        		            	currentTrackQueue = new ArrayList<SwDataTrack>();
        		             	// Trick to avoid to be disappointed by a concurrent modification exception when we delete item in List whatever it is
        		            	List<SwDataTrack> temp = new ArrayList<SwDataTrack>(lAlbum.getBonusTracks());
        		            	// A track that is already stored for any content is not downloaded
        		            	// again. It only gains a reference for this content, so that
        		            	// deleting the other content keeps its file.
        		            	for (SwDataTrack lTrack : temp) {
        		            		if(isTrackOffline(lTrack.getTrackId())) {
        		            			if(SwSdk.DEBUG)
        		            				SwLogLibrary.i("This track (" + lTrack.getTrackId() +  " - " + lTrack.getTitle() + " ) is already in offline, so no need to download it again");
        		            			// Add a reference for this track if needed
            		            		addTrackOfflineReference(lTrack.getTrackId(), lAlbum.getAlbumId(), "ALBUM", getCurrentUser().getBuddyId());
                                        // Add a history for the statistics
                                        addDownloadHistory(lTrack.getTrackId(), lAlbum.getAlbumId(), "album", "This track is already in offline, so no need to download it again");
                                        continue;
        		            		}
        		            		
            						// If track has download right
            		            	if(lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
            		                	currentTrackQueue.add(lTrack);
            		            	else {
            		            		if(SwSdk.DEBUG)
            		            			SwLogLibrary.w("The track '" + lTrack.getTitle() + "' (" + lTrack.getTrackId() + ") has not been added into queue tracks because it doesn't have download rights !!!!");
                                        addDownloadHistory(lTrack.getTrackId(), lAlbum.getAlbumId(), "album", "The track has not been added into queue tracks because it doesn't have download rights");
            		            	}
        		            	}
        			            		
        			            // Proceed to download only if there are tracks to download
        			            if(currentTrackQueue != null && currentTrackQueue.size() > 0) {
        			            	downloading = true;
        			            	// Check if a content cover is already in offline, not need to redownload cover (appear only from online content)
        			            	checkIfNeedDownloadCoverForContent(lAlbum);
        			            	downloadContentInOffline(lAlbum);
        			            } else {
        			            	if(SwSdk.DEBUG)
        			            		SwLogLibrary.v("This album has been added in offline but no need to download any track");
        			            	
        			            	// Delete this album from queue because there is nothing to download anymore
        			            	deleteFromDownloadingQueue(lAlbum, false);
        			            }
        			        } else {
        			        	if(SwSdk.DEBUG)
        			            	SwLogLibrary.v("This album has been added in offline but has no track");
        			        	
        			        	// Delete this album from queue because this content hasn't tracks, so there is nothing to download
        			        	deleteFromDownloadingQueue(lAlbum, false);
        			        }
        	    		}
        	    		else if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataPlaylist) {
        	    			SwDataPlaylist lPlaylist = (SwDataPlaylist) getCurrentUser().getDownloadingQueue().get(0);
        	    			
        	    			// Check if asynchronization occurred with the server for this downloading content
        	    			compareContentForDesynchronization(lPlaylist);
        	    			
        	    			// Check if the list of tracks of the content can't be unsync with the server changes
        	        		if(lPlaylist.getBonusTracks() != null && lPlaylist.getBonusTracks().size() != 0) {
        	        			// Check every track of the queue to know which one is already in offline library
        		            	currentTrackQueue = new ArrayList<SwDataTrack>();
        		             	// Trick to avoid to be disappointed by a concurrent modification exception when we delete item in List whatever it is
        		            	List<SwDataTrack> temp = new ArrayList<SwDataTrack>(lPlaylist.getBonusTracks());
        		            	for (SwDataTrack lTrack : temp) {
        		            		if(isTrackOffline(lTrack.getTrackId())) {
        		            			if(SwSdk.DEBUG)
        		            				SwLogLibrary.i("This track (" + lTrack.getTrackId() +  " - " + lTrack.getTitle() + " ) is already in offline, so no need to download it again");
        		            			// Add a reference for this track if needed
        		            			addTrackOfflineReference(lTrack.getTrackId(), lPlaylist.getPlaylistId(), "PLAYLIST", getCurrentUser().getBuddyId());
                                        // Add a history for the statistics
                                        addDownloadHistory(lTrack.getTrackId(), lPlaylist.getPlaylistId(), "playlist", "This track is already in offline, so no need to download it again");
        		            			continue;
        		            		}
        		            		
        		            		// If track has download right
        		            		if(lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
        		                		currentTrackQueue.add(lTrack);
        		            		else {
        		            			if(SwSdk.DEBUG)
        		            				SwLogLibrary.w("The track '" + lTrack.getTitle() + "' (" + lTrack.getTrackId() + ") has not been added into queue tracks because it doesn't have download rights !!!!");
                                        addDownloadHistory(lTrack.getTrackId(), lPlaylist.getPlaylistId(), "playlist", "The track has not been added into queue tracks because it doesn't have download rights");
        		            		}
        		            	}
        		            	
        		            	// Proceed to download only if there are tracks to download
        		            	if(currentTrackQueue != null && currentTrackQueue.size() > 0) {
        		            		downloading = true;
        		                	// Check if a content cover is already in offline, not need to redownload cover (appear only from online content)
                                    checkIfNeedDownloadCoverForContent(lPlaylist);
        		                	downloadContentInOffline(lPlaylist);
        		            	} else {
        		            		if(SwSdk.DEBUG)
        		            			SwLogLibrary.v("This playlist has been added in offline but no need to download any track");
        		            		
        		            		// Delete this playlist from queue because there is nothing to download anymore
        		            		deleteFromDownloadingQueue(lPlaylist, false);
        		            	}
        			        } else {
        			        	if(SwSdk.DEBUG)
        			            	SwLogLibrary.v("This playlist has been added in offline but has no track");
        			        	
        			        	// Delete this playlist from queue because this content hasn't tracks, so there is nothing to download
        			        	deleteFromDownloadingQueue(lPlaylist, false);
        			        }
        	    		}
        	    		else if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataFavoriteTracks) {
        	    			SwDataFavoriteTracks lFavoriteTracks = (SwDataFavoriteTracks) getCurrentUser().getDownloadingQueue().get(0);
        	    			
        	    			// Check if asynchronization occurred with the server for this downloading content
        	    			compareContentForDesynchronization(lFavoriteTracks);
        	    			
        	    			// Check if the list of tracks of the content can't be unsync with the server changes
        	        		if(lFavoriteTracks.getBonusTracks() != null && lFavoriteTracks.getBonusTracks().size() != 0) {
        	        			// Check every track of the queue to know which one is already in offline library
        		            	currentTrackQueue = new ArrayList<SwDataTrack>();
        		             	// Trick to avoid to be disappointed by a concurrent modification exception when we delete item in List whatever it is
        		            	List<SwDataTrack> temp = new ArrayList<SwDataTrack>(lFavoriteTracks.getBonusTracks());
        		            	for (SwDataTrack lTrack : temp) {
        		            		if(isTrackOffline(lTrack.getTrackId())) {
        		            			if(SwSdk.DEBUG)
        		            				SwLogLibrary.i("This track (" + lTrack.getTrackId() +  " - " + lTrack.getTitle() + " ) is already in offline, so no need to download it again");
        		            			// Add a reference for this track if needed
        		            			addTrackOfflineReference(lTrack.getTrackId(), lFavoriteTracks.getBuddyId(), "FAVORITE_TRACKS", getCurrentUser().getBuddyId());
                                        // Add a history for the statistics
                                        addDownloadHistory(lTrack.getTrackId(), lFavoriteTracks.getBuddyId(), "favorite_tracks", "This track is already in offline, so no need to download it again");
        		            			continue;
        		            		}
        		            		
        		            		// If track has download right
        		            		if(lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
        		                		currentTrackQueue.add(lTrack);
        		            		else {
        		            			if(SwSdk.DEBUG)
        		            				SwLogLibrary.w("The track '" + lTrack.getTitle() + "' (" + lTrack.getTrackId() + ") has not been added into queue tracks because it doesn't have download rights !!!!");
                                        addDownloadHistory(lTrack.getTrackId(), lFavoriteTracks.getBuddyId(), "favorite_tracks", "The track has not been added into queue tracks because it doesn't have download rights");
        		            		}
        		            	}
        		            	
        		            	// Proceed to download only if there are tracks to download
        		            	if(currentTrackQueue != null && currentTrackQueue.size() > 0) {
        		            		downloading = true;
        		            		downloadContentInOffline(lFavoriteTracks);
        		            	} else {
        		            		if(SwSdk.DEBUG)
        		            			SwLogLibrary.v("This favoriteTracks has been added in offline but no need to download any track");
        		            		
        		            		// Delete this favoriteTracks from queue because there is nothing to download anymore
        		            		deleteFromDownloadingQueue(lFavoriteTracks, false);
        		            	}
        			        } else {
        			        	if(SwSdk.DEBUG)
        			            	SwLogLibrary.v("This favoriteTracks has been added in offline but has no track");
        			        	
        			        	// Delete this favoriteTracks from queue because this content hasn't tracks, so there is nothing to download
        			        	deleteFromDownloadingQueue(lFavoriteTracks, false);
        			        }
        	    		}
        	    	}
        	    	else {
        	    	    if(SwSdk.DEBUG)
							SwLogLibrary.i("ALL DOWNLOADS HAVE BEEN DONE, OR THERE IS NOTHING TO DOWNLOAD ANYMORE");
        	    	    // This broadcast fires whenever startDownload runs with an empty queue,
        	    	    // including after the last deQueue.
        	    	    LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentDownloadAllContentCompleted);
        	    	}
                }
        	}
        }
    }

    /*************
     * This method cancel current downloading content thread
     * 
     * @param None
     */
    public synchronized void cancelCurrentDownload() {
    	if(!isDownloadingQueueEmpty()) {
	    	stopDownload();
	    	emptyTrackQueue();
    	}
    }
    
    /**************
     * This method remove all tracks from the tracks list queue
     * 
     * @param None
     */
    private synchronized void emptyTrackQueue() {
    	if(currentTrackQueue != null) {
    		currentTrackQueue.clear();
    		// The list is replaced rather than only cleared, so a download thread's earlier copy
    		// made from the old list is not affected.
    		currentTrackQueue = new ArrayList<SwDataTrack>();
    	}
    }
    
    /*************
     * This method remove all contents from the content queue
     * 
     * @param None
     */
    private synchronized void emptyDownloadContentQueue() {
    	if(getCurrentUser().getDownloadingQueue() != null) {
    		getCurrentUser().getDownloadingQueue().clear();
            getCurrentUser().setDownloadingQueue(new ArrayList<>());
    	}
    }

    /*******************
     * This method restarts the download process with the downloading queue if the synchronization is possible
     * 
     * @param None
     */
    private synchronized void synchronize() {
    	if(canSynchronize()) {
	    	if(!isDownloadingQueueEmpty()) {
	            if(SwSdk.DEBUG)
					SwLogLibrary.i("******************* Synchronization will begin *******************");
	            
	            startDownload();
	    	} else {
	            if(SwSdk.DEBUG)
					SwLogLibrary.i("******************* Nothing to synchronize *******************");
	    	}
		}
    }
    
    /******************
     * This method is reused from classes which wants to know if we can do time consumming treatments like adding albums, download tracks, etc...
     * 
     * @param None
     * @return True if the current connection matches the synchronization settings of the user, false otherwise
     */
    public Boolean canSynchronize() {
    	// Check download if user is not anonymous and if he has enough rights
    	if(userAuthenticated) {
			Boolean synchronizationModeWithWIFI = getCurrentUser().getSynchronizationWithWIFI();
    		int currentConnectivityType = getConnectivityStatus(context);
    		
    		// A forced offline mode blocks synchronization even when a network is present.
    		if(getForceOffline())
    			return false;
    		
    		// If there is no network, can't synchronise
            if(currentConnectivityType == SwConstants.NETWORK_NO_CONNECTION)
            {
            	if(SwSdk.DEBUG)
					SwLogLibrary.w("***** No connection available to synchronize/download *****");
                return false;
            }
            
            // If the user doesn't want to synchronise with WIFI the current network is enough
            if(synchronizationModeWithWIFI) {
            	// Check if the network is compatible
            	if(currentConnectivityType == SwConstants.NETWORK_WIFI_CONNECTION)
            		return true;
            	else {
            		if(SwSdk.DEBUG)
						SwLogLibrary.w("***** Can't synchronize/download because the current network isn't the same as choosen by user to synchronise *****");
            	}
            }
            else
            	return true;
    	}
		else {
			if(SwSdk.DEBUG)
				SwLogLibrary.w("***** Synchronization/download can't be done in anonymous mode *****");
		}
    	
    	return false;
    }
    
    /************************
     * This method check a content before adding to desynchronize tracks which are not available anymore if the new content has been updated online
     * 
     * @param pContentOnline Album or playlist objet instance which exists online Compare with the offline album referenced he
     */
    public synchronized void synchronizeWithContent(Object pContentOnline) {
    	if(userAuthenticated) {
            if(SwSdk.DEBUG)
				SwLogLibrary.i("******************* Synchronization analyze... *******************");
            
    		if(pContentOnline instanceof SwDataAlbum) {
    			if(userHasAlbumsOffline()) {
    		   		for (SwDataAlbum albumOffline : getCurrentUser().getAlbumsOffline()) {
    		   			if(albumOffline.equals(pContentOnline)) {
                            SwAlbum.getAlbumForOfflineSynchronization(((SwDataAlbum)pContentOnline).getAlbumId(), getAlbumForOfflineSynchronizationListener, requestTag, "bonus_track=true; bonus_track_quantity=nolimit; bonus_track_sort=album_track.position ASC");
                            return;
    		   			}
    				}
    			} else {
                    if(SwSdk.DEBUG)
						SwLogLibrary.v("No need to synchronize this content because it hasn't been downloaded");
    			}
    		}
    		else if(pContentOnline instanceof SwDataPlaylist) {
    			if(userHasPlaylistsOffline()) {
    		   		for (SwDataPlaylist playlistOffline : getCurrentUser().getPlaylistsOffline()) {
    		   			if(playlistOffline.equals(pContentOnline)) {
                            SwPlaylist.getPlaylistForOfflineSynchronization(((SwDataPlaylist)pContentOnline).getPlaylistId(), getPlaylistForOfflineSynchronizationListener, requestTag, "bonus_track=true; bonus_track_quantity=nolimit; bonus_track_sort=playlist_track.position ASC;");
                            return;
    		   			}
    				}
    			} else {
                    if(SwSdk.DEBUG)
						SwLogLibrary.v("No need to synchronize this content because it hasn't been downloaded");
    			}
    		}
    		else if(pContentOnline instanceof SwDataFavoriteTracks) {
    			if(userHasFavoriteTracksOffline()) {
                    SwBuddy.getFavoritesTracksForOfflineSynchronization(getInstance().getCurrentUser().getBuddyId(), getFavoritesTracksForOfflineSynchronizationListener, requestTag, "quantity=nolimit; sort=track_favorite.position ASC;");
    			} else {
                    if(SwSdk.DEBUG)
						SwLogLibrary.v("No need to synchronize this content because it hasn't been downloaded");
    			}
    		}
    	}
    }
    
    /*************
     * * This method check the content online and offline to purpose a list of tracks which must be removed from content offline
     * 
     * @param pContentOnline Album or playlist objet instance which exists online Compare with the offline album referenced he
     * @return List<SwDataTrack> for this content
     */
    private List<SwDataTrack> getTracksListToDesynchronizeForContent(Object pContentOnline) {
    	List<SwDataTrack> trackList = new ArrayList<SwDataTrack>();

    	if(pContentOnline instanceof SwDataAlbum) {
    		if(userHasAlbumsOffline()) {
    	   		for (SwDataAlbum albumOffline : getCurrentUser().getAlbumsOffline()) {
    	   			if(albumOffline.equals(pContentOnline)) {
    	   				for (SwDataTrack trackOffline : albumOffline.getBonusTracks()) {
        					// For each track inside the album offline, we check that this is inside the album server
        					Boolean trackIsInBothContent = isTrackInContentOnlineForDesynchronization(trackOffline, pContentOnline);
        					if(!trackIsInBothContent) {
        						if(SwSdk.DEBUG)
        							SwLogLibrary.w("@Desync -> This track needs to be desynchronized !");
        						
        						trackList.add(trackOffline);
        					}
    	   				}
    	   			}
    			}
    		}
    	}
    	else if(pContentOnline instanceof SwDataPlaylist) {
    		if(userHasPlaylistsOffline()) {
	    		for (SwDataPlaylist playlistOffline : getCurrentUser().getPlaylistsOffline()) {
	    			if(playlistOffline.equals(pContentOnline)) {
		    			for (SwDataTrack trackOffline : playlistOffline.getBonusTracks()) {
		    				// For each track inside the playlist offline, we check that this is inside the playlist server   
		    				Boolean trackIsInBothContent = isTrackInContentOnlineForDesynchronization(trackOffline, pContentOnline);
		    				if(!trackIsInBothContent) {
		    					if(SwSdk.DEBUG)
		    						SwLogLibrary.w("@Desync This track needs to be desynchronized !");
		    					
		    					trackList.add(trackOffline);
		    				}
		    			}
	    			}
	    		}
    		}
    	}
    	else if(pContentOnline instanceof SwDataFavoriteTracks) {
    		// For favorites, every stored track missing from the online list is marked for
    		// removal, without checking which favorites object it is.
    		for (SwDataTrack trackOffline : getCurrentUser().getFavoriteTracksOffline().getBonusTracks()) {
   				Boolean trackIsInBothContent = isTrackInContentOnlineForDesynchronization(trackOffline, pContentOnline);
				if(!trackIsInBothContent) {
					if(SwSdk.DEBUG)
						SwLogLibrary.w("@Desync This track needs to be desynchronized !");
					
					trackList.add(trackOffline);
				}
    	   	}
    	}
    	
    	return trackList;
    }

    /*****************************
     * This method check the "content" offline and add track if needed or update this track to update its link with the current content
     *
     * @param pTrack The track with an actual link with the varriable content offline
     * @param pContentType Track content type where this track is referenced
     * @param pContentId Content id where this track is referenced
     */
    private void updateContentTrackWithSynchronization(SwDataTrack pTrack, String pContentType, String pContentId) {
        if(pContentType.equalsIgnoreCase("ALBUM")) {
            if(userHasAlbumsOffline()) {
                SwDataAlbum album = (SwDataAlbum) findContentWithContentId(pContentId, pContentType);
                if(album != null) {
                    Boolean trackAdded = album.addTrackWithSynchronization(pTrack);
                    if(trackAdded)
                        saveUserDatas();
                }
            }
        }
        else if(pContentType.equalsIgnoreCase("PLAYLIST")) {
            // Nothing to update for playlists
        }
        else if(pContentType.equalsIgnoreCase("FAVORITE_TRACKS")) {
            if(userHasFavoriteTracksOffline() && getCurrentUser().getFavoriteTracksOffline().getBuddyId().equalsIgnoreCase(pContentId)) {
                Boolean trackAdded = getCurrentUser().getFavoriteTracksOffline().addTrackWithSynchronization(pTrack);
                if(trackAdded)
                    saveUserDatas();
            }
        }
    }

    /***********************
     * This method search in content online objet if the tracks exists inside this track list
     *
     * @param pTrackOffline The track from the offline content to check if exists in the online content list
     * @param pContentOnline Source where to find the track is needed or not to desynchronize according to the existence of the pTrackOffline inside this online content
     * @return True if the track is present in the track list, false otherwise
     */
    private Boolean isTrackInContentOnlineForDesynchronization(SwDataTrack pTrackOffline, Object pContentOnline) {
        if(pContentOnline instanceof SwDataAlbum) {
            if(userHasAlbumsOffline()) {
                for (SwDataAlbum albumOffline : getCurrentUser().getAlbumsOffline()) {
                    if(albumOffline.equals(pContentOnline)) {
                        // Once the matching offline album is found, the answer rests only on the
                        // online list. If no album matches at all, the track counts as present.
                        for (SwDataTrack lTrackOnline : ((SwDataAlbum)pContentOnline).getBonusTracks()) {
                            if(pTrackOffline.equals(lTrackOnline))
                                return true;
                        }
                        // The container of this track has been found, so leave the container loop
                        return false;
                    }
                }
            }
            else
                return true;
        }
        else if(pContentOnline instanceof SwDataPlaylist) {
            if(userHasPlaylistsOffline()) {
                for (SwDataPlaylist playlistOffline : getCurrentUser().getPlaylistsOffline()) {
                    if(playlistOffline.equals(pContentOnline)) {
                        for (SwDataTrack lTrackOnline : ((SwDataPlaylist)pContentOnline).getBonusTracks()) {
                            if(pTrackOffline.equals(lTrackOnline))
                                return true;
                        }
                        // The container of this track has been found, so leave the container loop
                        return false;
                    }
                }
            }
            else
                return true;
        }
        else if(pContentOnline instanceof SwDataFavoriteTracks) {
            for (SwDataTrack lTrackOnline : ((SwDataFavoriteTracks)pContentOnline).getBonusTracks()) {
                if(pTrackOffline.equals(lTrackOnline))
                    return true;
            }
            return false;
        }

        return false;
    }

    /******************
     * This method find and return instance of album or playlist object from the finded pContentId inside the offline content list
     *
     * @param pContentId The content id to find in the offline content lists
     * @param pContentType The content type to search in the offline content list
     * @return The content instance if found, null otherwise
     */
    private Object findContentWithContentId(String pContentId, String pContentType) {
        if(pContentType.equalsIgnoreCase("ALBUM")) {
            if(userHasAlbumsOffline()) {
                for (SwDataAlbum album : getCurrentUser().getAlbumsOffline()) {
                    if(album.getAlbumId().equalsIgnoreCase(pContentId))
                        return album;
                }
            }
        }
        else if(pContentType.equalsIgnoreCase("PLAYLIST")) {
            if(userHasPlaylistsOffline()) {
                for (SwDataPlaylist playlist : getCurrentUser().getPlaylistsOffline()) {
                    if(playlist.getPlaylistId().equalsIgnoreCase(pContentId))
                        return playlist;
                }
            }
        }
        return null;
    }

    /***************
     * This method saves bitrate preference choosen by the user in the Buddy instance currentUser
     * 
     * @param pBitrate New bitrate value used when download tracks are available
     */
    public void setBitrate(String pBitrate) {
    	// Only min, max, 128, 192, 256 and 320 are accepted (case ignored). Anything else falls
    	// back to "min".
    	if(pBitrate.equalsIgnoreCase("min") || pBitrate.equalsIgnoreCase("max") || pBitrate.equalsIgnoreCase("128") || pBitrate.equalsIgnoreCase("192") || pBitrate.equalsIgnoreCase("256") || pBitrate.equalsIgnoreCase("320"))
			getInstance().getCurrentUser().setBitrateDownload(pBitrate);
		else
			getInstance().getCurrentUser().setBitrateDownload("min");
    	
    	saveUserDatas();
    }
    
    /***************
     * This method get the bitrate setting preference choosen by the user
     * 
     * @param None
     * @return The bitrate preference registered by the last request
     */
    public String getBitrate() {
    	return getInstance().getCurrentUser().getBitrateDownload() != null ? getInstance().getCurrentUser().getBitrateDownload() : "min";
    }
    
    /***************
     * This method save synchronization with choosen type of connexion (WIFI or no) by user
     * 
     * @param pValue The new state boolean chosen for WIFI synchronisation by the user
     */
    public void setSynchronizationWithWIFI(Boolean pValue) {
    	if(currentUser != null) {
    		getInstance().getCurrentUser().setSynchronizationWithWIFI(pValue);
        	saveUserDatas();
    	}
    }
    
    /***************
     * This method gets synchronization with choosen type of connexion (WIFI or no) by user
     * 
     * @param None
     * @return The current synchronization state (true: with wifi, false: parmiscuous) chosen by the user
     */
    public Boolean getSynchronizationWithWIFI() {
    	return getInstance().getCurrentUser().getSynchronizationWithWIFI();
    }
    
    /***************
     * This method set to true the forceOfflineparameter choosen by the user
     * 
     * @param pValue The new boolean value for the force offline parameter (true: always offline, false: parmiscuous online/offline)
     */
    public void setForceOffline(Boolean pValue) {
    	if(currentUser != null) {
    		getInstance().getCurrentUser().setForceOffline(pValue);
        	saveUserDatas();
    	}
    }
    
    /***************
     * This method gets the current forceOffline state from the current user or false
     * 
     * @param None
     * @return the current forceOffline state (true: mode always offline, false: net or offline)
     */
    public Boolean getForceOffline() {
    	// This returns false whenever no user is set or the session is anonymous, whatever the
    	// stored setting says.
    	return getInstance().getCurrentUser() != null ? isAuthenticated() ? getInstance().getCurrentUser().getForceOffline() : Boolean.valueOf(false) : Boolean.valueOf(false);
    }
	
	/***************
	 * This method sets the current user as an anonymous user (not login)
	 * 
	 * @param None
	 */
	public void setAnonymousMode() {
		userAuthenticated = false;
	}
	
	/***************
	 * This method retrieves if the current user is authenticated or not
	 * 
	 * @param None
	 * @return userAuthenticated
	 */
	public Boolean isAuthenticated() {
		return userAuthenticated;
	}

    /***************
     * This method is called to make something operations in offline mode
     * 
     * @param None
     * @return A user object which has all informations available for the current user
     */
    public SwDataBuddy loginOffline() {
        return getCurrentUser();
    }

	/******************
	 * This method add a content (album or playlist) with all its tracks to catch from server content informations and download all tracks
	 * 
	 * @param pContent Album or playlist object
	 */
	public void addOfflineWithContent(Object pContent, String ...pOptionalParams) {
        String lOptionalParams = "";
        // Only the first optional parameter is used, and it is appended to the fixed request
        // options.
        if(pOptionalParams != null && pOptionalParams.length > 0 && pOptionalParams[0] != "")
            lOptionalParams = pOptionalParams[0];

		if(pContent instanceof SwDataAlbum) {
            SwAlbum.getAlbum(((SwDataAlbum)pContent).getAlbumId(), getAlbumListener, requestTag, "bonus_track=true; bonus_track_quantity=nolimit; bonus_track_sort=album_track.position ASC;" + lOptionalParams);
        }
        else if(pContent instanceof SwDataPlaylist) {
            SwPlaylist.getPlaylist(((SwDataPlaylist)pContent).getPlaylistId(), getPlaylistListener, requestTag, "bonus_track=true; bonus_track_quantity=nolimit; bonus_track_sort=playlist_track.position ASC;" + lOptionalParams);
        }
        else if(pContent instanceof SwDataFavoriteTracks) {
            SwBuddy.getFavoritesTracks(getInstance().getCurrentUser().getBuddyId(), getFavoritesTracksListener, requestTag, "quantity=nolimit; sort=track_favorite.position ASC;" + lOptionalParams);
        }
	}
	
	/***************
	 * This method append requested album in downloading queue list (if download is not already running)
	 * 
	 * @param pContent Album/Playlist object to add inside the queue list depending on available tracks inside this content
	 * @return true if the content has been added to the queue, false otherwise
	 */
	private synchronized Boolean addContentToDownloadingQueue(Object pContent) {
		
		// A content is queued when its list is empty or has at least one track with download
		// rights. A content with only restricted tracks is never queued.
		int isContentAlreadyInWaitingQueueWithPosition = isInDownloadingQueue(pContent);
		
		if(isContentAlreadyInWaitingQueueWithPosition == -1) {
			Boolean canBeAddInContentQueue = false;
			
			// If this content has not been added yet in waiting list, then add and proceed downloading
			if(pContent instanceof SwDataAlbum) {
                int i = 0;
				for (SwDataTrack lTrack : ((SwDataAlbum)pContent).getBonusTracks()) {
					if(lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
						canBeAddInContentQueue = true;
					i++;
				}
				// Specific case where there is no bonus track in this content
				if(i == 0)
					canBeAddInContentQueue = true;
			}
			else if(pContent instanceof SwDataPlaylist) {
                int i = 0;
				for (SwDataTrack lTrack : ((SwDataPlaylist)pContent).getBonusTracks()) {
					if(lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
						canBeAddInContentQueue = true;
					i++;
				}
				// Specific case where there is no bonus track in this content
				if(i == 0)
					canBeAddInContentQueue = true;
			}
			else if(pContent instanceof SwDataFavoriteTracks) {
                int i = 0;
				for (SwDataTrack lTrack : ((SwDataFavoriteTracks)pContent).getBonusTracks()) {
					if(lTrack.getSubscriptionStreamingRight().equalsIgnoreCase("YES"))
						canBeAddInContentQueue = true;
					i++;
				}
				// Specific case where there is no bonus track in this content
				if(i == 0)
					canBeAddInContentQueue = true;
			}
			
			// If one of the album tracks has download rights
			if(canBeAddInContentQueue) {
				// Add this album/playlist to the downloading queue list
		        Boolean result = getCurrentUser().getDownloadingQueue().add(pContent);
		        if (result) {
		        	// Launch downloading process
		        	startDownload();
		        }
		        
		        return result;
			}
            else {
                if(SwSdk.DEBUG)
                    SwLogLibrary.w("All tracks of this content don't have download rights, so the content is offline, but none of its tracks is downloaded");

                return false;
            }
		}
		else {
			if(!isDownloadingQueueEmpty()) {
				Boolean contentArrayPositionMustBeReplaced = true;
				
				// A content has to be modified
				if(pContent instanceof SwDataAlbum) {
					// When the same content is the one downloading now, the fresh copy is appended
					// after it instead of replacing it, so it is processed again once the current
					// run ends. Otherwise the stale queued copy is swapped for the fresh one in
					// place.
					if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataAlbum) {
						if(pContent.equals(getCurrentUser().getDownloadingQueue().get(0))) {
							getCurrentUser().getDownloadingQueue().add(pContent);
							contentArrayPositionMustBeReplaced = false;
						}
					}

					if(contentArrayPositionMustBeReplaced)
						getCurrentUser().getDownloadingQueue().set(isContentAlreadyInWaitingQueueWithPosition, pContent);
				}
				else if(pContent instanceof SwDataPlaylist) {
					if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataPlaylist) {
						if(pContent.equals(getCurrentUser().getDownloadingQueue().get(0))) {
							getCurrentUser().getDownloadingQueue().add(pContent);
							contentArrayPositionMustBeReplaced = false;
						}
					}

					if(contentArrayPositionMustBeReplaced)
						getCurrentUser().getDownloadingQueue().set(isContentAlreadyInWaitingQueueWithPosition, pContent);
				}
				else if(pContent instanceof SwDataFavoriteTracks) {
					if(getCurrentUser().getDownloadingQueue().get(0) instanceof SwDataFavoriteTracks) {
						if(pContent.equals(getCurrentUser().getDownloadingQueue().get(0))) {
							getCurrentUser().getDownloadingQueue().add(pContent);
							contentArrayPositionMustBeReplaced = false;
						}
					}

					if(contentArrayPositionMustBeReplaced)
						getCurrentUser().getDownloadingQueue().set(isContentAlreadyInWaitingQueueWithPosition, pContent);
				}
				
	        	// Launch downloading process
	        	startDownload();
			} else {
				if(SwSdk.DEBUG)
					SwLogLibrary.w("!!!! Shouldn't happen !!!!");
			}
			
			// A content that was already queued always returns false, even though its entry was
			// refreshed.
			return false;
		}
	}

    /*************
     *  This method adds a reference between a track, a content and a buddy if it doesn't exist yet
     */
    private void addTrackOfflineReference(String pTrackId, String pContentId, String pContentType, String pBuddyId) {
        SwDataOfflineTrackReference offlineTrackRef = null;

        // Save the refenrece
        if(offlineTrackReferencesList == null)
            offlineTrackReferencesList = new ArrayList<SwDataOfflineTrackReference>();

        offlineTrackRef = new SwDataOfflineTrackReference(pTrackId, pContentId, pContentType, pBuddyId);
        // Duplicate references are skipped, and the file is rewritten only when a reference is
        // added.
        if(!findReference(offlineTrackRef)) {
            offlineTrackReferencesList.add(offlineTrackRef);
            if(SwSdk.DEBUG)
                SwLogLibrary.i("The reference has been added : " + offlineTrackRef.toString());
            saveReferencesDatas();
        }
        else {
            if(SwSdk.DEBUG)
                SwLogLibrary.v("The reference already exists !");
        }
    }

    /*************
     * This method adds an offline stat or increments its hits if it already exists
     */
    public void addOfflineStats(String pBuddyId, String pTrackId, String pAlbumId, String pPlaylistId, String pSubscriptionID) {
        SwDataOfflineStats lOfflineStats = null;
        int offlineStatsIndex;

        if(offlineStatsList == null)
            offlineStatsList = new ArrayList<SwDataOfflineStats>();

        // Stats are merged by equality. A repeat play adds a hit instead of a new row, and every
        // change is saved straight away.
        lOfflineStats = new SwDataOfflineStats(pBuddyId, pTrackId, pAlbumId, pPlaylistId, pSubscriptionID);
        offlineStatsIndex = findOfflineStats(lOfflineStats);
        if(offlineStatsIndex == -1) {
            offlineStatsList.add(lOfflineStats);
            if(SwSdk.DEBUG)
                SwLogLibrary.i("The offline stats has been added : " + lOfflineStats.toString());
        } else {
            offlineStatsList.get(offlineStatsIndex).addHit();
            if(SwSdk.DEBUG)
                SwLogLibrary.i("The offline stats have been updated : " + lOfflineStats.toString());
        }
        saveOfflineStatsDatas();
    }

    public void getAndSendOfflineStats() {
        if(offlineStatsList == null || offlineStatsList.size() == 0)
            return;

        int nbStats = offlineStatsList.size();
        // At most 10 stats are sent per request. For example, 23 stored stats go out as batches of
        // 10, 10 and 3. Each success removes its batch and sends the next.
        if(nbStats < nbOfflineStatsLinesToSend)
            nbOfflineStatsToParse = nbStats;
        else
            nbOfflineStatsToParse = nbOfflineStatsLinesToSend;

        if(nbStats > 0) {
            // Give a constant value in parameter to only get this number of new offline stats and create json for Web Service
            buildJsonOfflineStats(nbOfflineStatsToParse);
        }
    }

    private void buildJsonOfflineStats(int nbLinesToParse) {
        // One JSONObject is reused for every row, and each row overwrites the same keys before
        // being turned into a string.
        JSONObject jsoOfflineStats = new JSONObject();
        String wholeStatsToSend = "[";

        int nbStatsParsed = 0;
        // Construct JSON of all offline stats to send in a body request
        for (int i = 0; i < nbLinesToParse; i++)
        {
            try {
                jsoOfflineStats.put("buddy_id",offlineStatsList.get(i).getBuddyId());
                jsoOfflineStats.put("track_id", offlineStatsList.get(i).getTrackId());
                jsoOfflineStats.put("album_id", offlineStatsList.get(i).getAlbumId());
                jsoOfflineStats.put("playlist_id", offlineStatsList.get(i).getPlaylistId());
                jsoOfflineStats.put("hit", offlineStatsList.get(i).getHit());
                // A comma goes after every element except the last, so the text stays a valid JSON
                // array.
                if(nbStatsParsed < nbLinesToParse - 1)
                    wholeStatsToSend = wholeStatsToSend + jsoOfflineStats.toString() + ",";
                else
                    wholeStatsToSend = wholeStatsToSend + jsoOfflineStats.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            nbStatsParsed++;
        }
        wholeStatsToSend += "]";

        SwStatistics.logRawOfflineStats(wholeStatsToSend, logRawStatsOfflineListener, requestTag);
    }

    /**********
     * This method remove all offline stats limitate by old size inside the offline stats list and restart process
     */
    private void removeOfflineStats() {
        if(offlineStatsList == null || offlineStatsList.size() == 0)
            return;

        // This removes from the front as many entries as the last batch held, which assumes those
        // are the ones that were sent.
        for (int i = 0; i < nbOfflineStatsToParse; i++)
        {
            try {
                offlineStatsList.remove(0);
            }
            catch (Exception pEx) {
                pEx.printStackTrace();
            }
        }
        saveOfflineStatsDatas();

        // Restart another loop
        getAndSendOfflineStats();
    }

    /**************
     * This method resets the download state before downloading a new content
     */
    private void reset() {
        hasBeenDestroyed = false;
        // The download thread makes its own copy of the track list, so this empty list is only a
        // placeholder until then.
        downloadingQueueTracks = new ArrayList<SwDataTrack>();
        SwSdk.getRequestQueue().cancelAll(requestTag);
        downloadTrackFinished = true;
        errorWhileDownloadContent = false;
        indexDownload = 0;
        nbTracksInQueue = 0;
        lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IDLE;
        // This copies the singleton's flag onto this instance. Both are the same object whenever
        // the manager was obtained through getInstance.
        useLiveDownloadProgress = getInstance().useLiveDownloadProgress;
        nbTotalDownloaded = 0;
    }

    /**************
     * This method stops the current download
     */
    private void stopDownload() {
        downloading = false;
        hasBeenDestroyed = true;
    }
	
	/**************************************************
	 * This method is called to download all tracks of the content inside a separate thread
	 * 
	 * @param contentToDownload An instance of album or playlist object with complete properties of tracks inside this content
	 */
	private void downloadContentInOffline(Object contentToDownload) {
        // Shared download state is cleared and pending web requests tagged with requestTag are
        // cancelled before the new content's fields are set. Otherwise a late callback from the
        // previous content could act on the new one.
        reset();

        if(contentToDownload instanceof SwDataAlbum) { 
            album = (SwDataAlbum) contentToDownload;
            contentId = album.getAlbumId();
            currentDownloadContent = SwConstants.TRACK_FROM_ALBUM;
            if(SwSdk.DEBUG)
                SwLogLibrary.i(" \n==> DOWNLOAD ALBUM : " + album.getTitle() + "\n \n");	
        }
        else if(contentToDownload instanceof SwDataPlaylist) {
            playlist = (SwDataPlaylist) contentToDownload;
            contentId = playlist.getPlaylistId();
            currentDownloadContent = SwConstants.TRACK_FROM_PLAYLIST;
            if(SwSdk.DEBUG)
                SwLogLibrary.i(" \n==> DOWNLOAD PLAYLIST : " + playlist.getName() + "\n \n");
        }
        else if(contentToDownload instanceof SwDataFavoriteTracks) {
            favoriteTracks = (SwDataFavoriteTracks) contentToDownload;
            contentId = favoriteTracks.getBuddyId();
            currentDownloadContent = SwConstants.TRACK_FROM_FAVORITE_TRACKS;
            if(SwSdk.DEBUG)
                SwLogLibrary.i(" \n==> DOWNLOAD FAVORITE TRACKS : " + favoriteTracks.getBuddyId() + "\n \n");
        }
        else {
            if(SwSdk.DEBUG)
                SwLogLibrary.e(" \n DOWNLOAD IMPOSSIBLE BECAUSE THE CLASS ISN'T ACCEPTED ! \n \n");
            return;
        }

        Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
                bitrateDownload =  SwOfflineManager.getInstance().getBitrate();	
    			// Keep a copy of the tracks to download so that changes in the "getCurrentTrackQueue" list don't affect the current download
    			downloadingQueueTracks = new ArrayList<SwDataTrack>(SwOfflineManager.getInstance().getCurrentTrackQueue());
    			nbTracksInQueue = downloadingQueueTracks.size();

    			
    			// Download every track inside the successiv elements of the list
    			for (SwDataTrack track : downloadingQueueTracks) {
                    currentDownloadTrack = track;
    				downloadTrackFinished = false;
                    Boolean downloadStarted = false;

    				// Wait the end of async download before doing the next
    				while (!downloadTrackFinished) {
                        if(hasBeenDestroyed)
                            break;

                        // The lock is the anonymous Runnable, so it only serialises this thread
                        // with itself. hasBeenDestroyed is checked again after taking it, so a
                        // cancel that lands between the two checks still stops the loop.
                        synchronized (this) {
                        	if(hasBeenDestroyed)
                        		break;
                        	
                        	// Network loss, full storage and a bad synchronization mode abandon
                        	// the rest of the content. Each of these already goes through
                        	// abortCurrentDownloadingContent, which requeues the content.
                        	if(errorWhileDownloadContent && (lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST || lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE || lastDownloadStatus == SwConstants.DOWNLOAD_STATUS.DOWNLOAD_BAD_SYNCHRONIZATION))
	    						break;

                            // Request the download url of the track only once
                            if (!downloadStarted) {

                                downloadStarted = true;
                                // Send broadcast for this listened track
                                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", currentDownloadContent);
                                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_ID", currentDownloadTrack.getTrackId());
                                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", contentId);
                                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_PROGRESS", 0);
                                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_START", true);

                                SwProject.download(currentDownloadTrack.getTrackId(), currentDownloadTrack.getAlbumId(), SwOfflineManager.getInstance().getCurrentUser().getBuddyId(), "plain", bitrateDownload, downloadTrackListener, requestTag);
                            }
                        }
    				}
    			}
			}
		});
		t.start();
	}

	// DOWNLOAD TRACK LISTENER =========================    
    SwWebServiceResult<JSONArray> downloadTrackListener = new SwWebServiceResult<JSONArray>() {
        @Override
        public void onResponse(JSONArray response, Exception error, Object requestTag) {
            if(error != null) {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("Download track error : " + error.toString());

                    int selrarelErrorCode = ((SwSelrarelError)error).getErrorCode();
                    String selrarelErrorMsg = ((SwSelrarelError)error).getErrorMsg();

                    switch(selrarelErrorCode) {
                        // Get some REST API erors
                        case SwConstants.ERROR_CODE_WS_UNKNOWN_ERROR:
                        case SwConstants.ERROR_CODE_WS_NO_STREAMING_RIGHTS:
                            lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_WS_ERROR;
                                break;
                        }

                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", selrarelErrorMsg);

                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("Download track error : " + error.toString());


                    lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", error.toString());
                }
                else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("Download track error : " + error.toString());

                    lastDownloadStatus = SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", error.toString());
                }

                // Then write a log in downloadHistory
                switch (currentDownloadContent) {
                    case SwConstants.TRACK_FROM_ALBUM: {
                        SwOfflineManager.getInstance().addDownloadHistory(currentDownloadTrack.getTrackId(), contentId, "album", error.toString());
                        break;
                    }
                    case SwConstants.TRACK_FROM_PLAYLIST: {
                        SwOfflineManager.getInstance().addDownloadHistory(currentDownloadTrack.getTrackId(), contentId, "playlist", error.toString());
                        break;
                    }
                    case SwConstants.TRACK_FROM_FAVORITE_TRACKS: {
                        SwOfflineManager.getInstance().addDownloadHistory(currentDownloadTrack.getTrackId(), contentId, "favorite_tracks", error.toString());
                        break;
                    }
                }

                intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_TRACK", currentDownloadTrack);
                LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentDownloadTrack);
                tryNextTrackAfterErrorOnPreviousTrack();
            }
            else {
                if(hasBeenDestroyed == false) {
                    setCurrentTrackDownloadInfos(response);
                }
            }
        }
    };

    private void setCurrentTrackDownloadInfos(JSONArray pInfo) {
        try {
            currentDownloadTrackURL = pInfo.getJSONObject(0).getString("bonus_secure_stream");

            if(SwSdk.DEBUG)
                SwLogLibrary.v("\n \nDOWNLOAD OF TRACK (" + (indexDownload + 1) + "/" + nbTracksInQueue
                        +
                        ")\n========================================================\n-> Download URL : " + currentDownloadTrackURL
                        + "\n-> Download track ID : " + currentDownloadTrack.getTrackId()
                        + "\n-> Download track title : " + currentDownloadTrack.getTrackTitle()
                        + "\n-> Download track album ID : " + currentDownloadTrack.getAlbumId()
                        + "\n-> Download track album name : " + currentDownloadTrack.getAlbumName()
                        + "\n \n");

            // Send broadcast for this listened track
            LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentDownloadTrack);

            new SwDownloadTrackTask().execute(currentDownloadTrackURL);

        } catch (JSONException e) {
            if(SwSdk.DEBUG)
                SwLogLibrary.e("ERROR JSON BEFORE DOWNLOADING TRACK : " + e);
            // Without a download URL this track is skipped as failed
            tryNextTrackAfterErrorOnPreviousTrack();
        }
    }
	
	private String contentId;
	private int currentDownloadContent;
	private SwDataAlbum album;
	private SwDataPlaylist playlist;
	private SwDataFavoriteTracks favoriteTracks;
	private SwDataTrack currentDownloadTrack;
    private ArrayList<JSONObject> downloadHistoryList = new ArrayList<JSONObject>();
    private List<SwDataTrack> downloadingQueueTracks = new ArrayList<SwDataTrack>();							// Copy of the tracks to download for the current content
    private int nbTracksInQueue = 0;															// Save nb of tracks during synchronous download
    private volatile boolean downloadTrackFinished = false;															// Used to check when the asynchronous operation is finished so do perform the next action into asynchronous block
    private volatile boolean hasBeenDestroyed = false;																// Set when the current download has been cancelled
    private volatile boolean errorWhileDownloadContent = false;													// Set when an error occurred while downloading the current content
    private int indexDownload = 0;
	private String bitrateDownload = "min";
	private int storagePathToDownloadTrack = SwConstants.STORAGE_EXTERNAL;							// Define the path where to download tracks (can be in internal or in SD storage)
	private int nbTotalDownloaded = 0;
	private String currentDownloadTrackURL;
	private int fileLength = 0;
	private int progressTrack = 0;
	private float progressContent = 0;

	private String fileName = "";							// Random name of the encrypted track file
	private volatile SwConstants.DOWNLOAD_STATUS lastDownloadStatus;												// To know the last download status when the deQueue method is called
	File decryptedFile = null;																								// Temporary file where the track is downloaded before encryption
	private Intent intentStorage = new Intent("fr.selrarel.storage.STORAGE_ACTION");
	private Intent intentDownloadContent = new Intent("fr.selrarel.download.DOWNLOAD_CONTENT_ACTION");
	private FileOutputStream encryptedFileOutputStream = null;
	private long lStartTimeEncryption = 0;
	private AESCrypter lAESCrypter = AESCrypter.getInstance();

	/**
	 * This method encrypts the downloaded track with the AESCrypter and saves the file path to storage when it is finished
	 * 
	 * @param pEncryptedTrackFilePath The file path used to save the encrypted track
	 */
	private void encryptTrack(final String pEncryptedTrackFilePath) {
    	Thread encryptTrackThread = new Thread(new Runnable() {
    		
    		@Override
    		public void run() {
    			FileInputStream bytesDownloaded = null;
    			
    			try {
    				bytesDownloaded = new FileInputStream(decryptedFile);
    				lStartTimeEncryption = System.currentTimeMillis();

    				// The data is encrypted in 10 000-byte blocks, and each block is passed its
    				// index. For example, a 25 000-byte track is read as parts 0, 1 and 2, the
    				// last one 5 000 bytes long. The block size and numbering must match whatever
    				// reads the file back.
    				byte[] lData = new byte[10000];
    				int lNumRead = 0;
	    			int lPartNumber = 0;
	    			
	    			while (true)
	    			{
	    				if(hasBeenDestroyed) {
	    					errorWhileDownloadContent = true;
	    					if(SwSdk.DEBUG)
	    						SwLogLibrary.e("Encryption aborted !");
	    					
	    					break;
	    				}
	    				
	    				lNumRead = bytesDownloaded.read(lData, 0, lData.length);
	    				if (lNumRead != -1) {
		    				lAESCrypter.encrypt(lPartNumber, lData, 0, lNumRead);
		    				lPartNumber ++;
		    				// The encrypted bytes are written over the same buffer in place, so
		    				// only the count returned by read is written.
		    				encryptedFileOutputStream.write(lData, 0, lNumRead);
	    				} else
	    					break;
	    			}
	    			
	    			encryptedFileOutputStream.close();
	    			
	    			if(SwSdk.DEBUG) {
						long lElapsedTime = System.currentTimeMillis() - lStartTimeEncryption;
						SwLogLibrary.bench("TIME ENCRYPTION EXECUTION : " + lElapsedTime + " ms");
					}

    				// Save the downloaded track
    				if(SwSdk.DEBUG)
						SwLogLibrary.i("==> DOWNLOAD TRACK RESULT (" + (indexDownload + 1) + "/" + nbTracksInQueue + ") : "
								+ pEncryptedTrackFilePath + " for " + currentDownloadTrack.toString());

    				// A null path means the encrypted file never existed. For network, storage and
    				// synchronization statuses the content is aborted before downloadTrackFinished
    				// is set, so the download loop is released by hasBeenDestroyed instead.
    				if(pEncryptedTrackFilePath == null) {
                        // Possibilities :
                        // - Special case of download error because of the situation for example when a landspeed is present
                        // - Special case of download error because of bad SD or internal storage
                        // - Special case of download error because of incorrect synchronization mode (begin in wifi, change to mobile, etc...)
    					errorWhileDownloadContent = true;
                        switch(lastDownloadStatus) {
                            case DOWNLOAD_NETWORK_LOST:
                            case DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE:
                            case DOWNLOAD_BAD_SYNCHRONIZATION: {
                                // Stop download
                                abortCurrentDownloadingContent(lastDownloadStatus);
                                return;
                            }
                        }
	    			}
	    			else {
                        // A track that completes after a cancel is not registered, and its
                        // encrypted file is removed so nothing is left orphaned on disk.
                        if(!hasBeenDestroyed) {
    	    				if(currentDownloadContent == SwConstants.TRACK_FROM_ALBUM) {
    	    					SwOfflineManager.getInstance().saveDownloadedTrack(currentDownloadTrack.getTrackId(), pEncryptedTrackFilePath, currentDownloadTrack, "ALBUM", album.getAlbumId());
    	    				}
    	    				else if(currentDownloadContent == SwConstants.TRACK_FROM_PLAYLIST) {
                                SwOfflineManager.getInstance().saveDownloadedTrack(currentDownloadTrack.getTrackId(), pEncryptedTrackFilePath, currentDownloadTrack, "PLAYLIST", playlist.getPlaylistId());
    	    				}
    	    				else if(currentDownloadContent == SwConstants.TRACK_FROM_FAVORITE_TRACKS) {
                                // The content ID for the favorite_tracks is the buddy ID, favorite tracks doesn't have unique ID
                                SwOfflineManager.getInstance().saveDownloadedTrack(currentDownloadTrack.getTrackId(), pEncryptedTrackFilePath, currentDownloadTrack, "FAVORITE_TRACKS", favoriteTracks.getBuddyId());
    	    				}

    	    				// Only external storage (0) records which buddy used the SD card. This
    	    				// lets a later login check whether that storage is still present.
    	    				switch (storagePathToDownloadTrack) {
    	    					case SwConstants.STORAGE_EXTERNAL: {
                                    // Save the buddy ID who has used this memory storage
                                    saveAccessToSdCardForBuddy();
    	    						break;
    	    					}
    	    				}
                        }
                        else {
                        	File f = new File(pEncryptedTrackFilePath);
                        	if(f.exists()) {
                        		f.delete();
                                if(SwSdk.DEBUG)
									SwLogLibrary.i("The last track file written has been deleted !");
                        	}
                        }
	    			}

	    			if(!hasBeenDestroyed) {
		    			// Indicate that the operation is finished
		    			downloadTrackFinished = true;
		    			// Counted before operationFinished reports the total
		    			nbTotalDownloaded++;
		    			
		    			// The content is finished once the zero-based index reaches the last slot.
		    			// For example, with 5 queued tracks the content ends after the track at
		    			// index 4, because 4 >= 5 - 1. Before that point the index only moves
		    			// forward by one.
		    			if(indexDownload >= (nbTracksInQueue - 1)) {	// When the number of downloaded is equals or greater than the tracks number in queue, we deque the current album/playlist downloded from download manager queue, and restart new project
		                	operationFinished();
		                } else
		                	indexDownload++;
	    			}
    			} catch (IOException e) {
    				if(SwSdk.DEBUG)
						SwLogLibrary.e("Encrypt thread error : " + e);
    				// The track ends as an IO error, so the download loop goes on to the next one
    				sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
    			}
                    finally {
                    if (bytesDownloaded != null) {
                        try {
                            bytesDownloaded.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The plain downloaded file is removed in every case, so no unencrypted copy
                    // stays on disk.
                    if(decryptedFile != null)
                        decryptedFile.delete();

                    try	{
                        if(encryptedFileOutputStream != null)
                            encryptedFileOutputStream.close();
                    } catch (IOException e) { }
                }
    		}
    	});
    	// Encryption runs on its own thread so the AsyncTask and the main thread are not blocked
    	// by the file pass.
    	encryptTrackThread.setPriority(Thread.MAX_PRIORITY);
    	encryptTrackThread.start();
    }

    /*******************
     * This method is called after a last download of track has failed in ordre to continue the download with next
     *
     * @param None
     */
    private void tryNextTrackAfterErrorOnPreviousTrack() {
        errorWhileDownloadContent = true;

        // This uses the same end-of-content test as the encryption thread, so a failed last track
        // still dequeues the content. The errorWhileDownloadContent flag set just above makes
        // operationFinished report the failure instead of a success.
        if(indexDownload >= (nbTracksInQueue - 1))   // When the number of downloaded is equals or greater than the tracks number in queue, we deque the current album/playlist downloded from download manager queue, and restart new project
            operationFinished();
        else
            indexDownload++;

        // Indicate that the operation is finished
        downloadTrackFinished = true;
    }

	/**
	 * This method stops the download of the current content and dequeues it with the given status
	 * 
	 * @param pDownloadStatus Status which caused the abort
	 */
	private void abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS pDownloadStatus) {
        // First of all, save the download status to handle deque and others process
        lastDownloadStatus = pDownloadStatus;
        deleteTempFile(decryptedFile);

		if(SwSdk.DEBUG)
			SwLogLibrary.e("\n \n<== DOWNLOAD ABORTED - This content couldn't be downloaded completely because an error has occurred while download (network lost or strorage full or bad synchro mode), so the content will be downloaded next time\n \n");
		
		// Stop current download
		stopDownload();
        
        // deQueue keeps the content queued for network, storage and synchronization statuses and
        // drops it for any other status. It then restarts startDownload, except after a full disk.
        getInstance().deQueue(lastDownloadStatus);
		return;
	}

    /**
     * This method is called when downloading is fully complted
     *
     * @param None
     */
    private void operationFinished() {
        if(errorWhileDownloadContent) {
            if(SwSdk.DEBUG)
				SwLogLibrary.w("\n \n<== DOWNLOAD TRACK FINISHED (WITH ERRORS OR PROBLEMS) - This content couldn't be downloaded completely because a WS or IO error has occured. User will have to take a look again this content to resynchronize and finalize it\n \n");

            // When any track in the content failed, the last recorded status decides whether the
            // content is retried or dropped by deQueue.
            getInstance().deQueue(lastDownloadStatus);
        }
        else {
            if(SwSdk.DEBUG)
				SwLogLibrary.i("\n \n<== DOWNLOAD TRACK FINISHED (Type: " + currentDownloadContent + " / ID: " + contentId+ " / NB DOWNLOADED: " + nbTotalDownloaded + "\n \n");

            getInstance().deQueue(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_SUCCESS);
        }

        // Send the download statistics of this content to the model view application
        SwDataDownloadContent downloadContent = new SwDataDownloadContent(contentId, currentDownloadContent, nbTotalDownloaded, getInstance().getDownloadHistory());
        Bundle bundleDownloadContent = new Bundle();
        bundleDownloadContent.putSerializable("fr.selrarel.download.DOWNLOAD_CONTENT_BUNDLE", downloadContent);
        intentDownloadContent.putExtras(bundleDownloadContent);
        LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentDownloadContent);
        // Reset download history
        getInstance().resetDownloadHistory();
    }

	/**
	 * This method computes the download progress of the current track and content and sends it in a broadcast
	 * 
	 * @param None
	 * @return None
	 */
	private void sendDownloadProgress(int progressTrack, float progressContent, long total) {
        if(!hasBeenDestroyed) {
            // Calculate progress ratio
            try {
                // Track progress is the percentage of bytes received. For example, 2 000 000 of 8
                // 000 000 bytes gives 25. When the server sends no length, fileLength is -1 or 0;
                // the catch then swallows the division error and the previous progress is kept.
                progressTrack = (int) (total * 100 / this.fileLength);

                // Content progress counts each finished track as 100 and adds the current track's
                // percentage, then divides by the track count. For example, track index 2 at 50%
                // of 4 tracks gives (200 + 50) / 4 = 62. The division is on ints, so the fraction
                // is dropped before the result becomes a float.
                progressContent = (indexDownload * 100 + getInstance().getCurrentDownloadTrackProgress()) / downloadingQueueTracks.size();

                getInstance().setCurrentDownloadTrackProgress(progressTrack);
                getInstance().setCurrentDownloadContentProgress(progressContent);
            } catch(Exception pEx) {}
        }
        
			// The broadcast is still sent after a cancel, carrying the last progress values that
			// were stored.
			intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_ID", currentDownloadTrack.getTrackId());
			switch (currentDownloadContent) {
				case SwConstants.TRACK_FROM_ALBUM:{
					intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", album.getAlbumId());
					intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_ALBUM);
					break;
				}					
				case SwConstants.TRACK_FROM_PLAYLIST:{
					intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", playlist.getPlaylistId());
					intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_PLAYLIST);
					break;
				}					
				// This case is last in the switch, so having no break does not change the result.
				case SwConstants.TRACK_FROM_FAVORITE_TRACKS:{
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID", favoriteTracks.getBuddyId());
                    intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE", SwConstants.TRACK_FROM_FAVORITE_TRACKS);
				}
			}
			intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_PROGRESS", progressTrack);
			intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_PROGRESS", progressContent);
			LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentDownloadTrack);
	}

	private void sendDownloadError(Exception e, SwConstants.DOWNLOAD_STATUS pDownloadStatus) {
        if(SwSdk.DEBUG)
			SwLogLibrary.e("DOWNLOAD TRACK ERROR (Exception) : " + e);

        lastDownloadStatus = pDownloadStatus;
		intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG", e.toString());
		intentDownloadTrack.putExtra("fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_TRACK", currentDownloadTrack);
		LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentDownloadTrack);
        deleteTempFile(encryptedFile);
        deleteTempFile(decryptedFile);
        tryNextTrackAfterErrorOnPreviousTrack();
	}

	private int checkStorageAvailableBeforeDownload() {
		int storageResult = SwStorage.checkStorage(fileLength, true);
        
        switch(storageResult) {
        	case SwConstants.STORAGE_NOT_ENOUGH_SPACE: {
        		storagePathToDownloadTrack = SwConstants.STORAGE_NOT_ENOUGH_SPACE;	// Specific case when there is no storage available, no download can be done
        		// Send a broadcast to warn the model view that the storage isn't anymore available, so he can stop download when inside settings activity for example
        		intentStorage.putExtra("fr.selrarel.storage.STORAGE_NOT_ENOUGH_SPACE", "fr.selrarel.storage.STORAGE_NOT_ENOUGH_SPACE");
        		LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentStorage);
        		break;
        	}            
            case SwConstants.STORAGE_EXTERNAL: {
            	storagePathToDownloadTrack = SwConstants.STORAGE_EXTERNAL;
            	break;
            }
            case SwConstants.STORAGE_INTERNAL: {
            	storagePathToDownloadTrack = SwConstants.STORAGE_INTERNAL;
            	break;
            }
        }
        return storageResult;
    }

    private class SwDownloadTrackTask extends AsyncTask<String, Void, SwConstants.DOWNLOAD_STATUS> {

        @Override
        protected SwConstants.DOWNLOAD_STATUS doInBackground(String... params) {
            String downloadURL = params[0];
            OutputStream output = null;
            InputStream input = null;
            long total = 0;
            int count = 0;

            if(hasBeenDestroyed == false) {
            	// Before downloading the file, check that the network is still available
            	if(SwOfflineManager.getInstance().canSynchronize()) {
            		try {
                        fileName = UUID.randomUUID().toString();
                        // No encrypted file yet for this track: an error before it is created
                        // must not delete the previous track's saved file.
                        encryptedFile = null;
                        URL url = new URL(downloadURL);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        fileLength = connection.getContentLength();

                        // Check if the storage is available (SD or internal)
                        int storagePathReturned = SwStorage.canWriteInInternalStorage(fileLength, false);
                        switch(storagePathReturned) {
                            case SwConstants.STORAGE_EXTERNAL:
                                decryptedFile =		new File(SwSdk.getContext().getExternalFilesDir("fr_selrarel_download_sdk") + "/" + "000ey7tn4fc");
                                break;
                            case SwConstants.STORAGE_INTERNAL:
                                File path = SwSdk.getContext().getFilesDir();
                                if(!path.exists() || path == null)
                                    path.mkdir();
                                decryptedFile = new File(path, "000ey7tn4fc");
                                break;
                        }

                        output = new FileOutputStream(decryptedFile);

                    	// The storage check runs after the temporary output file has already been
                    	// opened. If it fails, the content is requeued with the not-enough-space
                    	// status.
                    	if(checkStorageAvailableBeforeDownload() == SwConstants.STORAGE_NOT_ENOUGH_SPACE) {
                            abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE);
        	    			return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE;
        	    		}

                        input = connection.getInputStream();
                        
                        // Init buffer resources
                        int size = 4096;
                        byte[] buf = new byte[size];
                        int packetCount = 0;

                        // Start cut and save file as soon you get bytesRead
                        while ((count = input.read(buf, 0, size)) != -1) {
                            // A cancel during transfer returns an I/O error status. onPostExecute
                            // then skips encryption, and the partial temporary file is deleted.
                            if(hasBeenDestroyed) {
                                if(SwSdk.DEBUG)
									SwLogLibrary.e("The download track has been canceled !");
                                
                            	if(output != null) {
                                	// Close the output stream
                                	output.close();
                                }
                                deleteTempFile(decryptedFile);
                            	
                                return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                            }

                            output.write(buf, 0, count);
                            total += count;
                            packetCount++;

                            // Progress is broadcast only every 10 packets of 4096 bytes, which is
                            // about every 40 KB. This keeps the number of broadcasts down.
                            if (packetCount % 10 == 0) {
                                sendDownloadProgress(progressTrack, progressContent, total);
                            }
                        }

                        // close the output stream
                        if(output != null)
                        	output.close();
                        
                        new File(decryptedFile.getAbsolutePath());
                        
                        // The track's album cover is fetched through the intent service only when
                        // no offline cover is recorded under that cover art key.
                        if(SwOfflineManager.getInstance().isCoverInOffline(currentDownloadTrack.getAlbumCoverart()) == null) {
                            // Download the album cover of the current track with the cover intent service
                            Intent intent = new Intent(SwSdk.getContext(), SwDownloadCoverIntentService.class);
                            intent.putExtra(PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT, currentDownloadTrack.getAlbumCoverart());
                            SwSdk.getContext().startService(intent);
                        }
                        
                        // Storage 0 writes to the app's external files directory, and storage 1
                        // writes to private internal files. A value of -1 opens no encrypted
                        // output stream.
                        switch (storagePathToDownloadTrack) {
                            case SwConstants.STORAGE_EXTERNAL:
                                encryptedFile =		new File(SwSdk.getContext().getExternalFilesDir("fr_selrarel_download_sdk") + "/" + fileName);
                                encryptedFileOutputStream = new FileOutputStream(encryptedFile);
                                break;
                            case SwConstants.STORAGE_INTERNAL:
                                File path = SwSdk.getContext().getFilesDir();
                                if(!path.exists() || path == null)
                                    path.mkdir();
                                encryptedFile = new File(path, fileName);
                                encryptedFileOutputStream = SwSdk.getContext().openFileOutput(encryptedFile.getName(),Context.MODE_PRIVATE);
                                break;
                        }
            		} catch(FileNotFoundException e) {
                        sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
            			return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    } catch (UnknownHostException e) {
                        sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
            			return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    } catch (SocketException e) {
            			// When the download has been aborted because a landspeed occured
            			abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST);
            			return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_NETWORK_LOST;
            		} catch (Exception e) {
                        sendDownloadError(e, SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR);
            			return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
                    } finally {
                        try {
                            if (output != null)								
                                output.close();
                        } catch (IOException ignored) {}
                    }

                    // A cancel that arrives after the transfer still returns success, so
                    // onPostExecute starts encryption. The encryption loop then sees
                    // hasBeenDestroyed and stops at once.
                    if(hasBeenDestroyed) {
                        if(SwSdk.DEBUG)
							SwLogLibrary.e("The download has been cancelled, so don't need to do encryption");
                    	
                    	// Delete generated temp file which store the result
                        deleteTempFile(decryptedFile);
                    }
                    
            		// Download succeed
                    return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_SUCCESS;
		        }
				else {
					// If the network can't be reused, so the current task destroy itself in asynchronous task
					abortCurrentDownloadingContent(SwConstants.DOWNLOAD_STATUS.DOWNLOAD_BAD_SYNCHRONIZATION);
	    			return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_BAD_SYNCHRONIZATION;
				}
            }
            else {
                if(SwSdk.DEBUG)
					SwLogLibrary.e("DL HAS BEEN CANCELED BEFORE DOWNLOADING FILE BYTES !!!!");
            	return SwConstants.DOWNLOAD_STATUS.DOWNLOAD_IO_ERROR;
            }
        }

        @Override
        protected void onPostExecute(SwConstants.DOWNLOAD_STATUS status) {
            // Encrypt the downloaded track
            switch (status) {
                case DOWNLOAD_SUCCESS: {
                	if(SwSdk.DEBUG)
						SwLogLibrary.i("SUCCESS DOWNLOAD FILE, NOW GO TO ENCRYPT");
                	
                    encryptTrack(encryptedFile.getAbsolutePath());
                    break;
                }
            }
        }
    }
    
    private void deleteTempFile(File pFile) {
		if(pFile != null) {
			boolean deleted = pFile.delete();
			if (deleted) {
				if (SwSdk.DEBUG)
					SwLogLibrary.i("Track file uncompleted which was writing has been deleted with success");
			} else if (SwSdk.DEBUG)
				SwLogLibrary.e("Track file uncompleted which was writing has not been deleted !");
		}
    }
    
    /*******
     * This method saves the buddyId which has used the SD storage to check when user relogged if the SD is available or not
     */
    private void saveAccessToSdCardForBuddy() {
        SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(SwSdk.getContext());
        SharedPreferences.Editor editor = savePreferences.edit();
        editor.putString("buddyUsedSD" + getInstance().getCurrentUser().getBuddyId(), getInstance().getCurrentUser().getBuddyId());
        editor.commit();
    }
	
	/**********
    * This method save covers from binary audio
    * 
    * @param imageData Binary data of the image encoded in PNG or JPG
    * @param pFilename Cover name of the cover to save in storage
    */
    private boolean saveCoverOfflineFromBinaryMP3(Bitmap imageData, String pFilename)  {
    	if(imageData == null || pFilename == null || pFilename.length() == 0)
    		return false;
    	
		SwDataOfflineCoverReference coverOffline = getInstance().isCoverInOffline(pFilename);
        if(coverOffline != null)
        	return true;
        else {
	    	// Extract the MD5 of cover from file name
	    	String coverNameOfflineMD5 = SwImageCache.getInstance().getCoverNameMD5(currentDownloadTrack.getAlbumCoverart());
	    	
	    	FileOutputStream fileOutputStream = null;
	    	File coverTrackOffline = null;
	    	// Save the cover in the internal or SD storage depending on the selected storage
			try {
				switch (storagePathToDownloadTrack) {
					case SwConstants.STORAGE_EXTERNAL:
						coverTrackOffline = new File(SwSdk.getContext().getExternalFilesDir("fr_selrarel_download_sdk") + "/" + coverNameOfflineMD5);
						fileOutputStream = new FileOutputStream(coverTrackOffline);
						break;
					case SwConstants.STORAGE_INTERNAL:
						File path = SwSdk.getContext().getFilesDir();
						if(!path.exists() || path == null)
                            path.mkdir();
						
						coverTrackOffline = new File(path, coverNameOfflineMD5);
						fileOutputStream = SwSdk.getContext().openFileOutput(coverTrackOffline.getAbsolutePath(),Context.MODE_PRIVATE);
						break;
				}
	    		// This replaces the stream chosen by the switch with a stream opened on the bare
	    		// MD5 name.
	    		fileOutputStream = new FileOutputStream(coverNameOfflineMD5);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	
	    	// Save the cover in the same directory
			try {
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				
				SwDataOfflineCoverReference currentCoverOffline = new SwDataOfflineCoverReference(pFilename, coverTrackOffline.getAbsolutePath());
				getInstance().saveDownloadedCover(currentCoverOffline);
				
				return true;
			} catch (FileNotFoundException e) {
                SwLogLibrary.e("Error saving image file: " + e.getMessage());
                return false;
			} catch (IOException e) {
				SwLogLibrary.e("Error saving image file: " + e.getMessage());
                return false;
            }
        }
    }
    
    /*******
     * This method get cover from a mp3 file
     */
	public Bitmap getCoverTrackOffline(File pTrackFile) {
		Bitmap imageCover = null;
		
		if(pTrackFile == null || pTrackFile.getAbsolutePath() == null || pTrackFile.getAbsolutePath().length() <= 0 || !pTrackFile.exists())
			return imageCover;
		
		try {
			MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
		    FileInputStream inputStream = new FileInputStream(pTrackFile.getAbsolutePath());
		    // The metadata retriever reads through the file descriptor. The stream is closed only
		    // after setDataSource has returned.
		    metaRetriver.setDataSource(inputStream.getFD()) ;
		    inputStream.close();
		    byte [] art = metaRetriver.getEmbeddedPicture();
		    if(art != null) {
		        imageCover = BitmapFactory.decodeByteArray(art, 0, art.length);
		    }
		} catch (Exception e) {
			if(SwSdk.DEBUG)
				SwLogLibrary.e("Cover not found from binary MP3! : " + e);
		}
		return imageCover;
	}
	
	/************
     * This method use in case of bad download and change of track datas informations in REST to desynchronize offline existing album/playlist with real album/playlist available in WebService
     * Sometimes, if the tracks in a content (album or playlist) has been removed when a remblai has occured, or if new tracks has been added and failed, we must remove it or we can download new tracks missing in the current content offline
     * 
     * @param pContentOnline Album or playlist objet instance which exists online Compare with the offline album referenced he
     */
	private void compareContentForDesynchronization(Object pContentOnline) {
		if(pContentOnline instanceof SwDataAlbum) {
			for (SwDataAlbum albumOffline : getCurrentUser().getAlbumsOffline()) {
				if(albumOffline.equals(pContentOnline)) {
					// This list contain tracks to delete following an unsynchronization between online and offline content
					List<SwDataTrack> tracksToDesynchronize = getTracksListToDesynchronizeForContent(pContentOnline);

					if(tracksToDesynchronize != null && tracksToDesynchronize.size() > 0) {
						if(SwSdk.DEBUG) {
							SwLogLibrary.v("D. List of tracks for this content to desynchronize : ");
							for (SwDataTrack swDataTrack : tracksToDesynchronize) {
								SwLogLibrary.w("-> " + swDataTrack.toString());
							}
						}
						
						// Remove track occurences from content, to desynchronize completly the content with the server and keep only tracks from content queue offline
						deleteTracksFromList(tracksToDesynchronize, pContentOnline, albumOffline);
					}
				}
			}
		}
		else if(pContentOnline instanceof SwDataPlaylist) {
			for (SwDataPlaylist playlistOffline : getCurrentUser().getPlaylistsOffline()) {
				if(playlistOffline.equals(pContentOnline)) {
					// This list contain tracks to delete following an unsynchronization between online and offline content
					List<SwDataTrack> tracksToDesynchronize = getTracksListToDesynchronizeForContent(pContentOnline);

					if(tracksToDesynchronize != null && tracksToDesynchronize.size() > 0) {
						if(SwSdk.DEBUG) {
							SwLogLibrary.v("D. List of tracks for this content to desynchronize : ");
							for (SwDataTrack swDataTrack : tracksToDesynchronize) {
								SwLogLibrary.w("-> " + swDataTrack.toString());
							}
						}
						
						// Remove track occurences from content, to desynchronize completly the content with the server and keep only tracks from content queue offline
						deleteTracksFromList(tracksToDesynchronize, pContentOnline, playlistOffline);
					}
					// Otherwise replace the offline playlist by the online one
					else {
						replaceContentOffline(playlistOffline, pContentOnline);
					}
				}
			}
		}
		else if(pContentOnline instanceof SwDataFavoriteTracks) {
			if(userHasFavoriteTracksOffline() && getCurrentUser().getFavoriteTracksOffline().equals(pContentOnline)) {
				// This list contain tracks to delete following an unsynchronization between online and offline content
				List<SwDataTrack> tracksToDesynchronize = getTracksListToDesynchronizeForContent(pContentOnline);

				if(tracksToDesynchronize != null && tracksToDesynchronize.size() > 0) {
					if(SwSdk.DEBUG) {
						SwLogLibrary.v("D. List of tracks for this content to desynchronize : ");
						for (SwDataTrack swDataTrack : tracksToDesynchronize) {
							SwLogLibrary.w("-> " + swDataTrack.toString());
						}
					}
					
					// Remove track occurences from content, to desynchronize completly the content with the server and keep only tracks from content queue offline
					deleteTracksFromList(tracksToDesynchronize, pContentOnline, getCurrentUser().getFavoriteTracksOffline());
				}
			}
		}
	}
	
	/*************
	 * This method verify every time if the downloading queue is empty or not. A downloading queue saved in the user datas saves the "waiting queue" with the synchronization mode for this user.
	 * 
	 * @param None
	 * @return True if the downloading queue is empty, false otherwise
	 */
	private Boolean isDownloadingQueueEmpty() {
		if(getCurrentUser() == null)
			return true;
		else {
			if(getCurrentUser().getDownloadingQueue() != null && getCurrentUser().getDownloadingQueue().size() > 0)
				return false;
			else 
				return true;
		}
	}
	
	/**************
	 * This method verify every time if the user has some albums offline
	 * 
	 * @param None
	 * @return True if the user has albums off ine, false otherwise
	 */
	private Boolean userHasAlbumsOffline() {
		if(getCurrentUser() == null)
			return false;
		else {
			if(getCurrentUser().getAlbumsOffline() != null && getCurrentUser().getAlbumsOffline().size() > 0)
				return true;
			else 
				return false;
		}
	}
	
	/*******
	 * This method verify every time if the user has some playlist offline
	 * 
	 * @param None
	 * @return True if the user has playlists off ine, false otherwise
	 */
	private Boolean userHasPlaylistsOffline() {
		if(getCurrentUser() == null)
			return false;
		else {
			if(getCurrentUser().getPlaylistsOffline() != null && getCurrentUser().getPlaylistsOffline().size() > 0)
				return true;
			else 
				return false;
		}
	}
	
	/*********
	 * This method verify every time if the user has some favorite tracks offline
	 * 
	 * @param None
	 * @return True if the user has favorites tracks off ine, false otherwise
	 */
	private Boolean userHasFavoriteTracksOffline() {
		if(getCurrentUser() == null)
			return false;
		else {
			if(getCurrentUser().getFavoriteTracksOffline() != null)
				return true;
			else 
				return false;
		}
	}
	
	/**********
     * This method swap 2 element in the waiting queue list and save it after 
     * 
     * @param contentPositionToMove Position of content to swap
     * @param newContentPositionToMove New position to insert to replace the older in the queue.
     */
    private void swapContentPositionInWaitingQueue(int contentPositionToMove, int newContentPositionToMove) {
    	// A swap needs at least two queued contents. A content with no tracks is removed instead
    	// of being put back.
    	if(getCurrentUser().getDownloadingQueue() != null && getCurrentUser().getDownloadingQueue().size() > 1) {
            // Swap content element in list
            Object contentToSwapAtFirstPos = getCurrentUser().getDownloadingQueue().remove(contentPositionToMove);
            
            if(contentToSwapAtFirstPos instanceof SwDataAlbum) {
            	if(((SwDataAlbum) contentToSwapAtFirstPos).getBonusTracks() != null && ((SwDataAlbum) contentToSwapAtFirstPos).getBonusTracks().size() != 0)
            		getCurrentUser().getDownloadingQueue().add(newContentPositionToMove, contentToSwapAtFirstPos);
            }
            else if(contentToSwapAtFirstPos instanceof SwDataPlaylist) {
            	if(((SwDataPlaylist) contentToSwapAtFirstPos).getBonusTracks() != null && ((SwDataPlaylist) contentToSwapAtFirstPos).getBonusTracks().size() != 0)
            		getCurrentUser().getDownloadingQueue().add(newContentPositionToMove, contentToSwapAtFirstPos);
            }
            else if(contentToSwapAtFirstPos instanceof SwDataFavoriteTracks) {
                if(((SwDataFavoriteTracks) contentToSwapAtFirstPos).getBonusTracks() != null && ((SwDataFavoriteTracks) contentToSwapAtFirstPos).getBonusTracks().size() != 0)
                    getCurrentUser().getDownloadingQueue().add(newContentPositionToMove, contentToSwapAtFirstPos);
            }
            
            // Save the current queue
    		saveUserDatas();
        }
    }

    /*****************
     * This method check the content to see inside offline covers if it exists. If it exists, then no need to redownload the cover
     *
     * @param pContent Album or playlist used to get the cover url
     */
    private void checkIfNeedDownloadCoverForContent(Object pContent) {
        String finalCoverURL = "";

        // Check if the cover of this content is not already in offline list
        if(pContent instanceof SwDataAlbum)
        {
            SwDataAlbum album = (SwDataAlbum) pContent;
            // No cover to download if the content has none
            if(album.getCoverart().isEmpty())
                return;

            // Check if the cover already exists in offline, then there is no need to downlaod it again
            String contentCoverURL = SwImageCache.getInstance().formatCoverURL(album.getCoverart());
            SwDataOfflineCoverReference coverOffline = isCoverInOffline(contentCoverURL);
            if(coverOffline != null)
            {
                if(SwSdk.DEBUG)
                    SwLogLibrary.i("No need to download cover because it's available in offline : " + contentCoverURL);

                return;
            }
            else
                finalCoverURL = SwImageCache.getInstance().formatCoverURL(album.getCoverart());
        }
        else if(pContent instanceof SwDataPlaylist)
        {
            SwDataPlaylist playlist = (SwDataPlaylist) pContent;
            // No cover to download if the content has none
            if(playlist.getCoverart().isEmpty())
                return;

            // Check if the cover already exists in offline, then there is no need to downlaod it again
            String contentCoverURL = SwImageCache.getInstance().formatCoverURL(playlist.getCoverart());
            SwDataOfflineCoverReference coverOffline = isCoverInOffline(contentCoverURL);
            if(coverOffline != null)
            {
                if(SwSdk.DEBUG)
                    SwLogLibrary.i("No need to download cover because it's available in offline : " + contentCoverURL);

                return;
            }
            else
                finalCoverURL = SwImageCache.getInstance().formatCoverURL(playlist.getCoverart());
        }

        if(finalCoverURL != null && finalCoverURL.length() > 0) {
            // We have to download the cover in IntentService, so start
            Intent intent = new Intent(context, SwDownloadCoverIntentService.class);
            intent.putExtra(PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT, finalCoverURL);
            context.startService(intent);
        }
    }

    /*************
     * This method is used from model class or offline manager class to know if a cover for this track is already into offline manager list
     *
     * @param pCoverUrl The final cover url which is used to know if exists or not in offline resources
     * @return null if the cover is not exists in offline resources, SwDataOfflineCoverReference otherwise
     */
    public SwDataOfflineCoverReference isCoverInOffline(String pCoverUrl) {
        if(offlineCoversList == null)
            return null;
        else
            return offlineCoversList.get(pCoverUrl);
    }
    
    /**********
     * This method calculate the total space of cache used to save resources downloaded from REST for the current buddy
     * 
     * @param None
     * @return totalSize The total size of cache space used all files datas
     */
    public long getTotalCacheDiskSpace() {
        long totalSize = 0;
    	if(getInstance().getCurrentUser() != null && getInstance().getCurrentUser().getBuddyId() != null && offlineTrackReferencesList != null && offlineTrackReferencesList.size() > 0) {
            // Browse every offline track reference
            for (SwDataOfflineTrackReference offlineTrackRef : offlineTrackReferencesList) {
            	// Get only current buddy references
            	if(offlineTrackRef.getBuddyId().equalsIgnoreCase(getInstance().getCurrentUser().getBuddyId())) {
            		SwDataTrack lTrack = getInstance().getTrackOfflineWithTrackIdAndBuddyId(offlineTrackRef.getTrackId(), offlineTrackRef.getBuddyId());
            		if(lTrack != null) {
            			File lFile = new File(lTrack.getLocalFilePath());
            			if(lFile != null) {
            				// The file length goes through Integer.parseInt, so a file larger than
            				// Integer.MAX_VALUE bytes makes this throw.
            				long file_size = Integer.parseInt(String.valueOf(lFile.length()));
            				totalSize += file_size;
            			}
            		}
            	}
        	}
    	}
    	return totalSize;
    }
    
    /***************
     * This method replaces an offline playlist by the new content
     * 
     * @param pContentToReplace The instance that must be replace by the new content
     * @param pNewContent The new content to put in the list
     */
    private void replaceContentOffline(Object pContentToReplace, Object pNewContent) {
    	int position = -1;
        if(userHasPlaylistsOffline()) {
	        // Only playlists are searched, so this replacement has no effect on albums or
	        // favorites.
	        for (int i = 0; i < getCurrentUser().getPlaylistsOffline().size(); i++) {
	        	SwDataPlaylist lPlaylist = getCurrentUser().getPlaylistsOffline().get(i);
	        	if(lPlaylist.equals(pContentToReplace)) {
	        		position = i;
	        		break;
	        	}
	        }
        }
        
        if(position != -1)
        	getCurrentUser().getPlaylistsOffline().set(position, (SwDataPlaylist) pNewContent);
    }

    /**************
     * This method add information in the download log concerning the adding download and failed or success and is used for statistics
     *
     * @param trackID The ID of the track download
     * @param contentID The ID of the content download
     * @param contentType The type of content download (album, playlist or favorite tracks)
     * @param cause An informative message
     */
    public void addDownloadHistory(String trackID, String contentID, String contentType, String cause) {
        JSONObject downloadItem = new JSONObject();
        try {
            downloadItem.put("trackID", trackID);
            downloadItem.put("contentID", contentID);
            downloadItem.put("contentType", contentType);
            downloadItem.put("cause", cause);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        downloadHistoryList.add(downloadItem);
    }

    /**************
     * This method return the download history list all informations concerning download track success, error or cause
     *
     * @param None
     * @return downloadHistoryList The downoadHistoryList variable which contains for each item the following informations : empty (all is ok) || $cause (track download was failed because of this cause)
     */
    public ArrayList<JSONObject> getDownloadHistory() {
        return downloadHistoryList;
    }

    /*************
     * This method reset all informations concerning download history
     *
     * @param None
     */
    public void resetDownloadHistory() {
        downloadHistoryList = new ArrayList<JSONObject>();
    }
    
    /*************
     * This method show a complete album object instance with all tracks or null if it doesn't exist
     * 
     * @param albumID The ID of the album to find
     * @return album instance of the offline album or null if the given ID for the album ID was return offline
     */
    public SwDataAlbum getOfflineAlbum(String albumID) {
    	if(albumID == null || albumID.length() == 0)
    		return null;
    	
    	if(getCurrentUser() == null)
    		return null;
    	
    	if(getCurrentUser().getAlbumsOffline() != null && getCurrentUser().getAlbumsOffline().size() > 0) {
            for (SwDataAlbum album : getCurrentUser().getAlbumsOffline()) {
                if(album.getAlbumId() != null && album.getAlbumId().length() > 0 && album.getAlbumId().equalsIgnoreCase(albumID))
                	return album;
            }
    	}
    	
    	
    	return null;
    }
    
    /*************
     * This method show a complete playlist object instance with all tracks or null if it doesn't exist
     * 
     * @param playlistID The ID of the playlist to find
     * @return album instance of the offline playlist or null if the given ID for the playlist ID was return offline
     */
    public SwDataPlaylist getOfflinePlaylist(String playlistID) {
    	if(playlistID == null || playlistID.length() == 0)
    		return null;
    	
    	if(getCurrentUser() == null)
    		return null;
    	
    	if(getCurrentUser().getPlaylistsOffline() != null && getCurrentUser().getPlaylistsOffline().size() > 0) {
            for (SwDataPlaylist playlist : getCurrentUser().getPlaylistsOffline()) {
                if(playlist.getPlaylistId() != null && playlist.getPlaylistId().length() > 0 && playlist.getPlaylistId().equalsIgnoreCase(playlistID))
            		return playlist;
            }
    	}
    	
    	
    	return null;
    }

    // DEBUG

	public void logOfflineDatas() {
		if(SwSdk.DEBUG && getCurrentUser() != null) {
			SwLogLibrary.v("\nUSER CONNECTED : \n========================================================" + "\n-> " + getCurrentUser().toString());
			
			if(getCurrentUser().getAlbumsOffline() != null && getCurrentUser().getAlbumsOffline().size() > 0) {
				SwLogLibrary.v("\n \nALBUMS OFFLINE (" + getCurrentUser().getAlbumsOffline().size() + ") : " + "\n========================================================");
				for (SwDataAlbum lAlbum : getCurrentUser().getAlbumsOffline()) {
					SwLogLibrary.v("-> " + lAlbum.toString());
				}
			} else
				SwLogLibrary.v("\n \nALBUMS OFFLINE (0) : " + "\n========================================================" + "\n-> EMPTY");
			
			if(getCurrentUser().getPlaylistsOffline() != null && getCurrentUser().getPlaylistsOffline().size() > 0) {
				SwLogLibrary.v("\n \nPLAYLISTS OFFLINE (" + getCurrentUser().getPlaylistsOffline().size() + ") : " + "\n========================================================");
				for (SwDataPlaylist lPlaylist : getCurrentUser().getPlaylistsOffline()) {
					SwLogLibrary.v("-> " + lPlaylist.toString());	

					for (SwDataTrack playlistTrack : lPlaylist.getBonusTracks()) {
						SwLogLibrary.v("\t-> " + playlistTrack.toString());
					}
				}
			} else
				SwLogLibrary.v("\n \nPLAYLISTS OFFLINE (0) : " + "\n========================================================" + "\n-> EMPTY");
			
			if(userHasFavoriteTracksOffline()) {
				SwLogLibrary.v("\n \nFAVORITE TRACKS OFFLINE : " + "\n========================================================");
				if(getCurrentUser().getFavoriteTracksOffline().getBonusTracks() != null) {
				    for (SwDataTrack lTrack : getCurrentUser().getFavoriteTracksOffline().getBonusTracks()) {
                        SwLogLibrary.v("\t-> " + lTrack.toString());
				    }
                }
			} else
				SwLogLibrary.v("\n \nFAVORITE TRACKS OFFLINE (0) : " + "\n========================================================" + "\n-> EMPTY");
			
			if(getOfflineTracksList() != null && getOfflineTracksList().size() > 0) {
				SwLogLibrary.v("\n \nTRACKS OFFLINE (" + getOfflineTracksList().size() +") : " + "\n========================================================");
				for (Map.Entry<String, SwDataTrack> entry : getOfflineTracksList().entrySet()) {
					SwLogLibrary.v("-> " + String.valueOf(entry.getValue()));
				}
			} else
				SwLogLibrary.v("\n \nTRACKS OFFLINE (0) : " + "\n========================================================" + "\n-> EMPTY");
			
			if(offlineTrackReferencesList != null && offlineTrackReferencesList.size() > 0) {
				SwLogLibrary.v("\n \nREF TRACKS (" + offlineTrackReferencesList.size() +") : " + "\n========================================================");
				for (SwDataOfflineTrackReference offlineTrackRef : offlineTrackReferencesList) {
					SwLogLibrary.v("-> " + offlineTrackRef.toString());
				}
			} else
				SwLogLibrary.v("\n \nREF TRACKS (0) : " + "\n========================================================" + "\n-> EMPTY");

            if(offlineStatsList != null && offlineStatsList.size() > 0) {
                SwLogLibrary.v("\n \nOFFLINE STATS (" + offlineStatsList.size() +") : " + "\n========================================================");
                for (SwDataOfflineStats offlineStats : offlineStatsList) {
                    SwLogLibrary.v("-> " + offlineStats.toString());
                }
            } else
                SwLogLibrary.v("\n \nOFFLINE STATS (0) : " + "\n========================================================" + "\n-> EMPTY");

			if(getCurrentUser().getDownloadingQueue() != null && getCurrentUser().getDownloadingQueue().size() > 0) {
				SwLogLibrary.v("\n \nQUEUE CONTENT (" + getCurrentUser().getDownloadingQueue().size() +") : " + "\n========================================================");
				for (Object lElement : getCurrentUser().getDownloadingQueue()) {
					SwLogLibrary.v("-> " + lElement.toString());	
				}
			} else 
				SwLogLibrary.v("\n \nQUEUE CONTENT (0) : " + "\n========================================================" + "\n-> EMPTY");
			
			if(getCurrentTrackQueue() != null && getCurrentTrackQueue().size() > 0) {
				SwLogLibrary.v("\n \nQUEUE TRACKS (" + getCurrentTrackQueue().size() +") : " + "\n========================================================");
				int i = 0;
				for (SwDataTrack lTrack : getCurrentTrackQueue()) {
					SwLogLibrary.v("(" + i + ") -> " + lTrack.toString());	
					i++;
				}
			} else 
				SwLogLibrary.v("\n \nQUEUE TRACKS (0) : " + "\n========================================================" + "\n-> EMPTY");
			
			if(!isDownloadingQueueEmpty()) {
				SwLogLibrary.v("\n \nTRACK FROM EACH CONTENT IN QUEUE : " + "\n========================================================\n");
					
				for (int i = 0; i < getCurrentUser().getDownloadingQueue().size(); i++) {
					if(getCurrentUser().getDownloadingQueue().get(i) instanceof SwDataAlbum)
					{
						for (SwDataTrack lTrack : ((SwDataAlbum)getCurrentUser().getDownloadingQueue().get(i)).getBonusTracks()) {
							SwLogLibrary.v("-> Album n\u00b0 " + i + " :: Track title -> " + lTrack.getTitle());
						}
						SwLogLibrary.v("--------------------------------------------------------");
					}
					else if(getCurrentUser().getDownloadingQueue().get(i) instanceof SwDataPlaylist)
					{
						for (SwDataTrack lTrack : ((SwDataPlaylist)getCurrentUser().getDownloadingQueue().get(i)).getBonusTracks()) {
							SwLogLibrary.v("-> Playlist n\u00b0 " + i + " :: Track title -> " + lTrack.getTitle());
						}
						SwLogLibrary.v("--------------------------------------------------------");
					}
                    else if(getCurrentUser().getDownloadingQueue().get(i) instanceof SwDataFavoriteTracks)
                    {
                        for (SwDataTrack lTrack : ((SwDataFavoriteTracks)getCurrentUser().getDownloadingQueue().get(i)).getBonusTracks()) {
                            SwLogLibrary.v("-> Favorite tracks n\u00b0 " + i + " :: Track title -> " + lTrack.getTitle());
                        }
                        SwLogLibrary.v("--------------------------------------------------------");
                    }
				}
			}

            if(offlineCoversList != null && offlineCoversList.size() > 0) {
                SwLogLibrary.v("\n \nCOVERS OFFLINE (" + offlineCoversList.size() +") : " + "\n========================================================");
                for (Map.Entry<String, SwDataOfflineCoverReference> entry : offlineCoversList.entrySet()) {
                    SwLogLibrary.v("-> " + String.valueOf(entry.getValue()));
                }
            } else
                SwLogLibrary.v("\n \nCOVERS OFFLINE (0) : " + "\n========================================================" + "\n-> EMPTY" + "\n \n");

		}
	}

    // ####################################################### //
    //                                                         //
    //                  WS LISTENERS		                      //
    //                                                         //
    // ####################################################### //

    SwWebServiceResult<SwFeedAlbum> getAlbumListener = new SwWebServiceResult<SwFeedAlbum>() {
        @Override
        public void onResponse(SwFeedAlbum response, Exception error, Object requestTag) {
            if(error == null && response != null && response.getWsResults() != null) {
                // Only the first album of the response is taken, and it is added only if no equal
                // album is already offline.
                SwDataAlbum lAlbum = response.getWsResults().get(0);

                Boolean alreadyOffline = false;
                if(userHasAlbumsOffline()) {
                    for (SwDataAlbum elt : getCurrentUser().getAlbumsOffline()) {
                        if(elt.equals(lAlbum)) {
                            alreadyOffline = true;
                            break;
                        }
                    }
                } else {
                    getCurrentUser().setAlbumsOffline(new ArrayList<SwDataAlbum>());
                }

                // Add album to download queue only if not exists
                if(!alreadyOffline) {
                    Boolean result = getCurrentUser().getAlbumsOffline().add(lAlbum);
                    if (result) {
                        addContentToDownloadingQueue(lAlbum);
                        // Save it
                        saveUserDatas();
                    }
                }
            }
            else {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                }
            }
        }
    };

    SwWebServiceResult<SwFeedPlaylist> getPlaylistListener = new SwWebServiceResult<SwFeedPlaylist>() {
        @Override
        public void onResponse(SwFeedPlaylist response, Exception error, Object requestTag) {
            if(error == null && response != null && response.getWsResults() != null) {
               SwDataPlaylist lPlaylist = response.getWsResults().get(0);

                Boolean alreadyOffline = false;
                if(userHasPlaylistsOffline()) {
                    for (SwDataPlaylist elt : getCurrentUser().getPlaylistsOffline()) {
                        if(elt.equals(lPlaylist)) {
                            alreadyOffline = true;
                            break;
                        }
                    }
                } else {
                    getCurrentUser().setPlaylistsOffline(new ArrayList<SwDataPlaylist>());
                }

                // Add playlist to download queue only if not exists
                if(!alreadyOffline) {
                    Boolean result = getCurrentUser().getPlaylistsOffline().add(lPlaylist);
                    if (result) {
                        addContentToDownloadingQueue(lPlaylist);
                        // Save it
                        saveUserDatas();
                    }
                }
            }
            else {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                }
            }
        }
    };

    SwWebServiceResult<SwFeedFavoriteTracks> getFavoritesTracksListener = new SwWebServiceResult<SwFeedFavoriteTracks>() {
        @Override
        public void onResponse(SwFeedFavoriteTracks response, Exception error, Object requestTag) {
            if(error == null && response != null && response.getWsResults() != null) {
                SwDataFavoriteTracks favoriteTracks = response.getFavoriteTracks();

                // A favorites list that is already stored is not replaced here; updates go through
                // the synchronization listener instead.
                if(!userHasFavoriteTracksOffline()) {
                    getCurrentUser().setFavoriteTracksOffline(favoriteTracks);
                    addContentToDownloadingQueue(favoriteTracks);
                    // Save it
                    saveUserDatas();
                }
            }
            else {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                }
            }
        }
    };

    SwWebServiceResult<Integer> logRawStatsOfflineListener = new SwWebServiceResult<Integer>() {
        @Override
        public void onResponse(Integer response, Exception error, Object requestTag) {
            if(error != null) {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("logRawStatsOfflineListener error : " + error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("logRawStatsOfflineListener error : " + error.toString());
                }
                else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("logRawStatsOfflineListener error : " + error.toString());
                }
            }
            else {
                if(SwSdk.DEBUG)
                    SwLogLibrary.w("logRawStatsOfflineListener result : " + response);

                // Only a non-null result counts as success. It removes the batch that was sent and
                // starts on the next one.
                if(response != null) {
                    // Remove all json saved offline datas and restart process
                    removeOfflineStats();
                }
            }
        }
    };

    SwWebServiceResult<SwFeedAlbum> getAlbumForOfflineSynchronizationListener = new SwWebServiceResult<SwFeedAlbum>() {
        @Override
        public void onResponse(SwFeedAlbum response, Exception error, Object requestTag) {
            if(error != null) {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                }
            }
            else {
                // Only the first result is used. The refreshed copy then replaces or re-queues the
                // stored content through addContentToDownloadingQueue.
                SwDataAlbum lAlbum = response.getWsResults().get(0);
                addContentToDownloadingQueue(lAlbum);
                // Save it
                saveUserDatas();
            }
        }
    };

    SwWebServiceResult<SwFeedPlaylist> getPlaylistForOfflineSynchronizationListener = new SwWebServiceResult<SwFeedPlaylist>() {
        @Override
        public void onResponse(SwFeedPlaylist response, Exception error, Object requestTag) {
            if(error != null) {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                }
            }
            else {
                SwDataPlaylist lPlaylist = response.getWsResults().get(0);
                addContentToDownloadingQueue(lPlaylist);
                // Save it
                saveUserDatas();
            }
        }
    };

    SwWebServiceResult<SwFeedFavoriteTracks> getFavoritesTracksForOfflineSynchronizationListener = new SwWebServiceResult<SwFeedFavoriteTracks>() {
        @Override
        public void onResponse(SwFeedFavoriteTracks response, Exception error, Object requestTag) {
            if(error != null) {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e(error.toString());
                }
            }
            else {
                SwDataFavoriteTracks favoriteTracks = response.getFavoriteTracks();
                addContentToDownloadingQueue(favoriteTracks);
                // Save it
                saveUserDatas();
            }
        }
    };

    SwWebServiceResult<Boolean> logoutListener = new SwWebServiceResult<Boolean>() {
        @Override
        public void onResponse(Boolean response, Exception error, Object requestTag) {
            if(error != null) {
                if (error instanceof SwSelrarelError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("1. logoutListener : " + error.toString());
                } else if (error instanceof VolleyError) {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("2. logoutListener : " + error.toString());
                } else {
                    if(SwSdk.DEBUG)
                        SwLogLibrary.e("3. logoutListener : " + error.toString());
                }
            }
            else {
                if(SwSdk.DEBUG)
                    SwLogLibrary.w("Logout result after force offline : " + response);
            }
        }
    };
}
