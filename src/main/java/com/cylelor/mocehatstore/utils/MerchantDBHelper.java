/*
 * Keeps a merchant's orders, order details, chat messages, attachments, notifications and
 * suggested products in a local SQLite database, spread over the tables homescreenactivities,
 * activitydetails, activitymessages, attatchmentstable and notifications. Most writes build a
 * ContentValues, look the key up with a query, then update the row if one exists or insert a new
 * one. The home-screen and archive lists pick rows by the flag columns Option1Value to
 * Option7Value and by the text 'True' or 'False' in CreatorGuid. Dirty flags (the Is...Updated
 * columns, IsActivityPersistanceRequired and IsMessagePersistanceRequired) mark rows that
 * PersistActivityChangesToBackEnd and PersistMessagesToBackEnd gather for upload; ClearDirtyBits
 * and ClearMessageDirtyBits reset them afterwards. Most methods open the database through the
 * inherited getWritableDatabase, catch and print their own exceptions, and hand back an empty or
 * default result when a query fails.
 */
package com.cylelor.mocehatstore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on MerchantDBHandler for getWritableDatabase. The only state it holds is the login
 * credentials, which are fixed at construction, and a preferences reference that is reassigned on
 * every upload pass.
 */
public class MerchantDBHelper extends MerchantDBHandler {
	/**
	 * Passed as the preferences file name when PersistActivityChangesToBackEnd reads the per-order
	 * discount.
	 */
	private static final String MyPREFERENCES = null;
    /**
     * Reassigned for every row inside PersistActivityChangesToBackEnd, so it holds whatever that
     * method opened last.
     */
    SharedPreferences app_preference = null;
    /**
     * Supplies the store id used to filter and tag home-screen rows, and the password salt and
     * store id copied into every upload entity.
     */
    LoginCredentials loginCredentials;

    /**
     * Passes the name, factory and version straight to the parent handler, then fetches the
     * credentials once so every later call shares the same store id.
     */
    public MerchantDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		loginCredentials = LoginCredentials.getInstance(context);
	}

	/**
	 * Upserts a single attachment row keyed by OrderId, so a second call for the same order
	 * overwrites the first attachment instead of adding another. A null name, path or picture id
	 * is simply left out of the values, and an update then keeps the stored column. Any failure is
	 * printed and the method returns without rethrowing.
	 */
	public void InsertActivityAttatchments(AttatchmentsEntity attatchment) {
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("OrderId", attatchment.OrderId);
			if (attatchment.AttatchmentsName != null) {
				values.put("AttatchmentName", attatchment.AttatchmentsName);
			}
			if (attatchment.FilePath != null) {
				values.put("FilePath", attatchment.FilePath);
			}
			if (attatchment.PictureId != null) {
				values.put("PictureId", attatchment.PictureId);
			}
			// The same one-element argument array is bound in the existence query and in the
			// update's where clause, so both always refer to the same order.
			String[] whereArgs = new String[] { String.valueOf(attatchment.OrderId) };
			String query = "SELECT * FROM attatchmentstable WHERE OrderId = ?";
			Cursor cursor = db.rawQuery(query, whereArgs);
			// moveToFirst is true only when a row for this order already exists. That choice
			// decides between update and insertOrThrow, and insertOrThrow raises an error instead
			// of returning -1 when a constraint fails.
			if (cursor.moveToFirst()) {
				db.update("attatchmentstable", values,
						"OrderId= ?", whereArgs);
			} else {
				db.insertOrThrow("attatchmentstable", null,
						values);
			}
			if (values != null) {
				values.clear();
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Remove the attachment of an order from app local DB
	 */
	public void removeAttachment(String activityGuid) {
		// Deletes every attachment row whose OrderId equals the given value. When nothing matches,
		// no rows change and nothing is thrown.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("attatchmentstable", "OrderId = ?",
					new String[] { activityGuid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
	}

	/**
	 * Add all the notification in to local db to use all from all over the app
	 * 
	 * @param notifications
	 *            is the object for passing notifications to local db
	 */
	public void addNotification(NotificationEntity notifications) {
		// Upserts a notification keyed by the pair OrderId and MessageTime. Two notifications for
		// the same order with the same MessageTime collapse into one row, and the later call's
		// values win.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("MessageTime",
					notifications.MessageTime);
			values.put("OrderId",
					notifications.ActivityId);
			values.put("MessageSenderId",
					notifications.SenderId);
			values.put("MessageBody",
					notifications.MessageBody);
			values.put("MessageType",
					notifications.MessageType);
			values.put("MessageSenderName",
					notifications.SenderName);

			// CurrentNotificationTime is written only when present, so updating an existing row
			// keeps its earlier value whenever the new entity carries null.
			if (notifications.CurrentNotificationTime != null) {
				values.put("CurrentNotificationTime",
						notifications.CurrentNotificationTime);
			}
			// IsNotificationShown is written on every call. getNotification counts rows where it
			// is 0, so re-adding a notification with the flag false makes it count as unshown
			// again.
			values.put("IsNotificationShown",
					notifications.IsNotificationShown);

			// Both key parts pass through String.valueOf, so a null ActivityId or MessageTime is
			// bound as the four-letter text "null" rather than as SQL NULL.
			String[] whereArgs = new String[] {
					String.valueOf(notifications.ActivityId),
					String.valueOf(notifications.MessageTime) };
			String query = "SELECT * FROM notifications WHERE OrderId = ? AND MessageTime = ?";

			cursor = db.rawQuery(query, whereArgs);
			if (cursor.moveToFirst()) {
				db.update("notifications", values,
						"OrderId= ? AND MessageTime = ?", whereArgs);
			} else {
				db.insertOrThrow("notifications", null,
						values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Returns the number of notification rows whose IsNotificationShown is 0, not a notification
	 * object. If the query throws, the method returns 0.
	 */
	public int getNotification() {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = super.getWritableDatabase();
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM notifications WHERE IsNotificationShown =0",
							null);
			count = cursor.getCount();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	/**
	 * Insert store activity in to db for showing in the home screen
	 * 
	 * @param userActivityEntity
	 *            contains all information regarding activity
	 */
	public void AddUpdateUserActivity(UserActivityEntity userActivityEntity) {
		// Upserts one home-screen row keyed by OrderId, but only when the entity belongs to the
		// logged-in store. Optional text fields are written only when non-null, so an update
		// leaves their old values in place. The Option flags, their Is...Updated companions and
		// the persistence flag are written on every call, so each update replaces them.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			// The comparison ignores case. A row for another store is silently skipped, and a null
			// StoreId throws inside the try, which is caught and logged, leaving the table
			// untouched.
			if(userActivityEntity.StoreId.equalsIgnoreCase(loginCredentials.getPharmacyId())){
                values.put("OrderId",
                        userActivityEntity.OrderId);
                // UserGuidTrimmed takes the logged-in store id, not a value from the entity. Every
                // list query below filters on this column, so rows written here show up only for
                // this store.
                values.put("UserGuidTrimmed",
                        loginCredentials.getPharmacyId());
                // A charge and its updated flag are stored together, and only when the charge is
                // present. A null charge therefore never resets the stored flag.
                if (userActivityEntity.PackageCharge != null) {
                    values.put("PackageCharge",
                            userActivityEntity.PackageCharge);
                    values.put("IsPackageChargeUpdated",
                            userActivityEntity.IsPackageChargeUpdated);
                }
                if (userActivityEntity.ServiceCharge != null) {
                    values.put("IsServiceFeeUpated",
                            userActivityEntity.IsServiceFeeUpdated);
                    values.put("ServiceFee",
                            userActivityEntity.ServiceCharge);
                }

                if (userActivityEntity.DeliveryFee != null) {
                    values.put("IsDeliveryFeeUpated",
                            userActivityEntity.IsDeliveryFeeUpdated);
                    values.put("DeliveryFee",
                            userActivityEntity.DeliveryFee);
                }
                if (userActivityEntity.ActivityType != null) {
                    values.put("ActivityType",
                            userActivityEntity.ActivityType);
                }
                if (userActivityEntity.DoctorName != null) {
                    values.put("DoctorName",
                            userActivityEntity.DoctorName);
                }
                if (userActivityEntity.PatientName != null) {
                    values.put("PatientName",
                            userActivityEntity.PatientName);
                }
                if (userActivityEntity.OrderItemString != null) {
                    values.put("OrderItemString",
                            userActivityEntity.OrderItemString);
                }
                if (userActivityEntity.PictureId != null) {
                    values.put("PictureId",
                            userActivityEntity.PictureId);
                }
                if (userActivityEntity.Note != null) {
                    values.put("Note",
                            userActivityEntity.Note);
                }
                if (userActivityEntity.ImageName != null) {
                    values.put("ImageName",
                            userActivityEntity.ImageName);
                }
                if (userActivityEntity.TotalAddress != null) {
                    values.put("TotalAddress",
                            userActivityEntity.TotalAddress);
                }
                if (userActivityEntity.PharmacyPincode != null) {
                    values.put("PharmacyPincode",
                            userActivityEntity.PharmacyPincode);
                }
                if (userActivityEntity.OrderItemList != null) {
                    values.put("OrderItemList",
                            userActivityEntity.OrderItemList);
                }
                // Unlike the optional fields, this flag is written even when OrderItemList is
                // null, so every update replaces the stored flag.
                values.put("IsOrderItemListUpdated",
                        userActivityEntity.IsOrderItemListUpdated);
                if (userActivityEntity.BillRequired != null) {
                    values.put("BillRequired",
                            userActivityEntity.BillRequired);
                }
                values.put("IsBillrequiredUpdated",
                        userActivityEntity.IsBillrequiredUpdated);

                // All seven OptionNValue flags and their companions are always written, so an
                // update replaces the whole status set with the entity's values rather than
                // merging it.
                values.put("Option1Value",
                        userActivityEntity.Option1Value);

                values.put("IsOption1ValueUpdated",
                        userActivityEntity.IsOption1ValueUpdated);

                values.put("Option2Value",
                        userActivityEntity.Option2Value);

                values.put("IsOption2ValueUpdated",
                        userActivityEntity.IsOption2ValueUpdated);

                values.put("Option3Value",
                        userActivityEntity.Option3Value);

                values.put("IsOption3ValueUpdated",
                        userActivityEntity.IsOption3ValueUpdated);

                values.put("Option4Value",
                        userActivityEntity.Option4Value);

                values.put("IsOption4ValueUpdated",
                        userActivityEntity.IsOption4ValueUpdated);

                values.put("Option5Value",
                        userActivityEntity.Option5Value);

                values.put("IsOption5ValueUpdated",
                        userActivityEntity.IsOption5ValueUpdated);

                values.put("Option6Value",
                        userActivityEntity.Option6Value);

                values.put("IsOption6ValueUpdated",
                        userActivityEntity.IsOption6ValueUpdated);

                values.put("Option7Value",
                        userActivityEntity.Option7Value);

                values.put("IsOption7ValueUpdated",
                        userActivityEntity.IsOption7ValueUpdated);


                values.put("IsActivityPersistanceRequired",
                        userActivityEntity.IsActivityPersistanceRequired);

                if (userActivityEntity.Latitude != null) {
                    values.put("Latitude",
                            userActivityEntity.Latitude);
                }
                if (userActivityEntity.Longitude != null) {
                    values.put("Longitude",
                            userActivityEntity.Longitude);
                }
                if (userActivityEntity.OrdeTotal != null) {
                    values.put("OrdeTotal",
                            userActivityEntity.OrdeTotal);
                }

                // A value containing a dash goes through parseTimeStamp and is stored as epoch
                // milliseconds; a value with no dash, such as a plain millisecond count, is stored
                // unchanged. Because parseTimeStamp falls back to the time of the call when no
                // pattern matches, an unparseable dashed value is stored as the current time.
                if (userActivityEntity.CreatedOn != null) {
                    if (userActivityEntity.CreatedOn.contains("-")) {
                        Date orderDate2 = parseTimeStamp(userActivityEntity.CreatedOn);
                        values.put("CreatedOn", String.valueOf(orderDate2.getTime()));
                    } else {
                        values.put("CreatedOn",
                                userActivityEntity.CreatedOn);
                    }
                }

                // OrderPlacedDate becomes the millisecond form of the last activity timestamp, and
                // every list query sorts on this column in descending order, newest first.
                if (userActivityEntity.LastActivityTimestamp != null) {
                    try {
                        values.put("OrderPlacedDate",
                                String.valueOf(parseTimeStamp(userActivityEntity.LastActivityTimestamp).getTime()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // CreatorGuid holds the text 'True' or 'False' taken from RemoveOrder. The archive
                // and remove-status queries select 'True', while the home-screen complete and
                // cancelled lists select 'False'.
                if (userActivityEntity.RemoveOrder) {
                    values.put("CreatorGuid", "True");
                } else {
                    values.put("CreatorGuid", "False");
                }

                if (userActivityEntity.CustomerId != null) {
                    values.put("CustomerId",
                            userActivityEntity.CustomerId);
                }
                if (userActivityEntity.CustomerPhoneNumber != null) {
                    values.put("CustomerPhoneNumber",
                            userActivityEntity.CustomerPhoneNumber);
                }
                // The name and its updated flag are written together, and the flag is taken from
                // IsOwnerNameUpdated.
                if (userActivityEntity.CustomerName != null) {

                    values.put("CustomerName",
                            userActivityEntity.CustomerName);
                    values.put("IsCustomerNameUpdated",
                            userActivityEntity.IsOwnerNameUpdated);
                }

                // Existence is checked by OrderId alone, so a second entity with the same OrderId
                // updates the first row instead of adding another.
                String[] whereArgs = new String[] { String.valueOf(userActivityEntity.OrderId) };
                cursor = db.rawQuery(
                        "SELECT * FROM homescreenactivities WHERE OrderId = ?", whereArgs);

                if (cursor.moveToFirst()) {
                    db.update("homescreenactivities", values,
                            " OrderId = ?", whereArgs);
                } else {

                    db.insertOrThrow("homescreenactivities", null,
                            values);
                }
            }
		} catch (Exception e) {
            // Only the exception message is logged. The cleanup that follows still runs because it
            // sits outside the try.
            MyHelper.log("HomeScreenLocalStorage", e.getMessage());

		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * @param orderId
	 *            is the id of the order to check
	 * @param userGuid
	 *            is the guid of the currently logged in store
	 * @param isComplete
	 *            true checks completed orders, false checks cancelled orders
	 * @param isFirstTimeLoad
	 *            true checks orders marked as removed, false checks active ones
	 * @return true if a matching order exists
	 */
	public boolean getRemoveOrderStatus(String orderId, String userGuid,
			boolean isComplete, boolean isFirstTimeLoad) {
		// Answers whether the order has a row matching one of four filter combinations for this
		// store, and returns false on any query failure.
		SQLiteDatabase db = super.getWritableDatabase();
		boolean isExist = false;
		Cursor c = null;
		try {
			String query;
			// isFirstTimeLoad selects the CreatorGuid text and isComplete selects the flag column.
			// For example, isFirstTimeLoad true and isComplete false give Option5Value=1 with
			// CreatorGuid 'True'; both false give Option5Value=1 with CreatorGuid 'False'.
			if (isFirstTimeLoad) {
				if (isComplete) {
					query = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
							+ " and OrderId = ?"
							+ " and Option4Value=1 and CreatorGuid = 'True' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
				} else {
					query = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
							+ " and OrderId = ?"
							+ " and Option5Value=1 and CreatorGuid = 'True' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
				}
			} else {

				if (isComplete) {
					query = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
							+ " and OrderId = ?"
							+ " and Option4Value=1 and CreatorGuid = 'False' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
				} else {
					query = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
							+ " and OrderId = ?"
							+ " and Option5Value=1 and CreatorGuid = 'False' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
				}
			}
			// The arguments go in the order the placeholders appear, store id first and order id
			// second.
			c = db.rawQuery(query, new String[] { userGuid, orderId });
			c.getCount();
			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return isExist;
	}

	/***
	 * Fetch all the orders Information for showing in the home screen
	 * 
	 * @param userGuid
	 *            is the user guid for currently logged in store
	 * @param searchedText
	 *            is the text to search orders by when no status flag is set
	 * @param isPending
	 *            if true then need to load pending activities
	 * @param isComplete
	 *            if true then need to load completed activities
	 * @param isCancelled
	 *            if true then need to load cancelled activities
	 * @return userActivities
	 */
	public ArrayList<UserActivityEntity> getAllHomeScreenEntries(String userGuid,
			String searchedText, boolean isPending, boolean isConfirm,
			boolean isTransit, boolean isComplete, boolean isCancelled,
			boolean isDelivered,boolean isDispatched) {
		// Builds the home-screen list for one store. The first true flag wins, checked in this
		// order: pending, confirm, transit, complete, cancelled, delivered, dispatched. The search
		// text is used only when every flag is false. With no flag set and blank search text,
		// fullQuery stays null for the raw query.
		SQLiteDatabase db = super.getWritableDatabase();
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		Cursor c = null;
		String fullQuery = null;
		String[] queryArgs = null;
		try {
			queryArgs = new String[] { userGuid };
			if (isPending) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option1Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			} else if (isConfirm) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option2Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			} else if (isTransit) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option3Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			} else if (isComplete) {
				// The complete and cancelled lists keep only rows whose CreatorGuid is 'False'.
				// getArchivedActivties uses the same filters with 'True', so the two lists split
				// those orders between them.
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option4Value=1 and CreatorGuid = 'False' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			}else if (isCancelled) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option5Value=1 and CreatorGuid = 'False' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			}else if (isDelivered) {
				// Only the delivered and dispatched lists are capped at 20 rows. The other filters
				// return every matching row.
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option6Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc limit 20";
			}else if (isDispatched) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option7Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc limit 20";
			}else if (searchedText != null &&! searchedText.equalsIgnoreCase("")) {
				fullQuery = "select * from homescreenactivities Where UserGuidTrimmed=?"
						+ " and ActivityType = 'OrderActivity' and (CustomerName like ? OR CustomerPhoneNumber like ? OR OrderId like ?) order by OrderPlacedDate desc";
				// the searched text is bound as an argument, not spliced into the SQL
				String pattern = "%" + searchedText + "%";
				queryArgs = new String[] { userGuid, pattern, pattern, pattern };
			}

			c = db.rawQuery(fullQuery, queryArgs);
			c.getCount();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.UserGuid = c
							.getString(c
									.getColumnIndex("UserGuidTrimmed"));
					userActivity.OrderId = c
							.getString(c
									.getColumnIndex("OrderId"));
					userActivity.ActivityType = c
							.getString(c
									.getColumnIndex("ActivityType"));
					// The Latitude and Longitude columns are copied into LastMessage and
					// LastMessageBy, and GetConsumerDetails uses the same Latitude mapping. Any
					// change to these assignments must match the screens that read those fields.
					userActivity.LastMessage = c
							.getString(c
									.getColumnIndex("Latitude"));
					userActivity.LastMessageBy = c
							.getString(c
									.getColumnIndex("Longitude"));
					userActivity.LastMessageTime = c
							.getString(c
									.getColumnIndex("LastMessageTime"));
					userActivity.LastMessageType = c
							.getString(c
									.getColumnIndex("LastMessageType"));
					// ServiceCharge receives OrderPlacedDate, the millisecond text written by
					// AddUpdateUserActivity, and not the ServiceFee column. The report methods map
					// it the same way.
					userActivity.ServiceCharge = c
							.getString(c
									.getColumnIndex("OrderPlacedDate"));

					userActivity.CreatedOn = c.getString(c
							.getColumnIndex("CreatedOn"));
					userActivity.CustomerName = c
							.getString(c
									.getColumnIndex("CustomerName"));

					userActivity.CustomerId = c
							.getString(c
									.getColumnIndex("CustomerId"));

					userActivity.CustomerPhoneNumber = c
							.getString(c
									.getColumnIndex("CustomerPhoneNumber"));

					userActivity.Option1Value = c.getInt(c
							.getColumnIndex("Option1Value"));
					userActivity.Option2Value = c.getInt(c
							.getColumnIndex("Option2Value"));
					userActivity.Option3Value = c.getInt(c
							.getColumnIndex("Option3Value"));
					userActivity.Option4Value = c.getInt(c
							.getColumnIndex("Option4Value"));
					userActivity.Option5Value = c.getInt(c
							.getColumnIndex("Option5Value"));
					
					userActivity.Option6Value = c.getInt(c
							.getColumnIndex("Option6Value"));
					userActivity.Option7Value = c.getInt(c
							.getColumnIndex("Option7Value"));
					
					userActivity.PharmacyName = c
							.getString(c
									.getColumnIndex("PharmacyName"));

					userActivity.DeliveryFee = c
							.getString(c
									.getColumnIndex("DeliveryFee"));

					// Each row costs one more query, since the unread count is the size of the
					// notification-message list for that order. A list of 50 orders therefore runs
					// 51 queries.
					userActivity.UnReadMessages = GetChatActivityMessageNotification(
							userActivity.OrderId).size();
					userActivities.add(userActivity);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (c != null) {
			c.close();
		}
		return userActivities;
	}
	
	public ArrayList<UserActivityEntity> getArchivedActivties(String userGuid,
			String searchedText, boolean isPending, boolean isConfirm,
			boolean isTransit, boolean isComplete, boolean isCancelled,
			boolean isDelivered,boolean isDispatched) {
		// Identical to getAllHomeScreenEntries in flag order, column mapping and search, except
		// that the complete and cancelled branches require CreatorGuid 'True'.
		SQLiteDatabase db = super.getWritableDatabase();
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		Cursor c = null;
		String fullQuery = null;
		String[] queryArgs = null;
		try {
			queryArgs = new String[] { userGuid };
			if (isPending) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option1Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			} else if (isConfirm) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option2Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			} else if (isTransit) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option3Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			} else if (isComplete) {
				// Only these two branches differ from the home screen. Pending, confirm, transit,
				// delivered, dispatched and search return the same rows as there.
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option4Value=1 and CreatorGuid = 'True' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			}else if (isCancelled) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option5Value=1 and CreatorGuid = 'True' and ActivityType = 'OrderActivity' order by OrderPlacedDate desc";
			}else if (isDelivered) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option6Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc limit 20";
			}else if (isDispatched) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option7Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc limit 20";
			}else if (searchedText != null &&! searchedText.equalsIgnoreCase("")) {
				fullQuery = "select * from homescreenactivities Where UserGuidTrimmed=?"
						+ " and ActivityType = 'OrderActivity' and (CustomerName like ? OR CustomerPhoneNumber like ? OR OrderId like ?) order by OrderPlacedDate desc";
				// the searched text is bound as an argument, not spliced into the SQL
				String pattern = "%" + searchedText + "%";
				queryArgs = new String[] { userGuid, pattern, pattern, pattern };
			}

			c = db.rawQuery(fullQuery, queryArgs);
			c.getCount();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.UserGuid = c
							.getString(c
									.getColumnIndex("UserGuidTrimmed"));
					userActivity.OrderId = c
							.getString(c
									.getColumnIndex("OrderId"));
					userActivity.ActivityType = c
							.getString(c
									.getColumnIndex("ActivityType"));
					userActivity.LastMessage = c
							.getString(c
									.getColumnIndex("Latitude"));
					userActivity.LastMessageBy = c
							.getString(c
									.getColumnIndex("Longitude"));
					userActivity.LastMessageTime = c
							.getString(c
									.getColumnIndex("LastMessageTime"));
					userActivity.LastMessageType = c
							.getString(c
									.getColumnIndex("LastMessageType"));
					userActivity.ServiceCharge = c
							.getString(c
									.getColumnIndex("OrderPlacedDate"));

					userActivity.CreatedOn = c.getString(c
							.getColumnIndex("CreatedOn"));
					userActivity.CustomerName = c
							.getString(c
									.getColumnIndex("CustomerName"));

					userActivity.CustomerId = c
							.getString(c
									.getColumnIndex("CustomerId"));

					userActivity.CustomerPhoneNumber = c
							.getString(c
									.getColumnIndex("CustomerPhoneNumber"));

					userActivity.Option1Value = c.getInt(c
							.getColumnIndex("Option1Value"));
					userActivity.Option2Value = c.getInt(c
							.getColumnIndex("Option2Value"));
					userActivity.Option3Value = c.getInt(c
							.getColumnIndex("Option3Value"));
					userActivity.Option4Value = c.getInt(c
							.getColumnIndex("Option4Value"));
					userActivity.Option5Value = c.getInt(c
							.getColumnIndex("Option5Value"));
					
					userActivity.Option6Value = c.getInt(c
							.getColumnIndex("Option6Value"));
					userActivity.Option7Value = c.getInt(c
							.getColumnIndex("Option7Value"));
					
					userActivity.PharmacyName = c
							.getString(c
									.getColumnIndex("PharmacyName"));

					userActivity.DeliveryFee = c
							.getString(c
									.getColumnIndex("DeliveryFee"));

					userActivity.UnReadMessages = GetChatActivityMessageNotification(
							userActivity.OrderId).size();
					userActivities.add(userActivity);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (c != null) {
			c.close();
		}
		return userActivities;
	}

	/***
	 * Fetch further completed or cancelled orders, skipping the first 20
	 * 
	 * @param userGuid
	 *            is the user guid for currently logged in store
	 * @param isComplete
	 *            if true then need to load completed activities
	 * @param isCancelled
	 *            if true then need to load cancelled activities
	 * @return userActivities
	 */
	public ArrayList<UserActivityEntity> loadMoreActivitiesFromDB(
			String userGuid, boolean isComplete, boolean isCancelled) {
		// Pages past the first 20 completed or cancelled rows. Unlike the home-screen lists, it
		// applies no CreatorGuid filter and fills no CustomerId, DeliveryFee, Option6Value,
		// Option7Value or unread count.
		SQLiteDatabase db = super.getWritableDatabase();
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		Cursor c = null;
		String fullQuery = null;
		try {
			if (isComplete) {
				// "limit 20,500" in SQLite means skip 20 rows, then return at most 500, so rows 21
				// to 520 in OrderPlacedDate order. Complete takes priority over cancelled, and
				// with neither flag set fullQuery stays null.
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option4Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc limit 20,500";
			} else if (isCancelled) {
				fullQuery = "select * from homescreenactivities WHERE UserGuidTrimmed=?"
						+ " and Option5Value=1 and ActivityType = 'OrderActivity' order by OrderPlacedDate desc limit 20,500";
			}

			c = db.rawQuery(fullQuery, new String[] { userGuid });
			c.getCount();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.UserGuid = c
							.getString(c
									.getColumnIndex("UserGuidTrimmed"));
					userActivity.OrderId = c
							.getString(c
									.getColumnIndex("OrderId"));
					userActivity.ActivityType = c
							.getString(c
									.getColumnIndex("ActivityType"));
					userActivity.LastMessage = c
							.getString(c
									.getColumnIndex("Latitude"));
					userActivity.LastMessageBy = c
							.getString(c
									.getColumnIndex("Longitude"));
					userActivity.LastMessageTime = c
							.getString(c
									.getColumnIndex("LastMessageTime"));
					userActivity.LastMessageType = c
							.getString(c
									.getColumnIndex("LastMessageType"));
					userActivity.ServiceCharge = c
							.getString(c
									.getColumnIndex("OrderPlacedDate"));

					userActivity.CreatedOn = c.getString(c
							.getColumnIndex("CreatedOn"));
					userActivity.CustomerName = c
							.getString(c
									.getColumnIndex("CustomerName"));

					userActivity.CustomerPhoneNumber = c
							.getString(c
									.getColumnIndex("CustomerPhoneNumber"));

					userActivity.Option1Value = c.getInt(c
							.getColumnIndex("Option1Value"));
					userActivity.Option2Value = c.getInt(c
							.getColumnIndex("Option2Value"));
					userActivity.Option3Value = c.getInt(c
							.getColumnIndex("Option3Value"));
					userActivity.Option4Value = c.getInt(c
							.getColumnIndex("Option4Value"));
					userActivity.Option5Value = c.getInt(c
							.getColumnIndex("Option5Value"));

					userActivity.PharmacyName = c
							.getString(c
									.getColumnIndex("PharmacyName"));
					userActivities.add(userActivity);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (c != null) {
			c.close();
		}
		return userActivities;
	}

	/**
	 * Fetch all the daily orders Report for showing in the home screen
	 * 
	 * @param currentDate
	 *            is the date the orders are matched against
	 * @return userActivities
	 */
	public ArrayList<UserActivityEntity> getOrderReportsFromDB(
			String currentDate) {
		// Builds a per-customer report for one day. The outer cursor walks every order row whose
		// CreatedOn contains currentDate. For each customer seen for the first time, a second
		// query over that customer's rows counts all orders, the completed ones, and the summed
		// OrdeTotal of the completed ones.
		SQLiteDatabase db = super.getWritableDatabase();
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		Cursor cursor1 = null, cursor2 = null;
		String json = null;
		Gson gson = new Gson();
		boolean isFirst;
		int size2 = 0;
		int complete = 0;
		double totalRevenue = 0;
		// The pattern always prints two decimals and no grouping, so a total of 1234.5 becomes
		// "1234.50" and 0 becomes "0.00".
		DecimalFormat df = new DecimalFormat("####0.00");
		try {

			String Query1 = "select * from homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn LIKE ?";
			// The leading and trailing percent signs make this a substring match, so currentDate
			// can appear anywhere in CreatedOn.
			cursor1 = db.rawQuery(Query1, new String[] { "%" + currentDate + "%" });
			cursor1.getCount();
			if (cursor1.moveToFirst()) {
				while (!cursor1.isAfterLast()) {
					complete = 0;
					totalRevenue = 0;
					// json stays null until the first row is added, so isFirst is true only on the
					// first iteration. After that, a customer counts as seen when its name occurs
					// anywhere in the serialized list.
					isFirst = json == null;
					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.CustomerName = cursor1.getString(cursor1
							.getColumnIndex("CustomerName"));

					userActivity.OrderId = cursor1.getString(cursor1
							.getColumnIndex("OrderId"));

					userActivity.ServiceCharge = cursor1.getString(cursor1
							.getColumnIndex("OrderPlacedDate"));

					userActivity.CreatedOn = cursor1.getString(cursor1
							.getColumnIndex("CreatedOn"));
					String Query2 = "select * from homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn LIKE ? and CustomerName=?";
					cursor2 = db.rawQuery(Query2, new String[] {
							"%" + currentDate + "%",
							String.valueOf(userActivity.CustomerName) });
					// size2 counts every order of this customer on the date, whatever its status.
					// It is taken before the seen-check, so skipped duplicates do not change it.
					size2 = cursor2.getCount();
					// customers already in the list are not counted again
					if (isFirst || json != null && !json.contains(userActivity.CustomerName)) {
						if (cursor2.moveToFirst()) {
							while (!cursor2.isAfterLast()) {
								int option4Value = cursor2.getInt(cursor2
										.getColumnIndex("Option4Value"));
								if (option4Value == 1) {
									complete++;
									// Empty or null totals are skipped. A total that
									// Double.parseDouble rejects throws into the outer catch,
									// which ends the walk and returns the customers gathered so
									// far.
									if (cursor2
											.getString(cursor2
													.getColumnIndex("OrdeTotal")) != null
											&& !cursor2
													.getString(
															cursor2.getColumnIndex("OrdeTotal"))
													.equalsIgnoreCase("")) {
										String price = cursor2
												.getString(cursor2
														.getColumnIndex("OrdeTotal"));
										// For completed rows with totals "100" and "25.5",
										// totalRevenue ends at 125.5 and is formatted as "125.50".
										totalRevenue += Double
												.parseDouble(price);
									}
								}

								cursor2.moveToNext();
							}
						}
					}
					// The report reuses entity fields: Option1Value holds the order count,
					// Option4Value the completed count and OrdeTotal the formatted revenue.
					userActivity.Option1Value = size2;
					userActivity.Option4Value = complete;
					userActivity.OrdeTotal = df.format(totalRevenue);
					// The same seen-test runs again before adding, and json is re-serialized after
					// each add so the next row's test sees this customer.
					if (isFirst || json != null && !json.contains(userActivity.CustomerName)) {
						userActivities.add(userActivity);
						json = gson.toJson(userActivities);
					}
					cursor1.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (cursor1 != null) {
			cursor1.close();
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		return userActivities;
	}

	/**
	 * Fetch all the weekly Orders Report
	 * 
	 * @param day1
	 *            is the day of the week
	 * @param day2
	 *            is the day of the week
	 * @param day3
	 *            is the day of the week
	 * @param day4
	 *            is the day of the week
	 * @param day5
	 *            is the day of the week
	 * @param day6
	 *            is the day of the week
	 * @param day7
	 *            is the day of the week
	 * @return userActivities
	 */
	public ArrayList<UserActivityEntity> getOrderWeeklyReportsFromDB(
			String day1, String day2, String day3, String day4, String day5,
			String day6, String day7) {
		// Builds a per-day report across seven days. Each row's CreatedOn is cut at its first
		// comma to form a day key, the rows sharing that key are counted, and completed rows are
		// tallied with their revenue. It uses the same seen-test over the serialized list as the
		// daily report.
		SQLiteDatabase db = super.getWritableDatabase();
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		Cursor cursor1 = null, cursor2 = null;
		String json = null;
		Gson gson = new Gson();
		boolean isFirst;
		int size2 = 0;
		int complete = 0;
		double totalRevenue = 0;
		DecimalFormat df = new DecimalFormat("####0.00");
		try {

			// Each of the seven patterns is a substring test, so a row matches when its CreatedOn
			// contains any one of the day strings.
			String Query1 = "select * from homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn LIKE ?"
					+ " OR CreatedOn LIKE ?"
					+ " OR CreatedOn LIKE ?"
					+ " OR CreatedOn LIKE ?"
					+ " OR CreatedOn LIKE ?"
					+ " OR CreatedOn LIKE ?"
					+ " OR CreatedOn LIKE ?";
			cursor1 = db.rawQuery(Query1, new String[] {
					"%" + day1 + "%", "%" + day2 + "%", "%" + day3 + "%",
					"%" + day4 + "%", "%" + day5 + "%", "%" + day6 + "%",
					"%" + day7 + "%" });
			cursor1.getCount();
			if (cursor1.moveToFirst()) {
				while (!cursor1.isAfterLast()) {
					complete = 0;
					totalRevenue = 0;
					isFirst = json == null;
					UserActivityEntity userActivity = new UserActivityEntity();
					// the day part of CreatedOn is used as the group key
					userActivity.CustomerName = cursor1.getString(cursor1
							.getColumnIndex("CreatedOn"));

					userActivity.OrderId = cursor1.getString(cursor1
							.getColumnIndex("OrderId"));
					// split on a comma keeps the text before the first comma. A value such as
					// "abc, 9:05 AM" gives the key "abc", and a value with no comma is used whole.
					if (userActivity.CustomerName != null
							&& userActivity.CustomerName.contains(",")) {
						userActivity.CustomerName = userActivity.CustomerName
								.split("\\,")[0];
					}

					userActivity.ServiceCharge = cursor1.getString(cursor1
							.getColumnIndex("OrderPlacedDate"));

					userActivity.CreatedOn = cursor1.getString(cursor1
							.getColumnIndex("CreatedOn"));
					String Query2 = "select * from homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn LIKE ?";
					// The inner query matches every order row whose CreatedOn contains the key, so
					// size2 is the number of orders on that day and complete counts those with
					// Option4Value 1.
					cursor2 = db.rawQuery(Query2, new String[] { "%" + userActivity.CustomerName + "%" });
					size2 = cursor2.getCount();
					if (isFirst || json != null && !json.contains(userActivity.CustomerName)) {
						if (cursor2.moveToFirst()) {
							while (!cursor2.isAfterLast()) {

								cursor2.getString(cursor2
										.getColumnIndex("OrderId"));

								cursor2.getString(cursor2
										.getColumnIndex("CreatedOn"));

								int option4Value = cursor2.getInt(cursor2
										.getColumnIndex("Option4Value"));
								// Revenue is added only for completed rows with a non-empty
								// OrdeTotal. The number of completed rows is added to complete
								// even when the total is empty.
								if (option4Value == 1) {
									complete++;

									if (cursor2
											.getString(cursor2
													.getColumnIndex("OrdeTotal")) != null
											&& !cursor2
													.getString(
															cursor2.getColumnIndex("OrdeTotal"))
													.equalsIgnoreCase("")) {
										String price = cursor2
												.getString(cursor2
														.getColumnIndex("OrdeTotal"));
										totalRevenue += Double
												.parseDouble(price);
									}
								}

								cursor2.moveToNext();
							}
						}
					}
					userActivity.Option1Value = size2;
					userActivity.Option4Value = complete;
					userActivity.OrdeTotal = df.format(totalRevenue);
					if (isFirst || json != null && !json.contains(userActivity.CustomerName)) {
						userActivities.add(userActivity);
						json = gson.toJson(userActivities);
					}
					cursor1.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (cursor1 != null) {
			cursor1.close();
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		return userActivities;
	}

	/**
	 * Fetch the orders report between two dates
	 * 
	 * @param date1
	 *            is the date
	 * @param date2
	 *            is the date
	 * @return userActivities
	 */
	public ArrayList<UserActivityEntity> getOrderBetweenDates(String date1,
			String date2) {
		// Same per-day grouping as the weekly report, but the outer rows are chosen with BETWEEN.
		// That test is inclusive at both ends and compares CreatedOn with the two arguments as
		// stored values, not as parsed dates.
		SQLiteDatabase db = super.getWritableDatabase();
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		Cursor cursor1 = null, cursor2 = null;
		String json = null;
		Gson gson = new Gson();
		boolean isFirst;
		int size2 = 0;
		int complete = 0;
		double totalRevenue = 0;
		DecimalFormat df = new DecimalFormat("####0.00");
		try {

			String Query1 = "select * from homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn BETWEEN ? AND ?";
			cursor1 = db.rawQuery(Query1, new String[] { String.valueOf(date1), String.valueOf(date2) });
			cursor1.getCount();
			if (cursor1.moveToFirst()) {
				while (!cursor1.isAfterLast()) {
					complete = 0;
					totalRevenue = 0;
					isFirst = json == null;
					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.CustomerName = cursor1.getString(cursor1
							.getColumnIndex("CreatedOn"));

					userActivity.OrderId = cursor1.getString(cursor1
							.getColumnIndex("OrderId"));
					if (userActivity.CustomerName != null
							&& userActivity.CustomerName.contains(",")) {
						userActivity.CustomerName = userActivity.CustomerName
								.split("\\,")[0];
					}

					userActivity.ServiceCharge = cursor1.getString(cursor1
							.getColumnIndex("OrderPlacedDate"));

					userActivity.CreatedOn = cursor1.getString(cursor1
							.getColumnIndex("CreatedOn"));
					String Query2 = "select * from homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn LIKE ?";
					// After grouping, the inner query matches by day key alone, so rows with that
					// key outside the date1 to date2 range are also counted in size2 and in the
					// revenue.
					cursor2 = db.rawQuery(Query2, new String[] { "%" + userActivity.CustomerName + "%" });
					size2 = cursor2.getCount();
					if (isFirst || json != null && !json.contains(userActivity.CustomerName)) {
						if (cursor2.moveToFirst()) {
							while (!cursor2.isAfterLast()) {

								cursor2.getString(cursor2
										.getColumnIndex("OrderId"));

								cursor2.getString(cursor2
										.getColumnIndex("CreatedOn"));

								int option4Value = cursor2.getInt(cursor2
										.getColumnIndex("Option4Value"));
								if (option4Value == 1) {
									complete++;

									if (cursor2
											.getString(cursor2
													.getColumnIndex("OrdeTotal")) != null
											&& !cursor2
													.getString(
															cursor2.getColumnIndex("OrdeTotal"))
													.equalsIgnoreCase("")) {
										String price = cursor2
												.getString(cursor2
														.getColumnIndex("OrdeTotal"));
										totalRevenue += Double
												.parseDouble(price);
									}
								}

								cursor2.moveToNext();
							}
						}
					}
					userActivity.Option1Value = size2;
					userActivity.Option4Value = complete;
					userActivity.OrdeTotal = df.format(totalRevenue);
					if (isFirst || json != null && !json.contains(userActivity.CustomerName)) {
						userActivities.add(userActivity);
						json = gson.toJson(userActivities);
					}
					cursor1.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (cursor1 != null) {
			cursor1.close();
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		return userActivities;
	}

	/**
	 * Returns how many order rows have CreatedOn from date1 to date2 inclusive and the column
	 * named by OptionValue equal to 1. For example, "Option4Value" counts rows flagged complete.
	 * Any failure returns 0.
	 */
	public int getOrdersByDate(String date1, String date2, String OptionValue) {
		int size1 = 0;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			// OptionValue is concatenated as a column name because SQL placeholders bind values
			// only, not identifiers. Callers must pass one of the column names that exist in the
			// table.
			String Query1 = "SELECT * FROM homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn >= ? AND CreatedOn <= ? and "
					+ OptionValue + " = '1'";
			Cursor cursor1 = null;
			cursor1 = db.rawQuery(Query1, new String[] { String.valueOf(date1), String.valueOf(date2) });
			if (cursor1.moveToFirst()) {
				cursor1.getString(cursor1
						.getColumnIndex("OrderId"));
				cursor1.getString(cursor1
						.getColumnIndex("CustomerName"));
			}
			// The count is taken from the cursor after the optional first-row reads, so it
			// reflects every matching row.
			size1 = cursor1.getCount();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return size1;
	}

	/**
	 * Lists the order rows in the same range and flag filter as getOrdersByDate, carrying only
	 * OrderId, CreatedOn, OrdeTotal and Option4Value. A failure returns whatever rows were
	 * gathered before it.
	 */
	public ArrayList<UserActivityEntity> getTotalOrdersBetweenDates(
			String date1, String date2, String OptionValue) {
		ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			String Query1 = "SELECT * FROM homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn >= ? AND CreatedOn <= ? and "
					+ OptionValue + " = '1'";
			Cursor cursor1 = null;
			cursor1 = db.rawQuery(Query1, new String[] { String.valueOf(date1), String.valueOf(date2) });
			if (cursor1.moveToFirst()) {
				while (!cursor1.isAfterLast()) {
					UserActivityEntity userActivity = new UserActivityEntity();
					userActivity.OrderId = cursor1.getString(cursor1
							.getColumnIndex("OrderId"));
					userActivity.CreatedOn = cursor1.getString(cursor1
							.getColumnIndex("CreatedOn"));
					userActivity.OrdeTotal = cursor1.getString(cursor1.getColumnIndex("OrdeTotal"));
					// the report row's Completed column shows it
					userActivity.Option4Value = cursor1.getInt(cursor1.getColumnIndex("Option4Value"));
					userActivities.add(userActivity);
					cursor1.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return userActivities;
	}

	/**
	 * Sums OrdeTotal over the matching rows in SQL. getInt then drops any fractional part, so a
	 * sum of 150.75 is returned as 150. Any failure returns 0.
	 */
	public int getTotalSumCompleted(String date1, String date2,
			String OptionValue) {
		int totalSum = 0;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			String Query1 = "SELECT SUM(OrdeTotal) FROM homescreenactivities WHERE ActivityType = 'OrderActivity' and CreatedOn >= ? AND CreatedOn <= ? and "
					+ OptionValue + " = '1'";
			Cursor cursor1 = null;
			cursor1 = db.rawQuery(Query1, new String[] { String.valueOf(date1), String.valueOf(date2) });
			if (cursor1.moveToFirst()) {
				totalSum = cursor1.getInt(0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return totalSum;
	}

	/***
	 * Fetching prescription for showing in all prescription screen
	 * 
	 * @param userId
	 *            is the current logged in store id
	 * @return prescriptionList
	 */
	public ArrayList<ActivityEntity> GetAllPrescription(String userId) {
		// Returns the prescription rows for one store. In SQLite "==" is the same as "=", so this
		// is a plain equality test on StoreId.
		ArrayList<ActivityEntity> prescriptionList = new ArrayList<ActivityEntity>();
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor c = null;
		try {
			String query = "select * from homescreenactivities WHERE ActivityType = 'PrescriptionActivity' and StoreId == ?";
			c = db.rawQuery(query, new String[] { String.valueOf(userId) });
			c.getCount();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ActivityEntity prescriptions = new ActivityEntity();
					prescriptions.OrderId = c.getString(c
							.getColumnIndex("OrderId"));
					prescriptions.DoctorName = c.getString(c
							.getColumnIndex("DoctorName"));
					prescriptions.ActivityType = c.getString(c
							.getColumnIndex("ActivityType"));
					prescriptionList.add(prescriptions);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return prescriptionList;
	}

	/***
	 * Fetching all the activities and persisting the changes to backend
	 * 
	 * @return orderEntityList
	 */
	public List<OrderEntity> PersistActivityChangesToBackEnd(Context context) {
		// Turns every activitydetails row flagged IsActivityPersistanceRequired into an
		// OrderEntity for upload. Each entity carries the numeric OrderId, the store's salt and
		// id, the API name "UpdateOrder", the device id when readable, and only the fields whose
		// updated flag is set. Delivery fee, discount and subtotal are sent whenever they are
		// present. The caller is expected to call ClearDirtyBits for each order once its upload
		// succeeds.
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor cursor = null;
		List<OrderEntity> orderEntityList = new ArrayList<OrderEntity>();
		String delfee = null;
		TypeToken<List<OrderItems>> token = null;
		Gson gson = new Gson();
		OrderEntity changesToPersist = new OrderEntity();
		try {
			cursor = db.rawQuery("select * from activitydetails where IsActivityPersistanceRequired=1 ", null);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// A fresh entity per row keeps values from one order from leaking into the
					// next, and delfee is reset for the same reason.
					changesToPersist = new OrderEntity();
					delfee = null;
					// OrderId must be numeric. Integer.valueOf throws on anything else, the outer
					// catch ends the walk, and the list returned holds only the rows before it.
					changesToPersist.OrderId = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("OrderId")));

					changesToPersist.PasswordSalt = loginCredentials.getPasswordSalt();
					// The store id comes from the login credentials and must parse as an integer,
					// or this row and the rest of the walk are lost in the same way.
					changesToPersist.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
		            changesToPersist.APIFor = "UpdateOrder";
					TelephonyManager tel = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Newer systems refuse the device id to ordinary apps; the change goes without it.
					try {
						changesToPersist.DeviceUniqueId = tel.getDeviceId();
					} catch (SecurityException ex) {
						ex.printStackTrace();
					}

					// if any of option value changed then need to set order
					// status too
					if (cursor
							.getInt(cursor
									.getColumnIndex("IsOption1ValueUpdated")) == 1
							|| cursor
									.getInt(cursor
											.getColumnIndex("IsOption2ValueUpdated")) == 1
							|| cursor
									.getInt(cursor
											.getColumnIndex("IsOption3ValueUpdated")) == 1
							|| cursor
									.getInt(cursor
											.getColumnIndex("IsOption4ValueUpdated")) == 1
							|| cursor
									.getInt(cursor
											.getColumnIndex("IsOption5ValueUpdated")) == 1
							|| cursor
									.getInt(cursor
											.getColumnIndex("IsOption6ValueUpdated")) == 1) {

						// The first OptionNValue equal to 1, checked from 1 up to 7, picks the
						// code: 1 gives 20, 2 gives 30, 3 gives 40, 4 gives 70, 5 gives 80, 6
						// gives 60 and 7 gives 50. For example, Option1Value 0, Option2Value 0 and
						// Option3Value 1 yield 40.
						if (cursor
								.getInt(cursor
										.getColumnIndex("Option1Value")) == 1) {
							changesToPersist.OrderStatusId = 20;
						} else if (cursor
								.getInt(cursor
										.getColumnIndex("Option2Value")) == 1) {
							changesToPersist.OrderStatusId = 30;
						} else if (cursor
								.getInt(cursor
										.getColumnIndex("Option3Value")) == 1) {
							changesToPersist.OrderStatusId = 40;
						} else if (cursor
								.getInt(cursor
										.getColumnIndex("Option4Value")) == 1) {
							changesToPersist.OrderStatusId = 70;
						} else if (cursor
								.getInt(cursor
										.getColumnIndex("Option5Value")) == 1) {
							changesToPersist.OrderStatusId = 80;
						} else if (cursor
								.getInt(cursor
										.getColumnIndex("Option6Value")) == 1) {
							changesToPersist.OrderStatusId = 60;
						} else if (cursor
								.getInt(cursor
										.getColumnIndex("Option7Value")) == 1) {
							changesToPersist.OrderStatusId = 50;
						}
					}

					// The JSON in OrderItemList is turned back into a list of OrderItems through a
					// TypeToken. When the column is null the token stays unset, getType throws
					// inside the inner try, and OrderItems is left unset without dropping the row.
					try {
						if (cursor
								.getInt(cursor
										.getColumnIndex("IsOrderItemListUpdated")) == 1) {
							if (cursor
									.getString(cursor
											.getColumnIndex("OrderItemList")) != null) {
								token = new TypeToken<List<OrderItems>>() {};

							}
							try {
								changesToPersist.OrderItems = gson
										.fromJson(
												cursor.getString(cursor
														.getColumnIndex("OrderItemList")),
												token.getType());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Note and the two charges are copied only when their updated flag is 1 and
					// the stored value is present. A charge that fails to parse as a number aborts
					// the walk through the outer catch.
					if (cursor
							.getInt(cursor
									.getColumnIndex("IsNoteUpdated")) == 1) {
						if (cursor
								.getString(cursor
										.getColumnIndex("Note")) != null) {
							changesToPersist.Note = cursor.getString(cursor
									.getColumnIndex("Note"));
						}
					}

					if (cursor
							.getInt(cursor
									.getColumnIndex("IsServiceFeeUpated")) == 1) {
						if (cursor
								.getString(cursor
										.getColumnIndex("ServiceFee")) != null) {
							changesToPersist.ServiceCharge = Double.parseDouble(cursor
									.getString(cursor
											.getColumnIndex("ServiceFee")));
						}
					}

					if (cursor
							.getInt(cursor
									.getColumnIndex("IsPackageChargeUpdated")) == 1) {
						if (cursor
								.getString(cursor
										.getColumnIndex("PackageCharge")) != null) {
							changesToPersist.PackageCharge = Double.parseDouble(cursor
									.getString(cursor
											.getColumnIndex("PackageCharge")));
						}
					}
					// The delivery fee is read whenever present, whether or not
					// IsDeliveryFeeUpated is set.
					if (cursor
							.getString(cursor
									.getColumnIndex("DeliveryFee")) != null) {
						delfee = cursor
								.getString(cursor
										.getColumnIndex("DeliveryFee"));
					}

					// The text "Free" or "bebas", in any letter case, leaves DeliveryFee unset;
					// anything else must parse as a number. "12.5" becomes 12.5, while "FREE" is
					// skipped.
					if (delfee != null && !delfee.equalsIgnoreCase("Free") && !delfee.equalsIgnoreCase("bebas")) {
						changesToPersist.DeliveryFee = Double
								.parseDouble(delfee);
					}

                    // The discount is stored under a key built from "OrderDiscount" and the
                    // numeric order id, so order 57 reads "OrderDiscount57". It defaults to "0"
                    // when absent.
                    app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    changesToPersist.OrderDiscount = app_preference.getString("OrderDiscount" + changesToPersist.OrderId, "0");

					if (cursor
							.getInt(cursor
									.getColumnIndex("IsOrdeTotalUpdated")) == 1) {
						if (cursor
								.getString(cursor
										.getColumnIndex("OrdeTotal")) != null) {
							changesToPersist.OrderTotal = Double.parseDouble(cursor
									.getString(cursor
											.getColumnIndex("OrdeTotal")));
						}
					}
					// Every dot in the subtotal text is removed. "1.250.000" becomes "1250000",
					// and "12.50" becomes "1250".
					if (cursor
							.getString(cursor
									.getColumnIndex("OrderSubTotal")) != null) {
						changesToPersist.OrderSubtotal = cursor
								.getString(cursor
										.getColumnIndex("OrderSubTotal"));
						changesToPersist.OrderSubtotal = changesToPersist.OrderSubtotal
								.replace(".", "");
					}

					orderEntityList.add(changesToPersist);
					cursor.moveToNext();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return orderEntityList;
	}

	/**
	 * Insert User Activity in to localDB for showing in the list in the home
	 * screen
	 * 
	 * @param activityEntity
	 *            contains the order details to store
	 * @param isFromBackend
	 *            is a boolean option , whether is called from back end sync or
	 *            manual creation of support activities
	 */
	public void AddUpdateActivityDetails(Context context,
			ActivityEntity activityEntity, boolean isFromBackend) {
		// Upserts the detail row for an order in activitydetails. Name, item string and charge
		// fields follow a merge rule against the values already stored: a stored null accepts the
		// incoming value, while a stored value is replaced only by a manual edit (isFromBackend
		// false). This keeps a backend sync from overwriting local edits that have not been
		// uploaded yet.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		Gson gson = new Gson();
		ActivityEntity dataNameEntity = new ActivityEntity();
		MerchantMainActivity mainActivity = new MerchantMainActivity();
		try {
			// An OrderId of "0" is not written, and OrderNo mirrors OrderId under the same rule.
			if (activityEntity.OrderId != null) {
				if (!activityEntity.OrderId.equalsIgnoreCase("0")) {
					values.put("OrderId",
							activityEntity.OrderId);
				}
			}
			if (activityEntity.CustomerName != null) {
				values.put("CustomerName",
						activityEntity.CustomerName);
			}
			if (activityEntity.CustomerId != null) {
				if (!activityEntity.CustomerId.equalsIgnoreCase("0")) {
					values.put("CustomerId",
							activityEntity.CustomerId);
				}
			}
			if (activityEntity.OrderId != null) {
				if (!activityEntity.OrderId.equalsIgnoreCase("0")) {
					values.put("OrderNo",
							activityEntity.OrderId);
				}
			}
			if (activityEntity.ActivityType != null) {
				values.put("ActivityType",
						activityEntity.ActivityType);
			}
			if (activityEntity.ImageName != null) {
				values.put("ImageName",
						activityEntity.ImageName);
			}
			if (activityEntity.TotalAddress != null) {
				values.put("TotalAddress",
						activityEntity.TotalAddress);
			}
			if (activityEntity.PharmacyPincode != null) {
				values.put("PharmacyPincode",
						activityEntity.PharmacyPincode);
			}
			// A ready JSON string in OrderItemList is preferred. Otherwise a non-empty OrderItems
			// list is serialized with Gson, and when neither is given the stored list and its flag
			// are left unchanged.
			if (activityEntity.OrderItemList != null) {
				values.put("OrderItemList",
						activityEntity.OrderItemList);
				values.put("IsOrderItemListUpdated",
						activityEntity.IsOrderItemListUpdated);
			} else if (activityEntity.OrderItems != null
					&& activityEntity.OrderItems.size() > 0) {
				values.put("OrderItemList",
						gson.toJson(activityEntity.OrderItems));
				values.put("IsOrderItemListUpdated",
						activityEntity.IsOrderItemListUpdated);
			}

			if (activityEntity.BillRequired != null) {
				values.put("BillRequired",
						activityEntity.BillRequired);
			}
			values.put("IsBillrequiredUpdated",
					activityEntity.IsBillrequiredUpdated);

			values.put("Option1Value",
					activityEntity.Option1Value);
			values.put("IsOption1ValueUpdated",
					activityEntity.IsOption1ValueUpdated);
			values.put("Option2Value",
					activityEntity.Option2Value);
			values.put("IsOption2ValueUpdated",
					activityEntity.IsOption2ValueUpdated);

			values.put("Option3Value",
					activityEntity.Option3Value);
			values.put("IsOption3ValueUpdated",
					activityEntity.IsOption3ValueUpdated);

			values.put("Option4Value",
					activityEntity.Option4Value);
			values.put("IsOption4ValueUpdated",
					activityEntity.IsOption4ValueUpdated);

			values.put("Option5Value",
					activityEntity.Option5Value);
			values.put("IsOption5ValueUpdated",
					activityEntity.IsOption5ValueUpdated);

			values.put("Option6Value",
					activityEntity.Option6Value);
			values.put("IsOption6ValueUpdated",
					activityEntity.IsOption6ValueUpdated);


			values.put("Option7Value",
					activityEntity.Option7Value);
			values.put("IsOption7ValueUpdated",
					activityEntity.IsOption7ValueUpdated);

			// Written even when null, so an update with no phone number clears the stored one.
			values.put("CustomerPhoneNumber",
					activityEntity.CustomerPhoneNumber);

			if (activityEntity.DoctorName != null) {
				values.put("IsDoctorNameUpdated",
						activityEntity.IsDoctorNameUpdated);
				values.put("DoctorName",
						activityEntity.DoctorName);
			}

			if (activityEntity.CouponDiscountDetails != null) {
				values.put("DiscountDetails",
						activityEntity.CouponDiscountDetails);
			}
			// The stored values for this order come back through getDataNameFromDB. The branches
			// below compare against its PatientName, OrderItemString, ServiceCharge, PackageCharge
			// and DeliveryFee to decide what may be overwritten.
			dataNameEntity = mainActivity.getDataNameFromDB(context,
					activityEntity.OrderId);
			// With PatientName stored as null, any caller sets it. With a stored name, only a call
			// where isFromBackend is false replaces it, and the value and its flag always change
			// together.
			if (dataNameEntity.PatientName == null) {
				values.put("IsPatientNameUpdated",
						activityEntity.IsPatientNameUpdated);
				values.put("PatientName",
						activityEntity.PatientName);
			} else {
				if (!isFromBackend) {
					values.put("IsPatientNameUpdated",
							activityEntity.IsPatientNameUpdated);
					values.put("PatientName",
							activityEntity.PatientName);
				}
			}

			if (dataNameEntity.OrderItemString == null) {
				values.put("IsOrderItemStringUpdated",
						activityEntity.IsOrderItemStringUpdated);
				values.put("OrderItemString",
						activityEntity.OrderItemString);
			} else {
				if (!isFromBackend) {
					values.put("IsOrderItemStringUpdated",
							activityEntity.IsOrderItemStringUpdated);
					values.put("OrderItemString",
							activityEntity.OrderItemString);
				}
			}

			// The service fee adds one case: an incoming value equal to the stored one, ignoring
			// case, is written even from the backend, which lets the sync set the fee's flag.
			// Stored "10" with backend "10" is written; stored "10" with backend "12" stays "10".
			if (dataNameEntity.ServiceCharge == null) {

				values.put("IsServiceFeeUpated",
						activityEntity.IsServiceFeeUpdated);
				values.put("ServiceFee",
						activityEntity.ServiceCharge);
			} else {
				if (dataNameEntity.ServiceCharge
						.equalsIgnoreCase(activityEntity.ServiceCharge)) {
					values.put("IsServiceFeeUpated",
							activityEntity.IsServiceFeeUpdated);
					values.put("ServiceFee",
							activityEntity.ServiceCharge);
				} else {
					if (!isFromBackend) {
						values.put("IsServiceFeeUpated",
								activityEntity.IsServiceFeeUpdated);
						values.put("ServiceFee",
								activityEntity.ServiceCharge);
					}
				}
			}

			if (dataNameEntity.PackageCharge == null) {
				values.put("PackageCharge",
						activityEntity.PackageCharge);
				values.put("IsPackageChargeUpdated",
						activityEntity.IsPackageChargeUpdated);
			} else {
				if (!isFromBackend) {
					values.put("PackageCharge",
							activityEntity.PackageCharge);
					values.put("IsPackageChargeUpdated",
							activityEntity.IsPackageChargeUpdated);
				}
			}

			if (dataNameEntity.DeliveryFee == null) {
				values.put("IsDeliveryFeeUpated",
						activityEntity.IsDeliveryFeeUpdated);
				values.put("DeliveryFee",
						activityEntity.DeliveryFee);
			} else {
				if (!isFromBackend) {
					values.put("IsDeliveryFeeUpated",
							activityEntity.IsDeliveryFeeUpdated);
					values.put("DeliveryFee",
							activityEntity.DeliveryFee);
				}
			}

			if (activityEntity.PictureId != null) {
				values.put("PictureId",
						activityEntity.PictureId);
			}
			if (activityEntity.Note != null) {
				values.put("Note", activityEntity.Note);
			}

			if (activityEntity.OrdeTotal != null) {
				values.put("OrdeTotal",
						activityEntity.OrdeTotal);
				values.put("IsOrdeTotalUpdated",
						activityEntity.IsOrdeTotalUpdated);
			}

			// CreatedOn is first written raw, then replaced by the formatted form. parseTimeStamp
			// falls back to the time of the call instead of failing, so a non-null value nearly
			// always ends up in the "d-MMM-yyyy, h:mm a" text form.
			values.put("CreatedOn",
					activityEntity.CreatedOn);
			if (activityEntity.CreatedOn != null) {
				try {
					Date orderDate = parseTimeStamp(activityEntity.CreatedOn);
					Calendar cal = Calendar.getInstance();
					cal.setTime(orderDate);
					values.put("CreatedOn",
							formatDateTime(cal));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (activityEntity.OrderSubTotal != null) {
				try {
					values.put("OrderSubTotal",
							activityEntity.OrderSubTotal);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (activityEntity.PrescriptionUrl != null) {
				values.put("PrescriptionUrl",
						activityEntity.PrescriptionUrl);
			}
			values.put("HasPrescription",
					activityEntity.HasPrescription);
			// The persistence flag comes straight from the entity, so a sync call passing false
			// clears a pending upload for this order.
			values.put("IsActivityPersistanceRequired",
					activityEntity.IsActivityPersistanceRequired);

			// Existence is checked by OrderId alone, the same key the update uses.
			cursor = db.query("activitydetails",
					new String[] { "OrderId" },
					"OrderId = ?",
					new String[] { activityEntity.OrderId }, null, null, null,
					null);
			if (cursor.moveToFirst()) {
				db.update("activitydetails", values,
						"OrderId = ?",
						new String[] { activityEntity.OrderId });
			} else {
				db.insertOrThrow("activitydetails", null, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/***
	 * Fetching Activity message from db for a particular activity
	 * 
	 * @param activityId
	 *            is the Order Id clicked from a list of orders
	 * @return activityMessages
	 */
	public List<ChatMessageEntity> GetActivityMessage(String activityId) {
		// Returns an order's chat messages sorted by MessageTimeStamp ascending, a text sort on
		// the stored timestamp string.
		SQLiteDatabase db = super.getWritableDatabase();
		List<ChatMessageEntity> activityMessages = new ArrayList<ChatMessageEntity>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from activitymessages where OrderId=? Order By MessageTimeStamp asc",
					new String[] { String.valueOf(activityId) });
			c.getCount();

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ChatMessageEntity activityMessage = new ChatMessageEntity();
					// The activity id comes from the parameter and must be numeric. Otherwise
					// Integer.valueOf throws on the first row and the list comes back empty.
					activityMessage.ActivityId = Integer.valueOf(activityId);
					activityMessage.MessageBody = c.getString(c
							.getColumnIndex("MessageBody"));

					activityMessage.SenderName = c.getString(c
							.getColumnIndex("MessageSenderName"));
					activityMessage.SenderId = c.getString(c
							.getColumnIndex("MessageSenderId"));

					activityMessage.TimeStamp = c.getString(c
							.getColumnIndex("MessageTimeStamp"));
					activityMessage.MessageTime = c.getString(c
							.getColumnIndex("MessageTime"));
					activityMessage.MessageType = c.getString(c
							.getColumnIndex("MessageType"));
					activityMessage.MediaPath = c.getString(c
							.getColumnIndex("MediaPath"));
					activityMessage.SeoFilename = c.getString(c
							.getColumnIndex("SeoFileName"));
					activityMessage.Id = c.getInt(c
							.getColumnIndex("MessageID"));
					activityMessage.MediaId = c.getInt(c
							.getColumnIndex("MediaId"));
					activityMessages.add(activityMessage);

					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		db.close();
		if (c != null) {
			c.close();
		}
		return activityMessages;
	}

	/***
	 * Fetching the admin chat from the activitymessages table in localDB
	 * 
	 * @param ActivityId
	 *            is the Guid for support chat from admin
	 * @return adminactivityMessages is the list of messages from the admin
	 */
	public List<ChatMessageEntity> GetAdminChatActivityMessage(String ActivityId) {
		// Returns every message row for the id, in no stated order, mapped into the admin-chat
		// fields.
		SQLiteDatabase db = super.getWritableDatabase();
		List<ChatMessageEntity> adminactivityMessages = new ArrayList<ChatMessageEntity>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from activitymessages WHERE OrderId=?",
					new String[] { String.valueOf(ActivityId) });
			c.getCount();

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ChatMessageEntity adminactivityMessage = new ChatMessageEntity();
					adminactivityMessage.SenderId = c.getString(c
							.getColumnIndex("MessageSenderId"));
					adminactivityMessage.MessageBody = c.getString(c
							.getColumnIndex("MessageBody"));

					adminactivityMessage.MessageType = c.getString(c
							.getColumnIndex("MessageType"));
					adminactivityMessage.MessageId = c.getString(c
							.getColumnIndex("MessageID"));

					adminactivityMessage.CreatedOnUtc = c.getString(c
							.getColumnIndex("MessageTimeStamp"));

					adminactivityMessage.ImagePath = c.getString(c
							.getColumnIndex("MediaPath"));

					// The Option1Value column fills the entity's Option2Value field. The insert
					// methods store Option2Value into Option1Value, so the value makes the round
					// trip unchanged.
					adminactivityMessage.Option2Value = c.getString(c
							.getColumnIndex("Option1Value"));

					adminactivityMessages.add(adminactivityMessage);

					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return adminactivityMessages;
	}

	/**
	 * Fetch Nickname for a particular consumerId
	 * 
	 * @param senderId
	 *            is the id of the consumer from whom admin acquired chat
	 * @return the customer name, or null if not found
	 */
	public String getNickName(String senderId) {
		// Looks up a customer's name from the home-screen rows by CustomerId. With several rows
		// for the same customer and no ORDER BY, the row whose name is returned is unspecified.
		// Returns null when nothing matches or the query fails.
		String nickName = null;
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor c = null;
		try {
			String query = "select * from homescreenactivities WHERE CustomerId=?";
			c = db.rawQuery(query, new String[] { String.valueOf(senderId) });
			if (c.moveToFirst()) {
				nickName = c.getString(c
						.getColumnIndex("CustomerName"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return nickName;
	}

	/**
	 * To fetch CustomerId by providing the order id
	 * 
	 * @param OrderId
	 *            is the Orderid for which the customer id is asked
	 * @return the customer id
	 */
	public String getCustomerId(String OrderId) {
		// Reads CustomerId from the order's detail row and returns null when no row exists or the
		// query fails.
		String customerId = null;
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor c = null;
		try {
			String query = "select * from activitydetails WHERE OrderId=?";
			c = db.rawQuery(query, new String[] { String.valueOf(OrderId) });
			if (c.moveToFirst()) {
				customerId = c.getString(c
						.getColumnIndex("CustomerId"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return customerId;
	}

	/**
	 * Is the image of the chat message stored in the local db
	 * 
	 * @param chatEntity
	 *            contains the message information of the chat
	 * @return true if a matching message exists else false
	 */
	public boolean isChatImageExist(ChatMessageEntity chatEntity) {
		// Reports whether a message row matches all three of OrderId, MessageID and SeoFileName.
		// The id is an int concatenated into the SQL, and the other two are bound.
		SQLiteDatabase db = super.getWritableDatabase();
		boolean isExist = false;
		Cursor c = null;
		try {
			String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageID = "
					+ chatEntity.Id + " AND SeoFileName = ?";
			c = db.rawQuery(query, new String[] {
					String.valueOf(chatEntity.ActivityId),
					String.valueOf(chatEntity.SeoFilename) });
			c.getCount();
			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return isExist;
	}

	/***
	 * Fetching the details of all the consumers from whom support chat is
	 * acquired
	 * 
	 * @param userId
	 *            is the current store id
	 * @return contact is the list of the UserActivityEntities
	 */
	public ArrayList<UserActivityEntity> GetConsumerDetails(String userId) {
		// Lists community-chat rows that belong to other stores, newest LastMessageTime first, and
		// skips rows whose OrderId is null or empty.
		ArrayList<UserActivityEntity> contactList = new ArrayList<UserActivityEntity>();
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor c = null;
		try {
			String query = "Select * from homescreenactivities WHERE StoreId != ?"
					+ " and ActivityType = 'VendorCommunityActivity'  order by LastMessageTime  DESC";
			c = db.rawQuery(query, new String[] { String.valueOf(userId) });
			c.getCount();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					UserActivityEntity contact = new UserActivityEntity();
					contact.OrderId = c.getString(c
							.getColumnIndex("OrderId"));

					if (contact.OrderId != null
							&& !contact.OrderId.equalsIgnoreCase("")) {
						contact.ActivityType = c
								.getString(c
										.getColumnIndex("ActivityType"));
						// As in the home-screen lists, the Latitude column is returned as
						// LastMessage, and here PackageCharge carries that column's stored text.
						contact.LastMessage = c.getString(c
								.getColumnIndex("Latitude"));
						contact.LastMessageTime = c.getString(c
								.getColumnIndex("LastMessageTime"));

						contact.PackageCharge = c
								.getString(c
										.getColumnIndex("PackageCharge"));
						contact.CustomerName = c.getString(c
								.getColumnIndex("CustomerName"));
						contactList.add(contact);
					}
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return contactList;
	}

	/**
	 * Fetching the order or activity details from the homescreenactivities
	 * table if want to get any more information about the activity
	 * 
	 * @param activityID
	 *            is the guid for the activity on which action to be performed
	 * @return activityEntity contains information regarding activity
	 */
	public ActivityEntity getActivityName(String activityID) {
		// Returns a fresh entity filled from the first home-screen row for the id. When no row
		// matches, its fields keep their defaults instead of the method returning null.
		ActivityEntity activityEntity = new ActivityEntity();
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor c = null;
		try {
			String query = "select * from homescreenactivities WHERE OrderId=?";
			c = db.rawQuery(query, new String[] { String.valueOf(activityID) });
			if (c.moveToFirst()) {
				activityEntity.OrderId = c.getString(c
						.getColumnIndex("OrderId"));
				activityEntity.ActivityType = c.getString(c
						.getColumnIndex("ActivityType"));
				activityEntity.CustomerName = c.getString(c
						.getColumnIndex("CustomerName"));
				activityEntity.CustomerId = c.getString(c
						.getColumnIndex("CustomerId"));
				activityEntity.Option4Value = c.getInt(c
						.getColumnIndex("Option4Value"));
				activityEntity.Option5Value = c.getInt(c
						.getColumnIndex("Option5Value"));
				activityEntity.Option6Value = c.getInt(c
						.getColumnIndex("Option6Value"));
				activityEntity.Option7Value = c.getInt(c
						.getColumnIndex("Option7Value"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return activityEntity;
	}

	/**
	 * Fetching patient name, order string and charges for the order
	 * 
	 * @param activityId
	 *            is the activity id for the order with the need to find names
	 * @return dataName is the list of the values related to the activity id
	 */
	public ActivityEntity getData2And3Name(String activityId) {
		// Returns the patient name, item string and three charges from the order's detail row.
		// ServiceFee is mapped into ServiceCharge, and the result is an empty entity when no row
		// exists.
		ActivityEntity dataName = new ActivityEntity();
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM activitydetails WHERE OrderId = ?",
					new String[] { String.valueOf(activityId) });

			if (cursor.moveToFirst()) {
				dataName.PatientName = cursor.getString(cursor
						.getColumnIndex("PatientName"));

				dataName.OrderItemString = cursor.getString(cursor
						.getColumnIndex("OrderItemString"));

				dataName.ServiceCharge = cursor.getString(cursor
						.getColumnIndex("ServiceFee"));

				dataName.PackageCharge = cursor.getString(cursor
						.getColumnIndex("PackageCharge"));

				dataName.DeliveryFee = cursor.getString(cursor
						.getColumnIndex("DeliveryFee"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (cursor != null) {
			cursor.close();
		}
		return dataName;
	}

	/**
	 * Fetching the order attachments name and file path for the same
	 * 
	 * @param activityId
	 *            is activity guid on which the order is attached
	 * @return attatchment contains the name, file path and picture id of the
	 *         attachment
	 */
	public AttatchmentsEntity getAttachementName(String activityId) {
		// Returns the first attachment row for the order. With no row it returns an empty entity,
		// never null.
		SQLiteDatabase db = super.getWritableDatabase();
		AttatchmentsEntity attatchment = new AttatchmentsEntity();
		Cursor c = null;
		try {
			String query = "Select * from attatchmentstable WHERE OrderId = ?";
			c = db.rawQuery(query, new String[] { String.valueOf(activityId) });
			if (c.moveToFirst()) {
				attatchment.AttatchmentsName = c.getString(c
						.getColumnIndex("AttatchmentName"));

				attatchment.FilePath = c.getString(c
						.getColumnIndex("FilePath"));

				attatchment.PictureId = c.getString(c
						.getColumnIndex("PictureId"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return attatchment;
	}

	/**
	 * Collect all the messages from the activity message table and persisting
	 * it to back end
	 * 
	 * @return persistingMessages
	 */
	public List<ChatMessageEntity> PersistMessagesToBackEnd() {
		// Gathers every message flagged IsMessagePersistanceRequired=1 for upload. OrderId must be
		// numeric, since a failed parse ends the walk and returns the messages collected so far.
		SQLiteDatabase db = super.getWritableDatabase();
		List<ChatMessageEntity> persistingMessages = new ArrayList<ChatMessageEntity>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from activitymessages where IsMessagePersistanceRequired=1", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ChatMessageEntity request = new ChatMessageEntity();
					request.ActivityId = Integer.valueOf(c.getString(c
							.getColumnIndex("OrderId")));

					request.MessageBody = c.getString(c
							.getColumnIndex("MessageBody"));

					request.MessageTime = c.getString(c
							.getColumnIndex("MessageTime"));

					request.SenderName = c
							.getString(c
									.getColumnIndex("MessageSenderName"));

					request.SenderId = c.getString(c
							.getColumnIndex("MessageSenderId"));

					request.MessageType = c.getString(c
							.getColumnIndex("MessageType"));

					request.MediaPath = c.getString(c
							.getColumnIndex("MediaPath"));

					persistingMessages.add(request);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		if (c != null) {
			c.close();
		}
		db.close();
		return persistingMessages;
	}

	/**
	 * Remove the messages from the queue by removing the dirty bits when it is
	 * persisted to backend
	 * 
	 * @param activityGuid
	 *            is the guid of the activity for which the dirty bits to be
	 *            removed
	 */
	public void ClearMessageDirtyBits(String activityGuid) {
		// Resets the upload flag on every message of the order, including any flagged after
		// PersistMessagesToBackEnd read them. It should be called only after that order's upload
		// has gone through.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("IsMessagePersistanceRequired",
					(false));
			db.update("activitymessages", values,
					"OrderId = ?",
					new String[] { String.valueOf(activityGuid) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (values != null) {
			values.clear();
		}
		db.close();
	}

	/**
	 * Remove an Activity From app local DB
	 */
	public void deleteActivityFromDB(String activityGuid) {
		// Removes the order from the home-screen, detail and message tables. Attachments and
		// notifications for it are left in place.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("homescreenactivities",
					"OrderId = ?",
					new String[] { activityGuid });
			db.delete("activitydetails",
					"OrderId = ?",
					new String[] { activityGuid });
			db.delete("activitymessages",
					"OrderId = ?",
					new String[] { activityGuid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
	}

	public void deleteDataFromDB(Context context, String statusvalue) {
	}

	/**
	 * Inserting or updating a chat message in the local DB
	 * 
	 * @param chatMessage
	 *            is the message to store, keyed by order id and message id
	 */
	public void InsertActivityMessages(ChatMessageEntity chatMessage) {
		// Upserts a chat message keyed by OrderId and MessageID. A SenderId of "0" is left out,
		// and a null SenderId throws before anything is written, which is only logged. When
		// TimeStamp is present, MessageTime is filled with the parsed milliseconds so lookups by
		// time work.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("OrderId",
					chatMessage.ActivityId);
			values.put("MessageBody",
					chatMessage.MessageBody);

			values.put("MessageSenderName",
					chatMessage.SenderName);

			if (!chatMessage.SenderId.equalsIgnoreCase("0")) {
				values.put("MessageSenderId",
						chatMessage.SenderId);
			}
			if (chatMessage.MessageType != null) {
				values.put("MessageType",
						chatMessage.MessageType);
			}

			if (chatMessage.TimeStamp != null) {
				values.put("MessageTimeStamp",
						chatMessage.TimeStamp);
			}

			if (chatMessage.SeoFilename != null) {
				values.put("SeoFileName",
						chatMessage.SeoFilename);
			}

			// Zero ids are left out, so a message without a server id is stored with no MessageID.
			if (chatMessage.Id != 0) {
				values.put("MessageID",
						chatMessage.Id);
			}
			if (chatMessage.MediaId != 0) {
				values.put("MediaId",
						chatMessage.MediaId);
			}

			if (chatMessage.TimeStamp != null) {
				try {
					Date orderDate = parseTimeStamp(chatMessage.TimeStamp);
					values.put("MessageTime",
							String.valueOf(orderDate.getTime()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (chatMessage.ImagePath != null) {
				values.put("MediaPath",
						chatMessage.ImagePath);
			}

			// The upload flag is always written, so re-saving a message can set or clear its
			// pending upload.
			values.put("IsMessagePersistanceRequired",
					chatMessage.IsPresistanceRequired);

			if (chatMessage.Option1Name != null) {
				values.put("Option1Name",
						chatMessage.Option1Name);
			}

			if (chatMessage.Option2Value != null) {
				values.put("Option1Value",
						chatMessage.Option2Value);
			}

			if (chatMessage.MediaUploadStatus != 0) {
				values.put("MediaUploadStatus",
						chatMessage.MediaUploadStatus);
			}
			values.put("ChatItemPosition",
					chatMessage.chatItemPosition);
			// The OrderId is quoted as text and MessageID is compared as a bare number, and the
			// update's where clause repeats the same conditions.
			String query = "SELECT * FROM activitymessages WHERE OrderId = '"
					+ chatMessage.ActivityId + "' AND MessageID = "
					+ chatMessage.Id;

			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				db.update("activitymessages", values,
						"OrderId= '"
								+ chatMessage.ActivityId + "' AND MessageID ="
								+ chatMessage.Id, null);
			} else {
				db.insertOrThrow("activitymessages", null,
						values);
			}

		} catch (Exception e) {
			MyHelper.log("InsertActivityMessage", e.getMessage());
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Inserting a message from the receiver in to the local db
	 * 
	 * @param chatMessage
	 *            is the received message
	 */
	public void InsertActivityReceiverMessages(ReceiverEntity chatMessage) {
		// Stores a received message. The entity's Id is both the OrderId value and the two key
		// arguments, and MessageTime is filled from CreatedOnUtc so time-based lookups find it.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("OrderId", chatMessage.Id);
			values.put("MessageBody",
					chatMessage.MessageBody);
			if (chatMessage.SenderId != 0) {
				values.put("MessageSenderId",
						chatMessage.SenderId);
			}
			if (chatMessage.MessageType != null) {
				values.put("MessageType",
						chatMessage.MessageType);
			}
			if (chatMessage.CreatedOnUtc != null) {
				values.put("MessageTimeStamp",
						chatMessage.CreatedOnUtc);
			}
			if (chatMessage.CreatedOnUtc != null) {
				try {
					Date orderDate = parseTimeStamp(chatMessage.CreatedOnUtc);
					values.put("MessageTime",
							String.valueOf(orderDate.getTime()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			String[] whereArgs = new String[] {
					String.valueOf(chatMessage.Id),
					String.valueOf(chatMessage.Id) };
			String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageID = ?";

			cursor = db.rawQuery(query, whereArgs);
			if (cursor.moveToFirst()) {
				db.update("activitymessages", values,
						"OrderId= ? AND MessageID = ?", whereArgs);
			} else {
				db.insertOrThrow("activitymessages", null,
						values);
			}

		} catch (Exception e) {
			MyHelper.log("InsertActivityMessage", e.getMessage());
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Inserting or updating a sent message in the local db
	 * 
	 * @param chatMessage
	 *            contains the sender and message path and message body
	 *            information which will be added to local DB
	 */
	public void InsertActivitySenderMessages(ChatMessageEntity chatMessage) {
		// Upserts a sent message keyed by ActivityGuid and MessageId, with the lookup and update
		// sharing one argument array. Optional fields are written only when present.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {

			values.put("OrderId", chatMessage.ActivityGuid);

			if (chatMessage.SenderId != null) {
				values.put("MessageSenderId",
						chatMessage.SenderId);
			}
			if (chatMessage.MessageId != null) {
				values.put("MessageID",
						chatMessage.MessageId);
			}
			values.put("MessageBody",
					chatMessage.MessageBody);
			if (chatMessage.MessageType != null) {
				values.put("MessageType",
						chatMessage.MessageType);
			}
			if (chatMessage.CreatedOnUtc != null) {
				values.put("MessageTimeStamp",
						chatMessage.CreatedOnUtc);
			}

			if (chatMessage.ImagePath != null) {
				values.put("MediaPath",
						chatMessage.ImagePath);
			}
			if (chatMessage.Option2Value != null) {
				values.put("Option1Value",
						chatMessage.Option2Value);
			}

			// The notification flag is written only when true, so an update never clears it here.
			// Clearing it is left to updateChatNotificationMessage.
			if (chatMessage.IsNotificationMessageRead) {
				values.put("IsNotificationMessage",
						chatMessage.IsNotificationMessageRead);
			}

			String[] whereArgs = new String[] {
					String.valueOf(chatMessage.ActivityGuid),
					String.valueOf(chatMessage.MessageId) };
			String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageID = ?";
			cursor = db.rawQuery(query, whereArgs);
			if (cursor.moveToFirst()) {
				db.update("activitymessages", values,
						"OrderId= ? AND MessageID = ?", whereArgs);
			} else {
				db.insertOrThrow("activitymessages", null,
						values);
			}

		} catch (Exception e) {
			MyHelper.log("InsertActivityMessage", e.getMessage());
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/***
	 * Fetching complete order details for a particular Activity.
	 * need the activity Id to get all the order details
	 * 
	 * @param activityGuid
	 *            is the guid of the activity
	 * @return orderDetails contains the general information about the particular activity
	 */
	public ActivityEntity getOrderDetails(String activityGuid) {
		// Reads the detail row first, then fills its null fields from the home-screen row. The
		// seven Option flags and the phone number always come from the home-screen row when it
		// exists, so that phone number replaces the one from the details. An order with neither
		// row yields an empty entity.
		ActivityEntity orderDetails = new ActivityEntity();
		Cursor cursor = null, cursor2 = null;
		SQLiteDatabase db = super.getWritableDatabase();
		try {

			cursor = db.rawQuery("SELECT * FROM activitydetails WHERE OrderId = ?",
					new String[] { String.valueOf(activityGuid) });

			if (cursor.moveToFirst()) {

				orderDetails.OrderId = cursor.getString(cursor
						.getColumnIndex("OrderId"));

				orderDetails.CreatedOn = cursor.getString(cursor
						.getColumnIndex("CreatedOn"));

				orderDetails.CustomerName = cursor.getString(cursor
						.getColumnIndex("CustomerName"));

				orderDetails.PatientName = cursor.getString(cursor
						.getColumnIndex("PatientName"));

				orderDetails.OrderItemString = cursor.getString(cursor
						.getColumnIndex("OrderItemString"));

				orderDetails.Note = cursor.getString(cursor
						.getColumnIndex("Note"));

				orderDetails.ActivityType = cursor.getString(cursor
						.getColumnIndex("ActivityType"));

				orderDetails.DoctorName = cursor.getString(cursor
						.getColumnIndex("DoctorName"));

				orderDetails.TotalAddress = cursor.getString(cursor
						.getColumnIndex("TotalAddress"));

				orderDetails.OrdeTotal = cursor.getString(cursor
						.getColumnIndex("OrdeTotal"));

				orderDetails.ServiceCharge = cursor.getString(cursor
						.getColumnIndex("ServiceFee"));

				orderDetails.PackageCharge = cursor.getString(cursor
						.getColumnIndex("PackageCharge"));

				orderDetails.DeliveryFee = cursor.getString(cursor
						.getColumnIndex("DeliveryFee"));

				orderDetails.OrderItemList = cursor.getString(cursor
						.getColumnIndex("OrderItemList"));

				orderDetails.PictureId = cursor.getString(cursor
						.getColumnIndex("PictureId"));
				orderDetails.BillRequired = cursor.getString(cursor
						.getColumnIndex("BillRequired"));
				orderDetails.OrderSubTotal = cursor.getString(cursor
						.getColumnIndex("OrderSubTotal"));
				orderDetails.CouponDiscountDetails = cursor.getString(cursor
						.getColumnIndex("DiscountDetails"));

				// Each updated flag becomes true only when the stored value is exactly 1, and
				// otherwise keeps the entity's default.
				if (cursor
						.getInt(cursor
								.getColumnIndex("IsPatientNameUpdated")) == 1) {
					orderDetails.IsPatientNameUpdated = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsOrderItemStringUpdated")) == 1) {
					orderDetails.IsOrderItemStringUpdated = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsOrderItemListUpdated")) == 1) {
					orderDetails.IsOrderItemListUpdated = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsOrdeTotalUpdated")) == 1) {
					orderDetails.IsOrdeTotalUpdated = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsActivityPersistanceRequired")) == 1) {
					orderDetails.IsActivityPersistanceRequired = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsServiceFeeUpated")) == 1) {
					orderDetails.IsServiceFeeUpdated = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsPackageChargeUpdated")) == 1) {
					orderDetails.IsPackageChargeUpdated = true;
				}

				if (cursor
						.getInt(cursor
								.getColumnIndex("IsDeliveryFeeUpated")) == 1) {
					orderDetails.IsDeliveryFeeUpdated = true;
				}

				orderDetails.PrescriptionUrl = cursor.getString(cursor
						.getColumnIndex("PrescriptionUrl"));

				orderDetails.CustomerPhoneNumber = cursor.getString(cursor
						.getColumnIndex("CustomerPhoneNumber"));
				if (cursor.getInt(cursor
						.getColumnIndex("HasPrescription")) == 1) {
					orderDetails.HasPrescription = true;
				} else {
					orderDetails.HasPrescription = false;
				}
			}

			cursor2 = db.rawQuery("SELECT * FROM homescreenactivities WHERE OrderId = ?",
					new String[] { String.valueOf(activityGuid) });
			cursor2.getCount();
			if (cursor2.moveToFirst()) {
				// A field from activitydetails takes precedence, and the home-screen value is used
				// only when the detail value is null.
				if (orderDetails.OrderId == null) {
					orderDetails.OrderId = cursor2.getString(cursor2
							.getColumnIndex("OrderId"));
				}

				if (orderDetails.CreatedOn == null) {
					orderDetails.CreatedOn = cursor2.getString(cursor2
							.getColumnIndex("CreatedOn"));
				}
				if (orderDetails.CustomerName == null) {
					orderDetails.CustomerName = cursor2.getString(cursor2
							.getColumnIndex("CustomerName"));
				}

				if (orderDetails.ServiceCharge == null) {
					orderDetails.ServiceCharge = cursor2.getString(cursor2
							.getColumnIndex("ServiceFee"));
				}

				if (orderDetails.PackageCharge == null) {
					orderDetails.PackageCharge = cursor2.getString(cursor2
							.getColumnIndex("PackageCharge"));
				}

				if (orderDetails.DeliveryFee == null) {
					orderDetails.DeliveryFee = cursor2.getString(cursor2
							.getColumnIndex("DeliveryFee"));
				}

				if (orderDetails.OrderItemList == null) {
					orderDetails.OrderItemList = cursor2.getString(cursor2
							.getColumnIndex("OrderItemList"));
				}

				orderDetails.Option1Value = cursor2.getInt(cursor2
						.getColumnIndex("Option1Value"));

				orderDetails.Option2Value = cursor2.getInt(cursor2
						.getColumnIndex("Option2Value"));

				orderDetails.Option3Value = cursor2.getInt(cursor2
						.getColumnIndex("Option3Value"));

				orderDetails.Option4Value = cursor2.getInt(cursor2
						.getColumnIndex("Option4Value"));

				orderDetails.Option5Value = cursor2.getInt(cursor2
						.getColumnIndex("Option5Value"));
				
				orderDetails.Option6Value = cursor2.getInt(cursor2
						.getColumnIndex("Option6Value"));
				
				orderDetails.Option7Value = cursor2.getInt(cursor2
						.getColumnIndex("Option7Value"));

				orderDetails.CustomerPhoneNumber = cursor2.getString(cursor2
						.getColumnIndex("CustomerPhoneNumber"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		db.close();
		return orderDetails;
	}

	/**
	 * After order persistence to backend clear the dirty bits in order not to
	 * persist periodically to backend
	 * 
	 * @param activityGuid
	 *            is the guid of the activity whose dirty bits are cleared
	 */
	public void ClearDirtyBits(String activityGuid) {

		// Resets the upload flags after an order is persisted. One update clears the Option flags,
		// package charge and persistence flags on the home-screen row, and a second update clears
		// the field flags on the detail row. Stored values are left untouched, so only the pending
		// markers go.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {

			values.put("IsPackageChargeUpdated",
					(false));

			values.put("IsActivityPersistanceRequired",
					(false));

			values.put("IsOption1ValueUpdated",
					(false));

			values.put("IsOption2ValueUpdated",
					(false));

			values.put("IsOption3ValueUpdated",
					(false));

			values.put("IsOption4ValueUpdated",
					(false));

			values.put("IsOption5ValueUpdated",
					(false));

			values.put("IsOption6ValueUpdated",
					(false));

			values.put("IsOption7ValueUpdated",
					(false));

			db.update("homescreenactivities", values,
					"OrderId = ?",
					new String[] { String.valueOf(activityGuid) });

			// A new ContentValues is needed because the detail table carries a different set of
			// flag columns from the home-screen table.
			values = new ContentValues();

			values.put("IsCustomerIdUpdated", (false));

			values.put("IsCustomerNameUpdated", (false));

			values.put("IsDoctorNameUpdated", (false));

			values.put("IsPatientNameUpdated", (false));

			values.put("IsOrderItemStringUpdated", (false));

			values.put("IsPictureIdUpdated", (false));

			values.put("IsNoteUpdated", (false));

			values.put("IsOrdeTotalUpdated", (false));

			values.put("IsPackageChargeUpdated", (false));

			values.put("IsServiceFeeUpated", (false));

			values.put("IsDeliveryFeeUpated", (false));

			values.put("IsOrderItemListUpdated",(false));

			values.put("IsActivityPersistanceRequired",
					(false));

			db.update("activitydetails", values,
					"OrderId = ?",
					new String[] { String.valueOf(activityGuid) });

		} catch (Exception e) {
			e.printStackTrace();
		}

		db.close();
		values.clear();
	}

	/**
	 * Removes only the home-screen row. The detail row stays, so getOrderDetails can still read
	 * the order.
	 */
	public void removeActivityFromHomeScreen(String activityGuid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("homescreenactivities",
					"OrderId = ?",
					new String[] { String.valueOf(activityGuid) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
	}

	/**
	 * Remove all orders, their details, messages, attachments and
	 * notifications from local db
	 */
	public void removeAllActivityFromHomeScreen(Context context) {
		// Empties all five tables in one call. A failure part-way is caught, and the tables
		// deleted before it stay empty.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("homescreenactivities", null, null);
			db.delete("activitydetails", null, null);
			db.delete("activitymessages", null, null);
			db.delete("attatchmentstable", null, null);
			db.delete("notifications", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		db.close();
	}

	/**
	 * Deletes every notification row for the order, whatever its MessageTime.
	 */
	public void removeNotificationsFromDB(String activityGuid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("notifications",
					"OrderId = ?",
					new String[] { activityGuid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
	}

	/**
	 * Tries "yyyy-MM-dd'T'HH:mm:ss.SSS" read as UTC first, then "dd-MMM-yyyy, h:mm a" in the
	 * default locale and zone. If both fail it returns the time of the call, never null. Input
	 * with no ".SSS" part fails the first pattern, and characters after the milliseconds are
	 * ignored.
	 */
	public static Date parseTimeStamp(String orderplaceTime) {
		
		Date parsedDate = new Date();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			parsedDate = sdf.parse(orderplaceTime);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			MyHelper.log("MerchantHelper", "parseTimeStamp"
					+ ex.getMessage());
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd-MMM-yyyy, h:mm a");
				parsedDate = sdf.parse(orderplaceTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parsedDate;
	}

	/**
	 * To format the date into the desired format
	 * 
	 * @param calender
	 *            is the date and time value to be formatted
	 * @return formated date and time
	 */
	private String formatDateTime(Calendar calender) {
		// Produces the "d-MMM-yyyy, h:mm a" text that parseTimeStamp's second pattern reads back.
		// The day is not zero-padded, the minute is padded to two digits, and an hour of 0 prints
		// as 12. For example, DAY_OF_MONTH 5, HOUR 0, MINUTE 7 and PM give "5-<month>-<year>,
		// 12:07 PM". Returns null if formatting throws.
		String formatedDate = null;
		try {
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			String month_name = month_date.format(calender.getTime());
			formatedDate = calender.get(Calendar.DAY_OF_MONTH) + "-"
					+ month_name + "-" + calender.get(Calendar.YEAR);
			String pm = "AM";
			if (calender.get(Calendar.AM_PM) == Calendar.PM) {
				pm = "PM";
			}
			String doubleDigit;
			if (calender.get(Calendar.MINUTE) < 10) {
				doubleDigit = "0" + calender.get(Calendar.MINUTE);
			} else {
				doubleDigit = String.valueOf(calender.get(Calendar.MINUTE));
			}
			formatedDate += ", " + (calender.get(Calendar.HOUR) == 0 ? 12 : calender.get(Calendar.HOUR)) + ":"
					+ doubleDigit + " " + pm;
		} catch (Exception ex) {
			ex.printStackTrace();
			MyHelper.log("MerchantHelper", "formatDateTime" + ex.getMessage());
		}
		return formatedDate;
	}

	/**
	 * Returns all the notifications from local db
	 * 
	 * @return activityMessages
	 */
	public List<NotificationEntity> getAllNotificationMessages() {
		// Returns every notification row in table order, with no filter on IsNotificationShown.
		SQLiteDatabase db = super.getWritableDatabase();
		List<NotificationEntity> activityMessages = new ArrayList<NotificationEntity>();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select * from notifications",
					null);
			c.getCount();

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					NotificationEntity activityMessage = new NotificationEntity();
					activityMessage.ActivityId = c.getString(c
							.getColumnIndex("OrderId"));
					activityMessage.MessageBody = c.getString(c
							.getColumnIndex("MessageBody"));

					activityMessage.SenderName = c.getString(c
							.getColumnIndex("MessageSenderName"));
					activityMessage.SenderId = c.getString(c
							.getColumnIndex("MessageSenderId"));

					activityMessage.MessageTime = c.getString(c
							.getColumnIndex("MessageTime"));
					activityMessage.MessageType = c.getString(c
							.getColumnIndex("MessageType"));
					activityMessages.add(activityMessage);

					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return activityMessages;
	}

	/***
	 * Remove a notification from the local DB, or all notifications when
	 * either argument is null
	 */
	public boolean removeNotification(String activityGuid,
			String messageTime) {
		// Deletes one notification matched by both OrderId and MessageTime, or every notification
		// when either argument is null. Returns true only when at least one row was deleted.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		boolean result = false;
		try {
			int deletedRows = 0;
			if (activityGuid != null && messageTime != null) {
				deletedRows = db.delete("notifications",
						"OrderId= ? and MessageTime= ? ",
						new String[] { activityGuid, messageTime });
			} else {
				deletedRows = db.delete("notifications", null, null);
			}
			if(deletedRows>0){
				result=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (values != null) {
			values.clear();
		}
		db.close();
		return result;
	}

	/**
	 * Upserts a chat message keyed by ActivityGuid and MessageTimeInLong and returns either the
	 * new row id from the insert or the count of rows updated. It returns 0 when nothing was
	 * written or an error was logged.
	 */
	public long InsertActivityMessagesWithGetId(ChatMessageEntity chatMessage) {
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		long check = 0;
		try {
			values.put("OrderId",
					chatMessage.ActivityGuid);
			if (chatMessage.MessageTimeInLong != null) {
				values.put("MessageTime",
						chatMessage.MessageTimeInLong);
			}
			MyHelper.log("testing", "chat message body insert"
					+ chatMessage.MessageBody);
			if (chatMessage.MessageBody != null) {
				values.put("MessageBody",
						chatMessage.MessageBody);
			}

			if (chatMessage.SenderId != null) {
				values.put("MessageSenderId",
						chatMessage.SenderId);
			}

			values.put("MessageType",
					chatMessage.MessageType);

			if (chatMessage.MediaPath != null) {
				values.put("MediaPath",
						chatMessage.MediaPath);
			}
			values.put("IsMessagePersistanceRequired",
					chatMessage.IsPresistanceRequired);
			values.put("IsNotificationMessage",
					chatMessage.IsNotificationMessageRead);
			if (chatMessage.Option1Name != null) {
				values.put("Option1Name",
						chatMessage.Option1Name);
			}
			if (chatMessage.Option1Value != null) {
				values.put("Option1Value",
						chatMessage.Option1Value);
			}
			if (chatMessage.MediaUploadStatus != 0) {
				values.put("MediaUploadStatus",
						chatMessage.MediaUploadStatus);
			}
			values.put("ChatItemPosition",
					chatMessage.chatItemPosition);
			String[] whereArgs = new String[] {
					String.valueOf(chatMessage.ActivityGuid),
					String.valueOf(chatMessage.MessageTimeInLong) };
			String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageTime = ?";
			cursor = db.rawQuery(query, whereArgs);
			// The suffix tests are case-sensitive, and any listed extension turns MessageType into
			// "MediaType". "photo.jpg" matches, but "photo.JPG" keeps the caller's type.
			try {
				if (chatMessage.MessageBody.endsWith(".jpg")
						|| chatMessage.MessageBody.endsWith(".png")
						|| chatMessage.MessageBody.endsWith(".jpeg")) {
					values.put("MessageType", "MediaType");
				} else if (chatMessage.MessageBody.endsWith(".map")) {
					values.put("MessageType", "MediaType");
				} else if (chatMessage.MessageBody.endsWith(".pdf")
						|| chatMessage.MessageBody.endsWith(".doc")
						|| chatMessage.MessageBody.endsWith(".docx")
						|| chatMessage.MessageBody.endsWith(".ppt")
						|| chatMessage.MessageBody.endsWith(".pptx")
						|| chatMessage.MessageBody.endsWith(".xls")
						|| chatMessage.MessageBody.endsWith(".xlsx")
						|| chatMessage.MessageBody.endsWith(".txt")) {
					values.put("MessageType", "MediaType");
				} else if (chatMessage.MessageBody.endsWith(".mp3")
						|| chatMessage.MessageBody.endsWith(".mp4")) {
					values.put("MessageType", "MediaType");
				} else if (chatMessage.MessageBody.endsWith(".contact")) {
					values.put("MessageType", "MediaType");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (cursor.moveToFirst()) {
				// An existing row whose body equals "New Image  uploaded" (two spaces, any letter
				// case) is not updated, and check stays 0.
				if (!chatMessage.MessageBody.equalsIgnoreCase(
						"New Image  uploaded")) {
					check = db.update("activitymessages", values,
							"OrderId= ? AND MessageTime = ?",
							whereArgs);
				}
			} else {
				check = db.insertOrThrow("activitymessages",
						null, values);
			}

		} catch (Exception e) {
			MyHelper.log("InsertActivityMessage", e.getMessage());
		}

		values.clear();
		cursor.close();
		db.close();
		return check;
	}

	/**
	 * This method is used to get the messageID depending on the message time
	 * (messageTimeInLong)
	 * 
	 * @param messageTimeInLong
	 *            is the message time to look up
	 * @return messageID, or 0 if not found
	 */
	public int getMessageId(String messageTimeInLong) {
		// Looks up a message by MessageTime across all orders and returns the first row's
		// MessageID, or 0 when nothing matches or the query fails.
		Cursor cursor = null;
		SQLiteDatabase db = super.getWritableDatabase();
		try {
			String query = "SELECT * FROM activitymessages WHERE MessageTime = ?";
			cursor = db.rawQuery(query, new String[] { String.valueOf(messageTimeInLong) });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					return cursor.getInt(cursor
							.getColumnIndex("MessageID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return 0;
	}

	/**
	 * It returns the chat item position in chat for displaying progress bar
	 * during image upload
	 * 
	 * @param messageTimeInLong
	 *            is the message time to look up
	 * @return the chat item position, or 0 if not found
	 */
	public int getChatItemPosition(String messageTimeInLong) {
		// Same lookup by MessageTime as getMessageId, returning the stored ChatItemPosition or 0.
		Cursor cursor = null;
		SQLiteDatabase db = super.getWritableDatabase();
		try {
			String query = "SELECT * FROM activitymessages WHERE MessageTime = ?";
			cursor = db.rawQuery(query, new String[] { String.valueOf(messageTimeInLong) });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					return cursor
							.getInt(cursor
									.getColumnIndex("ChatItemPosition"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return 0;
	}

	/**
	 * Stores the message body of a successfully uploaded chat media and marks
	 * its upload status as succeeded.
	 * 
	 * @param messageId
	 *            is the id of the message to update
	 * @param messageBody
	 *            is the new message body
	 * @return number of rows updated
	 */
	public long updateLocalTableChatMessageStatusSuccess(long messageId,
			String messageBody) {
		// Sets the body and MediaUploadStatus 3 on every row with the given MessageID. The id is
		// concatenated into the clause as a number, and the return value is the count of rows
		// changed.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("MessageBody", messageBody);
		values.put("MediaUploadStatus",
				3);
		return db.update("activitymessages", values,
				"MessageID=" + messageId, null);
	}

	/**
	 * Stores the message body of a chat media whose upload failed and marks
	 * its upload status as failed.
	 * 
	 * @param messageId
	 *            is the id of the message to update
	 * @param messageBody
	 *            is the new message body
	 * @return number of rows updated
	 */
	public long updateLocalTableChatMessageStatusFail(long messageId,
			String messageBody) {
		// Same as the success update but writes MediaUploadStatus 2. The two methods differ only
		// in that value.
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("MessageBody", messageBody);
		values.put("MediaUploadStatus",
				2);
		return db.update("activitymessages", values,
				"MessageID=" + messageId, null);
	}

	/**
	 * Moves a message from the time prevMessageTimeLocal to the entity's MessageTime within the
	 * same order. Nothing happens when no row has the old time.
	 */
	public void updateChatMessage(ChatMessageEntity chatMessageEntity,
			String prevMessageTimeLocal) {

		try {
			SQLiteDatabase db = super.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("OrderId",
						chatMessageEntity.ActivityGuid);
				values.put("MessageTime",
						chatMessageEntity.MessageTime);

				String[] whereArgs = new String[] {
						String.valueOf(chatMessageEntity.ActivityGuid),
						String.valueOf(prevMessageTimeLocal) };
				String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageTime = ?";

				if (db.rawQuery(query, whereArgs).moveToFirst()) {
					db.update("activitymessages", values,
							"OrderId= ? AND MessageTime = ?", whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Upserts an image message keyed by OrderId and Id. Unlike InsertActivityMessages, it writes
	 * no timestamp, sender or upload flag.
	 */
	public void InsertActivityMessagesImage(ChatMessageEntity chatMessage) {
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("OrderId",
					chatMessage.ActivityId);
			values.put("MessageBody",
					chatMessage.MessageBody);
			if (chatMessage.MessageType != null) {
				values.put("MessageType",
						chatMessage.MessageType);
			}
			if (chatMessage.SeoFilename != null) {
				values.put("SeoFileName",
						chatMessage.SeoFilename);
			}
			if (chatMessage.Id != 0) {
				values.put("MessageID",
						chatMessage.Id);
			}
			if (chatMessage.MediaId != 0) {
				values.put("MediaId",
						chatMessage.MediaId);
			}
			if (chatMessage.MediaPath != null) {
				values.put("MediaPath",
						chatMessage.MediaPath);
			}

			String[] whereArgs = new String[] {
					String.valueOf(chatMessage.ActivityId),
					String.valueOf(chatMessage.Id) };
			String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageID = ?";
			cursor = db.rawQuery(query, whereArgs);
			if (cursor.moveToFirst()) {
				db.update("activitymessages", values,
						"OrderId= ? AND MessageID = ?", whereArgs);

			} else {
				db.insertOrThrow("activitymessages", null,
						values);
			}

		} catch (Exception e) {
			MyHelper.log("InsertActivityMessage", e.getMessage());
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/***
	 * Fetching the unread notification messages of an activity from the
	 * activitymessages table in localDB
	 * 
	 * @param ActivityId
	 *            is the order id of the activity
	 * @return unreadMessages is the list of unread notification messages
	 */
	public List<ChatMessageEntity> GetChatActivityMessageNotification(
			String ActivityId) {
		// Returns the messages of an order still flagged IsNotificationMessage. The size of this
		// list is the unread count shown by the home-screen lists.
		SQLiteDatabase db = super.getWritableDatabase();
		List<ChatMessageEntity> unreadMessages = new ArrayList<ChatMessageEntity>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from activitymessages WHERE OrderId=? AND IsNotificationMessage= '1'",
					new String[] { String.valueOf(ActivityId) });
			c.getCount();

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {

					ChatMessageEntity unreadMessage = new ChatMessageEntity();
					unreadMessage.SenderId = c.getString(c
							.getColumnIndex("MessageSenderId"));
					unreadMessage.MessageBody = c.getString(c
							.getColumnIndex("MessageBody"));

					unreadMessage.MessageType = c.getString(c
							.getColumnIndex("MessageType"));

					unreadMessage.MessageId = c.getString(c
							.getColumnIndex("MessageID"));

					unreadMessage.SenderName = c.getString(c
							.getColumnIndex("MessageSenderName"));

					// TimeStamp receives the MessageTime column, the millisecond text, not
					// MessageTimeStamp.
					unreadMessage.TimeStamp = c.getString(c
							.getColumnIndex("MessageTime"));

					unreadMessage.ImagePath = c.getString(c
							.getColumnIndex("MediaPath"));

					unreadMessage.Option2Value = c.getString(c
							.getColumnIndex("Option1Value"));

					unreadMessages.add(unreadMessage);

					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return unreadMessages;
	}

	/**
	 * Marks a single message, matched by order and MessageId, as no longer a notification, which
	 * lowers that order's unread count by one.
	 */
	public void updateChatNotificationMessage(
			ChatMessageEntity chatMessageEntity) {

		try {
			Cursor cursor = null;
			SQLiteDatabase db = super.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("IsNotificationMessage", false);

				String[] whereArgs = new String[] {
						String.valueOf(chatMessageEntity.ActivityGuid),
						String.valueOf(chatMessageEntity.MessageId) };
				String query = "SELECT * FROM activitymessages WHERE OrderId = ? AND MessageID = ?";

				cursor = db.rawQuery(query, whereArgs);
				if (cursor.moveToFirst()) {
					db.update("activitymessages", values,
							"OrderId= ? AND MessageID = ?", whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores a suggested product in the home-screen table, using OrderNo for the name, OrdeTotal
	 * for the price, OrderId for the id and ActivityType for ProductType. The lookup only matches
	 * rows whose ActivityType is 'SuggestedProduct', so the upsert finds an earlier row only when
	 * ProductType is that text.
	 */
	public void addSuggestedProducttoDb(OrderItems newMedicine) {

		try {
			Cursor cursor = null;
			SQLiteDatabase db = super.getWritableDatabase();
			ContentValues values = new ContentValues();
			try {
				values.put("ActivityType",
						newMedicine.ProductType);
				values.put("OrderNo",
						newMedicine.ProductName);
				values.put("OrdeTotal",
						newMedicine.Price);
				values.put("OrderId",
						newMedicine.Id);
				String[] whereArgs = new String[] { String.valueOf(newMedicine.ProductName) };
				String query = "select * from homescreenactivities WHERE ActivityType = 'SuggestedProduct' and OrderNo == ?";
				cursor = db.rawQuery(query, whereArgs);
				if (cursor.moveToFirst()) {
					db.update("homescreenactivities", values,
							"OrderNo = ? AND ActivityType = 'SuggestedProduct'", whereArgs);
				} else {
					db.insertOrThrow("homescreenactivities",
							null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (values != null) {
				values.clear();
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lists suggested products by name. Price is parsed only when the stored text is not blank, so
	 * blank prices keep the entity's default.
	 */
	public ArrayList<OrderItems> getAllSuggestedProduct() {
		ArrayList<OrderItems> productList = new ArrayList<OrderItems>();
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from homescreenactivities WHERE ActivityType = 'SuggestedProduct'", null);
			c.getCount();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					OrderItems items = new OrderItems();
					items.ProductName = c.getString(c
							.getColumnIndex("OrderNo"));
					if (!StringUtils.isBlank(c.getString(c
							.getColumnIndex("OrdeTotal")))) {
						// A price text that Double.valueOf rejects throws into the catch, and the
						// list returned stops at the products before it.
						items.Price = Double.valueOf(c.getString(c
								.getColumnIndex("OrdeTotal")));
					}

					productList.add(items);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		if (c != null) {
			c.close();
		}
		return productList;
	}

	/**
	 * Replaces all seven Option flags of an existing home-screen row. When no row has the order
	 * id, nothing is inserted.
	 */
	public void updateOrderStatus(Context context,
			UserActivityEntity userActivityEntity) {
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("OrderId",
					userActivityEntity.OrderId);
			values.put("Option1Value",
					userActivityEntity.Option1Value);
			values.put("Option2Value",
					userActivityEntity.Option2Value);
			values.put("Option3Value",
					userActivityEntity.Option3Value);
			values.put("Option4Value",
					userActivityEntity.Option4Value);
			values.put("Option5Value",
					userActivityEntity.Option5Value);
			values.put("Option6Value",
					userActivityEntity.Option6Value);
			values.put("Option7Value",
					userActivityEntity.Option7Value);
			String[] whereArgs = new String[] { String.valueOf(userActivityEntity.OrderId) };
			String query = "SELECT * FROM homescreenactivities WHERE OrderId = ?";
			cursor = db.rawQuery(query, whereArgs);
			if (cursor.moveToFirst()) {
				db.update("homescreenactivities", values,
						"OrderId= ?", whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Updates the phone number of the home-screen row for the order. A missing row simply changes
	 * nothing.
	 */
	public void updateCustomerPhoneNumber(Context context,
			UserActivityEntity userActivityEntity) {
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("CustomerPhoneNumber",
					userActivityEntity.CustomerPhoneNumber);
			db.update("homescreenactivities", values,
					"OrderId= ?",
					new String[] { String.valueOf(userActivityEntity.OrderId) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (values != null) {
			values.clear();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Empties only the home-screen and detail tables. It has no try, so a database error reaches
	 * the caller.
	 */
	public void clearDb() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("homescreenactivities", null, null);
		db.delete("activitydetails", null, null);
		db.close();
	}

	/*
	 * Returns true if any order is pending, confirmed, in transit or
	 * dispatched
	 */
	public boolean getAllNonDeliveredOrder() {
		// Returns true when the query yields any row, and false when it yields none or throws.
		boolean hasOrder=false;
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			String fullQuery = "select * from homescreenactivities WHERE " +
					" Option1Value=1 or Option2Value=1 or Option3Value=1 or Option7Value=1 and ActivityType = 'OrderActivity' ";
			Cursor c = db.rawQuery(fullQuery, null);
			if(c.getCount()>0){
				hasOrder =true;
			}
			if (c != null) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasOrder;
	}

	/**
	 * Sets CreatorGuid to 'True' (isActive) or 'False' on the order's row, but only when that
	 * row's flag column for optionValue is 1. For example, optionValue 4 targets "Option4Value =
	 * 1", so an order not flagged complete is left unchanged.
	 */
	public void updateOrderActiveStatusDb(String acttivityGuid, int optionValue,
			boolean isActive) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		try {
			values.put("OrderId", acttivityGuid);
			if (isActive) {
				values.put("CreatorGuid", "True");
			} else {
				values.put("CreatorGuid", "False");
			}
			String[] whereArgs = new String[] { String.valueOf(acttivityGuid) };
			cursor = db.rawQuery(
					"SELECT * FROM homescreenactivities WHERE OrderId = ? AND Option"
							+ optionValue + "Value = 1", whereArgs);
			if (cursor.moveToFirst()) {
				db.update("homescreenactivities", values,
						"OrderId = ? AND Option" + optionValue
								+ "Value = 1", whereArgs);
			}
		} catch (Exception e) {
			MyHelper.log("InsertActivityUser", e.getMessage());
		}
		db.close();
		if (cursor != null) {
			cursor.close();
		}
		if (values != null) {
			values.clear();
		}
	}
}
