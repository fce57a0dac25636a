/*
 * Holds the JSON and XML MIME type strings as shared constants.
 */
package com.belbezo.fantaxi;

public class ContentTypes {
    public static final String JSON = "application/json";
    public static final String XML = "application/xml";
}
