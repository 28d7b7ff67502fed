/*
 * Drives ChatMessagesActivity under Robolectric against the stub backend, signing in first in each
 * test. Admin messages are injected as push payloads through PushTest.deliver. Sent messages are
 * checked on the chat messages the stub server records. The tests cover a pushed message appearing
 * and a typed one being sent, an escaped body shown after the list draws again, and the Up item
 * returning to the orders home screen.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatMessagesActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat with the admin (ChatMessagesActivity). */
public class AdminChatTest extends AppTestBase {

    @Test
    public void pushedMessageShowsAtOnceAndTypedMessageReachesTheServer() throws Exception {
        signIn();
        ChatMessagesActivity chat = Robolectric.buildActivity(ChatMessagesActivity.class).setup().get();
        RecyclerView messages = chat.findViewById(R.id.chat_recycler);
        // The push adds its row at once, with no server round trip, so the count can be checked
        // without waiting.
        PushTest.deliver(context, PushTest.push("APIFor", "AdminChatWithPharma", "Id", "70", "MessageType", "Message",
                "MessageBody", "Mohon perbarui alamat", "SenderId", "0"));
        assertEquals(1, messages.getAdapter().getItemCount());

        // Taken before sending so the checks below count only the messages this test sends.
        int sent = server.chatMessages().size();
        EditText text = chat.findViewById(R.id.chat_edit_text);
        // A whitespace-only body is sent first; the later check for exactly one new message means
        // it must send nothing.
        text.setText("  ");
        chat.findViewById(R.id.send_button).performClick();
        text.setText("Sudah diperbarui");
        chat.findViewById(R.id.send_button).performClick();
        waitFor(() -> server.chatMessages().size() > sent);
        // Lets the send's result, posted to the main looper, run before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, server.chatMessages().size());
        JsonObject last = server.lastChatMessage();
        assertEquals("Sudah diperbarui", last.get("MessageBody").getAsString());
        assertEquals(1, last.get("ActivityId").getAsInt());
        // One row for the pushed message and one for the sent one.
        assertEquals(2, messages.getAdapter().getItemCount());
    }

    @Test
    public void escapedTextShowsTheSameWhenTheListIsDrawnAgain() throws Exception {
        signIn();
        // visible() attaches the activity to a window so the RecyclerView lays out real rows that
        // getChildAt can return.
        ChatMessagesActivity chat = Robolectric.buildActivity(ChatMessagesActivity.class).setup().visible().get();
        RecyclerView messages = chat.findViewById(R.id.chat_recycler);
        // the body arrives escaped: one backslash each
        PushTest.deliver(context, PushTest.push("APIFor", "AdminChatWithPharma", "Id", "70", "MessageType", "Message",
                "MessageBody", "Simpan di C:\\\\users\\\\apotek", "SenderId", "0"));
        // The second push makes the list bind again. The first row must still show the Java
        // literal's two backslashes per separator as one.
        PushTest.deliver(context, PushTest.push("APIFor", "AdminChatWithPharma", "Id", "71", "MessageType", "Message",
                "MessageBody", "Sudah?", "SenderId", "0"));
        assertEquals("Simpan di C:\\users\\apotek",
                ((TextView) messages.getChildAt(0).findViewById(R.id.chat_bubble_right)).getText().toString());
    }

    @Test
    public void upReturnsHome() {
        signIn();
        ChatMessagesActivity chat = Robolectric.buildActivity(ChatMessagesActivity.class).setup().get();
        // The toolbar's Up item must start MyOrdersActivity and finish the chat.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertEquals(MyOrdersActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }
}
