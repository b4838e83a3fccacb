/*
 * Immutable wrapper that holds one TagResult library, set once in the constructor.
 */
package in.denim.tagmusic.data.model;

import in.denim.tagmusic.javaitunes.TagResult;

public final class ItunesSource {

	private final TagResult library;
	
	public ItunesSource(TagResult library) {
		this.library = library;
	}
	
	public TagResult getLibrary() {
		return library;
	}
	
}
