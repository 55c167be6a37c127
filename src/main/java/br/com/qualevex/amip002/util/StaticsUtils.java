/*
 * Static helpers shared across the app, grouped by concern: keyboard and cursor handling on
 * EditText views, date and string conversion, decoding of encoded polylines, SharedPreferences
 * flags for stop-data updates, geographic distance and bounds, network and Wi-Fi checks, status
 * bar colour, ListView row lookup, CPF check-digit validation and bitmap loading. The class keeps
 * no mutable state of its own. The update helpers share one preferences file, opened through
 * getPreferencesDateBasePontos, so their keys have to stay distinct within it. Failures are mostly
 * caught and sent to Crashlytics, and the method then returns a fallback value instead of
 * throwing.
 */
package br.com.qualevex.amip002.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import br.com.qualevex.amip002.application.RMTC;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.InternetControler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class StaticsUtils {

    /**
     * Tolerance for the bisection in boundsWithCenterAndLatLngDistance: the search stops once the
     * measured distance is within 1% of the radius.
     */
    private static final float ACCURACY = 0.01f;
    /**
     * Starting step, in degrees, for every longitude and latitude search in
     * boundsWithCenterAndLatLngDistance.
     */
    private static final double ASSUMED_INIT_LATLNG_DIFF = 1.0;
    /**
     * Accepts 11 digits grouped 3-3-3-2, with the dots and the dash each optional, so both
     * "11144477735" and "111.444.777-35" match.
     */
    private static Pattern PATTERN_GENERIC = Pattern.compile("[0-9]{3}\\.?[0-9]{3}\\.?[0-9]{3}\\-?[0-9]{2}");
    /**
     * The lookahead rejects any 11-digit string made of one repeated digit, such as "00000000000".
     * The body then requires exactly 11 digits, so it must run after the dots and dash have been
     * stripped.
     */
    private static Pattern PATTERN_NUMBERS = Pattern.compile("(?=^((?!((([0]{11})|([1]{11})|([2]{11})|([3]{11})|([4]{11})|([5]{11})|([6]{11})|([7]{11})|([8]{11})|([9]{11})))).)*$)([0-9]{11})");

    public static void fechaTecladoEditText(Context context, EditText... editText) {
        for (EditText e : editText) {
            // Looks up the input method service once per view. Each EditText's own window token is
            // passed, so the keyboard closes whichever window holds that view.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
        }
    }

    public static void setCursorEndEdittext(EditText ...editTexts) {
        try {
            for (EditText edt : editTexts) {
                // Empty or null text is skipped, because setSelection needs an index inside the
                // text. Any other failure, such as a null view, is recorded and ends the loop.
                if ((edt.getText() != null) && (edt.getText().length() > 0))
                    edt.setSelection((edt.getText().length()));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static String formatDateToString(Date data, String formato) {
        // Locale.US keeps month and day names in English whatever the device language is.
        return new SimpleDateFormat(formato, Locale.US).format(data);
    }

    public static Date getDateFromString(String _data, String formato) {

        // When parsing fails, the current time is returned rather than null, so callers cannot
        // tell a bad string from "now".
        Date data = new Date();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(formato, Locale.US);
            data = dateFormat.parse(_data);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return data;
    }

    /**
     * Decodes the Google encoded-polyline format. Each coordinate is a delta from the previous
     * one, stored as 5-bit chunks with 63 added to each character value, and a chunk of 0x20 or
     * more means more chunks follow. A malformed string that ends in the middle of a value throws
     * StringIndexOutOfBoundsException.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign (zigzag encoding). For example, 'A' gives b=2 and
            // result=2, which is even, so dlat=1 (0.00001 degrees), while '@' gives result=1,
            // which is odd, so dlat=~0=-1.
            int dlat = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // Values are stored as whole units of 1e-5 degrees, so dividing by 1E5 yields degrees.
            LatLng latLng = new LatLng((lat / 1E5), (lng / 1E5));
            poly.add(latLng);
        }
        return poly;
    }

    public static SharedPreferences getGCMPreferencesPush(Context context) {
        return context.getSharedPreferences("push_mensagem", Context.MODE_PRIVATE);
    }

    public static String getDataBasePontosAtualizacao(final Context context) {

        SharedPreferences pref = getPreferencesDateBasePontos(context);

        // The pref != null checks here and in getDataDownloadPontos are the only guards; the
        // setters call edit() on the result directly.
        return (pref != null) ? pref.getString("data_base_atualizacao", "") : "";
    }

    public static String getDataDownloadPontos(final Context context) {

        SharedPreferences pref = getPreferencesDateBasePontos(context);

        return (pref != null) ? pref.getString("data_download_pontos", "01/01/2000") : "01/01/2000";
    }

    public static void atualizaDataBasePontosAtualizacao(Context context) {

        Calendar data = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, but calendarToString keeps only the day anyway, so
        // the stored value has day precision.
        data.set(Calendar.SECOND, 0);
        data.set(Calendar.MILLISECOND, 0);

        SharedPreferences.Editor editor = getPreferencesDateBasePontos(context).edit();
        editor.putString("data_base_atualizacao", calendarToString(data));
        editor.apply();
    }

    public static void atualizaDataDownload(Context context) {
        Calendar data = Calendar.getInstance();
        data.set(Calendar.SECOND, 0);
        data.set(Calendar.MILLISECOND, 0);

        SharedPreferences.Editor editor = getPreferencesDateBasePontos(context).edit();
        editor.putString("data_download_pontos", calendarToString(data));
        editor.apply();
    }


    public static void inicializaDataBasePontosAtualizacao(Context context) {

        Calendar data = Calendar.getInstance();
        // Sets the epoch (millis 0), formatted in the device time zone, so the stored date is
        // older than any real update and later comparisons treat the data as stale.
        data.setTimeInMillis(0);

        SharedPreferences.Editor editor = getPreferencesDateBasePontos(context).edit();
        editor.putString("data_base_atualizacao", calendarToString(data));
        editor.apply();
    }

    public static String calendarToString(Calendar calendar) {
        // Uses the default locale and time zone, unlike formatDateToString, which forces
        // Locale.US. Readers of these stored strings must parse the same dd/MM/yyyy pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(calendar.getTime());
    }

    private static SharedPreferences getPreferencesDateBasePontos(Context context) {

        // Every update key (base date, download date and both booleans) lives in this one file,
        // which is named the same as one of its keys.
        return context.getSharedPreferences("data_base_atualizacao", Context.MODE_PRIVATE);
    }

    public static void setPossuiAtualizacaoPontos(final boolean possui, Context context) {

        SharedPreferences.Editor editor = getPreferencesDateBasePontos(context).edit();
        editor.putBoolean("possui_atualizacao_pontos", possui);
        editor.apply();
    }

    public static boolean isPossuiAtualizacaoPontos(final Context context) {

        return getPreferencesDateBasePontos(context).getBoolean("possui_atualizacao_pontos", false);
    }

    public static void setMostrouAvisoAtualizacaoPontos(final boolean mostrou, Context context) {

        SharedPreferences.Editor editor = getPreferencesDateBasePontos(context).edit();
        editor.putBoolean("mostrou_aviso_atualizacao", mostrou);
        editor.apply();
    }

    public static boolean isMostrouAvisoAtualizacaoPontos(final Context context) {

        // Defaults to true, so until the flag is first written the notice counts as already shown.
        return getPreferencesDateBasePontos(context).getBoolean("mostrou_aviso_atualizacao", true);
    }

    public static boolean isPassouTresDias(final Calendar dataAtualizacao) {
        return isPassouDias(dataAtualizacao, 3);
    }

    public static boolean isPassouUmDia(final Calendar dataAtualizacao) {
        return isPassouDias(dataAtualizacao, 1);
    }

    public static boolean isPassouDias(final Calendar dataAtualizacao, int dias) {
        // A null date counts as expired, which forces an update. Joda's daysBetween counts whole
        // elapsed days, so with dias=3 a date 2 days and 23 hours old is not yet expired.
        return (dataAtualizacao == null) || (Days.daysBetween(new DateTime(dataAtualizacao.getTimeInMillis()), DateTime.now()).getDays() >= dias);
    }

    public static int convertDpToPixels(final float dp, final Context context) {

        // Scales by densityDpi/160 and truncates toward zero. For example, 10 dp at 480 dpi gives
        // 10*3 = 30 px, and 10 dp at 240 dpi gives 15 px.
        return Float.valueOf(dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT)).intValue();
    }

    public static String converterBase64(Bitmap bt) {
        // Forces 300x300 pixels whatever the source aspect ratio, so non-square images come out
        // stretched. JPEG quality 100 is then encoded with Base64.DEFAULT, which inserts line
        // breaks in the output.
        bt = Bitmap.createScaledBitmap(bt, 300, 300, true);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bt.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }


    public static double getDistanciaDoisGeoPoints(GeoPosicao geoMyJano, GeoPosicao geoPontoParada) {
        try {

            Location me = new Location("A");
            Location PontoPratada = new Location("B");

            // Positions are stored as integer microdegrees, so dividing by 1e6 converts them to
            // degrees for Location.
            me.setLatitude(geoMyJano.getLatitudeE6() / 1e6);
            me.setLongitude(geoMyJano.getLongitudeE6() / 1e6);

            PontoPratada.setLatitude(geoPontoParada.getLatitudeE6() / 1e6);
            PontoPratada.setLongitude(geoPontoParada.getLongitudeE6() / 1e6);

            return me.distanceTo(PontoPratada);

        } catch (Exception e) {
            // Any failure, such as a null position, yields 0 meters, which a caller cannot tell
            // apart from two identical points.
            return 0.0;
        }
    }

    public static boolean isDentroGoianiaMetropole(final LatLng userLatLng) {
        LatLng GOIANIA = new LatLng(Constantes.LAT_CENTER, Constantes.LON_CENTER);
        float METROPOLE = Constantes.RAIO_MAX;// 50km

        // The test runs against the axis-aligned box around the circle, so points near the box
        // corners, up to about 1.41 times the radius away, still count as inside.
        LatLngBounds metropoleBounds = StaticsUtils.boundsWithCenterAndLatLngDistance(GOIANIA, METROPOLE);

        return metropoleBounds.contains(userLatLng);
    }

    /**
     * Returns a {@link LatLngBounds} with a center of "center" and a distance from the center of approximately "radius" meters
     *
     * @param center the latitude/longitude of the center of the bounds
     * @param radius the distance in meters
     * @return a LatLngBounds matching the parameters
     */
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center, float radius) {
        // Each axis is searched separately: the step doubles until the measured distance
        // overshoots the radius, then it moves by halves of the gap to the last undershooting
        // step. The box is built from three points at longitude ±diff and latitude +diff, and a
        // fourth point at -diff found by a separate search.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        float distance[] = new float[1];
        double latitudeDiff = ASSUMED_INIT_LATLNG_DIFF;
        double longitudeDiff = ASSUMED_INIT_LATLNG_DIFF;
        double prevLatitudeDiff = 0;
        double prevLongitudeDiff = 0;
        boolean passedLongitude = false;

        //Define the longitude difference (used for both max and min); doubles until it overshoots, then bisects
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude, center.longitude + longitudeDiff, distance);
            // While passedLongitude is false, an undershoot doubles the step; once an overshoot
            // has happened, an undershoot moves halfway toward the previous value. An overshoot
            // always halves the gap to prevLongitudeDiff.
            if (distance[0] - radius < 0) {
                double nextLongitudeDiff = passedLongitude
                        ? longitudeDiff + (longitudeDiff - prevLongitudeDiff) / 2
                        : longitudeDiff * 2;
                prevLongitudeDiff = longitudeDiff;
                longitudeDiff = nextLongitudeDiff;
            } else {
                // prevLongitudeDiff is not updated here, so repeated overshoots keep halving
                // toward the last undershooting value. At the equator with a 50 km radius, the
                // step goes 1.0 → 0.5 → 0.25 (under) → 0.375 and so on.
                longitudeDiff -= (longitudeDiff - prevLongitudeDiff) / 2;
                passedLongitude = true;
            }
        } while (Math.abs(distance[0] - radius) > radius * ACCURACY);
        // The same longitude offset is used for east and west, because along a parallel the
        // distance is symmetric.
        builder.include(new LatLng(center.latitude, center.longitude + longitudeDiff));
        builder.include(new LatLng(center.latitude, center.longitude - longitudeDiff));

        //Define the max latitude
        boolean passedLatitude = false;
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude + latitudeDiff, center.longitude, distance);
            if (distance[0] - radius < 0) {
                double nextLatitudeDiff = passedLatitude
                        ? latitudeDiff + (latitudeDiff - prevLatitudeDiff) / 2
                        : latitudeDiff * 2;
                prevLatitudeDiff = latitudeDiff;
                latitudeDiff = nextLatitudeDiff;
            } else {
                latitudeDiff -= (latitudeDiff - prevLatitudeDiff) / 2;
                passedLatitude = true;
            }
        } while (Math.abs(distance[0] - radius) > radius * ACCURACY);
        // North and south are searched separately, because on the ellipsoid one degree of latitude
        // covers a slightly different distance in each direction.
        builder.include(new LatLng(center.latitude + latitudeDiff, center.longitude));

        //Max Latitude defined. Now find the min, starting the search again
        latitudeDiff = ASSUMED_INIT_LATLNG_DIFF;
        prevLatitudeDiff = 0;
        passedLatitude = false;
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude - latitudeDiff, center.longitude, distance);
            if (distance[0] - radius < 0) {
                double nextLatitudeDiff = passedLatitude
                        ? latitudeDiff + (latitudeDiff - prevLatitudeDiff) / 2
                        : latitudeDiff * 2;
                prevLatitudeDiff = latitudeDiff;
                latitudeDiff = nextLatitudeDiff;
            } else {
                latitudeDiff -= (latitudeDiff - prevLatitudeDiff) / 2;
                passedLatitude = true;
            }
        } while (Math.abs(distance[0] - radius) > radius * ACCURACY);
        builder.include(new LatLng(center.latitude - latitudeDiff, center.longitude));

        return builder.build();

    }

    public static boolean verificaConexao() {

        // Uses the application context from RMTC rather than a caller's context, so it works
        // without a Context argument but requires the application object to exist first.
        ConnectivityManager conMgr = (ConnectivityManager) RMTC.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            // An exception here, such as a missing service, is logged and the empty string is
            // returned instead.
            macAddress = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        return macAddress;
    }

    public static String getIpAddress(Context context) {
        String ipAddress = "";
        try {
            // getIpAddress returns the address packed as an int, and Formatter turns it into
            // dotted-quad text. A failure leaves the empty string.
            ipAddress = Formatter.formatIpAddress(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        return ipAddress;
    }
    public static boolean isConectadoRedeWifiRMTC(final Context context) {

        // This default never contains the target name, so it always leads to false.
        String nomeRedeWifi = "nao_conectado"; //Valor padrao quando nao ha rede wifi identificada

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo(TYPE_WIFI) can return null; the resulting NullPointerException is
            // caught and the method falls back to false.
            if (networkInfo.isConnectedOrConnecting()) {
                WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if ((wifi != null) && (!wifi.getSSID().equals("") && !StringsUtils.isNullOrEmpty(wifi.getSSID()))) {
                    nomeRedeWifi = wifi.getSSID();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

        // A substring test, so it also matches when the SSID is wrapped in quotes or carries a
        // prefix or suffix.
        return nomeRedeWifi.contains("RMTCGOIANIA");
    }

    public static boolean isConectadoRedeWifi(final Context context) {

        String nomeRedeWifi = ""; //String vazia para identificar que nao tem conexao

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo.isConnectedOrConnecting()) {
                WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if ((wifi != null) && (!wifi.getSSID().equals("") && !StringsUtils.isNullOrEmpty(wifi.getSSID()))) {
                    nomeRedeWifi = wifi.getSSID();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        // True only when a connected Wi-Fi network reported a non-empty SSID; any exception leaves
        // the empty string and gives false.
        return !nomeRedeWifi.isEmpty();
    }

    public static void changeStatusBar(Activity activity, int cor){
        // setStatusBarColor exists from API 21 on, so older devices keep their default bar. The
        // cor argument is a colour resource id, not a colour value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window =  activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, cor));
        }
    }

    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // Positions outside the visible range have no attached child, so the adapter builds a new
        // detached view (a null convertView). Changes to that view do not appear on screen.
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // Child indexes are relative to the first visible row. For example, with row 10 first
            // visible, position 12 is child 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public static boolean isCpfValid(String cpf) {
        boolean isValido = false;

        // The raw input is checked first against the formatted pattern; only then are the
        // separators stripped and the digits checked by PATTERN_NUMBERS.
        if ((cpf != null) && (PATTERN_GENERIC.matcher(cpf).matches())) {
            cpf = cpf.replaceAll("-|\\.", "");
            if ((cpf != null) && (PATTERN_NUMBERS.matcher(cpf).matches())) {
                int x1 = 0;
                int peso = 100;
                int[] valores = new int[11];

                for (int i = 0; i < 11; i++) {
                    valores[i] = Character.getNumericValue(cpf.charAt(i));
                }

                // Weights run 100, 90, ..., 20, which is the usual CPF weights 10 down to 2
                // already multiplied by 10, so x1 % 11 gives the check digit directly. For
                // 111444777, x1=1620 and 1620 % 11 = 3.
                for (int i = 0; i < 9; i++) {
                    x1 += valores[i] * peso;
                    peso -= 10;
                }

                int dv1 = x1 % 11;
                // A remainder of 10 cannot be a single digit, so it maps to 0.
                if (dv1 == 10) {
                    dv1 = 0;
                }

                if (dv1 == valores[9]) {
                    int x2 = 0;
                    // The second digit adds the first check digit, with weights 110 down to 20.
                    // Continuing the example, 111444777 plus 3 gives x2=2040 and 2040 % 11 = 5, so
                    // "111.444.777-35" is valid.
                    peso = 110;
                    for (int i = 0; i < 10; i++) {
                        x2 += valores[i] * peso;
                        peso -= 10;
                    }

                    int dv2 = x2 % 11;
                    if (dv2 == 10) {
                        dv2 = 0;
                    }

                    if (dv2 == valores[10]) {
                        isValido = true;
                    }
                }
            }
        }

        return isValido;
    }

    /**
     * imgId must name a resource that openRawResource can open. The stream is closed after
     * decoding.
     */
    public static Bitmap loadBitmap(final int imgId, final Resources resources) {

        BitmapFactory.Options opt = new BitmapFactory.Options();

        try (InputStream stream = resources.openRawResource(imgId)) {
            // decodeStream can also return null for data it cannot decode, so callers must handle
            // null from either path.
            return BitmapFactory.decodeStream(stream, null, opt);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            return null;
        }
    }

    public static boolean isInternetConnected(final Context context) {
        // Delegates to InternetControler, unlike verificaConexao, which queries
        // ConnectivityManager directly.
        return InternetControler.isNetworkConnected(context);
    }
}
