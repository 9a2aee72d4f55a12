/*
 * Keeps an append-only list of IM message contents and renders each as one TextView row, reusing a
 * recycled view when one is given. Nothing removes messages, so the list grows for as long as the
 * adapter lives, and item ids stay equal to positions.
 */
package com.cymerex.customteam_yjs.main.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * The chat list of a live room: one line "sender：text" per chat message, oldest first. Messages
 * are added in batches by addMessage; the caller refreshes the list.
 */
public class TextMessageAdapter extends BaseAdapter {

    private final List<MessageContent> messages = new ArrayList<>();

    public void addMessage(List<MessageContent> list) {
        messages.addAll(list);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated only when no recycled view is passed. A reused view is fully
        // overwritten by setText below, so no old text survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_message, parent, false);
        }
        TextView text = convertView.findViewById(R.id.item_text_message_text);
        MessageContent content = messages.get(position);
        // The ternary binds more loosely than +, so the separator is added only when user info
        // exists; without user info the row starts with an empty name.
        String name = content.getUserInfo() == null ? "" : content.getUserInfo().getName() + "：";
        if (content instanceof TextMessage) {
            text.setText(name + ((TextMessage) content).getContent());
        } else {
            text.setText(name);
        }
        return convertView;
    }
}
