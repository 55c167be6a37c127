package br.com.qualevex.amip002.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.qualevex.amip002.R;

/**
 * Recebe o alarme "me alertar" que MapaAcompanhamentoControle agenda e avisa o usuário, com uma
 * notificação, que o ônibus da linha está chegando ao ponto.
 */
public class MeAlertarBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String ponto = intent.getStringExtra("Ponto");
        String texto = context.getString(R.string.aviso_me_alertar, intent.getStringExtra("Linha"),
                intent.getStringExtra("Tempo Real"), ponto == null ? "" : ponto);
        AlarmeBroadcastReceiver.notificar(context, 190, texto);
    }
}
