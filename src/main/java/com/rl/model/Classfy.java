/*
 * Plain public-field record: id, name, parent id, image URL, query string and a long time.
 */
package com.rl.model;

public class Classfy {
	public String id;
	public String name;
	public String parentId;
	public String imageUrl;
	public String query;

	public long time;

}
