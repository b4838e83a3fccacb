/*
 * Tagging state for one album: the id is fixed at construction, while name and album start as null
 * and are filled in later through the setters.
 */
package in.denim.tagmusic.data.model;

import in.denim.lastfmandroid.album.Album;

public final class AlbumTagInfo{
	
	private int id;
	private String name;
	private Album album;
	
	public AlbumTagInfo(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	public void setAlbum(Album album){
		this.album = album;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public Album getAlbum(){
		return album;
	}
}
