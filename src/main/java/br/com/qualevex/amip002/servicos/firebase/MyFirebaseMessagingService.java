/*
 * Shows incoming push messages that carry a notification as a system notification that opens
 * MainActivity, and records each new token in FirebaseToken. onMessageReceived saves the body to
 * the push preferences and then calls sendNotification. sendNotification builds the notification
 * and adds a large picture when the data has "picture_url". On Android 8 and later it creates the
 * channel, then posts under the fixed id 0.
 */
package br.com.qualevex.amip002.servicos.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.util.StaticsUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both as the builder's channel and as the id of the channel created below, so the two
     * must match.
     */
    private final String CHANNEL_ID = "Rmtc";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // CadastroRequisicaoServico.parametros later sends this stored token as qryPushID.
        FirebaseToken.getInstance().setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification to show.
        if (remoteMessage.getNotification() == null)
            return;
        // MainActivity.configurePreferences shows it in a dialog when the app comes to the front.
        StaticsUtils.getGCMPreferencesPush(this).edit().putString("push_mensagem", remoteMessage.getNotification().getBody()).apply();
        sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is used
        // there. Older versions use a one-shot intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, flags);

        // A missing title or body is shown as empty text rather than passed on as null.
        String title = (notification.getTitle() != null) ? notification.getTitle() : "";
        String body = notification.getBody() != null ? notification.getBody() : "";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setContentInfo(title)
                .setLargeIcon(bm)
                .setChannelId(CHANNEL_ID)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.azul_claro_rmtc))
                .setSmallIcon(R.drawable.ic_notification);

        try {

            // The picture is downloaded on the calling thread. Any IOException, including a
            // malformed URL, is only logged, and the notification is still posted without the
            // picture.
            String pictureStr = data.get("picture_url");

            if (pictureStr != null && !"".equals(pictureStr)) {

                URL pictureUrl = new URL(pictureStr);
                InputStream pictureStream = pictureUrl.openConnection().getInputStream();
                Bitmap pictureBitmap = BitmapFactory.decodeStream(pictureStream);
                pictureStream.close();
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(pictureBitmap)
                        .setSummaryText(notification.getBody()));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // The LED blinks yellow, 1000 ms on and 300 ms off.
        notificationBuilder.setLights(Color.YELLOW, 1000, 300);

        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);

        // nome do aplicativo
        CharSequence channelName = this.getString(R.string.app_name);

        // The channel has to exist before notify on Android 8 and later. Creating it again with
        // the same values has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The id is always 0, so each new push replaces the notification shown before it.
        notificationManager.notify(0, notificationBuilder.build());

    }

}
