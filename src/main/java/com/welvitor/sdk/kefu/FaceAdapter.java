/*
 * Grid adapter that shows each ChatEmoji from the given list as its character in a TextView,
 * reusing recycled cells.
 */
package com.welvitor.sdk.kefu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moor.imkf.model.entity.ChatEmoji;
import com.welvitor.sdk.utils.AFResourceUtil;

import java.util.List;

/**
 * 表情网格，每格一个表情字符
 */
public class FaceAdapter extends BaseAdapter {
    private Context context;
    private List<ChatEmoji> emojis;

    public FaceAdapter(Context context, List<ChatEmoji> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no cell is being recycled; the layout and view ids are looked up
            // by name through AFResourceUtil on each call.
            convertView = View.inflate(context, AFResourceUtil.getLayoutId(context, "kf_face_item"), null);
        }
        TextView tv = (TextView) convertView.findViewById(AFResourceUtil.getId(context, "tv_face"));
        // Shows the character text itself, so the face renders as a font glyph rather than an
        // image.
        tv.setText(emojis.get(position).getCharacter());
        return convertView;
    }
}
