/*
 * Checks and requests Android runtime permissions for taking photos and for location. The check
 * methods compare ActivityCompat.checkSelfPermission against PERMISSION_GRANTED. The request
 * methods first work out which needed permissions are missing and pass those to solicitaPermissoes
 * together with one of the request codes. The activity's permission-result callback gets that code
 * back, so it can tell the requests apart. Exceptions thrown while requesting are caught, and
 * their message is logged to Crashlytics instead of reaching the caller.
 */
package br.com.qualevex.amip002.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import br.com.qualevex.amip002.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PermissoesUtil {

    /**
     * Request codes handed to requestPermissions and returned in the result callback; each flow
     * uses its own code so its result can be recognised.
     */
    public static final int REQUEST_TIRAR_FOTO     = 0;
    public static final int REQUEST_ARQUIVOS       = 1;
    public static final int REQUEST_LOCALIZACAO    = 2;

    /**
     * Requires both camera and storage; on Android 13 and later the storage check always passes,
     * so only the camera decides.
     */
    public static boolean isPossuiPermissaoTirarFoto(Context context) {
        return PermissoesUtil.isPossuiPermissaoCamera(context) && PermissoesUtil.isPossuiPermissaoArquivos(context);
    }

    private static boolean isPossuiPermissaoCamera(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPossuiPermissaoArquivos(Context context) {
        int status = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Android 13 the permission is never granted; the photo's own files need none.
        return status == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isPossuiPermissaoAccessFineLocation(Context context) {
        int status = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPossuiPermissaoAccessCoarseLocation(Context context) {
        int status = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when coarse and fine location are both granted.
     */
    public static boolean isPossuiPermissaoLocalizacao(Context context) {
        return PermissoesUtil.isPossuiPermissaoAccessCoarseLocation(context) && PermissoesUtil.isPossuiPermissaoAccessFineLocation(context);
    }

    /**
     * Wraps the platform request so an exception is logged rather than thrown; the outcome arrives
     * later through the activity's result callback.
     */
    public static void solicitaPermissoes(final Activity activity, final int REQUEST_CODE, final String... permissoes) {
        try {
            ActivityCompat.requestPermissions(activity, permissoes, REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    public static void solicitaPermissoesLocalizacao(final Activity activity){
        // Shows an explanation dialog first; the system request is made only if the user taps
        // allow, and declining just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_use_location)
                .setMessage(R.string.description_use_location)
                .setPositiveButton(R.string.allow, (dialogInterface, i) -> {
                    try {
                        boolean isAccessFineLocation = isPossuiPermissaoAccessFineLocation(activity);
                        boolean isAccessCoarseLocation = isPossuiPermissaoAccessCoarseLocation(activity);

                        List<String> permissoes = new ArrayList<>();
                        // Only missing permissions are added; if both are already granted the list
                        // stays empty and the size check below skips the request.
                        if (!isAccessFineLocation) permissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (!isAccessCoarseLocation) permissoes.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                        if (permissoes.size() > 0) {
                            PermissoesUtil.solicitaPermissoes(activity, PermissoesUtil.REQUEST_LOCALIZACAO, permissoes.toArray(new String[permissoes.size()]));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
                    }
                })
                .setNegativeButton(R.string.not_thanks, null)
                .show();
    }

    public static void solicitaPermissaoTirarFoto(Activity activity) {
        try {
            boolean isCamera = PermissoesUtil.isPossuiPermissaoCamera(activity);
            boolean isArquivos = PermissoesUtil.isPossuiPermissaoArquivos(activity);

            List<String> permissoes = new ArrayList<>();
            if (!isCamera) permissoes.add(Manifest.permission.CAMERA);
            // On Android 13 and later isArquivos is always true, so storage is never added and at
            // most CAMERA is requested.
            if (!isArquivos) permissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            PermissoesUtil.solicitaPermissoes(activity, PermissoesUtil.REQUEST_TIRAR_FOTO, permissoes.toArray(new String[permissoes.size()]));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    public static void falhaAutorizarPermissao() {

    }
}
