/*
 * Serializable value holding the four strings that identify one offline track: track id, content
 * id, content type and buddy id. Its equals compares all four, ignoring case.
 */
package com.selrarel.android.library.tools;

import java.io.Serializable;

class SwDataOfflineTrackReference implements Serializable {

	/**
	 * Keeping this value fixed lets instances serialized earlier still deserialize after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 1983348973050089990L;
	
	private String trackId = null;
	private String contentId = null;
	private String contentType = null;
	private String buddyId = null;
	
	public SwDataOfflineTrackReference(String pTrackId, String pContentId, String pContentType, String pBuddyId){
		this.trackId = pTrackId;
		this.contentId = pContentId;
		this.contentType = pContentType;
		this.buddyId = pBuddyId;
	}
	
	public String toString(){
		return "[" + getClass().getSimpleName() + " description => trackId:"+this.trackId+", contentId:"+this.contentId+", contentType:"+this.contentType+", buddyId:"+this.buddyId+"]";
	}
	
	public boolean equals(SwDataOfflineTrackReference o){
		if(o != null){
			
			// Each flag folds in the one before, so && stops calling o's getters at the first
			// mismatch; with trackIds "T1" and "t1" but different buddyIds, contentId is never
			// read. A null field on o throws NullPointerException, while a null field on this just
			// gives false.
			boolean trackIdOk = o.getTrackId().equalsIgnoreCase(this.trackId);
			boolean buddyIdOk = trackIdOk && o.getBuddyId().equalsIgnoreCase(this.buddyId);
			boolean contentIdOk = buddyIdOk && o.getContentId().equalsIgnoreCase(this.contentId);
			boolean contentTypeOk = contentIdOk && o.getContentType().equalsIgnoreCase(this.contentType);
			
			// Given the chaining, this equals contentTypeOk alone.
			return trackIdOk && buddyIdOk && contentIdOk && contentTypeOk;
			
		}
		
		return false;
	}

	/**
	 * @return the trackId
	 */
	public String getTrackId() {
		return trackId;
	}

	/**
	 * @return the contentId
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @return the buddyId
	 */
	public String getBuddyId() {
		return buddyId;
	}
	
}
