/*
 * Shows a draggable floating ball over the host activity and opens a user-center dialog when it is
 * tapped. initFloatBall captures the screen size, builds layout parameters for the ball and a
 * menu, inflates the menu and adds the ball through the activity's WindowManager. Dragging
 * rewrites mWMParams and relayouts the ball; on release the gesture is treated as a tap or the
 * ball snaps to the nearer side. Snaps schedule handler message 0 three seconds later, which tucks
 * the ball mostly off the edge, and any touch cancels it. removeFloatball detaches the views and
 * cancels that message.
 */
package com.welvitor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvitor.sdk.dl.UserCenterDialog;
import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.SizeUtil;

import java.util.List;

public class FloatBallMgr implements View.OnTouchListener, View.OnClickListener, Handler.Callback {
    private static final String TAG = "FloatBallMgr";
    /**
     * Created by the first getInstance call and returned to every later caller, so a second
     * initFloatBall replaces the first ball instead of making another manager.
     */
    static FloatBallMgr sInstance;
    PopupWindow mPW;

    WindowManager mWM;
    WindowManager.LayoutParams mWMParams;
    float mScale;
    /**
     * Screen size in pixels, read once in initFloatBall; every side test and edge snap uses these
     * values.
     */
    float mWidthPixels;
    float mHeightPixels;
    Activity mActivity;
    View mTVHelper, mLLWelfare;
    private ImageView mFloatball;
    private LinearLayout mFloatmenu;
    /**
     * Only message 0 is used, and it makes handleMessage tuck the ball into the edge.
     */
    private Handler mHander;
    WindowManager.LayoutParams MenuParams;
    private int mFloatMenuBgLeft;
    private int mFloatMenuBgRight;

    private FloatBallMgr() {
    }

    public static FloatBallMgr getInstance() {
        if (sInstance == null)
            sInstance = new FloatBallMgr();
        return sInstance;
    }

    public boolean isShow = false;//弹出菜单是否处于显示状态


    //悬浮球的初始化
    public void initFloatBall(Activity activity) {
        // Removing the previous ball first keeps repeated calls from stacking a second ball in the
        // window.
        if (null != mFloatball)
            removeFloatball(activity);
        mActivity = activity;

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        mWidthPixels = dm.widthPixels;//得到手机屏幕宽度
        mHeightPixels = dm.heightPixels;//得到手机屏幕高度

        // Bound to the calling thread's looper, with this manager as the callback for its
        // messages.
        mHander = new Handler(this);

        //创建的悬浮条
        mFloatball = new ImageView(mActivity);
        mFloatball.setImageResource(AFResourceUtil.getDrawableId(mActivity, "anfan_ico_float_normal"));
        mFloatball.setOnClickListener(this);
        mFloatball.setOnTouchListener(this);

        // The three init calls below must keep their order: initMenuParams reads mWMParams.width
        // and initFloatMenu reads mWMParams.x, both set by initParams.
        mWM = mActivity.getWindowManager();
        //1 初始化悬浮球的  布局参数
        initParams();
        //2 初始化弹出菜单的 布局参数
        initMenuParams();
        //3 创建 弹出菜单布局 的界面控制对象 及 点击事件
        initFloatMenu();

        try {
            // A failure to add the view is logged, not thrown, so mFloatball stays set even though
            // the ball is not attached.
            mWM.addView(mFloatball, mWMParams);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void initParams() {
        mWMParams = new WindowManager.LayoutParams();
        mWMParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mWMParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input still goes to the activity; no-limits lets x go negative so
        // part of the ball sits off screen.
        mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        //悬浮球停靠在左侧中间
        mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWMParams.width = SizeUtil.dip2px(mActivity, 40.0F);
        mWMParams.height = mWMParams.width;
        // Integer math: for a 120 px ball, 120 / 3 * 2 = 80, so x = -80 and only 40 px show at the
        // left edge; on a 1920 px tall screen y = (1920 - 120) / 2 = 900, centring it.
        mWMParams.x = -mWMParams.width / 3 * 2;
        mWMParams.y = (int) (mHeightPixels - mWMParams.height) / 2;
    }


    private void initMenuParams() {
        MenuParams = new WindowManager.LayoutParams();
        MenuParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        MenuParams.windowAnimations = android.R.style.Animation_Translucent;
        MenuParams.format = PixelFormat.RGBA_8888;
        MenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        MenuParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The menu is 130 dp wide but only as tall as the ball, and its x sits 150 px right of the
        // ball's start; with a 120 px ball that is -80 + 150 = 70.
        MenuParams.width = SizeUtil.dip2px(mActivity, 130.0F);
        MenuParams.height = mWMParams.width;
        MenuParams.x = -mWMParams.width / 3 * 2 + 150;
        MenuParams.y = (int) (mHeightPixels - mWMParams.height) / 2;

    }

    private void initFloatMenu() {
        mFloatmenu = (LinearLayout) View.inflate(mActivity, AFResourceUtil.getLayoutId(mActivity, "anfan_float_menu"), null);
        //View.inflate仅仅用来创建View，在面对xml中的layout_xxx 类似参数 的
        //水平权重 水平、垂直铺满 partent宽度等一系列属性不予理睬，

        mLLWelfare = mFloatmenu.findViewById(AFResourceUtil.getId(mActivity, "anfan_menu_center"));
        mTVHelper = mFloatmenu.findViewById(AFResourceUtil.getId(mActivity, "anfan_menu_gift"));

        mFloatMenuBgLeft = AFResourceUtil.getDrawableId(mActivity, "af_float_bg_left");
        mFloatMenuBgRight = AFResourceUtil.getDrawableId(mActivity, "af_float_bg_right");


        // Picks the background by which half of the screen the ball is in; as x starts negative,
        // the left background is chosen at first.
        if (mWMParams.x < mWidthPixels / 2) {//<屏幕宽度的一半，在左侧
            mFloatmenu.setBackgroundResource(mFloatMenuBgLeft);
        } else {
            mFloatmenu.setBackgroundResource(mFloatMenuBgRight);
        }

        mLLWelfare.setOnClickListener(this);
        mTVHelper.setOnClickListener(this);
    }


    public void removeFloatball(Activity activity) {
        LogUtil.i(TAG, "悬浮被移除");
        if (null == mHander)//尚未初始化时直接返回
            return;

        // Cancelling the pending tuck first stops handleMessage from running against a ball that
        // is being removed.
        if (mHander.hasMessages(0)) {
            mHander.removeMessages(0);
        }
        // The menu is removed only if isShown reports it, which needs it to be attached and
        // visible.
        if (null != mFloatmenu && mFloatmenu.isShown()) {
            mWM.removeView(mFloatmenu);
            isShow = false;
            mFloatmenu = null;
        }
        if (null != mFloatball) {
            // The reference is cleared only when removeView succeeds.
            try {
                mWM.removeView(mFloatball);
                mFloatball = null;
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    private void adjustFloatballPos() {
        //根据悬浮球在屏幕左半边还是右半边，停靠到对应的一侧
        if (mWMParams.x < mWidthPixels / 2) {
            mWMParams.x = 0;
        } else {
            mWMParams.x = (int) mWidthPixels - mFloatball.getWidth();
        }

        mWM.updateViewLayout(mFloatball, mWMParams);

        if (mHander.hasMessages(0)) {
            mHander.removeMessages(0);
        }
        // Restarts the three-second countdown to tucking the ball into the edge.
        mHander.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * The finger's offset inside the ball, its latest position on screen, and where it first went
     * down; DOWN sets all, MOVE updates the latest position.
     */
    private float xInView;
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    float curX;
    float curY;

    /**
     * 拖动悬浮球，松开时区分点击与拖动
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event cancels the pending tuck, so the ball stays fully visible while it is
        // handled.
        mFloatball.setImageResource(AFResourceUtil.getDrawableId(mActivity, "anfan_ico_float_press"));
        if (mHander.hasMessages(0)) {
            mHander.removeMessages(0);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                LogUtil.i(TAG, "----down---");
                mFloatball.setImageResource(AFResourceUtil.getDrawableId(mActivity, "anfan_ico_float_press"));
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE://移动，当前已经移动到的位置
                mFloatball.setImageResource(AFResourceUtil.getDrawableId(mActivity, "anfan_ico_float_press"));
                LogUtil.i(TAG, "---move--");
                // While the menu flag is set, moves are swallowed and the ball does not follow the
                // finger.
                if (isShow) {
                    return true;
                }
                xInScreen = event.getRawX();//获取的是全屏中的位置
                yInScreen = event.getRawY();
                //减去view内部点击处到view左上角的距离（view内部的offset），就是view左上角，也就是父窗体wmparams的x,y
                curX = xInScreen - xInView;
                curY = yInScreen - yInView;

                // A move that would put the ball's top above the screen or its bottom past the
                // screen bottom is dropped rather than clamped; x has no such check.
                if (curY < 0) {
                    return true;
                }
                if (curY >= mHeightPixels - mWMParams.height) {
                    return true;
                }
                LogUtil.i(TAG, "curX--->" + curX);
                LogUtil.i(TAG, "curY--->" + curY);
                mWMParams.x = (int) curX;
                mWMParams.y = (int) curY;
                mWM.updateViewLayout(mFloatball, mWMParams);
                break;
            case MotionEvent.ACTION_UP://松开 区分点击与拖动
                mFloatball.setImageResource(AFResourceUtil.getDrawableId(mActivity, "anfan_ico_float_normal"));
                LogUtil.i(TAG, "触发事件---up");
                // The release counts as a tap when the press point lies within 5 dp of the last
                // DOWN or MOVE position, not the UP point. At density 3 that is 15 px, so a press
                // at (100, 900) whose last move reached (110, 905) is a tap.
                float threadShold = SizeUtil.dip2px(mActivity, 5.0F);
                float curXlimit1 = xInScreen - threadShold;
                float curXlimit2 = xInScreen + threadShold;
                float curYlimit1 = yInScreen - threadShold;
                float curYlimit2 = yInScreen + threadShold;
                if (xDownInScreen >= curXlimit1 && xDownInScreen <= curXlimit2 && yDownInScreen >= curYlimit1 && yDownInScreen <= curYlimit2) {//忽略误差
                    onClick(mFloatball);
                } else {//设置合适的位置，停靠到两边
                    adjustFloatballPos();
                }
                break;
        }
        // Returning true consumes every event, so the view's own click handling never fires; taps
        // reach onClick only through the direct call above.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mFloatball) {
            if (mHander.hasMessages(0)) {
                mHander.removeMessages(0);
            }
            // When the menu flag is set, the menu is removed and the tuck scheduled; otherwise the
            // ball and the menu x are moved flush to the nearer edge.
            if (isShow && null != mFloatmenu) {//创建过，并且是显示状态
                mWM.removeView(mFloatmenu);
                mHander.sendEmptyMessageDelayed(0, 3000);
                isShow = !isShow;
            } else {
                LogUtil.i(TAG, "弹菜单");
                if (mWMParams.x < mWidthPixels / 2) {
                    mWMParams.x = 0;
                    MenuParams.x = 0;
                } else {
                    mWMParams.x = (int) mWidthPixels - mFloatball.getWidth();
                    MenuParams.x = (int) mWidthPixels - mFloatball.getWidth();
                }
                mWM.updateViewLayout(mFloatball, mWMParams);
            }
            // Whichever branch ran, the ball is snapped, the tuck timer restarted and a new
            // user-center dialog shown.
            adjustFloatballPos();
            new UserCenterDialog(mActivity).show();
        }
    }

    /**
     * 延时后把悬浮球缩进到屏幕边缘，并恢复普通图标
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mWMParams.x < mWidthPixels / 2) {
            // Leaves a third of the ball visible: a 120 px ball gets x = -80 on the left, or 1080
            // - 40 = 1040 on the right of a 1080 px screen.
            mWMParams.x = -mFloatball.getWidth() / 3 * 2;
        } else {
            mWMParams.x = (int) mWidthPixels - mFloatball.getWidth() / 3;
        }
        mWM.updateViewLayout(mFloatball, mWMParams);
        mFloatball.setImageResource(AFResourceUtil.getDrawableId(mActivity, "anfan_ico_float_normal"));
        return true;
    }

    /**
     * 判断某个Activity 界面是否在前台
     */

    public static boolean isActivityOnForeground(Context context, String activityName) {
        LogUtil.e(TAG, "in isAppOnForeground() activityName is " + activityName);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top running task and compares its top activity's class name with
        // activityName, so a match needs the fully qualified name.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            String activityClassName = tasks.get(0).topActivity.getClassName();
            LogUtil.e(TAG, "topActivity is " + activityClassName);
            if (activityName.equals(activityClassName)) {
                return true;
            }
        }
        // No task returned, or a different top activity, gives false.
        return false;
    }

}
