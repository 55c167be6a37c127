/*
 * Maps a shared position over RouteEnum to a new provider instance, and moves that position
 * forward or back to the start. The context, the instance and the position are static, so
 * constructing a RouteFactory sets them for every caller. Until then getContext and
 * getRouteFactory return null.
 */
package br.com.cyderio.framework.route;

import android.content.Context;

import br.com.cyderio.framework.route.routes.IRoute;
import br.com.cyderio.framework.route.routes.bing.BingRoute;
import br.com.cyderio.framework.route.routes.google.GoogleRoute;
import br.com.cyderio.framework.route.routes.here.HereRoute;
import br.com.cyderio.framework.utils.enums.RouteEnum;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

public class RouteFactory {

    private static Context context;
    private static RouteFactory routeFactory;
    /**
     * The cursor is shared by all callers and starts at position 0.
     */
    private static RouteEnum routeEnum = RouteEnum.from(0);

    public static Context getContext() {
        return context;
    }
    public static RouteFactory getRouteFactory() {
        return routeFactory;
    }

    public RouteFactory(Context ctx){
        VolleyHelper.init(ctx);
        this.context = ctx;
        this.routeFactory = this;
    }

    public IRoute getRota(){
        return getRota(routeEnum);
    }

    public IRoute getRota(RouteEnum re){
        switch (re){
            case GOOGLE:
                return new GoogleRoute();
            case BING:
                return new BingRoute();
            case HERE:
                return new HereRoute();
        }
        // RouteControler reads this null as the sign that no provider is left.
        return null;
    }

    public IRoute getProximaRota(){
        routeEnum = RouteEnum.from(routeEnum.getInt() + 1);
        return getRota(routeEnum);
    }

    public IRoute getPrimeiraRota(){
        routeEnum = RouteEnum.from(0);
        return getRota(routeEnum);
    }

}
