package br.com.qualevex.amip002.util;

import android.location.Location;

/**
 * Classe responsável por implementar funções uteis para o mapa
 *
 */
public class MapUtil {

    // constantes de localização
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Moves shorter than this many meters are not treated as a new position.
     */
    private static final float DISTANCE_MINIMUM_METERS = 30;

    /**
     * Método responsável por avaliar se a localização atual é melhor que a ultima,
     * baseado no tempo e na precisão do sinal de geolocalização.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {

        // location must be non-null; only the previous one may be null.
        if (currentBestLocation == null || currentBestLocation.getProvider().equalsIgnoreCase("")) {                        // nada para comparar, retorna verdadeiro
            return true;
        }

        // descarta deslocamentos muito pequenos ou leituras imprecisas
        if (location.distanceTo(currentBestLocation) < DISTANCE_MINIMUM_METERS || location.getAccuracy() > 50) {
            return false;
        }

        // se for igual, provavelmente é o mesmo
        if (location.getLatitude() == currentBestLocation.getLatitude()
                && location.getLongitude() == currentBestLocation.getLongitude()) {
            return false;
        }

        // tempo entre registros
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        // TWO_MINUTES is 120000 ms; these hold newer by more than that, older by more than that,
        // and newer at all.
        boolean isTempoSignificativoPosterior = timeDelta > TWO_MINUTES;
        boolean isSignificativamenteAnterior = timeDelta < -TWO_MINUTES;
        boolean isPosterior = timeDelta > 0;

        // se for mais de dois minutos mais novo, considera o mais novo
        if (isTempoSignificativoPosterior) {
            return true;

            // se for mais de dois minutos mais antigo, descarta
        } else if (isSignificativamenteAnterior) {
            return false;
        }

        // delta da precisão entre os dois registros
        int deltaPrecisao = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Truncated to int: 20.9 m against 20.2 m gives 0, counted as neither more nor less
        // precise.
        boolean isPrecisaoMenos = deltaPrecisao > 0;
        boolean isMaisPreciso = deltaPrecisao < 0;
        boolean isSignificativamenteMenosPreciso = deltaPrecisao > 100;

        // verifica se o provider é o mesmo
        boolean isMesmoProvedor = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // retorna o atual se for mais preciso
        if (isMaisPreciso) {
            return true;

            // retorna o atual se for mais novo e não menos preciso
        } else if (isPosterior && !isPrecisaoMenos) {
            return true;

            // retorna o atual se for mais novo, um pouco menos preciso, mas a fonte for a mesma
        } else if (isPosterior && !isSignificativamenteMenosPreciso && isMesmoProvedor) {
            // Example: 30 s newer, accuracy 20 m against 15 m, delta 5, same provider: accepted
            // here.
            return true;
        }

        return false;
    }

    // verifica se são do mesmo provider
    private static boolean isSameProvider(String provider1, String provider2) {

        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }

        return provider1.equals(provider2);
    }
}
