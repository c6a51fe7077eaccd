/*
 * Holds a collection name and a playing flag as plain mutable fields; the flag starts false until
 * setPlaying is called, and nothing is validated.
 */
package com.drarono.lecargemproj.datastructure;

public class CollectionData {
	private String collectionName;
	private boolean isPlaying;
	public String getCollectionName() {
		return collectionName;
	}
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
