package br.com.qualevex.amip002.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.qualevex.amip002.controles.AlarmeControle;

/**
 * Depois de reiniciar o aparelho, agenda de novo os alarmes salvos.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmeControle(context).recriaAlarmes();
        }
    }
}
