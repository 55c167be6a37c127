/*
 * Plain data classes that Gson fills from a HERE geocoder JSON reply. The nesting runs from
 * Response through a View list and a Result list to Location, which holds Address and
 * DisplayPosition. HereGeoCode walks this chain to build Endereco entries. Gson's default field
 * naming is used, so each field name, capitals included, must match its JSON key exactly, and
 * renaming Label to label would leave it null. The getters and setters only read and write their
 * own field.
 */
package br.com.cyderio.framework.geocode.geoCodes.hereGeoCode;

import java.util.List;

public class HereGeoCodeModel {

    /**
     * Root key of the reply. It is the only public field, although Gson fills the private ones the
     * same way. A reply without this key leaves it null, and getResponse then returns null.
     */
    public Response Response;

    public Response getResponse() {
        return Response;
    }

    public void setResponse(Response response) {
        Response = response;
    }

    /**
     * Top-level wrapper holding MetaInfo and the View list that HereGeoCode iterates.
     */
    public class Response {
        private MetaInfo MetaInfo;

        /**
         * Null when the reply has no View key. HereGeoCode's loop then throws, and its outer catch
         * returns an empty list.
         */
        private List<View> View;

        public HereGeoCodeModel.MetaInfo getMetaInfo() {
            return MetaInfo;
        }

        public void setMetaInfo(HereGeoCodeModel.MetaInfo MetaInfo) {
            this.MetaInfo = MetaInfo;
        }

        public List<HereGeoCodeModel.View> getView() {
            return View;
        }

        public void setView(List<HereGeoCodeModel.View> View) {
            this.View = View;
        }
    }

    /**
     * One group of matches. HereGeoCode merges the Result lists of all views into a single address
     * list.
     */
    public class View {
        private String _type;
        /**
         * Declared as int, so a JSON ViewId with a fractional part makes Gson reject the whole
         * reply.
         */
        private int ViewId;

        /**
         * Each element yields at most one Endereco, and none if its Location chain is incomplete.
         */
        private List<Result> Result;

        public String get_type() {
            return _type;
        }

        public void set_type(String _type) {
            this._type = _type;
        }

        public int getViewId() {
            return ViewId;
        }

        public void setViewId(int ViewId) {
            this.ViewId = ViewId;
        }

        public List<HereGeoCodeModel.Result> getResult() {
            return Result;
        }

        public void setResult(List<HereGeoCodeModel.Result> Result) {
            this.Result = Result;
        }
    }

    /**
     * A single match. HereGeoCode reads only Location. Relevance is a fraction such as 0.86.
     */
    public class Result {
        private double Relevance;
        /**
         * Kept as plain text; no set of allowed values is checked here.
         */
        private String MatchLevel;
        /**
         * City : 1
         * Street : [1]
         */

        private HereGeoCodeModel.MatchQuality MatchQuality;

        /**
         * The part of a result that HereGeoCode reads. When it is null, that result alone is
         * skipped by the per-result catch.
         */
        private HereGeoCodeModel.Location Location;

        public double getRelevance() {
            return Relevance;
        }

        public void setRelevance(double Relevance) {
            this.Relevance = Relevance;
        }

        public String getMatchLevel() {
            return MatchLevel;
        }

        public void setMatchLevel(String MatchLevel) {
            this.MatchLevel = MatchLevel;
        }

        public HereGeoCodeModel.MatchQuality getMatchQuality() {
            return MatchQuality;
        }

        public void setMatchQuality(HereGeoCodeModel.MatchQuality MatchQuality) {
            this.MatchQuality = MatchQuality;
        }

        public HereGeoCodeModel.Location getLocation() {
            return Location;
        }

        public void setLocation(HereGeoCodeModel.Location Location) {
            this.Location = Location;
        }
    }

    /**
     * Where a match lies: DisplayPosition gives the point stored in GeoPosicao, and Address gives
     * the text fields. MapView and NavigationPosition are parsed alongside them.
     */
    public class Location {
        private String LocationId;
        private String LocationType;

        /**
         * Its Latitude and Longitude become the Endereco's GeoPosicao, in that order.
         */
        private HereGeoCodeModel.DisplayPosition DisplayPosition;

        private HereGeoCodeModel.MapView MapView;

        private HereGeoCodeModel.Address Address;

        /**
         * Unlike DisplayPosition this is a list, so one match can carry several navigation points.
         */
        private List<HereGeoCodeModel.NavigationPosition> NavigationPosition;

        public String getLocationId() {
            return LocationId;
        }

        public void setLocationId(String LocationId) {
            this.LocationId = LocationId;
        }

        public String getLocationType() {
            return LocationType;
        }

        public void setLocationType(String LocationType) {
            this.LocationType = LocationType;
        }

        public HereGeoCodeModel.DisplayPosition getDisplayPosition() {
            return DisplayPosition;
        }

        public void setDisplayPosition(HereGeoCodeModel.DisplayPosition DisplayPosition) {
            this.DisplayPosition = DisplayPosition;
        }

        public List<HereGeoCodeModel.NavigationPosition> getNavigationPosition() {
            return NavigationPosition;
        }

        public void setNavigationPosition(List<HereGeoCodeModel.NavigationPosition> NavigationPosition) {
            this.NavigationPosition = NavigationPosition;
        }

        public HereGeoCodeModel.MapView getMapView() {
            return MapView;
        }

        public void setMapView(HereGeoCodeModel.MapView MapView) {
            this.MapView = MapView;
        }

        public HereGeoCodeModel.Address getAddress() {
            return Address;
        }

        public void setAddress(HereGeoCodeModel.Address Address) {
            this.Address = Address;
        }
    }

    /**
     * Text parts of a match. HereGeoCode copies Street, Label, PostalCode, City, State and Country
     * into Endereco, and Label becomes the full address.
     */
    public class Address {
        private String Label;
        private String Country;
        private String State;
        private String City;
        private String District;
        private String Street;
        /**
         * Kept as a String, so leading zeros and a hyphen survive exactly as sent.
         */
        private String PostalCode;
        /**
         * value : 00000-000
         * key : PostalCodes
         */

        private List<HereGeoCodeModel.AdditionalData> AdditionalData;

        public String getLabel() {
            return Label;
        }

        public void setLabel(String Label) {
            this.Label = Label;
        }

        public String getCountry() {
            return Country;
        }

        public void setCountry(String Country) {
            this.Country = Country;
        }

        public String getState() {
            return State;
        }

        public void setState(String State) {
            this.State = State;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String City) {
            this.City = City;
        }

        public String getDistrict() {
            return District;
        }

        public void setDistrict(String District) {
            this.District = District;
        }

        public String getStreet() {
            return Street;
        }

        public void setStreet(String Street) {
            this.Street = Street;
        }

        public String getPostalCode() {
            return PostalCode;
        }

        public void setPostalCode(String PostalCode) {
            this.PostalCode = PostalCode;
        }

        public List<HereGeoCodeModel.AdditionalData> getAdditionalData() {
            return AdditionalData;
        }

        public void setAdditionalData(List<HereGeoCodeModel.AdditionalData> AdditionalData) {
            this.AdditionalData = AdditionalData;
        }
    }

    /**
     * One key and value pair of extra address data, both kept as text; the sample above shows the
     * shape.
     */
    public class AdditionalData {
        private String value;
        private String key;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Two corner points, each with its own Latitude and Longitude.
     */
    public class MapView {
        private HereGeoCodeModel.TopLeft TopLeft;

        private HereGeoCodeModel.BottomRight BottomRight;

        public HereGeoCodeModel.TopLeft getTopLeft() {
            return TopLeft;
        }

        public void setTopLeft(HereGeoCodeModel.TopLeft TopLeft) {
            this.TopLeft = TopLeft;
        }

        public HereGeoCodeModel.BottomRight getBottomRight() {
            return BottomRight;
        }

        public void setBottomRight(HereGeoCodeModel.BottomRight BottomRight) {
            this.BottomRight = BottomRight;
        }
    }

    /**
     * Same shape as TopLeft, NavigationPosition and DisplayPosition. They are separate classes, so
     * changing one leaves the others untouched.
     */
    public class BottomRight {
        /**
         * Primitive doubles: a missing key leaves 0.0, never null.
         */
        private double Latitude;
        private double Longitude;

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double Latitude) {
            this.Latitude = Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double Longitude) {
            this.Longitude = Longitude;
        }
    }

    public class TopLeft {
        private double Latitude;
        private double Longitude;

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double Latitude) {
            this.Latitude = Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double Longitude) {
            this.Longitude = Longitude;
        }
    }

    /**
     * One element of Location's NavigationPosition list.
     */
    public class NavigationPosition {
        private double Latitude;
        private double Longitude;

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double Latitude) {
            this.Latitude = Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double Longitude) {
            this.Longitude = Longitude;
        }
    }

    /**
     * The point HereGeoCode passes to new GeoPosicao(latitude, longitude).
     */
    public class DisplayPosition {
        /**
         * Primitives, so a result whose position lacks Latitude or Longitude is still kept, with
         * 0.0 in place of the missing value, rather than being skipped.
         */
        private double Latitude;
        private double Longitude;

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double Latitude) {
            this.Latitude = Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double Longitude) {
            this.Longitude = Longitude;
        }
    }

    /**
     * City is a single number and Street a list of numbers, fractions included.
     */
    public class MatchQuality {
        /**
         * A missing City key leaves 0.0.
         */
        private double City;
        /**
         * Boxed Doubles, so the list itself is null when the Street key is absent.
         */
        private List<Double> Street;

        public double getCity() {
            return City;
        }

        public void setCity(double City) {
            this.City = City;
        }

        public List<Double> getStreet() {
            return Street;
        }

        public void setStreet(List<Double> Street) {
            this.Street = Street;
        }
    }

    /**
     * Reply metadata. Timestamp stays as the raw string and is not parsed.
     */
    public class MetaInfo {
        private String Timestamp;

        public String getTimestamp() {
            return Timestamp;
        }

        public void setTimestamp(String Timestamp) {
            this.Timestamp = Timestamp;
        }
    }
}
