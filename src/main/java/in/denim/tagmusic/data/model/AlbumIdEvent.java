/*
 * Tag event that carries one album id, fixed at construction.
 */
package in.denim.tagmusic.data.model;

public class AlbumIdEvent implements TagEvent{
	
	private int id;
	
	public AlbumIdEvent(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
}
