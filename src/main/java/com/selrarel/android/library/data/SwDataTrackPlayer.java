package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class SwDataTrackPlayer implements Serializable {

    /**
     * Changing this value makes previously serialized player tracks fail to deserialize.
     */
    private static final long  serialVersionUID = 2742517011565899492L;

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
     * Passed unchanged into SwDataTrack; not interpreted here.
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

    /** Track source **/
    private String             track_source;

    /**
     * Only exposed through its getter; SwDataTrack does not copy it.
     */
    private String             bonus_secure_stream;

    /**
     * Shared by reference with any SwDataTrack built from this object.
     */
    private List<SwDataAlbum>  bonus_album;

    /** Bonus stat of a track **/
    private SwDataStatistics   bonus_statistics;

    /** Bonus artist of the track **/
    private List<SwDataArtist> bonus_artist;

    /**
     * Flags default to false so getters return non-null unless the fields are overwritten later.
     */
    public SwDataTrackPlayer() {
        this.is_favorite = false;
        this.is_locked = false;
    }


    @Override
    public String toString() {
        StringBuilder lStrBuider = new StringBuilder();
        lStrBuider.append("[").append(getClass().getSimpleName());
        lStrBuider.append(" description => track_id:").append(track_id);
        lStrBuider.append(", title:").append(title);
        lStrBuider.append(", album_id:").append(album_id).append("]");
        return lStrBuider.toString();
    }

    /**
     * Depends only on track_id and throws NullPointerException when it is null.
     */
    @Override
    public int hashCode() {
        // The lower-case id, to match the case-insensitive equals below.
        return track_id.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Equality is based only on exact class plus a case-insensitive track id; a null id on the
     * other object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else {
                if ((getClass() == obj.getClass())) {
                    SwDataTrackPlayer other = (SwDataTrackPlayer) obj;
                    if (other.getTrackId().equalsIgnoreCase(track_id)) {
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

    public String getTrackSource() {
        return track_source;
    }

    public Boolean getIsFavorite() {
        return is_favorite;
    }

    public Boolean getIsLocked() {
        return is_locked;
    }

    public String getBonusSecureStream() {
        return bonus_secure_stream;
    }

    public List<SwDataAlbum> getBonusAlbums() {
        return bonus_album;
    }

    public List<SwDataArtist> getBonusArtists() {
        return bonus_artist;
    }

    public SwDataStatistics getBonusStatistics() {
        return bonus_statistics;
    }
}
