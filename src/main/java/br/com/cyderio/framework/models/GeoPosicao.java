/*
 * Stores one coordinate pair twice, as degrees in doubles and as integer micro-degrees (E6), and
 * converts it to the Google Maps LatLng and osmdroid GeoPoint types. Each setter updates both
 * forms so they stay in step. The double and String constructors clean their input through
 * corrigeLatLon. The LatLng, GeoPoint and int constructors store values as given. Only the doubles
 * are parceled, and the E6 values are rebuilt from them when read back.
 */
package br.com.cyderio.framework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class GeoPosicao implements Parcelable {

    private double latitude;

    private double longitude;

    private int latitudeE6;

    private int longitudeE6;

    public GeoPosicao() {}

    public GeoPosicao(double latitude, double longitude)
    {
        setLatitude(corrigeLatLon(latitude));
        setLongitude(corrigeLatLon(longitude));
    }

    public GeoPosicao(String latitude, String longitude) {
        setLatitude(corrigeLatLon(Double.parseDouble(latitude)));
        setLongitude(corrigeLatLon(Double.parseDouble(longitude)));
    }

    public GeoPosicao(LatLng posicao) {
        setLatitude(posicao.latitude);
        setLongitude(posicao.longitude);
    }

    public GeoPosicao(GeoPoint posicao) {
        setLatitudeE6(posicao.getLatitudeE6());
        setLongitudeE6(posicao.getLongitudeE6());
    }

    /**
     * Arguments are micro-degrees, so (-23500000, -46600000) gives -23.5 and -46.6 degrees.
     */
    public GeoPosicao(int latitude,int longitude) {

        setLatitudeE6(latitude);
        setLongitudeE6(longitude);
    }

    public GeoPosicao(Parcel in) {
        readFromParcel(in);
    }

    // Values in scientific notation with a positive exponent are scaled down by it, then rounded to 6 decimals
    private double corrigeLatLon(double latLon){
        double posicao = 0;
        int index = 0;

        // Any exception thrown while converting falls through to the return of 0 below, so a value
        // that cannot be converted becomes 0 rather than an error.
        try {
            String lat = String.valueOf(latLon);

            // Only the first digit after "E" is read. For example, -2.35E7 gives digit 7, so i is
            // 6 and the result is -23.5. Values under 1e-3, such as "1.0E-4", are only rounded.
            if (lat.contains("E") && !lat.contains("E-")) {
                index = lat.indexOf("E")+1;
                lat = ""+lat.charAt(index);

                int i = Integer.parseInt(lat)-1;

                posicao = latLon / Math.pow(10,i);
            }else
                posicao = latLon;

            // Locale.ENGLISH fixes the decimal separator as a dot, so Double.parseDouble can read
            // the text back. With DecimalFormat's default half-even rounding, 12.3456789 becomes
            // 12.345679.
            DecimalFormat formatter = (DecimalFormat)
                    NumberFormat.getNumberInstance(Locale.ENGLISH);
            formatter.applyPattern("#.000000");
            String saida = formatter.format(posicao);

            return Double.parseDouble(saida);
        }catch (Exception e){

        }

        return 0;
    }

    public LatLng getGeoPoint() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Built from the E6 values, which the setters keep in step with the doubles.
     */
    public GeoPoint getGeoPointOSM(){
        return new GeoPoint(getLatitudeE6(), getLongitudeE6());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // The cast truncates toward zero, so -23.5 gives -23500000 and 12.3456789 gives 12345678.
        this.latitudeE6 = (int) (latitude * 1E6);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.longitudeE6 = (int) (longitude * 1E6);
    }

    public void setLatitudeE6(int latitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.latitude =  latitudeE6/1E6;
    }

    public void setLongitudeE6(int longitudeE6) {
        this.longitudeE6 = longitudeE6;
        this.longitude =  longitudeE6/1E6;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only degrees are written. readFromParcel passes them through the setters, which rebuild
        // the E6 fields, and it must read in this same order.
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
    }

    private void readFromParcel(Parcel in) {
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
    }

    public static final Parcelable.Creator<GeoPosicao> CREATOR = new Parcelable.Creator<GeoPosicao>() {
        @Override
        public GeoPosicao createFromParcel(Parcel in) {
            return new GeoPosicao(in);
        }

        @Override
        public GeoPosicao[] newArray(int size) {
            return new GeoPosicao[size];
        }
    };

    public static boolean isEqual(GeoPosicao geoPosicao, GeoPosicao geoPosicao2) {
        // Compares exact double values. A position from a LatLng and one rounded by corrigeLatLon
        // can differ in a late decimal and then count as different.
        return geoPosicao.getLatitude() == geoPosicao2.getLatitude() && geoPosicao.getLongitude() == geoPosicao2.getLongitude();
    }
}
