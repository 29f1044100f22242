/*
 * Serializable value pairing a cover's name with the path of its stored file; SwImageCache decodes
 * the bitmap from that path when SwOfflineManager.isCoverInOffline returns a reference.
 */
package com.selrarel.android.library.tools;

import java.io.Serializable;

public class SwDataOfflineCoverReference implements Serializable {
	
	private static final long serialVersionUID = 2427553685244453269L;
	
	private String coverName = null;
	private String coverFilePath = null;
	
	public SwDataOfflineCoverReference(String pCoverName, String pCoverFilePath){
		this.coverName = pCoverName;
		this.coverFilePath = pCoverFilePath;
	}
	
	public String toString(){
		return "[" + getClass().getSimpleName() + " description => coverName:"+this.coverName+", coverFilePath:"+this.coverFilePath+"]";
	}
	
	/**
	 * Matches on cover name alone, ignoring case, so two paths for "Cover" and "cover" count as
	 * equal.
	 */
	public boolean equals(SwDataOfflineCoverReference o){
		if(o != null){			
			return o.getCoverName().equalsIgnoreCase(this.coverName);
		}
		
		return false;
	}

	/**
	 * @return the coverName
	 */
	public String getCoverName() {
		return coverName;
	}

	/**
	 * @return the coverFilePath
	 */
	public String getCoverFilePath() {
		return coverFilePath;
	}
}
