/*
 * Media with only a type, an optional subtype and an id; every text and cover accessor returns
 * null.
 */
package fr.ixrerel.data;

import fr.ixrerel.data.base.Media;

public class SpecialMedia extends Media {
	
	public final Type subType;
	
	private final int id;

	public SpecialMedia(Type type) {
		// The shorter constructors default the subtype to null and the id to 0.
		this(type, null, 0);
	}

	public SpecialMedia(Type type, Type subType) {
		this(type, subType, 0);
	}

	public SpecialMedia(Type type, Type subType, int id) {
		super(type);
		this.subType = subType;
		this.id = id;
	}

	@Override
	public String getCoverUrl(boolean big) {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getArtist() {
		return null;
	}
}
