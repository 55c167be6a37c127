/*
 * Static dialog helpers: an alert with an OK button, and one loading dialog held in a static
 * field. mostrarCarregando shows that dialog only when none is held, so fecharCarregando must run
 * before another can appear, even after the activity that opened it has gone. Failures are logged
 * to Crashlytics rather than thrown.
 */
package br.com.qualevex.amip002.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import br.com.qualevex.amip002.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DialogUtils {

    /**
     * The field is shared by all activities; while it is non-null, mostrarCarregando shows nothing
     * new.
     */
    private static ProgressDialog carregandoDialog;

    public static void exibirDialogAviso(Context context, String titulo, String mensagem) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // A null or empty title leaves the dialog without a title.
            if (!StringsUtils.isNullOrEmpty(titulo))
                builder.setTitle(titulo);

            // An empty message falls back to the generic error text. A message mentioning
            // UnknownHostException is replaced by the no-connection text. Anything else is shown
            // as given.
            if (StringsUtils.isNullOrEmpty(mensagem))
                builder.setMessage(context.getResources().getString(R.string.erro_desconhecido));
            else if (mensagem.contains("UnknownHostException"))
                builder.setMessage(context.getResources().getString(R.string.aviso_sem_conexao));
            else
                builder.setMessage(mensagem);

            // With a null click listener, OK just dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null).create().show();

        } catch (Exception ex) {
            // Errors such as showing a dialog on a context that cannot host one are logged and
            // swallowed, so the caller carries on.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    public static void mostrarCarregando(Activity activity, String... mensagens) {

        try {
            if (carregandoDialog == null) {
                carregandoDialog = new ProgressDialog(activity);
                // Only the first optional message is used; with none, the realizando_login string
                // resource is shown.
                carregandoDialog.setMessage(mensagens == null || mensagens.length <= 0 ? activity.getString(R.string.realizando_login) : mensagens[0]);
                carregandoDialog.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    public static void fecharCarregando(Activity activity) {
        try {
            // Only a showing dialog of a live activity is dismissed; the field is always cleared, so
            // a dialog cancelled with back or left on a finishing activity is not kept.
            if (carregandoDialog != null && carregandoDialog.isShowing() && !activity.isFinishing()) {
                carregandoDialog.dismiss();
            }
            carregandoDialog = null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
}
