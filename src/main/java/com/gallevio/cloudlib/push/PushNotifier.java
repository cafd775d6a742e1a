/*
 * Turns a PushMessage into a posted Android notification. showNotification loads the avatar and,
 * for types that allow it, a preview image on the io scheduler. It then hands the bitmaps to
 * buildAndShow on the main thread. buildAndShow picks the layout by NotificationType, attaches
 * click and delete broadcasts that carry per-type stats codes, reports an event and posts. The
 * instance keeps the Context from the latest showNotification call in a field that every later
 * step reads.
 */
package com.gallevio.cloudlib.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alterel.common.utils.DimenUtils;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.image.BitmapScaler;
import com.gallevio.baselib.image.BitmapUtils;
import com.gallevio.baselib.stats.SnNotificationEvent;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.sns.data.NotificationType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OnSubscribeMap;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public final class PushNotifier {
	PushNotifier() {
	}

	/**
	 * Replaced on each showNotification call and read by the background step and by buildAndShow;
	 * loadAvatar and buildAndShow return early when it is null.
	 */
	Context context;

	/**
	 * The context is stored before the null check, so even an ignored null message replaces the
	 * stored context.
	 */
	public void showNotification(final Context context, final PushMessage msg) {
		this.context = context;
		if (msg == null) {
			return;
		}
		// Images are loaded on a background scheduler, the notification is posted on the main thread
		Observable.unsafeCreate(new OnSubscribeMap<>(ScalarSynchronousObservable.create(msg), new Func1<PushMessage, NotificationParts>() {
				@Override public NotificationParts call(final PushMessage msg) {
					final NotificationParts parts = new NotificationParts();
					Bitmap avatar = null;
					Bitmap thumb = null;

					avatar = loadAvatar(msg);
					// The preview is only downloaded for types whose notification can get the big
					// view. The thumbnail is that preview scaled to a 38 dp square for the small
					// layout.
					if(isBigStyleAllowed(msg.type)){
						final Bitmap preview = loadPreviewImage(msg);
						if(preview != null){
							final int thumbSide = DimenUtils.dp2px(PushNotifier.this.context, 38);
							thumb = BitmapScaler.scale(preview, thumbSide, thumbSide);
						}
						parts.thumbnail = thumb;
						parts.preview = preview;
					}

					parts.avatar = avatar;
					parts.message = msg;

					return parts;
				}
			})).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NotificationParts>() {
				@Override public void call(final NotificationParts parts) {
					buildAndShow(PushNotifier.this, parts.message, parts);
				}
			}, new Action1<Throwable>() {
				@Override public void call(final Throwable throwable) {
				}
			});
	}

	/**
	 * The downloaded avatar is requested at a 40 dp square, resized and passed through
	 * toAvatarBitmap. Glide's get() blocks until the load finishes, which is why this runs on the
	 * io scheduler. If the URL is empty or the download fails, a bundled drawable is used instead.
	 */
	final Bitmap loadAvatar(final PushMessage msg) {
		if (context == null) {
			return null;
		}

		final String avatarUrl = msg.avatarUrl;
		Bitmap avatar = null;
		final int avatarSide = DimenUtils.dp2px(context, 40);
		if (!TextUtils.isEmpty(avatarUrl)) {
			try {
				avatar = com.bumptech.glide.Glide.with(context).load(msg.avatarUrl).asBitmap()
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(avatarSide, avatarSide).get();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// The fallback drawable is the app icon when useAppIcon is set and the default avatar
		// otherwise. It is scaled to the platform's large-icon width.
		if (null == avatar) {
			try {
				avatar = BitmapFactory.decodeResource(context.getResources(),
						msg.useAppIcon ? R.drawable.icon : R.drawable.cloudlib_default_avatar);
				final int side = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
				avatar = BitmapScaler.scale(avatar, side, side);
			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			try {
				final Bitmap sourceAvatar = avatar;
				avatar = BitmapScaler.getInstance().resize(sourceAvatar, avatarSide, avatarSide, false);
				if (avatar != null) {
					avatar = BitmapUtils.toAvatarBitmap(avatar);
				}
			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return avatar;
	}

	/**
	 * Passing Integer.MIN_VALUE for both sides asks Glide for the original image size. Any failure
	 * yields null, which makes buildAndShow skip the big view.
	 */
	private Bitmap loadPreviewImage(final PushMessage msg){
		Bitmap preview = null;
		try {
			preview = com.bumptech.glide.Glide.with(context).load(msg.previewUrl).asBitmap()
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
		} catch (final Exception e) {
		}
		return preview;
	}

	/**
	 * Posts nothing when the message, its extras, the context or the NotificationManager is
	 * missing. LIKE uses the standard layout with a large icon and a group. Every other type uses
	 * the custom normal layout.
	 */
	static void buildAndShow(final PushNotifier notifier, final PushMessage msg, final NotificationParts parts) {
		if (msg == null || msg.extras == null || notifier.context == null) {
			return ;
		}
		final NotificationManager mgr = (NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr == null) {
			return;
		}

		final NotificationType type = msg.type;
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext());
		builder.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notification : R.drawable.icon)
				.setTicker(AppContext.getContext().getResources().getString(R.string.application_name))
				.setAutoCancel(true).setWhen(System.currentTimeMillis()).setDefaults(msg.defaults).setPriority(2);

		if (type == NotificationType.LIKE){
			if (parts.avatar != null) {
				builder.setLargeIcon(parts.avatar);
			} else {
				builder.setLargeIcon(BitmapFactory.decodeResource(AppContext.getAppContext().getResources(), R.drawable.cloudlib_default_avatar));
			}
			builder.setContentTitle(AppContext.getContext().getResources().getString(R.string.application_name));
			builder.setContentText(msg.text);
			builder.setColor(AppContext.getAppContext().getResources().getColor(R.color.bg_circle_app));
			builder.setGroup("SOCIAL_LIKE");
			// like count
			int likeCount = AppConfig.getInstance().getInt("like_notification_count", 1);
			if(likeCount > 1)
				builder.setNumber(likeCount);
			AppConfig.getInstance().putInt("like_notification_count", ++likeCount);
		} else {
			final RemoteViews contentView = new RemoteViews(notifier.context.getPackageName(), R.layout.cloud_push_notification_normal);
			if(parts.avatar != null) {
				contentView.setImageViewBitmap(R.id.push_noti_icon, parts.avatar);
			}
			// FOLLOW and ADMINPUSH hide the image slot. Other types show the thumbnail, or hide
			// the slot when no preview was loaded.
			if((type != null && type == NotificationType.FOLLOW) || (type != null && type == NotificationType.ADMINPUSH) || (type == NotificationType.LIKE)) {
				contentView.setViewVisibility(R.id.push_noti_img, View.GONE);
			} else {
				if(parts.thumbnail != null)
					contentView.setImageViewBitmap(R.id.push_noti_img, parts.thumbnail);
				else
					contentView.setViewVisibility(R.id.push_noti_img, View.GONE);
			}
			contentView.setTextViewText(R.id.push_noti_title, AppContext.getContext().getResources().getString(R.string.application_name));
			contentView.setTextViewText(R.id.push_noti_content, msg.text);
			builder.setContent(contentView);
		}

		builder.setChannelId("Default");
		Notification notification = builder.build();

		boolean bigStyle = false;
		// The big view is attached only on API 16 and above, for allowed types with a loaded
		// preview. bigStyle then sets result_type to 2 instead of 1.
		if(Build.VERSION.SDK_INT >= 16 && isBigStyleAllowed(type) && parts.preview != null){
			final RemoteViews bigView = new RemoteViews(
					notifier.context.getPackageName(),
					R.layout.cloud_push_notification_big);
			if(parts.avatar != null)
				bigView.setImageViewBitmap(R.id.push_big_noti_icon, parts.avatar);

			bigView.setViewVisibility(R.id.push_big_image_preview, View.VISIBLE);
			bigView.setImageViewBitmap(R.id.push_big_image_preview, parts.preview);
			bigView.setTextViewText(R.id.push_big_noti_content, msg.text);
			final String dateString = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
			bigView.setTextViewText(R.id.push_big_noti_time, dateString);
			notification.bigContentView = bigView;
			bigStyle = true;
		}

		// Each type gets its own way code. Other types, or a null type, keep 0.
		byte result_way = 0;
		byte result_type = 2;
		if(msg.type != null){
			switch(type){
				case LIKE:
					result_way = 1;
					break;
				case COMMENT:
					result_way = 2;
					break;
				case ALSOCOMMENT:
					result_way = 21;
					break;
				case FOLLOW:
					result_way = 3;
					break;
				case MENTION:
					result_way = 4;
					break;
				case CMENTION:
					result_way = 5;
					break;
				default:
					break;
			}
		}
		result_type = (byte) (bigStyle ?  2 : 1);

		// The request code is random in 0 to 9999, so click intents of separate notifications
		// usually get distinct PendingIntents. FLAG_ONE_SHOT lets each one fire once.
		final Intent intent = new Intent(notifier.context,
				GcmBroadcastReceiver.class);
		intent.setAction("com.photogrid.lite.notification");
		intent.putExtras(msg.extras);
		intent.putExtra("del_gcm_notification_result_way", result_way);
		intent.putExtra("del_gcm_notification_result_type", result_type);
		notification.contentIntent = PendingIntent.getBroadcast(notifier.context,
				(int) (Math.random() * 10000), intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		Intent delIntent = new Intent(notifier.context, DeleteNotifyReceiver.class);
		delIntent.setAction("del_gcm_push_notification_with_social");
		delIntent.putExtra("del_gcm_notification_result_way", result_way);
		delIntent.putExtra("del_gcm_notification_result_type", result_type);
		delIntent.putExtra("del_gcm_notification_push_id", msg.pushId);
		// Each notification (its tag and id) has its own request code. With no flags, the
		// PendingIntent of a notification this one replaces comes back with its old extras. On API
		// 17 and above it is cancelled and recreated so this message's way, type and pushId are
		// delivered.
		final int deleteCode = (type == NotificationType.LIKE) ? 4097 : Objects.hash(msg.tag, msg.notificationId);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(notifier.context, deleteCode, delIntent, PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= 17) {
			if (deleteIntent != null) {
				deleteIntent.cancel();
			}
			deleteIntent = PendingIntent.getBroadcast(notifier.context, deleteCode, delIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		notification.deleteIntent = deleteIntent;

		// Reported before notify is attempted, so it is sent even if posting throws.
		new SnNotificationEvent(result_way, result_type, (byte) 1).report();

		// A SecurityException from notify is caught, and then PushTracker.track is not called.
		try {
			// Like notifications share a fixed tag and id, so a new one replaces the previous one
			final int notifyId = (type == NotificationType.LIKE) ? 4097 : msg.notificationId;
			mgr.notify((type == NotificationType.LIKE) ? "like_notification_tag" : msg.tag, notifyId, notification);
			PushTracker.track(notifier.context, msg.pushId, 5);
		} catch (final SecurityException e) {
		}
	}

	/**
	 * Returns false for FOLLOW, ADMINPUSH and LIKE. It returns true for a null type and for every
	 * other type.
	 */
	private static boolean isBigStyleAllowed(final NotificationType type){
		boolean result = true;

		if(type != null){
			if(type == NotificationType.FOLLOW)
				result = false;
			else if(type == NotificationType.ADMINPUSH)
				result = false;
			else if(type == NotificationType.LIKE)
				result = false;
		}
		return result;
	}
}
