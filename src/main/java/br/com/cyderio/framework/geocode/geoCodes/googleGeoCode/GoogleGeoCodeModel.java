/*
 * Holds results, each with its address parts, full text and point. The nested fields are
 * package-private, so code in this package reads them directly.
 */
package br.com.cyderio.framework.geocode.geoCodes.googleGeoCode;

import java.util.List;

/**
 * Gson target for the Google geocoding JSON. Field names equal the JSON keys.
 */
public class GoogleGeoCodeModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        /**
         * Each part carries long and short names plus the types that say which part it is.
         */
        List<AddressComponent> address_components;
        String formatted_address;
        Geometry geometry;

        public List<AddressComponent> getAddress_components() {
            return address_components;
        }

        public String getFormatted_address() {
            return formatted_address;
        }
    }

    public static class AddressComponent {
        String long_name;
        String short_name;
        List<String> types;
    }

    public static class Geometry {
        Location location;
    }

    /**
     * Unlike Nominatim, lat and lng arrive here as numbers.
     */
    public static class Location {
        double lat;
        double lng;
    }
}
