/*
 * Holds one user account as string fields, plus a few device-side settings and offline
 * collections. Identity rests on buddy_id alone: equals compares it without regard to case, and
 * hashCode hashes it. The offline album and playlist lists, the download bitrate, the Wi-Fi sync
 * flag and the force-offline flag are read through SwOfflineManager. While its current user is
 * null, those getters return fixed defaults instead of the stored values, yet the setters always
 * store. Most remaining fields have no setter in this class, so here they can only be read.
 */
package com.selrarel.android.library.data;

import com.selrarel.android.library.tools.SwOfflineManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwDataBuddy implements Serializable
{
    /**
     * Changing this value makes Java reject instances serialized under the old value.
     */
    private static final long   serialVersionUID = 3867327040249958394L;

    private String              pseudo;
    private String              login;
    private String              nb_playlists;
    private String              email;
    private String              buddy_id;
    private String              subscription;
    private String              buddy_check;
    private String              tribe_id;
    private String              civility;
    private String              first_name;
    private String              last_name;
    private String              avatar;
    private String              phone;
    private String              address;
    private String              address2;
    private String              zip;
    private String              city;
    private String              birthdate;
    private String              nb_friends;
    private String              cloud_option;
    private String              cloud_tracks_quantity;
    private String              cloud_tracks_size;
    private String              optin;
    private String              mailing;
    private String              msisdn;
    private String              snowkey;
    private String              category;
    private String              status;
    private String              expiration_date;
    private String              cb_expiration;
    private String              cb_validity;
    private String              cb_hashcode;
    private String              activity;
    private String              status_profile;
    private String              status_library;
    private String              status_activity;
    private String              status_friends;
    private String              facebook_id;
    private String              moderation_status;
    private String              moderation_login;
    private String              moderation_avatar;
    private String              nb_connection;
    private String              last_session_id;
    private String              last_access;
    private String              last_update_date;
    private String              db_time;
    private String              status_selrarel_notification;
    private String              status_facebook_notification;
    private String              selrarel_notification;
    private String              facebook_notification;
    private String              admin_multipass;
    private String              last_synchro_date;
    private String              mailing_genre_id;
    private String              nb_eclaireur;
    private String              openid;
    /**
     * The album and playlist getters hide these two lists behind the current-user check; the
     * favorite tracks getter returns its field directly.
     */
    private List<SwDataAlbum>   albumsOffline;
    private List<SwDataPlaylist>playlistsOffline;
    private SwDataFavoriteTracks favoriteTracksOffline;

    // Variables locales, non issues du Webservice
    private ArrayList<Object>   downloadingQueue;
    /**
     * Download quality setting; it starts as "min", which is also what getBitrateDownload reports
     * when there is no current user.
     */
    private String              bitrateDownload;
    private Boolean             synchronizationWithWIFI;     ;
    private Boolean             forceOffline;

    private List<SwDataSubscription>active_subscription;

    public SwDataBuddy ()
    {
        // Java deserialization does not run this constructor, so these defaults apply only to
        // instances built with new; restored instances keep the stored values.
        this.downloadingQueue = new ArrayList<Object>();
        this.bitrateDownload = "min";
        this.synchronizationWithWIFI = true;
        this.forceOffline = false;
    }

    @Override
    public String toString ()
    {
        // Reads the fields directly, so it shows the stored settings even when the getters would
        // return their no-user defaults.
        return "[" + this.getClass ().getSimpleName () + " description => " + "buddy_id:" + buddy_id + ", " + "login:"
                + login + ", " + "bitrateDownload:" + bitrateDownload + ", " + "synchronizationWithWIFI:"
                + synchronizationWithWIFI + ", " + "forceOffline:" + forceOffline + "]";
    }

    @Override
    public int hashCode ()
    {
        // Throws NullPointerException while buddy_id is null, so the id must be set before the
        // object goes into a hash-based collection.
        return buddy_id.hashCode ();
    }

    @Override
    public boolean equals (final Object pObj)
    {
        if (pObj == null)
        {
            return false;
        }

        if (this == pObj)
        {
            return true;
        }

        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass () != pObj.getClass ())
        {
            return false;
        }

        // Case-insensitive id match: ids "AB12" and "ab12" are equal. A null id on the other
        // object throws NullPointerException, while a null id on this one just gives false.
        return ((SwDataBuddy) pObj).getBuddyId ().equalsIgnoreCase (this.buddy_id);
    }

    public String getPseudo ()
    {
        return pseudo;
    }

    public String getLogin ()
    {
        return login;
    }

    public String getNbPlaylists ()
    {
        return nb_playlists;
    }

    public String getEmail ()
    {
        return email;
    }

    public String getBuddyId ()
    {
        return buddy_id;
    }

    public String getSubscription ()
    {
        return subscription;
    }

    public String getBuddyCheck ()
    {
        return buddy_check;
    }

    public String getTribeId ()
    {
        return tribe_id;
    }

    public String getCivility ()
    {
        return civility;
    }

    public String getFirstName ()
    {
        return first_name;
    }

    public String getLastName ()
    {
        return last_name;
    }

    public String getAvatar ()
    {
        return avatar;
    }

    public String getPhone ()
    {
        return phone;
    }

    public String getAddress ()
    {
        return address;
    }

    public String getAddress2 ()
    {
        return address2;
    }

    public String getZip ()
    {
        return zip;
    }

    public String getCity ()
    {
        return city;
    }

    public String getBirthdate ()
    {
        return birthdate;
    }

    public String getNbFriends ()
    {
        return nb_friends;
    }

    public String getCloudOption ()
    {
        return cloud_option;
    }

    public String getCloudTracksQuantity ()
    {
        return cloud_tracks_quantity;
    }

    public String getCloudTracksSize ()
    {
        return cloud_tracks_size;
    }

    public String getOptin ()
    {
        return optin;
    }

    public String getMailing ()
    {
        return mailing;
    }

    public String getMsisdn ()
    {
        return msisdn;
    }

    public String getSnowkey ()
    {
        return snowkey;
    }

    public String getCategory ()
    {
        return category;
    }

    public String getStatus ()
    {
        return status;
    }

    public String getExpirationDate ()
    {
        return expiration_date;
    }

    public String getCbExpiration ()
    {
        return cb_expiration;
    }

    public String getCbValidity ()
    {
        return cb_validity;
    }

    public String getCbHashcode ()
    {
        return cb_hashcode;
    }

    public String getActivity ()
    {
        return activity;
    }

    public String getStatusProfile ()
    {
        return status_profile;
    }

    public String getStatusLibrary ()
    {
        return status_library;
    }

    public String getStatusActivity ()
    {
        return status_activity;
    }

    public String getStatusFriends ()
    {
        return status_friends;
    }

    public String getFacebookId ()
    {
        return facebook_id;
    }

    public String getModerationStatus ()
    {
        return moderation_status;
    }

    public String getModerationLogin ()
    {
        return moderation_login;
    }

    public String getModerationAvatar ()
    {
        return moderation_avatar;
    }

    public String getNbConnection ()
    {
        return nb_connection;
    }

    public String getLastSessionId ()
    {
        return last_session_id;
    }

    public String getLastAccess ()
    {
        return last_access;
    }

    public String getLastUpdateDate ()
    {
        return last_update_date;
    }

    public String getDbTime ()
    {
        return db_time;
    }

    public String getStatusSelrarelNotification ()
    {
        return status_selrarel_notification;
    }

    public String getStatusFacebookNotification ()
    {
        return status_facebook_notification;
    }

    public String getSelrarelNotification ()
    {
        return selrarel_notification;
    }

    public String getFacebookNotification ()
    {
        return facebook_notification;
    }

    public ArrayList<Object> getDownloadingQueue ()
    {
        // Returns the live list, so changes made by the caller alter this object's queue.
        return this.downloadingQueue;
    }

    public void setDownloadingQueue (final ArrayList<Object> pWaitingQueue)
    {
        this.downloadingQueue = pWaitingQueue;
    }

    public List<SwDataAlbum> getAlbumsOffline ()
    {
        // Null whenever SwOfflineManager has no current user, whatever list was stored.
        return (SwOfflineManager.getInstance ().getCurrentUser () == null ? null : this.albumsOffline);
    }

    public void setAlbumsOffline (final List<SwDataAlbum> albums)
    {
        this.albumsOffline = albums;
    }

    public List<SwDataPlaylist> getPlaylistsOffline ()
    {
        return (SwOfflineManager.getInstance ().getCurrentUser () == null ? null : this.playlistsOffline);
    }

    public void setPlaylistsOffline (final List<SwDataPlaylist> playlists)
    {
        this.playlistsOffline = playlists;
    }

    public SwDataFavoriteTracks getFavoriteTracksOffline ()
    {
        return this.favoriteTracksOffline;
    }

    public void setFavoriteTracksOffline (final SwDataFavoriteTracks favoriteTracks)
    {
        this.favoriteTracksOffline = favoriteTracks;
    }

    public String getBitrateDownload ()
    {
        // With no current user this is always "min"; otherwise it is the stored value, which is
        // null if null was set.
        return (SwOfflineManager.getInstance ().getCurrentUser () == null ? "min" : this.bitrateDownload);
    }

    public void setBitrateDownload (final String value)
    {
        this.bitrateDownload = value;
    }

    public Boolean getSynchronizationWithWIFI ()
    {
        // With no current user this is always true, whatever was stored.
        return (SwOfflineManager.getInstance ().getCurrentUser () == null ? Boolean.valueOf (true) : this.synchronizationWithWIFI);
    }

    public void setSynchronizationWithWIFI (final Boolean value)
    {
        this.synchronizationWithWIFI = value;
    }

    public Boolean getForceOffline ()
    {
        // With no current user this is always false, whatever was stored.
        return (SwOfflineManager.getInstance ().getCurrentUser () == null ? Boolean.valueOf (false) : this.forceOffline);
    }

    public void setForceOffline (final Boolean value)
    {
        this.forceOffline = value;
    }

    public String getAdminMultipass ()
    {
        return admin_multipass;
    }

    public String getLastSynchroDate ()
    {
        return last_synchro_date;
    }

    public String getMailingGenreId ()
    {
        return mailing_genre_id;
    }

    public String getNbEclaireur ()
    {
        return nb_eclaireur;
    }

    public String getOpenid ()
    {
        return openid;
    }

    public SwDataSubscription getActiveSubscription ()
    {
        // Only the first entry counts as active; a null or empty list gives null.
        return this.active_subscription != null && this.active_subscription.size () > 0 ? this.active_subscription.get (0) : null;
    }

    public String getCurrentUserActiveSubscriptionName ()
    {
        // Null when there is no active subscription or when its name is null, empty, or the text
        // "null" in any case; for example "NULL" gives null, while "Gold" comes back unchanged.
        return (this == null || this.getActiveSubscription () == null || this.getActiveSubscription ().getName () == null
                || this.getActiveSubscription ().getName ().equalsIgnoreCase ("null") || this.getActiveSubscription ().getName ().isEmpty() ? null : this.getActiveSubscription ().getName ());
    }

    public String getDisplayName ()
    {
        final StringBuilder builder = new StringBuilder ();
        // A non-null pseudo wins even when empty, so pseudo "" yields "". Otherwise first and last
        // names are joined, and null or empty parts are skipped: "X" and "Y" give "X Y", "X" alone
        // gives "X " with a trailing space, and neither gives "".
        if (this.getPseudo () != null)
        {
            builder.append (this.getPseudo ());
        }
        else
        {
            if (this.getFirstName () != null && !"".equals (this.getFirstName ()))
            {
                builder.append (this.getFirstName ()).append (" ");
            }
            if (this.getLastName () != null && !"".equals (this.getLastName ()))
            {
                builder.append (this.getLastName ());
            }
        }

        return builder.toString ();
    }
}
