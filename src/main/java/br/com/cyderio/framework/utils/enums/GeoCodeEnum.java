/*
 * Names the geocoding providers by fixed integer codes, with a lookup from code to constant and a
 * display name for each.
 */
package br.com.cyderio.framework.utils.enums;

public enum GeoCodeEnum {
    GOOGLE(0), BING(1), HERE(2), OSM(3), WAYOSM(4), FOURSQUARE(5), ERRO(6);

    private int geoCode;

    GeoCodeEnum(int geoCode) {
        this.geoCode = geoCode;
    }

    /**
     * Scans all constants in order. An unknown code returns null rather than ERRO: from(6) gives
     * ERRO, but from(7) gives null.
     */
    public static GeoCodeEnum from(int geoCode) {
        for (GeoCodeEnum h : GeoCodeEnum.values()) {
            if (h.geoCode == geoCode) {
                return h;
            }
        }
        return null;
    }

    public int getInt() {
        return geoCode;
    }

    @Override
    public String toString() {

        // ERRO has no case of its own and falls through to the "Erro" return below.
        switch (this) {

            case GOOGLE:
                return "Google";

            case OSM:
                return "Open Street Maps";

            case WAYOSM:
                return "WayTaxi Maps";

            case BING:
                return "Bing";

            case HERE:
                return "Here";

            case FOURSQUARE:
                return "Foursquare";

        }
        return "Erro";
    }
}
