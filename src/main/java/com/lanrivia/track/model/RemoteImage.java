/*
 * Holds four url strings and four id strings as public fields, set directly.
 */
package com.lanrivia.track.model;

public class RemoteImage {
	public String url1;
	public String url2;
	public String url3;
	public String url4;
	public String id1;
	public String id2;
	public String id3;
	public String id4;
}
