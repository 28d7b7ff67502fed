/*
 * Shows chat messages in a RecyclerView, one row per message, with each row inflated from a layout
 * that holds four bubble containers: text and image, on the left and on the right. Binding hides
 * all four and then shows the one that fits the message. A SenderId of "1" (any case) goes on the
 * left and every other sender goes on the right. A MessageType of "Message" gives a text bubble,
 * and any other type, including null, gives an image bubble. Callers append messages through
 * refresh, which rebinds every row, or through refreshItemchange, which reports one insertion. The
 * selection array is only read, counted and cleared here.
 */
package com.cylelor.mocehatstore.adapters;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.cylelor.R;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.CustomViewHolder> {

    Context context;
    List<Long> messageTimes=null;
    /**
     * Used here only to turn CreatedOnUtc into display text through getLocalTimeToShow.
     */
    MerchantMainActivity mainActivity=null;
    /**
     * Held by reference rather than copied, so the caller's list and the adapter's list are the
     * same object, and the append methods change both.
     */
    List<ChatMessageEntity> chatMessageEntityList;
    private String StoreId,MessageType,mainMessage,messageFrom,messageType,messageBody,messageURL,messageTime;
    String previousScreen;
    /**
     * Starts empty in the constructor; getSelectedItemCount reports how many entries it holds.
     */
    private SparseBooleanArray selectedItems;
    private ChatListAdapterListener listener;
    private static int currentSelectedIndex = -1;
    public ClipboardManager myClipboard;
    Gson gson;
    String activityGuid;
    String activityName;
    String fileToDownload;
    /**
     * Callbacks keyed by adapter position for row clicks, icon clicks and long presses.
     */
    public interface ChatListAdapterListener {
        void onMessageRowClicked(int position);

        void onIconClicked(int position);

        void onRowLongClicked(int position);

        void onIconImportantClicked(int position);

    }


    /**
     * A null list shows zero rows, but the append methods need a non-null list that accepts add.
     */
    public ChatListAdapter(Context context,List<ChatMessageEntity> chatMessageEntityList){
        this.context=context;
        this.chatMessageEntityList=chatMessageEntityList;
        messageTimes=new ArrayList<Long>();
        mainActivity=new MerchantMainActivity();
        gson=new Gson();
        selectedItems=new SparseBooleanArray();
    }

    @Override
    public ChatListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Looked up again each time a new holder is created, not once per adapter.
        myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while RecyclerView still attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item_adapter, parent, false);
        return new ChatListAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatListAdapter.CustomViewHolder holder, int position) {
        ChatMessageEntity message = chatMessageEntityList.get(position);
        // Picks the side: a SenderId equal to "1" ignoring case takes the left branch, and a null
        // or any other id takes the right branch.
        if(message.SenderId != null && message.SenderId.equalsIgnoreCase("1")){
            // All four containers are hidden first because holders are reused; without this, a row
            // that last showed an image could keep that bubble visible next to the new one.
            holder.leftchatLayout.setVisibility(View.GONE);
            holder.rightchatLayout.setVisibility(View.GONE);
            holder.Image_leftchatLayout.setVisibility(View.GONE);
            holder.right_imagechatLayout.setVisibility(View.GONE);
            // Only the type "Message" shows text; a null or any other type falls through to the
            // image branch.
            if(message.MessageType != null && message.MessageType.equalsIgnoreCase("Message")){
                holder.leftchatLayout.setVisibility(View.VISIBLE);
                // unescapeJava turns escaped sequences such as a literal backslash-n into real
                // characters. Only the shown text is decoded; the entity keeps the text it holds.
                holder.chat_bubble_left.setText(StringEscapeUtils.unescapeJava(message.MessageBody));
                holder.time_left.setText(mainActivity.getLocalTimeToShow(message.CreatedOnUtc));
                }
            else{
                // A non-null ImagePath is loaded by Glide; otherwise MessageBody is treated as a
                // local file path and decoded right away, and a failed decode gives a null bitmap
                // and an empty image.
                if(message.ImagePath != null) {
                    Glide.with(context).load(message.ImagePath)
                            .into(holder.image_chat_bubble_left);
                }else {
                    holder.image_chat_bubble_left.setImageBitmap(BitmapFactory.decodeFile(message.MessageBody));
                }
                holder.Image_leftchatLayout.setVisibility(View.VISIBLE);
            }
        }else {
            holder.leftchatLayout.setVisibility(View.GONE);
            holder.rightchatLayout.setVisibility(View.GONE);
            holder.Image_leftchatLayout.setVisibility(View.GONE);
            holder.right_imagechatLayout.setVisibility(View.GONE);
            if(message.MessageType != null && message.MessageType.equalsIgnoreCase("Message")){
                holder.rightchatLayout.setVisibility(View.VISIBLE);
                holder.chat_bubble_right.setText(StringEscapeUtils.unescapeJava(message.MessageBody));
                // When CreatedOnUtc is null the label reads "just now" instead of a formatted
                // time.
                if(message.CreatedOnUtc != null)
                    holder.time_right.setText(mainActivity.getLocalTimeToShow(message.CreatedOnUtc));
                else
                    holder.time_right.setText("just now");
                // Every right-side text bubble is labelled "You", whatever its SenderId.
                holder.chatOwnerNameRight.setText("You");
                }else {
                if(message.ImagePath != null) {
                    Glide.with(context).load(message.ImagePath)
                            .into(holder.image_chat_bubble_right);
                }else {
                    holder.image_chat_bubble_right.setImageBitmap(BitmapFactory.decodeFile(message.MessageBody));
                }
                holder.right_imagechatLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Returns the adapter's own array, so changes a caller makes to it affect later counts.
     */
    public SparseBooleanArray getSelectedItemsListData() {
        return selectedItems;
    }
    /**
     * Rebinds every row after clearing so that views showing a selection can redraw.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }
    public int getSelectedItemCount() {
        return selectedItems.size();
    }
    @Override
    public int getItemCount() {

        return (chatMessageEntityList != null)? chatMessageEntityList.size():0;
    }

    /**
     * Looks up each child view once per inflated row, so later binds reuse the references.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout leftchatLayout, rightchatLayout, Image_leftchatLayout, right_imagechatLayout;
        RobotoTextView chat_bubble_left, time_right, chatOwnerNameRight, chat_bubble_right,time_left;
        RoundedImageView image_chat_bubble_left, image_chat_bubble_right;
        public CustomViewHolder(View itemView) {
            super(itemView);
            leftchatLayout = (RelativeLayout)itemView.findViewById(R.id.leftchatLayout);
            rightchatLayout = (RelativeLayout)itemView.findViewById(R.id.rightchatLayout);
            Image_leftchatLayout = (RelativeLayout)itemView.findViewById(R.id.Image_leftchatLayout);
            right_imagechatLayout = (RelativeLayout)itemView.findViewById(R.id.right_imagechatLayout);
            chat_bubble_left = (RobotoTextView)itemView.findViewById(R.id.chat_bubble_left);
            time_right = (RobotoTextView)itemView.findViewById(R.id.time_right);
            chatOwnerNameRight = (RobotoTextView)itemView.findViewById(R.id.chatOwnerNameRight);
            chat_bubble_right = (RobotoTextView)itemView.findViewById(R.id.chat_bubble_right);
            image_chat_bubble_left = (RoundedImageView)itemView.findViewById(R.id.image_chat_bubble_left);
            // The layout id for the right image bubble is chat_bubble_image_right, which does not
            // follow the field's name.
            image_chat_bubble_right = (RoundedImageView)itemView.findViewById(R.id.chat_bubble_image_right);
            time_left = (RobotoTextView)itemView.findViewById(R.id.time_left);
        }
    }
    /**
     * Appends and rebinds all rows, where refreshItemchange reports only the one new index.
     */
    public void  refresh(ChatMessageEntity chatMessageEntity){
        chatMessageEntityList.add(chatMessageEntity);
        notifyDataSetChanged();
    }

    /**
     * Appends, then signals an insertion at the new last index. Example: a list of 5 becomes 6 and
     * index 5 is notified.
     */
    public void refreshItemchange(ChatMessageEntity chatMessageEntity){
        chatMessageEntityList.add(chatMessageEntity);
        notifyItemInserted(chatMessageEntityList.size() - 1);
    }
    /**
     * Opens a file with a viewer app, choosing the MIME type from the text after the first dot in
     * the name; for example, "photo.JPG" gives "jpg". If the platform table does not know the
     * extension, the type passed is null.
     */
    protected void showDownloadedImageFile(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
// Get the file extension and make it lower case
        String ext = imageFile.getName().substring(imageFile.getName().indexOf(".") + 1).toLowerCase();
// Get the mime type from extension
        String type = mime.getMimeTypeFromExtension(ext);
        intent.setDataAndType(Uri.fromFile(imageFile), type);
        // If no installed app can handle the view intent, startActivity throws
        // ActivityNotFoundException, and a toast is shown instead of a crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, "Please install proper image reader in your device to open this file",
                    Toast.LENGTH_LONG).show();

        }
    }
}
