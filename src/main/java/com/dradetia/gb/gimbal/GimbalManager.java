/*
 * Presents a beacon result either as an AlertDialog on the Activity in mContext or as a system
 * notification. For a notification, the modal's fields are kept in a static map under the beacon
 * id, which is also the notification id and the PendingIntent request code. Tapping the
 * notification starts MainActivity with that id, and MainActivity removes the bundle and shows it.
 * The map lives only in memory.
 */
package com.dradetia.gb.gimbal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dradetia.gb.MainActivity;
import com.dradetia.gb.R;
import com.dradetia.gb.util.StringUtils;

import java.util.HashMap;

/**
 * Shows a beacon's message: a modal on the current Activity, or a notification whose modal is
 * kept until the notification opens the start Activity.
 */
public class GimbalManager {

    public static final String EXTRA_MODAL_ID = "com.dradetia.gb.MODAL_ID";
    private static final String CHANNEL_ID = "beacons";

    /** The Activity in front, set by the start Activity. */
    public static Context mContext;

    /**
     * Keyed by beacon id, so a newer modal for the same beacon replaces the older one.
     */
    private static final HashMap<Integer, Bundle> sModalBundles = new HashMap<>();

    public static void displayModal(String title, String imageName, String description, String dispatchURI, Bundle extras) {
        // mContext must hold an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) mContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(description);
        // The image name is looked up as a drawable resource. An empty name or an unknown resource
        // gives 0, and the dialog then has no icon.
        int image = StringUtils.isNullOrEmpty(imageName) ? 0
                : activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        if (image != 0) {
            builder.setIcon(image);
        }
        String actionText = extras == null ? null : extras.getString("ActionText");
        // The button uses the beacon's ActionText if there is one, otherwise the modal_open
        // string. Tapping it opens dispatchURI when one is set; otherwise the tap only dismisses
        // the dialog.
        builder.setPositiveButton(StringUtils.isNullOrEmpty(actionText) ? activity.getString(R.string.modal_open) : actionText,
                (dialog, which) -> {
                    if (!StringUtils.isNullOrEmpty(dispatchURI)) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dispatchURI)));
                    }
                });
        builder.show();
    }

    /**
     * Posts a notification, under the beacon's id, that opens the start Activity; returns that id.
     */
    public static int displayNotification(Context context, String title, String message, int beaconId, String dispatchURI) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not make a second one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.beacon_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, MainActivity.class).putExtra(EXTRA_MODAL_ID, beaconId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, beaconId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Posting again for the same beacon replaces that beacon's earlier notification.
        manager.notify(beaconId, notification);
        return beaconId;
    }

    public static void addModalBundle(int id, Bundle bundle) {
        // The bundle must be stored under the id that displayNotification returns, or a tap on the
        // notification will not find it.
        sModalBundles.put(id, bundle);
    }

    /**
     * The modal kept under this id, which is then forgotten; null when there is none.
     */
    public static Bundle removeModalBundle(int id) {
        return sModalBundles.remove(id);
    }
}
