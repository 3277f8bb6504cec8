/*
 * Lazily created single instance that turns the FACES array into ChatEmoji objects once. Each
 * array index becomes the id, so ids run from 0 to 15.
 */
package com.welvitor.sdk.kefu;

import android.content.Context;
import android.text.SpannableString;
import android.widget.EditText;

import com.moor.imkf.model.entity.ChatEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情：一组 Unicode 表情字符，插入输入框时就是字符本身
 */
public class FaceConversionUtil {
    private static final String[] FACES = {"😀", "😂", "😊", "😍", "😘", "😎", "😢", "😭",
            "😡", "😓", "😴", "👍", "👏", "🙏", "🌹", "❤"};
    private static FaceConversionUtil instance;

    /**
     * Public and mutable, so additions by any caller are seen by everyone holding the instance.
     */
    public List<ChatEmoji> emojis = new ArrayList<>();

    private FaceConversionUtil() {
        for (int i = 0; i < FACES.length; i++) {
            emojis.add(new ChatEmoji(i, FACES[i]));
        }
    }

    public static FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /**
     * 返回要插入输入框的表情文字
     */
    public SpannableString addFace(Context context, int id, String faceStr, EditText editText) {
        // Only faceStr affects the result; it is wrapped unchanged.
        return new SpannableString(faceStr);
    }
}
