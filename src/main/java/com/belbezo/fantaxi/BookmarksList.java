/*
 * Holds one saved address as plain fields, each with a getter and a setter, and nothing is checked
 * or derived. The six strings start as "", so a getter returns null only after a setter was handed
 * null; lat and lon stay 0.0 until they are set.
 */
package com.belbezo.fantaxi;

/**
 * One saved address, as list_bookmarks returns it.
 */
public class BookmarksList {
	private String title = "";
	private String street = "";
	private String streetNo = "";
	private String building = "";
	private String scara = "";
	private String details = "";
	private double lat;
	private double lon;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getStreetNo() { return streetNo; }
	public void setStreetNo(String streetNo) { this.streetNo = streetNo; }
	public String getBuilding() { return building; }
	public void setBuilding(String building) { this.building = building; }
	public String getScara() { return scara; }
	public void setScara(String scara) { this.scara = scara; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
}
