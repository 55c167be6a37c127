/*
 * Names the routing providers by integer code, with a lookup from code to constant and a display
 * name.
 */
package br.com.cyderio.framework.utils.enums;

public enum RouteEnum {
    GOOGLE(0), BING(1), HERE(2), ERRO(3);

    private int route;

    RouteEnum(int route) {
        this.route = route;
    }

    /**
     * A code with no matching constant, such as 4, returns null.
     */
    public static RouteEnum from(int route) {
        for (RouteEnum h : RouteEnum.values()) {
            if (h.route == route) {
                return h;
            }
        }
        return null;
    }

    public int getInt() {
        return route;
    }

    @Override
    public String toString() {

        switch (this) {

            case GOOGLE:
                return "Google";

            case BING:
                return "Bing";

            case HERE:
                return "Here";

        }
        // Reached by ERRO, which has no case in the switch.
        return "Erro";
    }
}
