package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 *
 * Playlist resource.
 *
 */
public class SwDataPlaylist implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = -4618366238276087973L;

    /**
     * duration.
     */
    private String duration;
    /**
     * Playlist description.
     */
    private String description;
    /**
     * Playlist identifier.
     */
    private String playlist_id;
    /**
     * Playlist model.
     */
    private String model;
    /**
     * Playlist owner.
     */
    private String owner;
    /**
     * Playlist visual ref to download.
     */
    private String coverart;
    private String popularity;
    /**
     * Playlist last update date.
     */
    private String last_update;
    /**
     * Playlist name.
     */
    private String name;
    /**
     * Playlist owner pseudo.
     */
    private String owner_pseudo;
    /**
     * Playlist hit (month).
     */
    private String hit_month;
    private String hit_week;
    private String hit_day;
    private String visibility;
    /**
     * Playlist privacy.
     */
    private String privacy;
    /**
     * Playlist number of tracks.
     */
    private String nb_tracks;
    /**
     * Playlist creation date.
     */
    private String creation_date;
    /**
     * Playlist owner name.
     */
    private String owner_name;
    /**
     * Playlist media ref for download.
     */
    private String media;
    private String hit_total;
    /**
     * Playlist owner id.
     */
    private String owner_id;
    private String destination;
    private String last_access;
    /**
     * Bonus.<br>
     * favorite playlist
     */
    private Boolean bonus_favorite;
    /**
     * Bonus.<br>
     * List of tracks.
     */
    private List<SwDataTrack> bonus_track;
    /**
     * Bonus.<br>
     * List of owner (buddy).
     */
    private List<SwDataBuddy> bonus_owner;
    private String release_date;
    private String moderation_status;
    private String original_name;
    private String moderation_name;
    private String note;
    private String moderation_description;
    private String moderation_coverart;

    /**
     * Only the identifier, name and track count are printed, so two playlists with the same id
     * look alike in logs even if their other fields differ.
     */
    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "playlist_id:" + this.playlist_id + ", " + "name:" + this.name + ", " + "nb_tracks:" + this.nb_tracks + "]";
    }

    /**
     * Hashes the lower-case identifier alone to match the case-insensitive equals; playlist_id
     * must be non-null, or hashing throws.
     */
    @Override
    public int hashCode() {
        return this.playlist_id.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Two playlists are equal when they are of exactly the same class and their identifiers match,
     * ignoring case; all other fields are ignored.
     */
    @Override
    public boolean equals (Object pObj) {
        boolean result = false;
        if ( pObj != null ) {
            if ( this == pObj ) {
                result = true;
            } else {
                // getClass() rather than instanceof, so a subclass instance is never equal to a
                // plain SwDataPlaylist. The other object's identifier must be non-null.
                if ( this.getClass() == pObj.getClass() && ((SwDataPlaylist) pObj).getPlaylistId().equalsIgnoreCase(this.playlist_id) ) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Playlist visibility.
     * @return Playlist visibility.
     */
    public String getVisibility () {
        return this.visibility;
    }

    /**
     * Playlist identifier.
     * @return Playlist identifier.
     */
    public String getPlaylistId () {
        return this.playlist_id;
    }

    /**
     * Playlist name.
     * @return Playlist name.
     */
    public String getName () {
        return this.name;
    }

    /**
     * Playlist owner name.
     * @return Playlist owner name.
     */
    public String getOwnerName () {
        return this.owner_name;
    }

    /**
     * Playlist owner identifier.
     * @return Playlist owner identifier.
     */
    public String getOwnerId () {
        return this.owner_id;
    }

    /**
     * Playlist description.
     * @return Playlist description.
     */
    public String getDescription () {
        return this.description;
    }

    /**
     * Playlist privacy.
     * @return Playlist privacy.
     */
    public String getPrivacy () {
        return this.privacy;
    }

    public String getDestination () {
        return this.destination;
    }

    public String getOwner () {
        return this.owner;
    }

    public String getModel () {
        return this.model;
    }

    public String getMedia () {
        return this.media;
    }

    /**
     * The playlist image.
     * @return The playlist image.
     */
    public String getCoverart() {
        return this.coverart;
    }

    /**
     * The playlist duration.
     * @return The playlist duration.
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * The number of tracks.
     * @return The number of tracks.
     */
    public String getNbTracks() {
        return this.nb_tracks;
    }

    public String getReleaseDate () {
        return this.release_date;
    }

    public String getModerationStatus () {
        return this.moderation_status;
    }

    public String getModerationName () {
        return this.moderation_name;
    }

    public String getModerationCoverart () {
        return this.moderation_coverart;
    }

    public String getModerationDescription () {
        return this.moderation_description;
    }

    public String getNote () {
        return this.note;
    }

    public String getOriginalName () {
        return this.original_name;
    }

    public String getHitTotal () {
        return this.hit_total;
    }

    public String getHitDay () {
        return this.hit_day;
    }

    public String getHitWeek () {
        return this.hit_week;
    }

    public String getHitMonth () {
        return this.hit_month;
    }

    public String getPopularity () {
        return this.popularity;
    }

    /**
     * Last update date.
     * @return Last update date.
     */
    public String getLastUpdate () {
        return this.last_update;
    }

    public String getLastAccess () {
        return this.last_access;
    }

    /**
     * Creation date.
     * @return Creation date.
     */
    public String getCreationDate () {
        return this.creation_date;
    }

    public String getOwnerPseudo () {
        return this.owner_pseudo;
    }

    /**
     * Favorite flag (bonus).
     * @return True if favorite.
     */
    public Boolean getBonusFavorite () {
        return this.bonus_favorite;
    }

    public List<SwDataTrack> getBonusTracks () {
        return this.bonus_track;
    }

    public List<SwDataBuddy> getBonusOwner () {
        return this.bonus_owner;
    }

    /**
     * Adds pTrack to the bonus track list unless an equal track is already there. Returns true
     * only when the track was actually added. bonus_track must be non-null.
     */
    public Boolean addTrackWithSynchronization(SwDataTrack pTrack) {
        Boolean result = false;

        Boolean trackAlreadyExists = false;

        // Duplicates are found through SwDataTrack.equals, so what counts as the same track
        // depends on that class.
        for (SwDataTrack trackOffline : this.bonus_track) {
            if (trackOffline.equals(pTrack)) {
                trackAlreadyExists = true;
                break;
            }
        }

        // Also treats a refused add as failure, so the result reflects the list's final state.
        if (trackAlreadyExists || !this.bonus_track.add(pTrack)) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Removes the first track equal to pTrack and returns true, or returns false if none matches.
     * bonus_track must be non-null.
     */
    public Boolean deleteTrackWithSynchronization(SwDataTrack pTrack) {
        Boolean result = false;

        int i = 0;
        for (SwDataTrack track : this.bonus_track) {
            if (track.equals(pTrack)) {
                // Removing by the running index inside the for-each is only valid because the loop
                // breaks right after; continuing to iterate would hit a modified list.
                this.bonus_track.remove(i);
                result = true;
                break;
            }
            i++;
        }

        return result;
    }
}
