/*
 * Serializable record of one track's catalogue metadata: nearly every field is a String, alongside
 * favorite and locked flags, bonus album and artist lists, and a local file name and path. An
 * instance is built empty, copied field by field from a SwDataTrackPlayer, or copied from another
 * SwDataTrack while attaching a local file name and path. Identity rests on track_id alone,
 * compared without regard to case in equals and lower-cased in hashCode. getAlbumTrack builds a
 * SwDataAlbum from this track on first use and caches it, and only six fields can be changed after
 * construction, through the setters at the end.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * <b>library</b> <br />
 * Track metadata format.
 */
public class SwDataTrack implements Serializable {

    /**
     * Fixed stream version for Java serialization; a stored instance deserializes into this class
     * only when the declared value matches, otherwise InvalidClassException is thrown.
     */
    private static final long  serialVersionUID = -3298090185982676570L;

    /** Title of the track **/
    private String             title;

    /** Id of the track **/
    private String             track_id;

    /** Isrc of the track **/
    private String             isrc;

    /** Grid of the track **/
    private String             grid;

    /** Private reference of the track **/
    private String             private_reference;

    /** Major id of the track **/
    private String             major_id;

    /** Label id of the track **/
    private String             label_id;

    /** Title of the track version **/
    private String             track_version_title;

    /** Artist that's featuring on this version **/
    private String             featured_artist;

    /** Duration of the track **/
    private String             duration;

    /** Media of the track **/
    private String             media;

    /** Original release date of the track **/
    private String             release_original;

    /** Note of the track **/
    private String             note;

    /** Popularity of the track **/
    private String             popularity;

    /** Last access of a track **/
    private String             last_access;

    /** Date of creation of the track **/
    private String             creation_date;

    /** Album you found the track on **/
    private String             album_id;

    /** Position on the album of the track **/
    private String             position;

    /** Volume of the album of the track **/
    private String             volume;

    /** Release date of the album on which you found the tune **/
    private String             release_date;

    /** Album's coverart of the track **/
    private String             album_coverart;

    /** Album's name of the track **/
    private String             album_name;

    /** Album's artist id of the track **/
    private String             album_artist_id;

    /** Album's artist name of the track **/
    private String             album_artist_name;

    /** Title of the track **/
    private String             track_title;

    /** Explicit flag of the song **/
    private String             explicit;

    /** Partner unique identifier of a song **/
    private String             partner_track_id;

    /** Partner unique identifier of an album **/
    private String             partner_album_id;

    /** Partner URL of the track **/
    private String             partner_track_url;

    /** Adsupported streaming right **/
    private String             adsupported_streaming_right;

    /** Subscription streaming right **/
    private String             subscription_streaming_right;

    /** Total hit stream **/
    private String             hit_streaming_total;

    /** Hit stream this day **/
    private String             hit_streaming_day;

    /** Hit stream this week **/
    private String             hit_streaming_week;

    /** Hit stream this month **/
    private String             hit_streaming_month;

    /** Total hit download **/
    private String             hit_download_total;

    /** Hit download /day **/
    private String             hit_download_day;

    /** Hit download /week **/
    private String             hit_download_week;

    /** Hit download /month **/
    private String             hit_download_month;

    /** Download right of the track **/
    private String             download_right;

    /** Selrarel rights Id **/
    private String             snw_rights;

    /**
     * Has no setter; it is filled only by the two copying constructors, from the source's
     * getPriceCode.
     */
    private String             price_code;

    /** Favorite flag **/
    private Boolean            is_favorite;

    /** Locked flag **/
    private Boolean            is_locked;

    /** Main artist of the album on which you found the track **/
    private String             album_main_artist_name;

    /** Classical style **/
    private String             classical;

    /** Classical composer **/
    private String             classical_composer;

    /** Classical grouping title **/
    private String             classical_grouping_title;

    /** Artist Id of the author of the title **/
    private String             track_artist_id;

    /** Artist name of the author of the title **/
    private String             track_artist_name;

    /** Main artist of the track **/
    private String             track_main_artist_name;

    /** Bonus albums of the track **/
    private List<SwDataAlbum>  bonus_album;

    /** Bonus list of artist of the track **/
    private List<SwDataArtist> bonus_artist;

    /** Link between the class SwDataTrack and the class SwDataAlbum **/
    private SwDataAlbum        albumTrack;

    /** Local file name of the track **/
    private String             localFileName         = "";

    /** Local file path of the track **/
    private String             localFilePath         = "";

    /**
     * The flags start as Boolean false rather than null, so getIsFavorite and getIsLocked on a
     * fresh track return a value that can be unboxed; every other field stays null apart from the
     * two local file fields, which keep their initializers.
     */
    public SwDataTrack() {
        is_favorite = false;
        is_locked = false;
    }

    /**
     * Copies the player's fields one to one, so whatever the player returns, null included, lands
     * here unchanged, even for the two Boolean flags. The player's track source, secure stream and
     * statistics have no counterpart here and are dropped. The local file fields keep their
     * initializers, and albumTrack stays null until getAlbumTrack is called. A null argument
     * throws NullPointerException on the first getter call.
     */
    public SwDataTrack(SwDataTrackPlayer pTrackPlayer) {
        title = pTrackPlayer.getTitle();
        track_id = pTrackPlayer.getTrackId();
        isrc = pTrackPlayer.getIsrc();
        grid = pTrackPlayer.getGrid();
        private_reference = pTrackPlayer.getPrivateReference();
        major_id = pTrackPlayer.getMajorId();
        label_id = pTrackPlayer.getLabelId();
        track_version_title = pTrackPlayer.getTrackVersionTitle();
        featured_artist = pTrackPlayer.getFeaturedArtist();
        duration = pTrackPlayer.getDuration();
        media = pTrackPlayer.getMedia();
        release_original = pTrackPlayer.getReleaseOriginal();
        note = pTrackPlayer.getNote();
        popularity = pTrackPlayer.getPopularity();
        last_access = pTrackPlayer.getLastAccess();
        creation_date = pTrackPlayer.getCreationDate();
        album_id = pTrackPlayer.getAlbumId();
        position = pTrackPlayer.getPosition();
        volume = pTrackPlayer.getVolume();
        release_date = pTrackPlayer.getReleaseDate();
        album_coverart = pTrackPlayer.getAlbumCoverart();
        album_name = pTrackPlayer.getAlbumName();
        album_artist_id = pTrackPlayer.getAlbumArtistId();
        album_artist_name = pTrackPlayer.getAlbumArtistName();
        track_title = pTrackPlayer.getTrackTitle();
        explicit = pTrackPlayer.getExplicit();
        partner_track_id = pTrackPlayer.getPartnerTrackId();
        partner_album_id = pTrackPlayer.getPartnerAlbumId();
        partner_track_url = pTrackPlayer.getPartnerTrackUrl();
        adsupported_streaming_right = pTrackPlayer.getAdsupportedStreamingRight();
        subscription_streaming_right = pTrackPlayer.getSubscriptionStreamingRight();
        hit_streaming_total = pTrackPlayer.getHitStreamingTotal();
        hit_streaming_day = pTrackPlayer.getHitStreamingDay();
        hit_streaming_week = pTrackPlayer.getHitStreamingWeek();
        hit_streaming_month = pTrackPlayer.getHitStreamingMonth();
        hit_download_total = pTrackPlayer.getHitDownloadTotal();
        hit_download_day = pTrackPlayer.getHitDownloadDay();
        hit_download_week = pTrackPlayer.getHitDownloadWeek();
        hit_download_month = pTrackPlayer.getHitDownloadMonth();
        download_right = pTrackPlayer.getDownloadRight();
        snw_rights = pTrackPlayer.getSnwRights();
        price_code = pTrackPlayer.getPriceCode();
        // No null check here: a player whose flag is null yields a null flag, and unboxing
        // getIsFavorite would then throw.
        is_favorite = pTrackPlayer.getIsFavorite();
        is_locked = pTrackPlayer.getIsLocked();

        // These seven fields are assigned only when the source value is non-null; because they are
        // still null at this point, a null source leaves them null, the same outcome as a plain
        // copy.
        if (pTrackPlayer.getAlbumMainArtistName() != null) {
            album_main_artist_name = pTrackPlayer.getAlbumMainArtistName();
        }
        if (pTrackPlayer.getTrackArtistId() != null) {
            track_artist_id = pTrackPlayer.getTrackArtistId();
        }
        if (pTrackPlayer.getTrackArtistName() != null) {
            track_artist_name = pTrackPlayer.getTrackArtistName();
        }
        if (pTrackPlayer.getTrackMainArtistName() != null) {
            track_main_artist_name = pTrackPlayer.getTrackMainArtistName();
        }
        if (pTrackPlayer.getClassical() != null) {
            classical = pTrackPlayer.getClassical();
        }
        if (pTrackPlayer.getClassicalComposer() != null) {
            classical_composer = pTrackPlayer.getClassicalComposer();
        }
        if (pTrackPlayer.getClassicalGroupingTitle() != null) {
            classical_grouping_title = pTrackPlayer.getClassicalGroupingTitle();
        }

        // The lists are taken by reference, not copied, so adding to or removing from a list
        // through either object changes what the other sees.
        bonus_album = pTrackPlayer.getBonusAlbums();
        bonus_artist = pTrackPlayer.getBonusArtists();
    }

    /**
     * Clones pTrack's metadata through its getters, with the same fields and null handling as the
     * player constructor, then stores the given local file name and path in place of pTrack's. The
     * cached albumTrack is not carried over, so the copy builds its own SwDataAlbum on its first
     * getAlbumTrack call. For example, copying a track with id 42 gives an object equal to it,
     * with the same hash code, whatever local path is passed.
     */
    public SwDataTrack(String pLocalFileName, String pLocalFilePath, SwDataTrack pTrack) {
        title = pTrack.getTitle();
        track_id = pTrack.getTrackId();
        isrc = pTrack.getIsrc();
        grid = pTrack.getGrid();
        private_reference = pTrack.getPrivateReference();
        major_id = pTrack.getMajorId();
        label_id = pTrack.getLabelId();
        track_version_title = pTrack.getTrackVersionTitle();
        featured_artist = pTrack.getFeaturedArtist();
        duration = pTrack.getDuration();
        media = pTrack.getMedia();
        release_original = pTrack.getReleaseOriginal();
        note = pTrack.getNote();
        popularity = pTrack.getPopularity();
        last_access = pTrack.getLastAccess();
        creation_date = pTrack.getCreationDate();
        album_id = pTrack.getAlbumId();
        position = pTrack.getPosition();
        volume = pTrack.getVolume();
        release_date = pTrack.getReleaseDate();
        album_coverart = pTrack.getAlbumCoverart();
        album_name = pTrack.getAlbumName();
        album_artist_id = pTrack.getAlbumArtistId();
        album_artist_name = pTrack.getAlbumArtistName();
        track_title = pTrack.getTrackTitle();
        explicit = pTrack.getExplicit();
        partner_track_id = pTrack.getPartnerTrackId();
        partner_album_id = pTrack.getPartnerAlbumId();
        partner_track_url = pTrack.getPartnerTrackUrl();
        adsupported_streaming_right = pTrack.getAdsupportedStreamingRight();
        subscription_streaming_right = pTrack.getSubscriptionStreamingRight();
        hit_streaming_total = pTrack.getHitStreamingTotal();
        hit_streaming_day = pTrack.getHitStreamingDay();
        hit_streaming_week = pTrack.getHitStreamingWeek();
        hit_streaming_month = pTrack.getHitStreamingMonth();
        hit_download_total = pTrack.getHitDownloadTotal();
        hit_download_day = pTrack.getHitDownloadDay();
        hit_download_week = pTrack.getHitDownloadWeek();
        hit_download_month = pTrack.getHitDownloadMonth();
        download_right = pTrack.getDownloadRight();
        snw_rights = pTrack.getSnwRights();
        price_code = pTrack.getPriceCode();
        // Copies the source's flags as they are, so a null flag there stays null here.
        is_favorite = pTrack.getIsFavorite();
        is_locked = pTrack.getIsLocked();

        if (pTrack.getAlbumMainArtistName() != null) {
            album_main_artist_name = pTrack.getAlbumMainArtistName();
        }
        if (pTrack.getTrackArtistId() != null) {
            track_artist_id = pTrack.getTrackArtistId();
        }
        if (pTrack.getTrackArtistName() != null) {
            track_artist_name = pTrack.getTrackArtistName();
        }
        if (pTrack.getTrackMainArtistName() != null) {
            track_main_artist_name = pTrack.getTrackMainArtistName();
        }
        if (pTrack.getClassical() != null) {
            classical = pTrack.getClassical();
        }
        if (pTrack.getClassicalComposer() != null) {
            classical_composer = pTrack.getClassicalComposer();
        }
        if (pTrack.getClassicalGroupingTitle() != null) {
            classical_grouping_title = pTrack.getClassicalGroupingTitle();
        }

        // The arguments replace the initializer values as given; passing null makes
        // getLocalFileName or getLocalFilePath return null afterwards.
        localFileName = pLocalFileName;
        localFilePath = pLocalFilePath;

        // Both tracks share the same list instances after this, as in the player constructor.
        bonus_album = pTrack.getBonusAlbums();
        bonus_artist = pTrack.getBonusArtists();
    }

    /**
     * Summarises only id, title, album name and album id. StringBuilder writes a null field as the
     * text null, so a track with id 42, title Song and no album gives [SwDataTrack description =>
     * track_id:42, title:Song, album_name:null, album_id:null].
     */
    @Override
    public String toString() {
        // The name comes from getClass, so a subclass reports its own simple name.
        StringBuilder lStrBuider = new StringBuilder();
        lStrBuider.append("[").append(getClass().getSimpleName());
        lStrBuider.append(" description => track_id:").append(track_id);
        lStrBuider.append(", title:").append(title);
        lStrBuider.append(", album_name:").append(album_name);
        lStrBuider.append(", album_id:").append(album_id).append("]");
        return lStrBuider.toString();
    }

    /**
     * Depends only on track_id in lower case, matching equals, and throws NullPointerException
     * when track_id is null.
     */
    @Override
    public int hashCode() {
        // Locale.ROOT keeps the lower-casing the same on every device locale, so a given id hashes
        // alike everywhere; for example Abc12 and aBC12 both hash as abc12. Equal tracks need
        // equal hashes for HashMap and HashSet lookups.
        return track_id.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Two tracks are equal when they have the exact same runtime class and their track ids match
     * ignoring case. Every other field is ignored, so Abc12 with one title equals aBC12 with
     * another. A subclass instance never equals a plain SwDataTrack, since getClass is compared
     * rather than instanceof.
     */
    @Override
    public boolean equals(Object obj) {
        // Starts false and is set true only by the identity or id checks below, so null, other
        // types and null ids all fall through to false.
        boolean result = false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else {
                if ((getClass() == obj.getClass())) {
                    SwDataTrack other = (SwDataTrack) obj;
                    // A null id on either side makes the result false.
                    if (track_id != null && track_id.equalsIgnoreCase(other.getTrackId())) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackId() {
        return track_id;
    }

    public String getIsrc() {
        return isrc;
    }

    public String getGrid() {
        return grid;
    }

    public String getPrivateReference() {
        return private_reference;
    }

    public String getMajorId() {
        return major_id;
    }

    public String getLabelId() {
        return label_id;
    }

    public String getTrackVersionTitle() {
        return track_version_title;
    }

    public String getFeaturedArtist() {
        return featured_artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getMedia() {
        return media;
    }

    public String getReleaseOriginal() {
        return release_original;
    }

    public String getNote() {
        return note;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getLastAccess() {
        return last_access;
    }

    public String getCreationDate() {
        return creation_date;
    }

    public String getAlbumId() {
        return album_id;
    }

    public String getPosition() {
        return position;
    }

    public String getVolume() {
        return volume;
    }

    public String getReleaseDate() {
        return release_date;
    }

    public String getAlbumCoverart() {
        return album_coverart;
    }

    public String getAlbumName() {
        return album_name;
    }

    public String getAlbumArtistId() {
        return album_artist_id;
    }

    public String getAlbumArtistName() {
        return album_artist_name;
    }

    public String getTrackTitle() {
        return track_title;
    }

    public String getExplicit() {
        return explicit;
    }

    public String getPartnerTrackId() {
        return partner_track_id;
    }

    public String getPartnerAlbumId() {
        return partner_album_id;
    }

    public String getPartnerTrackUrl() {
        return partner_track_url;
    }

    public String getAdsupportedStreamingRight() {
        return adsupported_streaming_right;
    }

    public String getSubscriptionStreamingRight() {
        return subscription_streaming_right;
    }

    public String getHitStreamingTotal() {
        return hit_streaming_total;
    }

    public String getHitStreamingDay() {
        return hit_streaming_day;
    }

    public String getHitStreamingWeek() {
        return hit_streaming_week;
    }

    public String getHitStreamingMonth() {
        return hit_streaming_month;
    }

    public String getHitDownloadTotal() {
        return hit_download_total;
    }

    public String getHitDownloadDay() {
        return hit_download_day;
    }

    public String getHitDownloadWeek() {
        return hit_download_week;
    }

    public String getHitDownloadMonth() {
        return hit_download_month;
    }

    public String getDownloadRight() {
        return download_right;
    }

    public String getSnwRights() {
        return snw_rights;
    }

    public String getPriceCode() {
        return price_code;
    }

    /**
     * Can return null when the track was copied from a source with a null flag, so unboxing the
     * result directly can throw NullPointerException.
     */
    public Boolean getIsFavorite() {
        return is_favorite;
    }

    /**
     * Accepts null, which later makes getIsFavorite return null.
     */
    public void setIsFavorite(Boolean isFavorite) {
        this.is_favorite = isFavorite;
    }

    public Boolean getIsLocked() {
        return is_locked;
    }

    /**
     * Takes a primitive, so unlike setIsFavorite it can never store null; the value is boxed into
     * the Boolean field.
     */
    public void setIsLocked(boolean isLocked) {
        this.is_locked = isLocked;
    }

    public String getAlbumMainArtistName() {
        return album_main_artist_name;
    }

    public String getClassical() {
        return classical;
    }

    public String getClassicalComposer() {
        return classical_composer;
    }

    public String getClassicalGroupingTitle() {
        return classical_grouping_title;
    }

    public String getTrackArtistId() {
        return track_artist_id;
    }

    public String getTrackArtistName() {
        return track_artist_name;
    }

    public String getTrackMainArtistName() {
        return track_main_artist_name;
    }

    /**
     * Returns the stored list itself, shared with any track or player it was copied from, and null
     * when the source had none.
     */
    public List<SwDataAlbum> getBonusAlbums() {
        return bonus_album;
    }

    public List<SwDataArtist> getBonusArtists() {
        return bonus_artist;
    }

    public SwDataAlbum getAlbumTrack() {
        // Built from this track on the first call and kept, so every later call returns the same
        // SwDataAlbum instance.
        if (albumTrack == null) {
            albumTrack = new SwDataAlbum(this);
        }

        return albumTrack;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    // ============================================================//
    // LIBRARY DATA //
    // ============================================================//

    public void setTrack_id(String track_id) {
        // Changing the id changes both equals and hashCode, so a track already held in a HashSet
        // or used as a HashMap key can no longer be found there after this call.
        this.track_id = track_id;
    }

    /**
     * This setter and the five after it change only their own field; an albumTrack already built
     * by getAlbumTrack is not rebuilt by them.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Changes album_id, which toString reports, without affecting equality.
     */
    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    /**
     * Sets the track artist name, which the constructors fill only when the source value is
     * non-null.
     */
    public void setTrack_artist_name(String track_artist_name) {
        this.track_artist_name = track_artist_name;
    }

    /**
     * Plain assignment with no checks; null is stored as given.
     */
    public void setAlbum_coverart(String album_coverart) {
        this.album_coverart = album_coverart;
    }

    /**
     * Stored as text, like the other rights fields; no format is checked.
     */
    public void setSubscription_streaming_right(String subscription_streaming_right) {
        this.subscription_streaming_right = subscription_streaming_right;
    }
}
