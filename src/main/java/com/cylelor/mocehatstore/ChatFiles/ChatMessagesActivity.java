/*
 * Runs the pharmacy's chat with the admin as a screen of its own. onCreate loads the stored
 * messages under ADMIN_CHAT_ID and wires the send button, which builds each message with
 * ChatFragment1.newMessage, shows it at once and hands it to ChatFragment1.send, so posting and
 * offline storage behave as in the order chat. The static ChatStatus and currentChatActivity let
 * pushed admin messages reach updateScreenFromReceiver while the screen is in front; onResume and
 * onPause keep them current.
 */
package com.cylelor.mocehatstore.ChatFiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.adapters.ChatListAdapter;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;

/**
 * Chat with the admin. Its messages are stored under the activity id "1", where
 * BMNotificationIntentService puts the AdminChatWithPharma pushes.
 */
public class ChatMessagesActivity extends AppCompatActivity {
    /** True while the screen is in the foreground; pushed admin messages then come straight here. */
    public static boolean ChatStatus = false;
    /**
     * Set in onCreate and onResume and left set by onPause, so it only names a screen in front
     * while ChatStatus is true.
     */
    public static ChatMessagesActivity currentChatActivity = null;
    static final String ADMIN_CHAT_ID = "1";
    RecyclerView chatRecycler;
    EditText chatText;
    ChatListAdapter adapter;
    LoginCredentials loginCredentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);
        currentChatActivity = this;
        loginCredentials = LoginCredentials.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.chatWithadmin));
        chatText = (EditText) findViewById(R.id.chat_edit_text);
        chatRecycler = (RecyclerView) findViewById(R.id.chat_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatRecycler.setLayoutManager(layoutManager);
        // Read once; messages that arrive later reach the list only through
        // updateScreenFromReceiver.
        adapter = new ChatListAdapter(this, new MerchantMainActivity().getAdminChatActivityMessages(this, ADMIN_CHAT_ID));
        chatRecycler.setAdapter(adapter);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = chatText.getText().toString();
                // Blank or whitespace-only text sends nothing and leaves the field as it is.
                if (text.trim().length() == 0)
                    return;
                ChatMessageEntity message = ChatFragment1.newMessage(loginCredentials, ADMIN_CHAT_ID, text);
                // Unlike the order chat, no ReceiverId is set, and APIFor marks the message for
                // the admin chat instead of PharmacyChat.
                message.APIFor = "AdminChatWithPharma";
                // Shown before sending, so it appears whether it is posted or stored offline.
                updateScreenFromReceiver(message);
                // No fragment is passed because this screen is not a ChatFragment1; the list
                // already holds the message.
                ChatFragment1.send(ChatMessagesActivity.this, message, null);
                chatText.setText("");
            }
        });
    }

    /**
     * Appends a message to the list; BMNotificationIntentService calls it on the UI thread.
     */
    public void updateScreenFromReceiver(ChatMessageEntity chatMessage) {
        adapter.refresh(chatMessage);
        chatRecycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentChatActivity = this;
        ChatStatus = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatStatus = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and Up both open the order list anew and finish this screen, rather than returning
        // to whichever screen opened it.
        startActivity(new Intent(this, MyOrdersActivity.class));
        finish();
    }
}
