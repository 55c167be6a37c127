/*
 * Reads the repeat days and the alarm id from the intent and loads the alarm from AlarmeDao. When
 * it should fire today, it saves the flag and then posts a notification through notificar, which
 * MeAlertarBroadcastReceiver also uses.
 */
package br.com.qualevex.amip002.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.modelos.Alarme;
import br.com.qualevex.amip002.sql.dao.AlarmeDao;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Recebe o alarme "ALARME_DISPARADO" que AlarmeControle agenda todo dia. Num dia de repetição de um
 * alarme ativo marca disparar_alarme, que MainActivity.verificaAlarms lê para abrir o ponto, e
 * notifica o usuário.
 */
public class AlarmeBroadcastReceiver extends BroadcastReceiver {

    /**
     * One channel shared by every notification from notificar.
     */
    private static final String CHANNEL_ID = "Rmtc";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday). Index 0 is
        // unused, so a full week needs 8 entries; for example, Monday repeats when dias.get(2) is
        // 1.
        ArrayList<Integer> dias = intent.getIntegerArrayListExtra("dias_repeticao");
        int hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        AlarmeDao alarmeDao = new AlarmeDao(context);
        // Without the extra the id defaults to 0.
        Alarme alarme = alarmeDao.recuperarPorID(intent.getIntExtra("idAlarme", 0));
        // The size check prevents an out-of-range get. Any value other than 1 for today means no
        // alarm.
        if (alarme == null || !alarme.isAtivo() || dias == null || dias.size() <= hoje || dias.get(hoje) != 1) {
            return;
        }
        // Saved before notifying, so the flag is already stored when the notification opens
        // MainActivity.
        alarme.setDispararAlarme(true);
        alarmeDao.salvar(alarme);
        notificar(context, alarme.getId(), context.getString(R.string.aviso_alarme_disparado,
                alarme.getNumerolinha(), alarme.getNumeroPonto()));
    }

    /**
     * Mostra uma notificação que abre a MainActivity.
     */
    static void notificar(Context context, int id, String texto) {
        Intent abrir = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The alarm id as request code keeps the pending intents of different alarms apart. Newer
        // Android versions require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, abrir, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one that already exists leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // A second notification with the same id replaces the first.
        notificationManager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(texto)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
