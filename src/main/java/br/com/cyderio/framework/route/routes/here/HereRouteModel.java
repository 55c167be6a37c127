/*
 * Mirrors response, then route, then each leg with its length and its maneuvers. Each maneuver's
 * position is one point of the path.
 */
package br.com.cyderio.framework.route.routes.here;

import java.util.List;

/**
 * Gson target for the HERE routing JSON, whose keys are lowercase.
 */
public class HereRouteModel {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * Null or empty when no route was found.
         */
        private List<Route> route;

        public List<Route> getRoute() {
            return route;
        }
    }

    public static class Route {
        /**
         * An array, unlike the list above it; Gson fills either from a JSON array.
         */
        private Leg[] leg;

        public Leg[] getLeg() {
            return leg;
        }
    }

    /**
     * length is in metres.
     */
    public static class Leg {
        private double length;
        /**
         * Joining the maneuver positions in order traces the path, though only at the turn points.
         */
        private Maneuver[] maneuver;

        public double getLength() {
            return length;
        }

        public Maneuver[] getManeuver() {
            return maneuver;
        }
    }

    public static class Maneuver {
        private Position position;

        public Position getPosition() {
            return position;
        }
    }

    public static class Position {
        /**
         * Plain decimal degrees, as doubles.
         */
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
