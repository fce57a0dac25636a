// Plain stand-in for org.bingmaps.rest.models.Location (Bing Maps REST client); not the real library.
package org.bingmaps.rest.models;

public class Location {

    public Address Address;
}
