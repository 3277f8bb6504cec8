/*
 * A 1x1-pixel numeric EditText receives the typing, and each change copies its characters into six
 * TextView cells and clears the rest. A length filter caps input at six characters, and whenever
 * exactly six are present the listener gets the whole code. Tapping the view focuses the hidden
 * field and raises the soft keyboard.
 */
package com.welvitor.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码输入框：一个看不见的输入框收数字，逐位显示在6个格子里，输满后回调
 */
public class ActivationCodeBox extends LinearLayout {
    private static final int SIZE = 6; // 短信验证码位数
    private EditText editText;
    private TextView[] boxes = new TextView[SIZE];
    private InputCompleteListener inputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete(String code);
    }

    public ActivationCodeBox(Context context) {
        this(context, null);
    }

    public ActivationCodeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SIZE)});
        // Adding the field at 1x1 pixels keeps it focusable and able to take input while it is
        // hardly visible; the cells follow it in the row.
        addView(editText, new LayoutParams(1, 1));
        float density = getResources().getDisplayMetrics().density;
        // Cell size and margin are in dp: at density 2, each cell is 72 px square with an 8 px
        // left margin.
        int size = (int) (36 * density);
        for (int i = 0; i < SIZE; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(18);
            boxes[i].setTextColor(Color.BLACK);
            boxes[i].setBackgroundColor(Color.parseColor("#eeeeee"));
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = (int) (4 * density);
            addView(boxes[i], lp);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < SIZE; i++) {
                    // Every cell is rewritten on each change, so deleting a digit also empties its
                    // cell. For example, "123" fills cells 0–2 and clears cells 3–5.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // The callback fires on every change that leaves six characters, so replacing the
                // last digit calls it again. With no listener set, a full code is only displayed.
                if (s.length() == SIZE && inputCompleteListener != null) {
                    inputCompleteListener.inputComplete(s.toString());
                }
            }
        });
        //点格子弹出键盘
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested before showSoftInput because the input method attaches to the
                // focused view.
                editText.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editText, 0);
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }
}
