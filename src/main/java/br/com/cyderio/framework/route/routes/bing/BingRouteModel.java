package br.com.cyderio.framework.route.routes.bing;

/**
 * Gson target for the Bing Maps routes JSON. Field names equal the JSON keys.
 */
public class BingRouteModel {

    private Resourceset[] resourceSets;

    public Resourceset[] getResourceSets() {
        return resourceSets;
    }

    public static class Resourceset {
        private Resource[] resources;

        public Resource[] getResources() {
            return resources;
        }
    }

    /**
     * travelDistance is in the unit the request asks for (km).
     */
    public static class Resource {
        private double travelDistance;
        private RoutePath routePath;

        public double getTravelDistance() {
            return travelDistance;
        }

        public RoutePath getRoutePath() {
            return routePath;
        }
    }

    public static class RoutePath {
        private Line line;

        public Line getLine() {
            return line;
        }
    }

    /**
     * Each coordinate is a [latitude, longitude] pair.
     */
    public static class Line {
        private float[][] coordinates;

        public float[][] getCoordinates() {
            return coordinates;
        }
    }
}
