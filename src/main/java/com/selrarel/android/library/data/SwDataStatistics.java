/*
 * Carries playback statistics as five pairs of string fields, one start-seconds value and one log
 * identifier each for the service, a collection, an album, a playlist and a track. Values enter
 * through the setters or through the copying constructor, and leave either as one semicolon-joined
 * key=value string from getStatToSend or as a multi-line dump from toString. No field is checked,
 * parsed or converted, so every value stays exactly the text it was given.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;

public class SwDataStatistics implements Serializable {
	private static final long serialVersionUID = 1114437997587682506L;

	private String service_start_seconds;
	private String log_service_id;
	private String collection_start_seconds;
	private String log_collection_id;
	private String album_start_seconds;
	private String log_album_id;
	private String playlist_start_seconds;
	private String log_playlist_id;
	private String track_start_seconds;
	private String log_track_id;

	/**
	 * Leaves all ten fields null until the setters run; getStatToSend on such an object writes the
	 * text "null" for every key.
	 */
	public SwDataStatistics() {

	}

	/**
	 * Copies a field only when the source value is non-null and non-empty, so an empty string in
	 * the source becomes null here and the copy is not always an exact duplicate. A null source
	 * yields the same all-null object as the empty constructor.
	 */
	public SwDataStatistics(SwDataStatistics pStats) {
		if (pStats != null) {
			if (pStats.getService_start_seconds() != null && !pStats.getService_start_seconds().isEmpty()) {
				this.service_start_seconds = pStats.getService_start_seconds();
			}
			if (pStats.getLog_service_id() != null && !pStats.getLog_service_id().isEmpty()) {
				this.log_service_id = pStats.getLog_service_id();
			}
			if (pStats.getCollection_start_seconds() != null && !pStats.getCollection_start_seconds().isEmpty()) {
				this.collection_start_seconds = pStats.getCollection_start_seconds();
			}
			if (pStats.getLog_collection_id() != null && !pStats.getLog_collection_id().isEmpty()) {
				this.log_collection_id = pStats.getLog_collection_id();
			}
			if (pStats.getAlbum_start_seconds() != null && !pStats.getAlbum_start_seconds().isEmpty()) {
				this.album_start_seconds = pStats.getAlbum_start_seconds();
			}
			if (pStats.getLog_album_id() != null && !pStats.getLog_album_id().isEmpty()) {
				this.log_album_id = pStats.getLog_album_id();
			}
			if (pStats.getPlaylist_start_seconds() != null && !pStats.getPlaylist_start_seconds().isEmpty()) {
				this.playlist_start_seconds = pStats.getPlaylist_start_seconds();
			}
			if (pStats.getLog_playlist_id() != null && !pStats.getLog_playlist_id().isEmpty()) {
				this.log_playlist_id = pStats.getLog_playlist_id();
			}
			if (pStats.getTrack_start_seconds() != null && !pStats.getTrack_start_seconds().isEmpty()) {
				this.track_start_seconds = pStats.getTrack_start_seconds();
			}
			if (pStats.getLog_track_id() != null && !pStats.getLog_track_id().isEmpty()) {
				this.log_track_id = pStats.getLog_track_id();
			}
		}
	}

	/**
	 * Setters store the value as given, including null or empty text, with no check on format.
	 */
	public void setService_start_seconds(String value) {
		this.service_start_seconds = value;
	}

	public String getService_start_seconds() {
		return this.service_start_seconds;
	}

	public void setLog_service_id(String value) {
		this.log_service_id = value;
	}

	public String getLog_service_id() {
		return this.log_service_id;
	}

	public void setCollection_start_seconds(String value) {
		this.collection_start_seconds = value;
	}

	public String getCollection_start_seconds() {
		return this.collection_start_seconds;
	}

	public void setLog_collection_id(String value) {
		this.log_collection_id = value;
	}

	public String getLog_collection_id() {
		return this.log_collection_id;
	}

	public void setAlbum_start_seconds(String value) {
		this.album_start_seconds = value;
	}

	public String getAlbum_start_seconds() {
		return this.album_start_seconds;
	}

	public void setLog_album_id(String value) {
		this.log_album_id = value;
	}

	public String getLog_album_id() {
		return this.log_album_id;
	}

	public void setPlaylist_start_seconds(String value) {
		this.playlist_start_seconds = value;
	}

	public String getPlaylist_start_seconds() {
		return this.playlist_start_seconds;
	}

	public void setLog_playlist_id(String value) {
		this.log_playlist_id = value;
	}

	public String getLog_playlist_id() {
		return this.log_playlist_id;
	}

	public void setTrack_start_seconds(String value) {
		this.track_start_seconds = value;
	}

	public String getTrack_start_seconds() {
		return this.track_start_seconds;
	}

	public void setLog_track_id(String value) {
		this.log_track_id = value;
	}

	public String getLog_track_id() {
		return this.log_track_id;
	}

	/**
	 * Statistics to send separated by ';'
	 */
	public String getStatToSend() {
		// Builds ten key=value pairs in a fixed order (service, collection, album, playlist,
		// track, with the start seconds before the log id) separated by ';' and with no trailing
		// separator. String concatenation turns a null field into "null": with only
		// service_start_seconds set to "12", the result begins
		// "service_start_seconds=12;log_service_id=null;" and ends "log_track_id=null".
		return "service_start_seconds=" + this.getService_start_seconds() + ";"
				+ "log_service_id=" + this.getLog_service_id() + ";"
				+ "collection_start_seconds=" + this.getCollection_start_seconds() + ";"
				+ "log_collection_id=" + this.getLog_collection_id() + ";"
				+ "album_start_seconds=" + this.getAlbum_start_seconds() + ";"
				+ "log_album_id=" + this.getLog_album_id() + ";"
				+ "playlist_start_seconds=" + this.getPlaylist_start_seconds() + ";"
				+ "log_playlist_id=" + this.getLog_playlist_id() + ";"
				+ "track_start_seconds=" + this.getTrack_start_seconds() + ";"
				+ "log_track_id=" + this.getLog_track_id();
	}

	@Override
    public String toString () {
        // Lists the fields in alphabetical order rather than the order of getStatToSend, one per
        // line, and prints null fields as "null".
        return "[" + this.getClass().getSimpleName() + " description => " + "\n" +
        		"album_start_seconds:" + this.album_start_seconds + ", " + "\n" +
        		"collection_start_seconds:" + this.collection_start_seconds + ", " + "\n" +
        		"log_album_id:" + this.log_album_id + ", " + "\n" +
        		"log_collection_id:" + this.log_collection_id + ", " + "\n" +
        		"log_playlist_id:" + this.log_playlist_id + ", " + "\n" +
        		"log_service_id:" + this.log_service_id + ", " + "\n" +
        		"log_track_id:" + this.log_track_id + ", " + "\n" +
        		"playlist_start_seconds:" + this.playlist_start_seconds + ", " + "\n" +
        		"service_start_seconds:" + this.service_start_seconds + ", " + "\n" +
        		"track_start_seconds:" + this.track_start_seconds + "]";
    }

}
