/*
 * Shows the stored messages as two-line rows of title and published text, then marks all of them
 * read and clears the newMessages flag in messagePreferences.
 */
package com.fenlara.lib.app;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;

import java.util.List;

/**
 * Lists the messages received from the messages server, newest first, the unread ones in bold; once shown they are read.
 */
public class MessagesActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataAdapter dataAdapter = DataAdapter.getInstance(this);
        // The list is read before the messages are marked read, so this showing still puts the
        // previously unread ones in bold.
        setListAdapter(new MessageAdapter(this, dataAdapter.getAllMessages()));

        dataAdapter.setAllMessagesRead();
        // commit writes the flag at once, before the list appears.
        getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).edit().putBoolean("newMessages", false).commit();
    }

    private static class MessageAdapter extends ArrayAdapter<Message> {

        MessageAdapter(Context context, List<Message> messages) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent fills text1 from the message's toString; the lines below replace that
            // text and set the bold or normal style, which is reset on every call because rows are
            // reused.
            View row = super.getView(position, convertView, parent);
            Message message = getItem(position);
            TextView title = (TextView) row.findViewById(android.R.id.text1);
            title.setText(message.getTitle());
            title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) row.findViewById(android.R.id.text2)).setText(message.getPublishedString());
            return row;
        }
    }
}
