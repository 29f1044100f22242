package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 *
 * Album resource.
 *
 */
public class SwDataAlbum implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = 5208837351276184412L;

    /**
     * Album identifier.
     */
    private String album_id;
    /**
     * Album title.
     */
    private String title;
    /**
     * Album visual ref to download.
     */
    private String coverart;
    /**
     * Album number of tracks.
     */
    private String nb_tracks;
    /**
     * Album artist identifier.
     */
    private String artist_id;
    /**
     * Album artist name.
     */
    private String artist_name;
    /**
     * Album release date (yyyy-MM-dd).
     */
    private String release_date;
    /**
     * Bonus.<br>
     * List of tracks.
     */
    private List<SwDataTrack> bonus_track;

    /**
     * Used by Gson.
     */
    public SwDataAlbum() {
    }

    /**
     * Builds the album from the album fields of a track; no bonus tracks.
     */
    public SwDataAlbum(SwDataTrack pTrack) {
        // The album is built from the track's album fields alone. nb_tracks and bonus_track stay
        // null, so getNbTracks returns null and the two track list methods need a list set before
        // use.
        this.album_id = pTrack.getAlbumId();
        this.title = pTrack.getAlbumName();
        this.coverart = pTrack.getAlbumCoverart();
        this.artist_id = pTrack.getAlbumArtistId();
        this.artist_name = pTrack.getAlbumArtistName();
        this.release_date = pTrack.getReleaseDate();
    }

    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "album_id:" + this.album_id + ", " + "title:" + this.title + "]";
    }

    /**
     * Hashes the lower-cased identifier to match equals; album_id must be non-null.
     */
    @Override
    public int hashCode() {
        // Locale.US keeps lower-casing the same on every device locale. Ids that differ only in
        // case then hash alike, as equals requires.
        return this.album_id.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Two albums are equal when they are of exactly the same class and their identifiers match,
     * ignoring case; all other fields are ignored.
     */
    @Override
    public boolean equals (Object pObj) {
        boolean result = false;
        if ( pObj != null ) {
            if ( this == pObj ) {
                result = true;
            } else {
                // getClass rather than instanceof, so a subclass instance never equals a
                // SwDataAlbum. The other album's identifier is dereferenced, so it must be
                // non-null.
                if ( this.getClass() == pObj.getClass() && ((SwDataAlbum) pObj).getAlbumId().equalsIgnoreCase(this.album_id) ) {
                    result = true;
                }
            }
        }
        return result;
    }

    public String getAlbumId () {
        return this.album_id;
    }

    public String getTitle () {
        return this.title;
    }

    public String getCoverart () {
        return this.coverart;
    }

    public String getNbTracks () {
        return this.nb_tracks;
    }

    public String getArtistName () {
        return this.artist_name;
    }

    public String getReleaseDate () {
        return this.release_date;
    }

    public List<SwDataTrack> getBonusTracks () {
        return this.bonus_track;
    }

    /**
     * Adds pTrack to the bonus track list unless an equal track is already there. Returns true
     * only when the track was actually added. bonus_track must be non-null.
     */
    public Boolean addTrackWithSynchronization(SwDataTrack pTrack) {
        // Duplicates are found with SwDataTrack.equals, not by reference.
        for (SwDataTrack lTrack : this.bonus_track) {
            if (lTrack.equals(pTrack)) {
                return false;
            }
        }
        return this.bonus_track.add(pTrack);
    }

    /**
     * Removes the first track equal to pTrack and returns true, or returns false if none matches.
     * bonus_track must be non-null.
     */
    public Boolean deleteTrackWithSynchronization(SwDataTrack pTrack) {
        // Index loop so the match can be removed by position. Returning right after the removal
        // keeps the index from going stale.
        for (int i = 0; i < this.bonus_track.size(); i++) {
            if (this.bonus_track.get(i).equals(pTrack)) {
                this.bonus_track.remove(i);
                return true;
            }
        }
        return false;
    }
}
