/*
 * Holds one nearby place: a title, an address and coordinates in degrees. ShowPlaces fills one per
 * JSON entry. The strings start as "" and the coordinates as 0.0 until they are set.
 */
package com.belbezo.fantaxi;

/**
 * One place near the pickup point, as nearby_places returns it.
 */
public class NearbyPlacesList {
	private String titlu = "";
	private String adresa = "";
	private double latitude;
	private double longitude;

	public String getTitlu() { return titlu; }
	public void setTitlu(String titlu) { this.titlu = titlu; }
	public String getAdresa() { return adresa; }
	public void setAdresa(String adresa) { this.adresa = adresa; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
