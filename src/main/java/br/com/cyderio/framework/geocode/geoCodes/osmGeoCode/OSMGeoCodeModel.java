/*
 * The wrapper key gives Gson an object to read the results list into. Each entry holds its point,
 * one display string and an address broken into parts.
 */
package br.com.cyderio.framework.geocode.geoCodes.osmGeoCode;

import java.util.List;

/**
 * Gson target for the Nominatim JSON, which OSMGeoCode wraps as {"osmGeoCode":[...]}. lat and lon
 * come as strings.
 */
public class OSMGeoCodeModel {

    /**
     * Null when the wrapped JSON has no entries under the wrapper key.
     */
    private List<OsmGeoCode> osmGeoCode;

    public List<OsmGeoCode> getOsmGeoCode() {
        return osmGeoCode;
    }

    public static class OsmGeoCode {
        /**
         * These are text, so they must be parsed before any distance is worked out from them.
         */
        private String lat;
        private String lon;
        private String display_name;
        /**
         * Any part of the address that the service omits is left null.
         */
        private Address address;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public Address getAddress() {
            return address;
        }
    }

    /**
     * Road and house_number are separate, so a full street line has to join the two parts.
     */
    public static class Address {
        private String road;
        private String suburb;
        private String house_number;
        private String city;
        private String state;
        private String country;

        public String getRoad() {
            return road;
        }

        public String getSuburb() {
            return suburb;
        }

        public String getHouse_number() {
            return house_number;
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
    }
}
