/*
 * Shows and sends the chat between the pharmacy and the customer of one order. onCreateView reads
 * the order and customer ids from the arguments, loads the stored messages through callRefreshAll
 * and wires the send and emoji buttons. sendMessage adds a new message to the adapter at once,
 * then send either posts it or stores it for later. The static chatActivityId, currentChatActivity
 * and ChatStatus say which order's chat is open, so pushed messages can reach
 * updateScreenFromReceiver. onResume and setUserVisibleHint both recompute ChatStatus and clear
 * unread flags, because the page can come into view either way.
 */
package com.cylelor.mocehatstore.ChatFiles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.adapters.ChatListAdapter;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.cylelor.mocehatstore.webserviceHelpers.PersistBackendChanges;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chat page of OrderDetailsActivity: the order's messages with the customer, kept in the local
 * database and sent to the pharmacy chat endpoint.
 */
public class ChatFragment1 extends Fragment {
    /** True while this page is resumed and shown; pushes for chatActivityId then come straight here. */
    public static boolean ChatStatus = false;
    /**
     * Order id of the page last created or resumed; together with ChatStatus it tells whether an
     * incoming message belongs to the page on screen.
     */
    public static String chatActivityId = "";
    /**
     * Set in onCreateView and onResume and left set by onPause, so it only names the page on
     * screen while ChatStatus is true.
     */
    public static ChatFragment1 currentChatActivity = null;
    /**
     * Passed as the preferences file name when the DisableChat flag is read in onCreateView.
     */
    private static final String MyPREFERENCES = null;
    public FrameLayout emojiconslayout;
    public ImageView EmoteButton;
    LinearLayout chatTypeLayout;
    EditText chatText;
    RecyclerView chatRecycler;
    ChatListAdapter adapter;
    /**
     * Filled by callRefreshAll; the adapter is built over this list.
     */
    List<ChatMessageEntity> messages;
    /**
     * customerId comes from the StoreId argument and becomes the ReceiverId of each sent message.
     */
    String orderId, customerId;
    MerchantMainActivity mainActivity;
    MerchantDBHelper dbHelper;
    LoginCredentials loginCredentials;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        // The arguments must hold OrderId and StoreId, and OrderId must be numeric text, because
        // newMessage parses it with Integer.valueOf.
        orderId = getArguments().getString("OrderId");
        customerId = getArguments().getString("StoreId");
        // Set here as well as in onResume, so the static fields name this page from its creation
        // on.
        chatActivityId = orderId;
        currentChatActivity = this;
        mainActivity = new MerchantMainActivity();
        dbHelper = new MerchantDBHelper(getActivity(), null, null, 0);
        loginCredentials = LoginCredentials.getInstance(getActivity());
        emojiconslayout = (FrameLayout) rootView.findViewById(R.id.emojicons);
        EmoteButton = (ImageView) rootView.findViewById(R.id.emote_button);
        chatTypeLayout = (LinearLayout) rootView.findViewById(R.id.chat_type_layout);
        chatText = (EditText) rootView.findViewById(R.id.chat_edit_text);
        chatRecycler = (RecyclerView) rootView.findViewById(R.id.chat_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short conversation at the bottom, next to the input row.
        layoutManager.setStackFromEnd(true);
        chatRecycler.setLayoutManager(layoutManager);
        // Taps in the picker reach the text field through onEmojiconClicked and
        // onEmojiconBackspaceClicked.
        getChildFragmentManager().beginTransaction().replace(R.id.emojicons, new EmojiconsFragment()).commit();
        EmoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker hides the soft keyboard first, so the keyboard and the picker
                // are not shown together.
                if (emojiconslayout.getVisibility() == View.VISIBLE) {
                    emojiconslayout.setVisibility(View.GONE);
                } else {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(chatText.getWindowToken(), 0);
                    emojiconslayout.setVisibility(View.VISIBLE);
                }
            }
        });
        rootView.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(chatText.getText().toString());
                // sendMessage has already copied the text into the message; blank text is dropped
                // there but still cleared here.
                chatText.setText("");
            }
        });
        SharedPreferences app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The key holds the order id, e.g. order 42 reads DisableChat42; when the key is absent,
        // chat stays enabled.
        if (app_preference.getBoolean("DisableChat" + orderId, false))
            hideChatTypeLayout(getActivity());
        // Runs on every view creation, so coming back to the page rebuilds the list from the
        // database.
        callRefreshAll();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // True only when the pager shows this page and it is resumed; a hint that arrives before
        // resume leaves it false until onResume.
        ChatStatus = isVisibleToUser && isResumed();
        if (ChatStatus)
            markMessagesRead();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatActivityId = orderId;
        currentChatActivity = this;
        // A pager can resume a neighbouring page while it is off screen, so the visibility hint
        // decides.
        ChatStatus = getUserVisibleHint();
        if (ChatStatus)
            markMessagesRead();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that pushes stop coming straight to this page while it is not shown.
        ChatStatus = false;
    }

    /**
     * Reloads the order's messages from the local database. The adapter shows CreatedOnUtc, which
     * the database returns as TimeStamp.
     */
    public void callRefreshAll() {
        // Without an attached activity there is no context for the database or the adapter, so
        // nothing is loaded.
        if (getActivity() == null)
            return;
        messages = mainActivity.getActivityMessages(getActivity(), orderId);
        for (ChatMessageEntity message : messages)
            message.CreatedOnUtc = message.TimeStamp;
        // A new adapter each time, so messages added through refresh since the last load are
        // replaced by what the database holds.
        adapter = new ChatListAdapter(getActivity(), messages);
        chatRecycler.setAdapter(adapter);
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Appends a pushed message; BMNotificationIntentService calls it on the UI thread.
     */
    public void updateScreenFromReceiver(ChatMessageEntity chatMessage) {
        // Needs callRefreshAll to have run, since that is where adapter is set.
        adapter.refresh(chatMessage);
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
        // The message is treated as read as soon as it is shown, so its unread flag and the tab
        // badge are cleared at once.
        markMessagesRead();
    }

    /**
     * Asks the customer for the prescription with an ordinary chat message.
     */
    public void SendRequest() {
        // Goes through sendMessage, so it is shown, then posted or stored, exactly like typed
        // text.
        sendMessage(getString(R.string.requestPrescriptionMessage));
    }

    public void hideChatTypeLayout(Activity activity) {
        chatTypeLayout.setVisibility(View.GONE);
        emojiconslayout.setVisibility(View.GONE);
    }

    public void onEmojiconClicked(Emojicon emojicon) {
        // A missing selection reports -1, so clamping to 0 inserts at the start; min and max order
        // a backward selection, e.g. start 5 and end 2 replace the range 2 to 5.
        int start = Math.max(chatText.getSelectionStart(), 0);
        int end = Math.max(chatText.getSelectionEnd(), 0);
        chatText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    public void onEmojiconBackspaceClicked(View v) {
        Editable text = chatText.getText();
        // One code point before the cursor is removed, so an emoji stored as a surrogate pair goes
        // in a single tap: with the cursor at 7 after such a pair, chars 5 to 7 are deleted.
        int position = chatText.getSelectionStart();
        if (position > 0)
            text.delete(position - Character.charCount(Character.codePointBefore(text, position)), position);
    }

    /**
     * Online, the message is posted at once and PersistBackendChanges stores it and calls
     * callRefreshAll on success. Offline, it is stored with its dirty bit set, so
     * MerchantMainActivity.PersistBackEndChanges sends it when the network returns.
     */
    void sendMessage(String text) {
        // Blank or whitespace-only text sends nothing.
        if (text.trim().length() == 0)
            return;
        ChatMessageEntity message = newMessage(loginCredentials, orderId, text);
        // ReceiverId and APIFor are added on top of newMessage; ChatMessagesActivity sets its own
        // APIFor and no receiver.
        message.ReceiverId = customerId;
        message.APIFor = "PharmacyChat";
        // Shown before sending, so it appears at once whether it is posted or stored.
        adapter.refresh(message);
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
        // Passing this fragment lets PersistBackendChanges call callRefreshAll after a successful
        // post.
        send(getActivity(), message, this);
    }

    /**
     * A text message from this pharmacy in the conversation activityId ("1" is the admin chat).
     */
    static ChatMessageEntity newMessage(LoginCredentials loginCredentials, String activityId, String text) {
        ChatMessageEntity message = new ChatMessageEntity();
        // Integer.valueOf throws NumberFormatException on non-numeric text; "1" gives 1.
        message.ActivityId = Integer.valueOf(activityId);
        message.ActivityGuid = activityId;
        message.MessageBody = text;
        message.MessageType = "Message";
        message.SenderId = loginCredentials.getPharmacyId();
        message.SenderName = loginCredentials.getPharmacyName();
        message.StoreId = loginCredentials.getPharmacyId();
        message.PasswordSalt = loginCredentials.getPasswordSalt();
        // UTC time to the millisecond with no zone suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        message.TimeStamp = format.format(new Date());
        // The adapter shows CreatedOnUtc, so it is given the same value, as callRefreshAll does
        // for stored messages.
        message.CreatedOnUtc = message.TimeStamp;
        return message;
    }

    /**
     * Shared by both chat screens; ChatMessagesActivity passes null for chatFragment.
     */
    static void send(Context context, ChatMessageEntity message, ChatFragment1 chatFragment) {
        if (new ConnectivityHelper(context).isConnected()) {
            // disableHtmlEscaping keeps characters such as < and > as typed instead of Gson's
            // unicode escapes.
            String json = new GsonBuilder().disableHtmlEscaping().create().toJson(message);
            new PersistBackendChanges(context, message.ActivityGuid)
                    .callHTTP(json, message.ActivityGuid, true, message, chatFragment, false);
        } else {
            message.IsPresistanceRequired = true;
            new MerchantMainActivity().addChatMessageToDB(context, message);
        }
    }

    /**
     * Clears the unread flags of this order's messages and the chat tab's badge.
     */
    void markMessagesRead() {
        for (ChatMessageEntity message : dbHelper.GetChatActivityMessageNotification(orderId)) {
            message.ActivityGuid = orderId;
            dbHelper.updateChatNotificationMessage(message);
        }
        // The badge is in OrderDetailsActivity's tab title, so under any other host this step is
        // skipped.
        if (getActivity() instanceof OrderDetailsActivity)
            ((OrderDetailsActivity) getActivity()).changeTitle(getActivity(), 0, OrderDetailsActivity.orderDetailsTabLayout, true);
    }
}
