/*
 * Adapter over a message list held by reference, so items the caller adds to that list show up
 * after notifyDataSetChanged. Each row is one TextView whose text and gravity depend on the
 * message.
 */
package com.welvitor.sdk.kefu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moor.imkf.model.entity.FromToMessage;
import com.welvitor.sdk.utils.AFResourceUtil;

import java.util.List;

/**
 * One row per message: its text, or the name of the image or file sent. The user's own messages
 * (userType "0") sit on the right, an agent's on the left.
 */
public class ChatAdapter extends BaseAdapter {
    private Context context;
    private List<FromToMessage> messages;

    public ChatAdapter(Context context, List<FromToMessage> messages) {
        this.context = context;
        this.messages = messages;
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
        if (convertView == null) {
            // A recycled row is reused as is; inflating only when convertView is null keeps
            // scrolling from building a new view per row.
            convertView = View.inflate(context, AFResourceUtil.getLayoutId(context, "kf_chat_row"), null);
        }
        TextView tv = (TextView) convertView.findViewById(AFResourceUtil.getId(context, "tv_chat_content"));
        FromToMessage message = messages.get(position);
        // Calling equals on the constant means a null msgType falls through to the plain-text
        // branch instead of throwing.
        if (FromToMessage.MSG_TYPE_IMAGE.equals(message.msgType)) {
            tv.setText("[图片] " + message.fileName);
        } else if (FromToMessage.MSG_TYPE_FILE.equals(message.msgType)) {
            // fileSize is shown as stored, e.g. "[文件] a.pdf (1.2K)" when the message holds "1.2K".
            tv.setText("[文件] " + message.fileName + " (" + message.fileSize + ")");
        } else {
            tv.setText(message.message);
        }
        // A null or any other userType lands on the left.
        tv.setGravity("0".equals(message.userType) ? Gravity.RIGHT : Gravity.LEFT);
        return convertView;
    }
}
