package com.dorvenor.chatvideo;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvenor.chatvideo.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // Aquí puedes enviar el nuevo token al servidor si es necesario
    }

/**
 * Builds and shows a notification from the data payload. It is reached only when the app is not in
 * the foreground.
 */
private void sendNotification(Map<String, String> data) {

    NotificationCompat.Builder notificationBuilder;

    // Crear el intent
    Intent intent = new Intent(this, SplashActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Configurar el PendingIntent con FLAG_IMMUTABLE
    int notification_id = 0;
    // The request code and intent are the same every time, so every notification shares this
    // PendingIntent: it is not one-shot, or a tap on one would leave the others dead.
    // FLAG_IMMUTABLE is required on API 31 and above.
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
            notification_id,
            intent,
            PendingIntent.FLAG_IMMUTABLE);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    String title = "";
    String body = "";
    String photoUrl = "";
    String user_id = "";
    String type = "";

    user_id = data.get("id");
    photoUrl = data.get("photo");
    type = data.get("type");


    // Only type "1" sets a title and body. Any other type leaves both empty.
    switch(type) {
        case "1":
            title = data.get("name") + " " + getString(R.string.is_live);
            body = getString(R.string.live_started);
            break;
    }


    // Obtener la imagen desde la URL
    Bitmap bitmap = null;
    // The image is downloaded on this thread. An invalid URL or failed download leaves bitmap
    // null, and the notification is then shown without a large icon. The stream is closed after.
    try {
        URL url = new URL(photoUrl);
        try (InputStream in = url.openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
    } catch (IOException e) {
        e.printStackTrace();
    }

    notificationBuilder = new NotificationCompat.Builder(this, "ChatVideo")
            .setSmallIcon(R.drawable.cam_notif)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE);

    if (bitmap != null) {
        notificationBuilder.setLargeIcon(bitmap);
    }

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // The builder posts to channel id "ChatVideo". On O and above, a notification shows only if a
    // channel with that id exists.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // Crear y configurar el canal de notificaciones
        NotificationChannel channel = new NotificationChannel("ChatVideo", "ChatVideo", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);

        // Registrar el canal en el sistema
        notificationManager.createNotificationChannel(channel);
    }

    // The id comes from the user id, so a new notification for the same user replaces the old one.
    // User ids with the same sum also share one.
    notificationManager.notify(convertStringToNumber(user_id), notificationBuilder.build());
}


    /**
     * Adds digit values (0–9) and letter values (a=10 … z=35) and skips other characters, so order
     * does not matter. For example, "a1b" gives 10 + 1 + 11 = 22, and so does "b1a". Empty input
     * gives 0.
     */
    public static int convertStringToNumber(String input) {
        int total = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                total += Character.getNumericValue(c);
            } else if (Character.isLetter(c)) {
                total += Character.toLowerCase(c) - 'a' + 10; // 'a' = 10, 'b' = 11, etc.
            }
            total = total % Integer.MAX_VALUE; // Asegurarse de que no exceda el máximo valor entero
        }
        return total; // Devuelve un número de tamaño razonable
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(Bundle data);
    }


    /**
     * In the foreground, each data entry is sent as a string extra of a local "MESSAGE_RECEIVED"
     * broadcast and no notification is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Aquí manejas el mensaje recibido

        // Verifica si la app está en primer plano
        if (isAppInForeground(this)) {

            Intent broadcastIntent = new Intent("MESSAGE_RECEIVED");
            Bundle  extras = new Bundle();

            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            broadcastIntent.putExtras(extras);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);


        } else {
            sendNotification(remoteMessage.getData());
        }
    }
    // Método para verificar si la app está en primer plano
    private boolean isAppInForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        // A null process list counts as not in the foreground.
        if (processes == null) {
            return false;
        }

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package, with IMPORTANCE_FOREGROUND, counts.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    process.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
