/*
 * Receives GCM push messages on an IntentService worker thread and turns them into stored
 * messages, screen refreshes, order updates and system notifications for the logged-in merchant.
 * onHandleIntent filters by GCM message type and by a stored pharmacy id, then passes the extras
 * to sendNotification. sendNotification checks the payload's app type and email against the login
 * and branches on the APIFor key into active status, admin chat, a version flag, unpublish, or the
 * default order path. The default path stores the message, rereads every stored notification to
 * choose a single-order or multi-order summary, refreshes whichever order screen is visible, picks
 * a ringtone and volume from preferences and posts notification 12. Two AsyncTasks help it:
 * Orederrecieved posts an order update using the OrderId and deliveryfee fields set just before it
 * starts, and getBitmapFromURL fills the shared myBitmap field that the picture notification reads
 * after waiting on it.
 */
package com.cylelor.mocehatstore.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatFragment1;
import com.cylelor.mocehatstore.ChatFiles.ChatMessagesActivity;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.activities.TwitterLoginActivity;
import com.cylelor.mocehatstore.fragments.CancelledOrdersFragment;
import com.cylelor.mocehatstore.fragments.CompleteOrdersFragment;
import com.cylelor.mocehatstore.fragments.ConfirmedOrdersFragment;
import com.cylelor.mocehatstore.fragments.DeliveredtOrdersFragment;
import com.cylelor.mocehatstore.fragments.DispatchedtOrdersFragment;
import com.cylelor.mocehatstore.fragments.PendingOrdersFragment;
import com.cylelor.mocehatstore.fragments.TransitOrdersFragment;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.NotificationEntity;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * IntentService hands intents to onHandleIntent one at a time on a single worker thread, so the
 * instance fields below carry values from one message to the next rather than being shared between
 * concurrent handlers.
 */
public class BMNotificationIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	public static final String TAG = "BMNotificationService";
	/**
	 * Created with new, not started by the system; sendNotification calls its helper methods and
	 * runOnUiThread on this one instance for every message.
	 */
	MerchantMainActivity mainActivity = null;
	/**
	 * Replaced in the default path by the lookup for the message's OrderId. When a message has no
	 * OrderId, the entity from an earlier message, or the empty one made in the constructor, is
	 * used instead for the unread count, the screen check and the intent JSON.
	 */
	ActivityEntity activityEntity = null;
	/**
	 * Tab to open in the target screen: 1 for chat messages and 0 for a new order. A status update
	 * does not set it, so it keeps the value from the previous message.
	 */
	int tabPosition = 0;

	/**
	 * Written by the scan over stored notifications in the default path and reset to these
	 * starting values just before each scan. Only hasMultipleOrder then steers which screen opens
	 * and how the summary lines read.
	 */
	boolean hasMultipleSender = false;
	boolean hasSingleSender = true;
	boolean hasOrder = false;
	boolean hasChat = false;
	boolean hasMultipleOrder = false;
	/**
	 * sendNotification writes OrderId and deliveryfee before it starts Orederrecieved, whose
	 * onPreExecute reads them into the request body, so the request always carries the values of
	 * the message being handled.
	 */
	String OrderId;
	String deliveryfee;
	/**
	 * The default path sets ActivityGuid and CurrentNotificationTime on this entity for each
	 * message it handles.
	 */
	NotificationEntity notificationsEntity;
	 /**
	  * Fetched again for each intent in onHandleIntent. The default path uses it to set the ring
	  * stream volume before the notification sounds.
	  */
	 AudioManager audioManager;
	public BMNotificationIntentService() {
		// IntentService uses this string as the name of its worker thread.
		super("YOUR_GCM_SENDER_ID");
		mainActivity = new MerchantMainActivity();
		activityEntity = new ActivityEntity();
		notificationsEntity = new NotificationEntity();
	}
	/**
	 * Every preference read and write in this class passes this same name, so all of them share
	 * one preferences file.
	 */
	private static final String MyPREFERENCES = null;
	LoginCredentials loginCredentials;
	SharedPreferences app_preference = null;
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Fetched before any branching so that sendNotification can rely on it for each
			// message.
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you
			// received in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);
			app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
			// Supplies the pharmacy id checked below, plus the email, salt and active flag that
			// sendNotification and Orederrecieved use.
			loginCredentials = LoginCredentials.getInstance(this);
			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/*
				 * Filter messages based on message type. Since it is likely
				 * that GCM will be extended in the future with new message
				 * types, just ignore any message types you're not interested
				 * in, or that you don't recognize.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					sendNotification("Send error: " + extras.toString(), null);
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					sendNotification(
							"Deleted messages on server: " + extras.toString(),
							null);
				} // If it's a regular GCM message, do some work.
				else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType) && !loginCredentials.getPharmacyId().equalsIgnoreCase("")) {
					sendNotification("", extras);
				}
			}
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shared by the admin text branch and the default path. The picture and unpublish branches
	 * declare local builders with the same name instead.
	 */
	Notification.Builder builder;
	/**
	 * Written by getBitmapFromURL on its background thread. It is read only after the caller has
	 * waited on that task with get().
	 */
	Bitmap myBitmap;
	private void sendNotification(String msg, Bundle extras) {
		try {
			Intent resultIntent = null;
			String json = null;
			String messageType = null;
			String senderId = null;
			Uri notificationSound = null;
			String apifor = null;
			String appName=null;
			String EmailId=null;
			if (extras.containsKey("TypeofApp")) {
                appName = extras.getString("TypeofApp");
			}
			if (extras.containsKey("EmailId")) {
                EmailId = extras.getString("EmailId");
			}
			// The payload is acted on only when TypeofApp is MCMerchant and EmailId matches the
			// logged-in email, both compared ignoring case; any other payload reaches the end of
			// the method with nothing done.
			if(appName.equalsIgnoreCase("MCMerchant") && EmailId.equalsIgnoreCase(loginCredentials.getEmailAddress())) {

				if (extras.containsKey("APIFor")) {
					apifor = extras.getString("APIFor");
				}
				// When the APIFor key is missing, apifor stays null and every named branch is
				// skipped, so the message goes to the default order path at the final else.
				if (apifor != null && apifor.equalsIgnoreCase("ActiveStatus")) {
					// parseBoolean gives true only for the text true in any letter case; any other
					// value, including a missing key, sets the merchant inactive.
					loginCredentials.setIsActive(Boolean.parseBoolean(extras.getString("IsActive")));
				} else if (apifor != null && apifor.equalsIgnoreCase("AdminChatWithPharma")) {

					ChatMessageEntity chatMessage = new ChatMessageEntity();
					String messageBody = extras.getString("MessageBody");
					chatMessage.MessageBody = messageBody;
					chatMessage.MessageId = extras.getString("Id");
					chatMessage.MessageType = extras.getString("MessageType");
					// A picture message stores a fixed placeholder as its body instead of the
					// payload text, so lists and notifications show that text rather than an image
					// reference.
					if (!StringUtils.isBlank(chatMessage.MessageType)
							&& chatMessage.MessageType.toLowerCase().equalsIgnoreCase(
							"picture")) {
						chatMessage.MessageBody = "Image recieved";
					}
					chatMessage.SenderId = extras.getString("SenderId");
					chatMessage.CreatedOnUtc = extras.getString("TimeStamp");
					chatMessage.MessageTime = chatMessage.MessageTimeInLong;
					// NumberUtils.toInt returns 0 for null or non-numeric text, so a missing
					// ParentMessageId becomes 0 instead of throwing.
					chatMessage.ParentMessageId = NumberUtils.toInt(extras
							.getString("ParentMessageId"));
					chatMessage.IsNotificationMessageRead = true;

					try {
						chatMessage.Option2Value = extras
								.getString("Option2Value");
						chatMessage.ImagePath = extras.getString("ImagePath");
						chatMessage.ActivityGuid = "1";
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The message is stored before the code decides how to show it, so it is kept
					// whether or not the chat screen is open.
					mainActivity.addsendermessaget(BMNotificationIntentService.this,
							chatMessage);

					// While the chat screen is open, it is updated on the main thread and no
					// system notification is posted; view changes must run on the main thread.
					if (ChatMessagesActivity.ChatStatus) {
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ChatMessagesActivity.currentChatActivity
										.updateScreenFromReceiver(chatMessage);
							}
						});
					} else {
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

						Intent i = new Intent(this, ChatMessagesActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction("android.intent.action.VIEW");
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						stackBuilder.addParentStack(ChatMessagesActivity.class);
						stackBuilder.addNextIntent(i);
						// Request code 1 with FLAG_UPDATE_CURRENT means a later admin chat
						// notification reuses this PendingIntent rather than creating another one.
						PendingIntent replyIntent = PendingIntent.getActivity(
								this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);


						// Only the types Message and Picture produce a notification. Any other
						// type, or a missing one, is stored but not shown.
						if (chatMessage.MessageType != null && chatMessage.MessageType.equalsIgnoreCase("Message")) {
							builder = new Notification.Builder(this);
							builder.setVibrate(new long[]{100, 200, 100, 500})
									.setContentTitle("Mc Pharmacy")
									.setContentText(chatMessage.MessageBody)
									.setSmallIcon(R.drawable.icon)
									.setAutoCancel(true)
									.setContentIntent(replyIntent).setPriority(Notification.PRIORITY_HIGH).setSound(notificationSound);

							Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
							inboxStyle.setBigContentTitle("Admin");
							inboxStyle.addLine(messageBody);
							// This second call replaces the Admin title set above, so the expanded
							// view shows MC Pharmacy.
							inboxStyle.setBigContentTitle("MC Pharmacy");
							builder.setStyle(inboxStyle);
							mNotificationManager = (NotificationManager)
									this.getSystemService(Context.NOTIFICATION_SERVICE);

							// From Android O on, a notification needs a channel. Creating the same
							// channel id again does not add a second channel, so repeating this
							// for each message keeps one channel per id.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								String NOTIFICATION_CHANNEL_ID = "channel-05";
								String channelName = "Channel Name";
								builder.setChannelId(NOTIFICATION_CHANNEL_ID);

								NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
								mNotificationManager.createNotificationChannel(mChannel);

							}
							// Each branch posts under a fixed id: 11 for admin text, 13 for admin
							// picture, 15 for unpublish and 12 for the order summary. A new post
							// with the same id replaces the one already shown.
							mNotificationManager.notify(11, builder.build());
						}else if (chatMessage.MessageType != null && chatMessage.MessageType.equalsIgnoreCase("Picture")) {
							Notification.Builder builder = new Notification.Builder(this);
							builder.setVibrate(new long[]{100, 200, 100, 500})
									.setContentTitle("MC Pharmacy")
									.setSmallIcon(R.drawable.icon)
									.setContentIntent(replyIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

							// Blocks until the image has been downloaded into myBitmap
							getBitmapFromURL getUrl = new getBitmapFromURL(extras.getString("ImagePath"));
							// get() blocks until doInBackground has finished. This runs on the
							// IntentService worker, so the wait does not hold up the main thread,
							// and myBitmap is set before it is read below.
							getUrl.execute().get();
							Notification.BigPictureStyle notiStyle = new Notification.BigPictureStyle();
							notiStyle.setBigContentTitle(extras.getString("Admin"));
							notiStyle.bigPicture(myBitmap);
							builder.setStyle(notiStyle);

							mNotificationManager = (NotificationManager)
									this.getSystemService(Context.NOTIFICATION_SERVICE);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								String NOTIFICATION_CHANNEL_ID = "channel-04";
								String channelName = "Channel Name";
								builder.setChannelId(NOTIFICATION_CHANNEL_ID);

								NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
								mNotificationManager.createNotificationChannel(mChannel);

							}

							mNotificationManager.notify(13, builder.build());
						}
					}
				} else if (apifor != null && apifor.equalsIgnoreCase("VersionControl")) {
					// Only raises the VersionControl flag in the shared preferences file. commit
					// writes synchronously, which is acceptable on this worker thread.
					SharedPreferences.Editor edit = getBaseContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
					edit.putBoolean("VersionControl", true);
					edit.commit();
				}
				else if (apifor != null && apifor.equalsIgnoreCase("UnPublish")) {
						try {

							TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

							// Tapping the unpublish notification opens TwitterLoginActivity with
							// DeleteNotification and Refresh set. It uses request code 0, so it
							// does not share a PendingIntent with the request-code-1 intents.
							Intent i = new Intent(getApplicationContext(), TwitterLoginActivity.class);
							i.putExtra("DeleteNotification", true);
							i.putExtra("Refresh", true);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.setAction("android.intent.action.VIEW");
							stackBuilder.addParentStack(MyOrdersActivity.class);
							stackBuilder.addNextIntent(i);
							PendingIntent replyIntent = PendingIntent.getActivity(
									this, 0, i,
									PendingIntent.FLAG_UPDATE_CURRENT);

							Notification.Builder builder = new Notification.Builder(this);
							builder.setVibrate(new long[]{100, 200, 100, 500})
									.setContentTitle("Mc Pharmacy")
									.setContentText("Your Pharmacy has been UnPublished")
									.setSmallIcon(R.drawable.icon)
									.setContentIntent(replyIntent)
									.setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
							mNotificationManager = (NotificationManager)
									this.getSystemService(Context.NOTIFICATION_SERVICE);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								String NOTIFICATION_CHANNEL_ID = "channel-03";
								String channelName = "Channel Name";
								builder.setChannelId(NOTIFICATION_CHANNEL_ID);
								NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
								mNotificationManager.createNotificationChannel(mChannel);

							}
							mNotificationManager.notify(15, builder.build());
							// Unpublish runs after the notification has been posted. Any exception
							// in this branch is caught and printed here, so it does not reach the
							// outer handler.
							mainActivity.Unpublish(getApplicationContext());
						} catch (Exception ex) {
							ex.printStackTrace();
						}

				}
				else {
                    String activitGuid = extras.getString("OrderId");
                    // Stored in the field so that Orederrecieved, if it is started further down,
                    // sends this order's id.
                    OrderId = activitGuid;

					// senderId is set only when the key is present, and the message is stored
					// below only in that case.
					if (extras.containsKey("SenderId")) {
						senderId = extras.getString("SenderId");
					}
					ChatMessageEntity messageEntity = new ChatMessageEntity();
					String messageBody = extras.getString("MessageBody");
					messageEntity.MessageBody = messageBody;
					messageEntity.MessageId = extras.getString("Id");
					messageEntity.MessageType = extras.getString("MessageType");
					if (!StringUtils.isBlank(messageEntity.MessageType)
							&& messageEntity.MessageType.toLowerCase().equalsIgnoreCase(
							"picture")) {
						messageEntity.MessageBody = "Image recieved";
					}
					messageEntity.SenderId = extras.getString("SenderId");
					messageEntity.CreatedOnUtc = extras
							.getString("CreatedOnUtc");
					messageEntity.MessageTime = messageEntity
							.MessageTimeInLong;
					messageEntity.ParentMessageId = NumberUtils.toInt(extras
							.getString("ParentMessageId"));
					messageEntity.SenderName = extras.getString("SenderName");
					messageEntity.UserType = extras.getString("UserType");
					messageEntity.IsNotificationMessageRead = true;

					try {
						messageEntity.Option2Value = extras
								.getString("Option2Value");
						messageEntity.ImagePath = extras.getString("ImagePath");
						// Integer.valueOf throws on a null or non-numeric OrderId, for example A1.
						// The catch then leaves ActivityId and ActivityGuid unset, while
						// Option2Value and ImagePath have already been copied.
						messageEntity.ActivityId = Integer.valueOf(activitGuid);
						messageEntity.ActivityGuid = activitGuid;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (senderId != null) {
						mainActivity.addsendermessaget(BMNotificationIntentService.this,
								messageEntity);
					}
					// When ChatFragment1 is open on this same order, only that screen is updated.
					// The stored summary, sound, alarm and notification steps below are all
					// skipped.
					if (ChatFragment1.ChatStatus && ChatFragment1.chatActivityId.equalsIgnoreCase(activitGuid)) {
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ChatFragment1.currentChatActivity
										.updateScreenFromReceiver(messageEntity);
							}
						});
					} else {
						// Reset so that the result of the previous message's scan does not carry
						// over into this one.
						hasMultipleSender = false;
						hasSingleSender = true;
						hasOrder = false;
						hasChat = false;
						hasMultipleOrder = false;
						// The new message is added before the list is read, so messageList
						// includes it and its size counts it.
						mainActivity.addNotificationMessage(extras,
								getBaseContext());
						// getAllNotificationMessage
						List<NotificationEntity> messageList = mainActivity
								.getAllNotificationMessages(getBaseContext());

						mNotificationManager = (NotificationManager) this
								.getSystemService(Context.NOTIFICATION_SERVICE);

						String previousSenderId = null;
						String previousActivityId = null;
						int i = 0;

						// Neighbouring entries are compared, and an entry with a null id is
						// skipped and also clears the previous id. For example, ActivityIds 5, 5,
						// 7 set hasMultipleOrder at the third entry, but 5, null, 7 leave it
						// false.
						for (i = 0; i < messageList.size(); i++) {
							NotificationEntity chatMessage = messageList.get(i);

							if (previousSenderId != null
									&& chatMessage.SenderId != null
									&& !chatMessage.SenderId
									.equalsIgnoreCase(previousSenderId)) {
								hasMultipleSender = true;
								hasSingleSender = false;
							}

							if (previousActivityId != null
									&& chatMessage.ActivityId != null
									&& !chatMessage.ActivityId
									.equalsIgnoreCase(previousActivityId)) {
								hasMultipleOrder = true;

							}

							previousSenderId = chatMessage.SenderId;
							previousActivityId = chatMessage.ActivityId;
						}

						// The order's entity is looked up and its JSON is carried as SelectedOrder
						// in the intents built below.
						if (activitGuid != null) {
							activityEntity = mainActivity
									.getActivityAndOwnerName(this, activitGuid);
							activityEntity.OrderId = activitGuid;
							Gson gson = new Gson();
							json = gson.toJson(activityEntity);
						}
						// One timestamp serves as both the notification time and the first trigger
						// of the repeating alarm.
						long cuurentTime = System.currentTimeMillis();

						notificationsEntity.ActivityGuid = activitGuid;
						notificationsEntity.CurrentNotificationTime = String.valueOf(cuurentTime);
						// The count of unread stored notifications; the alarm below is armed only
						// when this is exactly 1.
						int unReadNotification = mainActivity.getNotificationToDB(this);

						final int unreadChatCount = mainActivity
								.GetChatActivityMessageNotification(this,
										activityEntity.OrderId);
						// The open details screen for this same order takes precedence. Otherwise
						// only the first visible list fragment is refreshed, in the order pending,
						// confirmed, transit, dispatched, delivered, complete, cancelled.
						if (OrderDetailsActivity.isScreenVisible && OrderDetailsActivity.orderId.equalsIgnoreCase(activityEntity.OrderId)) {
							try
							{
							// changeTitle touches views, so it is posted to the main thread with
							// the unread chat count captured as a final local.
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									OrderDetailsActivity.orderDetailsActivity.changeTitle(BMNotificationIntentService.this, unreadChatCount,
											OrderDetailsActivity.orderDetailsTabLayout, false);
								}
							});
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
						else if (PendingOrdersFragment.isPendingVisible) {
							PendingOrdersFragment.pendingOrdersFragment
									.RefreshOrderChatNotification();
						} else if (ConfirmedOrdersFragment.isConfirmVisible) {
							ConfirmedOrdersFragment.confirmedOrdersFragment
									.RefreshOrderChatNotification();
						} else if (TransitOrdersFragment.isTransitVisible) {
							TransitOrdersFragment.transitOrdersFragment
									.RefreshOrderChatNotification();
						} else if (DispatchedtOrdersFragment.isDispatchedVisible) {
							DispatchedtOrdersFragment.dispatchedtOrdersFragment
									.RefreshOrderChatNotification();
						} else if (DeliveredtOrdersFragment.isDeliveredVisible) {
							DeliveredtOrdersFragment.deliveredtOrdersFragment
									.RefreshOrderChatNotification();
						} else if (CompleteOrdersFragment.isCompleteVisible) {
							CompleteOrdersFragment.completeOrdersFragment
									.RefreshOrderChatNotification();
						} else if (CancelledOrdersFragment.isCancelledVisible) {
							CancelledOrdersFragment.cancelledOrdersFragment
									.RefreshOrderChatNotification();
						}
						// This runs only when the row just stored is the one unread notification. The alarm first fires
						// at cuurentTime and then every 900000 ms (15 × 60 × 1000). Because the
						// PendingIntent has the same request code and intent each time, a new
						// setRepeating replaces the earlier alarm instead of adding another.
						if (unReadNotification == 1) {
							AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

							Intent newIntent = new Intent(BMNotificationIntentService.this,
									LocalNotificationReceiver.class);
							PendingIntent pi = PendingIntent.getBroadcast(
									BMNotificationIntentService.this, 0, newIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							// will repeat after every 15 minutes
							am.setRepeating(AlarmManager.RTC_WAKEUP, cuurentTime,
									AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
						}

						TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
						// The body and type are read again from the payload here; messageType
						// stays null when the key is absent.
						if (extras.containsKey("MessageBody")) {
							messageBody = extras.getString("MessageBody");
						}
						if (extras.containsKey("MessageType")) {
							messageType = extras.getString("MessageType");
						}
						// Three sound setups are chosen by type and body. A type of Picture
						// selects the chat tone; no type and a body containing has arrived select
						// a new order; anything else is treated as a status update.
						if (messageType != null
								&& (messageType.equalsIgnoreCase("Message") || messageType
								.equalsIgnoreCase("Picture"))) {
							tabPosition = 1;

							app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

							// The saved volume, or the ring stream's maximum when none is saved,
							// is applied to the ring stream before the notification sounds.
							int ringVolume = app_preference.getInt("ChatRingToneVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
							audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);

							// A stored ringtone URI is used when RingtoneManager can resolve it.
							// When nothing is stored, or the URI resolves to no ringtone, the
							// bundled messagetone is used.
							String chatrintoneString = app_preference.getString("ChatRingTone", null);

							if (chatrintoneString != null) {
								notificationSound = Uri.parse(chatrintoneString);
								Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), Uri.parse(chatrintoneString));
								if (ringtone == null) {
									notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"
											+ R.raw.messagetone);
								}
							} else {
								notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"
										+ R.raw.messagetone);
							}

						} else if (messageBody.contains("has arrived")) {
							mainActivity.ShowSnackbarForRefreshFragment();
							tabPosition = 0;

							// The order update goes out only when a connection is available.
							// deliveryfee is set first because Orederrecieved's onPreExecute reads
							// it while execute is being called.
							if (mainActivity.isInternetConnected(getBaseContext())) {
								deliveryfee = extras.getString("DeliveryFee");
								new Orederrecieved().execute();
							}


							app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

							// Same volume rule as for chat messages, but with the new-order key
							// and orderupdatetone as the fallback sound.
							int ringVolume = app_preference.getInt("NewOrderRingToneVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
							audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);

							String chatrintoneString = app_preference.getString("NewOrderRingTone", null);

							if (chatrintoneString != null) {
								notificationSound = Uri.parse(chatrintoneString);
								Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), Uri.parse(chatrintoneString));
								if (ringtone == null) {
									notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"
											+ R.raw.orderupdatetone);
								}
							} else {
								notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"
										+ R.raw.orderupdatetone);
							}
						} else {
							mainActivity.ShowSnackbarForRefresh();
							// When the key is absent the status defaults to "20" (Pending). A blank
							// value from the payload skips the update entirely.
							String OrderStatusToId = "20";

							if (extras.containsKey("OrderStatusToId")) {
								OrderStatusToId = extras
										.getString("OrderStatusToId");
							}
							if (!StringUtils.isBlank(OrderStatusToId)) {
								// Reads the same OrderId key as the field set above and passes it
								// with the status code to updateStatus.
								String OrderId = extras.getString("OrderId");
								updateStatus(OrderStatusToId, OrderId);
							}

							app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

							// Same volume and ringtone rule as the other branches, using the
							// update-order keys and orderupdatetone as the fallback.
							int ringVolume = app_preference.getInt("UpdateOrderRingToneVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
							audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);

							String chatrintoneString = app_preference.getString("UpdateOrderRingTone", null);

							if (chatrintoneString != null) {
								notificationSound = Uri.parse(chatrintoneString);
								Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), Uri.parse(chatrintoneString));
								if (ringtone == null) {
									notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"
											+ R.raw.orderupdatetone);
								}
							} else {
								notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"
										+ R.raw.orderupdatetone);
							}
						}
						// When all stored notifications belong to one order, tapping opens that
						// order's details. When more than one order is present, it opens the order
						// list instead.
						if (!hasMultipleOrder) {
							resultIntent = new Intent(this,
									OrderDetailsActivity.class);
							resultIntent.putExtra("SelectedOrder", json);
							resultIntent.putExtra("TabPosition", tabPosition);
							resultIntent.putExtra("DeleteNotification", true);
							resultIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.setAction("android.intent.action.VIEW");
							resultIntent
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							stackBuilder
									.addParentStack(OrderDetailsActivity.class);
							stackBuilder.addNextIntent(resultIntent);

						} else {

							resultIntent = new Intent(this,
									MyOrdersActivity.class);
							resultIntent.setAction("android.intent.action.VIEW");
							resultIntent.putExtra("SelectedOrder", json);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.putExtra("TabPosition", tabPosition);
							resultIntent.putExtra("DeleteNotification", true);
							resultIntent
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							stackBuilder.addParentStack(MyOrdersActivity.class);
							stackBuilder.addNextIntent(resultIntent);
						}
						// Request code 1 with FLAG_UPDATE_CURRENT lets each new summary reuse the
						// PendingIntent for the same target activity and refresh its extras.
						PendingIntent replyIntent = PendingIntent
								.getActivity(this, 1, resultIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						 builder = new Notification.Builder(this);
						builder.setVibrate(new long[] { 100, 200, 100, 500 })
								.setContentTitle("Mc Pharmacy")
								.setContentText(messageList.size()+ " new messages")
								.setSmallIcon(R.drawable.icon)								
								.setAutoCancel(true)
								.setContentIntent(replyIntent).setPriority(Notification.PRIORITY_HIGH).setSound(notificationSound);

						Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
							// This title is always replaced by one of the two branches below, so
							// the sender name never shows.
							inboxStyle.setBigContentTitle(messageList.get(0).SenderName);

						if (hasMultipleOrder) {
							inboxStyle.setBigContentTitle("MC Pharmacy");
						} else {
							inboxStyle.setBigContentTitle("Order: "
									+ messageList.get(0).ActivityId);
						}

						// Six or fewer messages are listed in full, while more than six show only
						// the first four. For example, 7 messages give 4 lines and 6 messages give
						// 6 lines.
						int limit = 0;
						if (messageList.size() > 6) {
							limit = 4;
						} else {
							limit = messageList.size();
						}
						for (i = 0; i < limit; i++) {
							if (messageList.get(i).MessageBody != null) {
								// Bodies arrive URL-encoded, so + becomes a space and each %XX
								// escape is decoded as UTF-8. A malformed escape throws and ends
								// this message's handling in the outer catch.
								messageBody = URLDecoder.decode(
										messageList.get(i).MessageBody, "UTF-8");
							}

							if (hasMultipleOrder) {
								inboxStyle.addLine("Order "
										+ messageList.get(i).ActivityId + ": "
										+ messageBody);
							} else {
								inboxStyle.addLine(messageBody);
							}
						}
						// A Reply action is added only for a single order, because a multi-order
						// summary has no single order to reply to.
						if (!hasMultipleOrder) {
							Intent replyint = new Intent(
									getApplicationContext(),
									OrderDetailsActivity.class);
							replyint.putExtra("TabPosition", tabPosition);
							replyint.putExtra("SelectedOrder", json);
							replyint.putExtra("DeleteNotification", true);
							replyint.setAction("android.intent.action.VIEW");
							replyint.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							replyint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// This intent matches resultIntent in component and action and uses
							// the same request code, so the system returns the same PendingIntent,
							// and its extras are the same as well.
							PendingIntent replyActionIntent = PendingIntent
									.getActivity(this, 1, replyint,
											PendingIntent.FLAG_UPDATE_CURRENT);
							sendBroadcast(replyint);
							builder.addAction(R.drawable.reply_icon, "Reply",
									replyActionIntent);
						}
						// The summary text and the content text both count every stored
						// notification, not just the lines shown.
						inboxStyle.setSummaryText(messageList.size()+ " new messages");
						builder.setStyle(inboxStyle);
						mNotificationManager = (NotificationManager) this
								.getSystemService(Context.NOTIFICATION_SERVICE);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							String NOTIFICATION_CHANNEL_ID = "channel-02";
							String channelName = "Channel Name";
							builder.setChannelId(NOTIFICATION_CHANNEL_ID);

							NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
							mNotificationManager.createNotificationChannel(mChannel);

						}
						// Posting under id 12 replaces the previous order summary, so only one
						// summary is ever shown at a time.
						mNotificationManager.notify(12, builder.build());
					}
				}
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			MyHelper.log(TAG, "BM Notification : " + ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			MyHelper.log(TAG, "BM Notification : " + ex.getMessage());
		}
	}

	/**
	 * Writes exactly one of the option flags for status codes 20 to 80: 20→Option1, 30→Option2, 40→Option3,
	 * 50→Option7, 60→Option6, 70→Option4, 80→Option5. Any other code leaves all flags at the
	 * entity defaults. Matching is on the exact string, ignoring case.
	 */
	private void updateStatus(String statusCode, String orderId) {
		MerchantDBHelper dbHelper = new MerchantDBHelper(getBaseContext(),
				null, null, 0);
		UserActivityEntity userActivityEntity = new UserActivityEntity();

		// The code 20 sets only Option1 and relies on the entity defaults for the other six flags,
		// while every other listed code writes all seven flags.
		if (statusCode.equalsIgnoreCase("20")) {
			userActivityEntity.Option1Value = 1;
		} else if (statusCode.equalsIgnoreCase("30")) {
			userActivityEntity.Option1Value = 0;
			userActivityEntity.Option2Value = 1;
			userActivityEntity.Option3Value = 0;
			userActivityEntity.Option4Value = 0;
			userActivityEntity.Option5Value = 0;
			userActivityEntity.Option6Value = 0;
			userActivityEntity.Option7Value = 0;
		} else if (statusCode.equalsIgnoreCase("40")) {
			userActivityEntity.Option1Value = 0;
			userActivityEntity.Option2Value = 0;
			userActivityEntity.Option3Value = 1;
			userActivityEntity.Option4Value = 0;
			userActivityEntity.Option5Value = 0;
			userActivityEntity.Option6Value = 0;
			userActivityEntity.Option7Value = 0;
		} else if (statusCode.equalsIgnoreCase("50")) {
			userActivityEntity.Option1Value = 0;
			userActivityEntity.Option2Value = 0;
			userActivityEntity.Option3Value = 0;
			userActivityEntity.Option4Value = 0;
			userActivityEntity.Option5Value = 0;
			userActivityEntity.Option6Value = 0;
			userActivityEntity.Option7Value = 1;
		} else if (statusCode.equalsIgnoreCase("60")) {
			userActivityEntity.Option1Value = 0;
			userActivityEntity.Option2Value = 0;
			userActivityEntity.Option3Value = 0;
			userActivityEntity.Option4Value = 0;
			userActivityEntity.Option5Value = 0;
			userActivityEntity.Option6Value = 1;
			userActivityEntity.Option7Value = 0;
		} else if (statusCode.equalsIgnoreCase("70")) {
			userActivityEntity.Option1Value = 0;
			userActivityEntity.Option2Value = 0;
			userActivityEntity.Option3Value = 0;
			userActivityEntity.Option4Value = 1;
			userActivityEntity.Option5Value = 0;
			userActivityEntity.Option6Value = 0;
			userActivityEntity.Option7Value = 0;
		} else if (statusCode.equalsIgnoreCase("80")) {
			userActivityEntity.Option1Value = 0;
			userActivityEntity.Option2Value = 0;
			userActivityEntity.Option3Value = 0;
			userActivityEntity.Option4Value = 0;
			userActivityEntity.Option5Value = 1;
			userActivityEntity.Option6Value = 0;
			userActivityEntity.Option7Value = 0;
		}

		// The order id travels with the flags to updateOrderStatus in the same entity.
		userActivityEntity.OrderId = orderId;
		dbHelper.updateOrderStatus(getBaseContext(), userActivityEntity);

	}
	/**
	 * Posts an UpdateOrder request for a newly arrived order. The JSON body is built in
	 * onPreExecute while execute is being called, the POST is sent in doInBackground, and the
	 * server response is not used.
	 */
	public class Orederrecieved extends AsyncTask<String, String, String> {
		String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hashtable rejects null values, so a null pharmacy id, salt, OrderId or deliveryfee
			// throws at its put. The order of keys in the resulting JSON follows the Hashtable's
			// iteration order.
			Hashtable hsDetails = new Hashtable();
			hsDetails.put("StoreId", loginCredentials.getPharmacyId());
			hsDetails.put("PasswordSalt", loginCredentials.getPasswordSalt());
			hsDetails.put("ActivityId", OrderId);
			hsDetails.put("OrderId", OrderId);
			hsDetails.put("ActivityType", "OrderActivity");
			// Stored as an Integer, so Gson writes it as the number 20 rather than as a string.
			hsDetails.put("OrderStatusId", 20);
			hsDetails.put("DeliveryFee",deliveryfee);
			final TelephonyManager telephonyManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Newer systems refuse the device id to ordinary apps; the update goes without it.
				final String deviceUniqueID = telephonyManager.getDeviceId();
				// Hashtable takes no null value; a device id the system withholds is left out.
				if (deviceUniqueID != null)
					hsDetails.put("DeviceUniqueId", deviceUniqueID);
			} catch (SecurityException ex) {
				ex.printStackTrace();
			}
			hsDetails.put("APIFor", "UpdateOrder");
			// With HTML escaping turned off, characters such as <, > and = are written as they are
			// rather than as unicode escapes.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			json = gson.toJson(hsDetails);
		}

		@Override
		protected String doInBackground(String... strings) {

			String result = "";
			try {
				URL url = new URL(Constants.WEB_API_URL + "api/orders");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("POST");

				// allow both in and out

				conn.setDoInput(true);
				conn.setDoOutput(true);

				// The body is written and the streams are closed before getResponseCode, which
				// completes the request and waits for the server's reply.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(json);
				writer.flush();
				writer.close();
				os.close();

				int responseCode = conn.getResponseCode();

				// Only a 200 response is read; any other status yields an empty string.
				if (responseCode == HttpURLConnection.HTTP_OK) {

					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));

					String line;
					// Lines are joined with no separators, so any line breaks in the response body
					// are dropped.
					while ((line = br.readLine()) != null) {
						result += line;
					}
				} else {
					result = "";
				}

			} catch (Exception e) {
				// On any failure the result becomes the exception's message instead of the
				// response body, and the error is logged under the SignIn tag.
				result = e.getMessage();
				MyHelper.log("SignIn", "Error: " + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is not used, so neither a failed post nor the server's reply affects the
			// notification.
			super.onPostExecute(result);
		}
	}
	/**
	 * Downloads one image into the outer myBitmap field. The string result is not read, because
	 * the caller waits with get() and then reads myBitmap directly.
	 */
	public class getBitmapFromURL extends AsyncTask<String, String, String> {
		String Imageurl;
		StringBuilder s;
		public getBitmapFromURL(String src) {
			this.Imageurl = src;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			// A failed download leaves no picture rather than the previous message's.
			myBitmap = null;
			try{
				// Surrounding spaces and all double quotes are removed, and inner spaces are
				// encoded. For example, a value of "a b.png" in quotes becomes a%20b.png.
				String path = Imageurl.trim().replace("\"", "").replace(" ", "%20");
				URL url = new URL(path);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();

				InputStream input = connection.getInputStream();
				// decodeStream returns null when the data is not a decodable image, and the
				// notification then shows no picture.
				myBitmap = BitmapFactory.decodeStream(input);
				// The result is null on success and an empty string on failure; the caller ignores
				// it either way.
				result = null;
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return result;
		}

	}
}
