/*
 * Builds and maintains the playback notification, whose custom layout is this RemoteViews object
 * itself. The constructor picks the layout by platform version. On Honeycomb and later it also
 * decodes the play/pause images and wires the three control buttons to broadcasts.
 * initNotification then creates the Notification and posts it. The update methods change views on
 * this object and re-post that same Notification under the same id, so they rely on
 * initNotification having run first. cancelNotification removes the notification by that id.
 */
package com.evrania.musicplayer.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.activities.MusicPlayerUI;

public class NotificationView extends RemoteViews {
    private Context mContext;
    private NotificationManager mNM;

    private Bitmap mBitmapPlay,mBitmapPlayPause;
    /**
     * A string resource id serves only as the notification id. Every notify and cancel call shares
     * it, so each post replaces the previous one.
     */
    private int NOTIFICATION = R.string.playback_service_started;
    public Notification mNotification;

    public NotificationView(Context context,String packageName) {
        super(packageName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?
            R.layout.music_control_panel_in_notification_area :
            R.layout.music_control_panel_in_notification_area_gingerbeard);
        mContext = context;

        /**
         * Android:3.0 и выше
         */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBitmapPlay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_play);
            mBitmapPlayPause = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_playpause);
            //PendingIntents для обработки событий на кнопках плеера
            Intent playPauseIntent = new Intent();
            playPauseIntent.setAction("com.evrania.musicplayer.BROADCAST");
            playPauseIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The same broadcast action carries command 0 from play/pause, 2 from previous and 1
            // from next.
            playPauseIntent.putExtra("com.evrania.musicplayer.PLAYBACK_COMMAND", 0);
            // Each button gets a distinct request code (1, 2, 3). The three intents differ only in
            // their extra, which PendingIntent matching ignores, so equal codes would make them
            // share one PendingIntent and all send the first command.
            this.setOnClickPendingIntent(R.id.action_notification_playpause, PendingIntent.getBroadcast(mContext, 1, playPauseIntent, 0));

            Intent pervCMDIntent = new Intent();
            pervCMDIntent.setAction("com.evrania.musicplayer.BROADCAST");
            pervCMDIntent.addCategory(Intent.CATEGORY_DEFAULT);
            pervCMDIntent.putExtra("com.evrania.musicplayer.PLAYBACK_COMMAND", 2);
            this.setOnClickPendingIntent(R.id.action_notification_prev, PendingIntent.getBroadcast(mContext, 2, pervCMDIntent, 0));

            Intent nextCMDIntent = new Intent();
            nextCMDIntent.setAction("com.evrania.musicplayer.BROADCAST");
            nextCMDIntent.addCategory(Intent.CATEGORY_DEFAULT);
            nextCMDIntent.putExtra("com.evrania.musicplayer.PLAYBACK_COMMAND", 1);
            this.setOnClickPendingIntent(R.id.action_notification_next, PendingIntent.getBroadcast(mContext, 3, nextCMDIntent, 0));
        }

        mNM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Инициализация уведомления
     * @param notificationText текст-подсказка для уведомления
     */
    public void initNotification(CharSequence notificationText) {
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_launcher;
        mNotification.tickerText = notificationText;
        mNotification.when = System.currentTimeMillis();
        // The notification displays this object, so later view changes made here show up only when
        // notify is called again.
        mNotification.contentView = this;

        PendingIntent pendingContentIntent;
        //Обработчик вызова приложения из панели уведомлений
        Intent startIntent = new Intent(mContext, MusicPlayerUI.class);
        // SINGLE_TOP reuses the player activity if it is already on top, instead of stacking
        // another copy.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingContentIntent = PendingIntent.getActivity(mContext, 0, startIntent, 0);
        mNotification.contentIntent = pendingContentIntent;
        mNM.notify(NOTIFICATION, mNotification);
    }

    /**
     * Отмена текущего уведомления
     */
    public void cancelNotification(){
        mNM.cancel(NOTIFICATION);
    }

    /**
     * Обновление информации об  играющем треке
     * @param trackName               название трека
     * @param trackAlbum              альбом
     * @param trackArtis              исполнитель
     */
    public void updateTrackInfo(String trackName, String trackAlbum, String trackArtis) {
        //"{ALBUM} by {ARTIS}"
        this.setTextViewText(R.id.notification_track_name, trackName);
        // Shown as "Album by Artist"; a null argument appears as the text null because of string
        // concatenation.
        this.setTextViewText(R.id.notification_artis_album_name, trackAlbum + " by " + trackArtis);
        //Обновляем уведомление
        mNM.notify(NOTIFICATION, mNotification);
    }

    /**
     * Обновление изображения
     * @param bitmapAlbumArtwork изображение
     */
    public void updateAlbumArtwork(Bitmap bitmapAlbumArtwork) {
        if (bitmapAlbumArtwork != null) {
            this.setImageViewBitmap(R.id.notification_image_view, scaleDownBitmap(bitmapAlbumArtwork, 50, mContext));
        } else {
            // Without artwork, the launcher icon is decoded and scaled the same way, on every
            // call.
            this.setImageViewBitmap(R.id.notification_image_view, scaleDownBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher), 50, mContext));
        }
        //Обновляем уведомление
        mNM.notify(NOTIFICATION, mNotification);
    }

    /**
     * Обновление кнопки плей/пауза
     * @param isPlaying true - если проигрывается, иначе false
     */
    public void updatePlayPause(boolean isPlaying) {
        // The play/pause bitmaps are decoded only on Honeycomb and later. On older versions this
        // call changes nothing and does not re-post.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if (isPlaying){
                this.setImageViewBitmap(R.id.action_notification_playpause, mBitmapPlayPause);
            }else{
                this.setImageViewBitmap(R.id.action_notification_playpause, mBitmapPlay);
            }
            //Обновляем уведомление
            mNM.notify(NOTIFICATION, mNotification);
        }
    }

    /**
     * Изменение размера изображения с сохранением пропорций
     * @param photo исходное изображение
     * @param newHeight новая высота в dp
     * @param context контекст для получения плотности экрана
     * @return масштабированное изображение
     */
    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;
        // Example: newHeight 50 at density 2.0 gives h = 100. A 300x200 photo then gets w =
        // 100*300/200 = 150, keeping the 3:2 ratio; casts truncate fractions.
        int h = (int) (newHeight * densityMultiplier);
        int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));
        // A new scaled bitmap is returned; only the local parameter is reassigned.
        photo = Bitmap.createScaledBitmap(photo, w, h, true);
        return photo;
    }
}
