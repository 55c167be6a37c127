/*
 * Mirrors routes, then legs with their distance in metres, plus one encoded polyline per route.
 * Readers take the length from the legs and the path from the polyline.
 */
package br.com.cyderio.framework.route.routes.google;

import java.util.List;

/**
 * Gson target for the Google Directions JSON. Field names equal the JSON keys.
 */
public class GoogleRouteModel {

    /**
     * Empty or null when no route was found.
     */
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private List<Leg> legs;
        /**
         * Whole-route line in Google's encoded polyline format, which must be decoded into points.
         */
        private Polyline overview_polyline;

        public List<Leg> getLegs() {
            return legs;
        }

        public Polyline getOverview_polyline() {
            return overview_polyline;
        }
    }

    /**
     * A route with several legs has a full length equal to the sum of its legs; for example, 1200
     * and 800 give 2000 metres.
     */
    public static class Leg {
        private Distance distance;

        public Distance getDistance() {
            return distance;
        }
    }

    /**
     * value is in metres.
     */
    public static class Distance {
        private double value;

        public double getValue() {
            return value;
        }
    }

    public static class Polyline {
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
