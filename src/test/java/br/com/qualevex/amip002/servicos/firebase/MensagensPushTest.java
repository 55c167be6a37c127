/*
 * Checks push handling along two paths. At startup, the Firebase token is sent in the body of the
 * request to Urls.url_login. A message delivered to MyFirebaseMessagingService becomes a
 * notification that opens MainActivity, and after the activity resumes it appears as a dialog with
 * the message text. A message with only data extras must produce neither a notification nor a
 * saved message.
 */
package br.com.qualevex.amip002.servicos.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.Urls;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Mensagens push: o token vai no cadastro do cliente, a mensagem vira notificação e, ao voltar ao
 * app, um aviso com o texto dela.
 */
@RunWith(RobolectricTestRunner.class)
public class MensagensPushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void receber(Intent mensagem) {
        // The intent's extras act as the message payload; one startCommand with start id 1 handles
        // it.
        Robolectric.buildService(MyFirebaseMessagingService.class, mensagem).create().startCommand(0, 1);
    }

    @Test
    public void tokenNoCadastroMensagemNaNotificacaoENoAviso() throws Exception {
        List<String> cadastros = new ArrayList<>();
        // Records the body of every request queued to url_login; getBody declares a checked
        // exception, so it is rethrown unchecked inside the lambda.
        RequestQueue.RequestEventListener ouvinte = (pedido, evento) -> {
            try {
                if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED && pedido.getUrl().equals(Urls.url_login))
                    cadastros.add(new String(pedido.getBody(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        // The listener is registered only around startup, so cadastros.get(0) is the first
        // registration request made by this launch.
        VolleyHelper.getRequestQueue().addRequestEventListener(ouvinte);
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        VolleyHelper.getRequestQueue().removeRequestEventListener(ouvinte);
        String token = FirebaseToken.getInstance().getToken();
        assertNotNull(token);
        // The body is form-encoded, so the token appears as the qryPushID parameter.
        assertTrue(cadastros.get(0).contains("qryPushID=" + token));

        receber(new Intent().putExtra("notification_title", "RMTC").putExtra("notification_body", "Linha 20 com desvio"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Linha 20 com desvio", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's PendingIntent wraps an intent whose component is MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Pausing and resuming is what makes MainActivity show the stored message.
        controller.pause().resume();
        assertTrue(AppRodando.textos(AppRodando.dialogo().getWindow().getDecorView()).contains("Linha 20 com desvio"));
    }

    @Test
    public void mensagemSoDeDadosNaoQuebraNemAvisa() {
        receber(new Intent().putExtra("acao", "atualizar"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // The message text would be kept under "push_mensagem" in these preferences, so an empty
        // value means resume has nothing to show.
        assertEquals("", StaticsUtils.getGCMPreferencesPush(app).getString("push_mensagem", ""));
    }
}
