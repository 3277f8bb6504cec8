/*
 * Customer-service rating dialog: when the view is created, it builds one radio button for each
 * survey option returned by IMChatManager. Picking an option fills a grid of checkable reason
 * labels for it. The submit button sends the chosen option's name and value, the checked labels
 * and the trimmed comment through submitInvestigate, and both success and failure show a toast and
 * close the dialog. The radio handlers, GridAdapter and the submit button share state through
 * name, value, options and labels. getInstance keeps one cached dialog per activity.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.moor.imkf.IMChatManager;
import com.moor.imkf.listener.SubmitInvestigateListener;
import com.moor.imkf.model.entity.Investigate;
import com.welvitor.sdk.kefu.Option;
import com.welvitor.sdk.utils.AFResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KF_Pingjia_Dialog extends MyBaseDialog   {
    RadioGroup investigateRadioGroup;
    GridView gridview;
    RelativeLayout rlt_ok;
    RelativeLayout rlt_cancel;
    EditText et_content;
    private List<Investigate> investigates = new ArrayList<>();
    /**
     * Stays null until an option is picked, and submission is refused while it is null.
     */
    String name;
    String value;
    /**
     * Cached dialog, replaced whenever a different activity asks for one.
     */
    private static KF_Pingjia_Dialog instance = null;

    public KF_Pingjia_Dialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("kefu_investigate_dialog");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        // The list is reloaded from the chat manager each time the view is created, before the
        // radio buttons are built from it.
        investigates = IMChatManager.getInstance().getInvestigate();
        initView();
    }

    public static KF_Pingjia_Dialog getInstance(Activity act) {
        if (instance == null || instance.act != act) {
            instance = new KF_Pingjia_Dialog(act);
        }
        return instance;
    }

    private void initView() {
        investigateRadioGroup = (RadioGroup) findView("investigate_rg");
        gridview = (GridView) findView("gridview");
        rlt_ok = (RelativeLayout) findView("rlt_ok");
        rlt_cancel = (RelativeLayout) findView("rlt_cancel");
        et_content = (EditText) findView("et_content");
        rlt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KF_Pingjia_Dialog.this.dismiss();
            }
        });
        rlt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks submission until an option has been picked.
                if (name == null) {
                    Toast.makeText(act, "请选择评价选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                IMChatManager.getInstance().submitInvestigate(name, value, labels, et_content.getText().toString().trim(), new SubmitInvestigateListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(act, "感谢您对此次服务做出评价，祝您生活愉快，再见！", Toast.LENGTH_SHORT).show();
                        dismiss();
                        KF_Pingjia_Dialog.this.dismissDialog();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(act, "评价提交失败", Toast.LENGTH_SHORT).show();
                        dismiss();
                        KF_Pingjia_Dialog.this.dismissDialog();
                    }
                });
            }
        });
        for (int i = 0; i < investigates.size(); i++) {
            final int index = i;
            final Investigate investigate = investigates.get(index);
            RadioButton radioButton = new RadioButton(act);
            radioButton.setText(" " + investigate.name + "  ");
            radioButton.setTextColor(act.getResources().getColor(AFResourceUtil.getColorId(act, "text_normal")));
            radioButton.setTextSize(13);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(7, 7, 7, 7);
            radioButton.setLayoutParams(layoutParams);
            // The selector drawable, sized to its minimum dimensions, becomes the left compound
            // drawable, and the default button image is removed, so the selector serves as the
            // check mark.
            Drawable drawable = ContextCompat.getDrawable(act, AFResourceUtil.getDrawableId(act, "kf_radiobutton_selector"));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            radioButton.setCompoundDrawables(drawable, null, null, null);
            radioButton.setButtonDrawable(null);
            // setBackground needs API 16 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                radioButton.setBackground(null);
            }
            investigateRadioGroup.addView(radioButton);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both lists drops the previous option's reasons and checked labels,
                    // so only labels for the current option are submitted.
                    options.clear();
                    labels.clear();
                    for (String s : investigates.get(index).reason) {
                        Option option = new Option();
                        option.name = s;
                        options.add(option);
                        // name and value are set inside the reason loop, so an option with no
                        // reasons needs the check below, where the loop never runs; for example,
                        // three reasons give three checkboxes, while zero reasons give an empty
                        // grid but still allow submission.
                        name = investigates.get(index).name;
                        value = investigates.get(index).value;
                    }
                    if (investigates.get(index).reason.size() == 0) {
                        name = investigates.get(index).name;
                        value = investigates.get(index).value;
                    }
                    // A new adapter rebuilds the grid from the refilled options.
                    gridview.setAdapter(new GridAdapter());
                }
            });
        }
    }

    /**
     * options feeds the grid, and labels holds the names of the checked reasons in the order they
     * were checked.
     */
    List<Option> options = new ArrayList<>();
    List<String> labels = new ArrayList<>();

    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            return options.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(act);
            // A fresh item is inflated on every call, without reusing the recycled view.
            View layout = inflater.inflate(AFResourceUtil.getLayoutId(act, "kf_gridview_item"), null);
            CheckBox checkBox = (CheckBox) findViewByName(layout, "tv_item");
            checkBox.setText(options.get(i).name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        labels.add(options.get(i).name);
                    } else {
                        // Unchecking removes the first equal name from labels.
                        labels.remove(options.get(i).name);
                    }
                }
            });
            return layout;
        }
    }
}
