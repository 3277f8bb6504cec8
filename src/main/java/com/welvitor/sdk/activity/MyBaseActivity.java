/*
 * Gives SDK screens a common setup. onCreate makes the window full-screen with no title, prepares
 * a loading ProgressDialog, sets the subclass layout and calls onView, then records the instance
 * in a static list so that closeActivityAll can finish every open screen. Fragments pushed through
 * fragmentShow, fragmentAdd or showNewFragWithTag are tracked in fragmentList as a stack, and each
 * push hides the fragment below it. onBackPressed pops that stack, shows the new top again, and
 * finishes the activity once the stack is empty.
 */
package com.welvitor.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvitor.sdk.utils.AFResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for SDK screens. Subclasses supply a layout id and build their views in onView. Every
 * instance is kept in a shared static list until it is destroyed, so that closeActivityAll can
 * finish them all together.
 */
public abstract class MyBaseActivity extends Activity {

    /**
     * Same object as this, set in onCreate so that anonymous classes and helpers can pass it as
     * the Context.
     */
    protected MyBaseActivity mActivity;

    public ProgressDialog prodialog;   //系统的转圈Dialog

    List<Fragment> fragmentList = new ArrayList<Fragment>();

    private FragmentManager mFragmentManager;
    
    /**
     * Static, so every subclass instance in the process shares it; an entry is added at the end of
     * onCreate and removed in onDestroy.
     */
    static List<Activity> activityList = new ArrayList<Activity>();  //用于全局退出时，关闭SDK所有的activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        prodialog = new ProgressDialog(mActivity);
        prodialog.setMessage("加载中,请稍后");
        prodialog.setCanceledOnTouchOutside(true);
        mFragmentManager = getFragmentManager();
        
        int mLayout = getLayoutId();
        // A layout id of 0 skips setContentView, but onView still runs, so a subclass can build
        // its content itself.
        if (mLayout != 0) {
            setContentView(mLayout);
        } 
        this.onView();
        
        // Registration happens only after onView returns, so an instance whose onView throws is
        // never added to the list.
        activityList.add(this);             
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    protected abstract int getLayoutId();    //布局

    protected abstract void onView();     //View布局执行

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public void activityClose() {
        mActivity.finish();
    }

    /**
     * Only empties the tracking list; fragments that were already added stay attached in the
     * FragmentManager.
     */
    public void fragmentCloseAll() {
        fragmentList.clear();
    }

    /**
     * Adds the fragment with no back-stack entry, then hides the one below it: with [A], adding B
     * gives [A, B] and hides A.
     */
    public void fragmentShow(Fragment fragment, int target) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(target,fragment,fragment.getTag());
        ft.commit();
        fragmentList.add(fragment);
        int count = fragmentList.size();
        if (count > 1) {
            hide(fragmentList.get(count - 2));
        }
    }
    
    /**
     * Works like fragmentShow but records the transaction on the back stack, so
     * super.onBackPressed can undo the add.
     */
    public void fragmentAdd(Fragment fragment, int target) {
        Log.d("tag","fragmentList.size()=="+fragmentList.size());
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(target, fragment);
        ft.addToBackStack(fragment.getTag());
        ft.commit();
        fragmentList.add(fragment);
        int count = fragmentList.size();
        if (count > 1) {
            hide(fragmentList.get(count - 2));
        }
    }

    /**
     * Before the commit, sets a Bundle holding mTag under the key "tag" as the fragment's
     * arguments, then pushes the fragment as fragmentAdd does.
     */
    public void showNewFragWithTag(Fragment fragment, String mTag, int target) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(target, fragment);
        Bundle args = new Bundle();
        args.putString("tag", mTag);
        fragment.setArguments(args);
        ft.addToBackStack(fragment.getTag());
        ft.commit();
        fragmentList.add(fragment);
        int count = fragmentList.size();
        if (count > 1) {
            hide(fragmentList.get(count - 2));
        }
    }

    /**
     * Removes the fragment from the FragmentManager only, leaving fragmentList unchanged;
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void remove(Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * finish only asks for the activity to be destroyed, so onDestroy's removal does not run
     * during this loop; the list is then cleared directly.
     */
    public static void closeActivityAll() {
	for(Activity activity : activityList) {
	    activity.finish();
	}
	activityList.clear();
    }

    private void visible(Fragment fragment) {
        if (fragment == null) return;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.show(fragment).commit();
    }

    private void hide(Fragment fragment) {
        if (fragment == null) return;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.hide(fragment).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Trace with [A, B, C]: B is shown and C is dropped, which leaves [A, B]. With one entry
        // the list empties and finish runs, and with none finish runs as well. super.onBackPressed
        // then pops a back-stack entry if one exists.
        int size = fragmentList.size();
        if (size > 1) {
            visible(fragmentList.get(size - 2));
        }
        if (size > 0) {
            fragmentList.remove(size - 1);
        }
		if (fragmentList.size() == 0) {
			finish();
		}
        super.onBackPressed();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToats(String info) {
        Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up a view id from its resource name through AFResourceUtil instead of through a
     * compiled constant.
     */
    protected int findId(String value) {
        return AFResourceUtil.getId(mActivity, value);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(String id) {
        return (T) findViewById(findId(id));
    }

    protected int findXmlId(String value) {
        return AFResourceUtil.getLayoutId(this, value);
    }

    protected View findViewByName(View view, String name) {
        return view.findViewById(AFResourceUtil.getId(mActivity, name));
    }
}
