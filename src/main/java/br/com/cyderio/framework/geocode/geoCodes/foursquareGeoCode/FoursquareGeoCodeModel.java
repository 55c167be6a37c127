/*
 * The nested classes follow the JSON nesting from response to venues to each venue's location. The
 * fields are private and have no setters, so only Gson's reflection fills them.
 */
package br.com.cyderio.framework.geocode.geoCodes.foursquareGeoCode;

import java.util.List;

/**
 * Gson target for the Foursquare venues search JSON. Field names equal the JSON keys.
 */
public class FoursquareGeoCodeModel {

    /**
     * Stays null when the JSON has no "response" key, since Gson leaves missing fields at their
     * defaults.
     */
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * May be null or empty when the search found no venue.
         */
        private List<Venue> venues;

        public List<Venue> getVenues() {
            return venues;
        }
    }

    public static class Venue {
        private String name;
        private Location location;

        public String getName() {
            return name;
        }

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private String address;
        private String city;
        private String state;
        private String country;
        /**
         * The address already split into display lines.
         */
        private List<String> formattedAddress;
        /**
         * Doubles default to 0 when the key is missing, and 0 is also a valid coordinate.
         */
        private double lat;
        private double lng;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public List<String> getFormattedAddress() {
            return formattedAddress;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
