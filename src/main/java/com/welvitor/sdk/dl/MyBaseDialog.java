/*
 * Provides the shared base for the SDK's dialogs: each subclass supplies a layout id and a
 * view-binding hook, and onCreate inflates that layout, passes the view to onView, then records
 * the dialog in a static list that every instance shares. That list drives back-navigation in
 * dismissDialog and the bulk close in closeAllDialog. Views, layouts and ids are resolved by name
 * at runtime through AFResourceUtil.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseDialog extends Dialog {
    public String Tag="SDK";
    public ProgressDialog prodialog;
    public Activity act;
    View view;
    protected abstract int getLayoutId();

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    protected abstract void onView(View view, Bundle savedInstanceState);
    /**
     * Shared by all subclasses and instances. A dialog is added only when its onCreate runs, which
     * happens on first show, so a dialog that is constructed but never shown is not in the list.
     */
    static List<Dialog> dialogList = new ArrayList<>();

    public MyBaseDialog(Activity context) {
        // The style is looked up by its resource name at runtime rather than through a generated R
        // constant.
        super(context, AFResourceUtil.getStyleId(context, "dialogNoBg"));
        LogUtil.d(getTag(),"dialogList.size()=="+dialogList.size());
        act = context;
        prodialog = new ProgressDialog(act);
        prodialog.setMessage("加载中,请稍后");
        prodialog.setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(AFResourceUtil.getStyleId(context, "NoAnimationDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in view so that findView can search it later, which means
        // findView only works after onCreate has run.
        view = act.getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(view);
        onView(view, savedInstanceState);

        // Registration comes after onView, so a dialog whose onView throws is never listed.
        dialogList.add(this);
    }

    //关闭所有dialog
    public static void closeAllDialog() {
        // Every listed dialog is dismissed and the list is then emptied. After that, a
        // dismissDialog call from any of them sees a size of 0.
        for (Dialog dialog : dialogList) {
            dialog.dismiss();
        }
        dialogList.clear();

    }

    //返回上一级dialog
    public void dismissDialog() {
        // The size is read before this entry is removed, so the first branch counts this dialog if
        // it was listed.
        int dialogListSize = dialogList.size();

        // This dialog is dismissed and its own entry removed: going back from C in [A, B, C]
        // leaves [A, B] with B showing.
        if (dialogListSize > 1) {
            MyBaseDialog.this.dismiss();
        }
        if (dialogListSize>0){
            dialogList.remove(this);
        }
        // With a single entry, this dialog is dismissed once the list has emptied; a single entry
        // of another dialog stays.
        if (dialogList.size()==0){
            MyBaseDialog.this.dismiss();
        }

    }

    public void showToats(String str) {
        Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 查找id
     */
    protected int findId(String name) {
        return AFResourceUtil.getId(act, name);
    }


    /**
     * 查找控件
     */
    protected <T extends View> T findView(String id) {
        // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
        // result is assigned.
        return (T) view.findViewById(findId(id));
    }

    /**
     * 查找布局文件
     */
    protected int findXmlId(String name) {
        return AFResourceUtil.getLayoutId(act, name);
    }

    protected View findViewByName(View view, String name) {
        return view.findViewById(AFResourceUtil.getId(act, name));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog if it is cancelable. dismissDialog then takes it
        // out of the shared list so the list matches what is on screen.
        super.onBackPressed();
        dismissDialog();
    }

    /**
     * 进入用户中心
     */
    public void toUserCenter() {
        // Leaves through the same back-navigation before opening the user center on the same
        // activity.
        dismissDialog();
        new UserCenterDialog(act).show();
    }



}
