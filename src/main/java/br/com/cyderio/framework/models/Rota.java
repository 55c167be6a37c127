/*
 * Holds a route as its source type, total distance and ordered list of positions, and carries it
 * between Android components as a Parcelable. Writing and reading use the same field order: type
 * code, distance, then the positions as an array.
 */
package br.com.cyderio.framework.models;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.cyderio.framework.utils.enums.RouteEnum;

import java.util.Arrays;
import java.util.List;

public class Rota implements Parcelable {

    private RouteEnum routeEnum;
    private double distancia;
    private List<GeoPosicao> posicoesDaRota;

    public Rota() {

    }

    /**
     * Leaves routeEnum null. setRouteEnum must be called before the route is parceled, because
     * writeToParcel reads its int code.
     */
    public Rota(double distancia, List<GeoPosicao> posicoesDaRota) {

        this.distancia = distancia;
        this.posicoesDaRota = posicoesDaRota;
    }

    public Rota(Parcel in) {
        readFromParcel(in);
    }

    public RouteEnum getRouteEnum() {
        return routeEnum;
    }

    public void setRouteEnum(RouteEnum routeEnum) {
        this.routeEnum = routeEnum;
    }

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }

    /**
     * Returns the stored list itself, so changes made through it change this route.
     */
    public List<GeoPosicao> getPosicoesDaRota() {
        return posicoesDaRota;
    }

    public void setPosicoesDaRota(List<GeoPosicao> posicoesDaRota) {
        this.posicoesDaRota = posicoesDaRota;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(getRouteEnum().getInt());
        dest.writeDouble(getDistancia());
        // posicoesDaRota must be non-null. An empty list is written as an empty array and reads
        // back as an empty list.
        dest.writeParcelableArray(getPosicoesDaRota().toArray(new GeoPosicao[0]), flags);
    }

    private void readFromParcel(Parcel in) {

        setRouteEnum(RouteEnum.from(in.readInt()));
        setDistancia(in.readDouble());
        // The array comes back as Parcelable[], so it is copied into a GeoPosicao[]. Arrays.asList
        // gives a fixed-size list, so adding or removing positions after unparceling throws
        // UnsupportedOperationException.
        Parcelable[] posicoes = in.readParcelableArray(GeoPosicao.class.getClassLoader());
        setPosicoesDaRota(Arrays.asList(Arrays.copyOf(posicoes, posicoes.length, GeoPosicao[].class)));
    }

    public static final Parcelable.Creator<Rota> CREATOR = new Parcelable.Creator<Rota>() {
        @Override
        public Rota createFromParcel(Parcel in) {
            return new Rota(in);
        }

        @Override
        public Rota[] newArray(int size) {
            return new Rota[size];
        }
    };
}
