// Plain stand-in for org.bingmaps.rest.models.Address (Bing Maps REST client); not the real library.
package org.bingmaps.rest.models;

public class Address {

    public String AddressLine;
    public String Locality;
}
