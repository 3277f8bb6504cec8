/*
 * Acts as the game-facing entry point of the SDK. A single eagerly built instance holds the
 * caller's callbacks, while the logged-in user, role and CP settings live in static fields shared
 * by the whole process. init must run first: it stores the init callback and CP info and starts
 * config reading, first-install logging, analytics setup and the update check. doLogin chains the
 * announcement, the agreement and the login dialog through NoticeMgr, and onLoginSuccess then
 * passes user data to the login callback. Payment, customer service and role upload stop with a
 * toast until userInfo is set, and the lifecycle methods forward to the ad and analytics helpers.
 */
package com.welvitor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welvitor.sdk.activity.MyBaseActivity;
import com.welvitor.sdk.dl.AuthInfoDialog;
import com.welvitor.sdk.dl.BindIDFromCenterDialog;
import com.welvitor.sdk.dl.LoginDialog;
import com.welvitor.sdk.dl.MyBaseDialog;
import com.welvitor.sdk.dl.PayBindIDCardDialog;
import com.welvitor.sdk.dl.PayBindPhoneDialog;
import com.welvitor.sdk.dl.PayDialog;
import com.welvitor.sdk.entity.CPInfo;
import com.welvitor.sdk.entity.OrderInfo;
import com.welvitor.sdk.entity.RoleInfo;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.inter.DialogForResult;
import com.welvitor.sdk.inter.ExitCallback;
import com.welvitor.sdk.inter.LoginCallback;
import com.welvitor.sdk.inter.PayCallback;
import com.welvitor.sdk.inter.SDKInitCallback;
import com.welvitor.sdk.kefu.KfStartHelper;
import com.welvitor.sdk.net.DataManage;
import com.welvitor.sdk.net.HttpUtil;
import com.welvitor.sdk.utils.BaiduUtils;
import com.welvitor.sdk.utils.GDTUtils;
import com.welvitor.sdk.utils.KuaiShouUtils;
import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.PhoneUtil;
import com.welvitor.sdk.utils.Preferences;
import com.welvitor.sdk.utils.TouTiaoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QmSDK {
    private static final String TAG = "QmSDK";

    /**
     * Static, so the user, role and CP data are shared by every caller in the process until
     * replaced; the setters store whatever they are given, null included.
     */
    private static RoleInfo roleInfo;
    private static UserInfo userInfo; // 用户信息
    private static CPInfo CPInfo; // CP信息
    private static QmSDK sInstance = new QmSDK(); // QmSDK的实例
    /**
     * Set by init or onNewIntent only from an intent carrying both a non-empty phone and a
     * non-empty game_token extra; nothing in this class clears it.
     */
    public Intent beeIntent = null;
    /**
     * Preference key that stays true until the first successful device-log save during init.
     */
    public static final String IS_FIRST_START = "is_first_start";
    /**
     * Preference key set true once the agreement is accepted in doLogin; while true, the agreement
     * dialog is skipped.
     */
    public static final String IS_AGREE = "is_agree";
    private PayCallback payCallback; // CP通知支付结果的接口
    private LoginCallback loginCallback; // CP通知登录结果的接口
    public ExitCallback exitCallback; // CP通知退出结果的接口
    public SDKInitCallback sdkInitCallback; // sdk通知登出结果的接口
    public DialogForResult dialogForResult;
    public int support = 0;
    public static String system = "1";
    /**
     * Passed to TouTiao setup by init as it stands at that moment; init itself never assigns it.
     */
    public static String ttAppid = "";
    /**
     * When empty, showServerView replaces it with a fixed key string before starting the chat.
     */
    public static String kefuKey = "";
    public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public static RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static void setRoleInfo(RoleInfo roleInfo) {
        QmSDK.roleInfo = roleInfo;
    }

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public SDKInitCallback getSdkInitCallback() {
        return sdkInitCallback;
    }

    public void setSdkInitCallback(SDKInitCallback sdkInitCallback) {
        this.sdkInitCallback = sdkInitCallback;
    }

    public DialogForResult getDialogForResult() {
        return dialogForResult;
    }

    public void setDialogForResult(DialogForResult dialogForResult) {
        this.dialogForResult = dialogForResult;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public static QmSDK getInstance() {
        return sInstance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        QmSDK.userInfo = userInfo;
    }

    public static CPInfo getCPInfo() {
        return CPInfo;
    }


    public static void setCPInfo(CPInfo CPInfo) {
        QmSDK.CPInfo = CPInfo;
    }



    /**
     * Private; the only instance is sInstance, created when the class loads, so this log line runs
     * once per process.
     */
    private QmSDK() {
        LogUtil.i(TAG, "init sdk");
    }

    /**
     * 初始化SDK
     *
     * @param activity 当前activity
     * @param cpInfo   CP 信息对象
     */
    @SuppressLint("WrongConstant")
    public void init(Activity activity, CPInfo cpInfo, SDKInitCallback sdkInitCallback) {
        try {
            // A missing init callback ends init with a toast before anything is stored. A missing
            // cpInfo ends it silently, after the callback has already been stored.
            if (sdkInitCallback == null) {
                Toast.makeText(activity, "初始化失败", Toast.LENGTH_SHORT).show();
                return;
            }
            this.setSdkInitCallback(sdkInitCallback);
            Log.d("init", "initMysdk");
            if (null == cpInfo) {
                return;
            }
            setCPInfo(cpInfo);
            // The CP app id and channel go into HttpUtil statics before the config read and the
            // requests that follow it.
            HttpUtil.procuctid = cpInfo.getAppId();
            HttpUtil.retailer = cpInfo.getChannel();
            SDKConfig.readConfig(activity);
            DataManage.getInstance().isSupportCoupon(activity);
            CheckFirstInstall(activity);
            TouTiaoUtils.iniTouTiao(activity, ttAppid);
            KuaiShouUtils.initKuaiShou(activity, "YOUR_KUAISHOU_APP_ID", "YOUR_KUAISHOU_APP_NAME");
            checkGameUpdate(activity);
            Log.d("qmsdk", "oaidBuild.VERSION.SDK_INT==" + Build.VERSION.SDK_INT);
            // The OAID is fetched only on Android 10 (API 29, Q) and newer; a failure there is
            // logged and init carries on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Log.d("qmsdk", "获取oaid ");
                    PhoneUtil.getOaid(activity);
                } catch (Exception e) {
                    Log.d("qmsdk", "获取oaid失败 ");
                }
            }
        } catch (Exception e) {
            // Any exception in the block above ends init here, so the launch intent is then not
            // checked for phone and game_token.
            e.printStackTrace();
            return;
        }


        try {
            // Both extras must be non-empty; for example, a phone with no game_token leaves
            // beeIntent as it was.
            String phone = activity.getIntent().getStringExtra("phone");
            String token = activity.getIntent().getStringExtra("game_token");
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token)) {
                beeIntent = activity.getIntent();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检查是第一次安装
     *
     * @param activity
     */
    private void CheckFirstInstall(Activity activity) {
        try {
            // The default of true makes a fresh install count as first. The flag is written false
            // only after saveDeviceLog returns, so if that throws, the log is tried again on the
            // next init.
            boolean isFirstInstall = Preferences.getBoolean(activity, IS_FIRST_START, true);
            Log.d("qmsdk", "is_first_start=" + isFirstInstall);
            if (isFirstInstall) {
                DataManage.getInstance().saveDeviceLog(activity);
                Preferences.put(activity, IS_FIRST_START, false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 请求起支付
     *
     * @param activity  当前activity
     * @param orderInfo 订单信息对象
     */
    public void doPay(Activity activity, OrderInfo orderInfo, PayCallback payCallback) {
        // The callback is stored before the login check, so even a refused request replaces the
        // callback from an earlier order.
        this.setPayCallback(payCallback);
        if (null == userInfo) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // With the real-name-and-phone setting "1", a phone number is required first and then an
        // ID card. A user with a phone but no ID card gets PayBindIDCardDialog, and one with both
        // goes straight to PayDialog; any other setting value opens PayDialog directly.
        if (SDKConfig.getIs_realname_and_phone().equals("1")) {
            if (TextUtils.isEmpty(getUserInfo().getPhoneNum())) {
                PayBindPhoneDialog payBindPhoneDialog = new PayBindPhoneDialog(activity, orderInfo);
                payBindPhoneDialog.show();
            } else if (TextUtils.isEmpty(getUserInfo().getIdcardNum())) {
                PayBindIDCardDialog payBindIDCardDialog = new PayBindIDCardDialog(activity, orderInfo);
                payBindIDCardDialog.show();
            } else {
                PayDialog payDialog = new PayDialog(activity, orderInfo);
                payDialog.show();
            }
        } else {
            PayDialog payDialog = new PayDialog(activity, orderInfo);
            payDialog.show();
        }
        // The order is reported to the three ad platforms as soon as a dialog is shown, whichever
        // dialog it is, and before any payment result exists.
        KuaiShouUtils.onOrderSubmit(orderInfo);
        GDTUtils.onOrderSubmit(orderInfo);
        BaiduUtils.onOrderSubmit(orderInfo);

    }

    /**
     * 请求起登录
     */
    public void doLogin(final Activity act, LoginCallback callback) {
        // The announcement request runs first. Its onExitOk, called after the notice closes or
        // when there is no notice, decides between the agreement and the login dialog.
        setLoginCallback(callback);
        NoticeMgr.getInstance().requestNotice(act, new ExitCallback() {

            @Override
            public void onExitOk() {
                try {
                    // IS_AGREE defaults to false, so the agreement is shown until it has been
                    // accepted once; acceptance is saved before the login dialog opens.
                    if (Preferences.getBoolean(act, IS_AGREE, false)) {
                        LoginDialog loginDialog = new LoginDialog(act);
                        loginDialog.show();
                    } else {
                        NoticeMgr.getInstance().showAgreeDialog(act, new ExitCallback() {
                            @Override
                            public void onExitOk() {
                                Preferences.put(act, IS_AGREE, true);
                                LoginDialog loginDialog = new LoginDialog(act);
                                loginDialog.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // If reading the flag or building a dialog throws, the login dialog still
                    // opens, and the agreement is skipped this time.
                    new LoginDialog(act).show();
                    e.printStackTrace();
                }
            }
        });
    }

    public void onLoginSuccess(Activity act) {
        // Reads the static user, which must already have been set, before this call; this local
        // variable shadows the static field of the same name.
        UserInfo userInfo = getUserInfo();
        int age = userInfo.getAge();
        // Age is checked only when the login real-name setting is "1". Age 17 gets the toast and
        // the login callback is not called, while age 18 passes; the analytics events and floating
        // ball below run in both cases.
        if (SDKConfig.getIs_login_realname().equals("1") && age < 18) {
            Toast.makeText(act, "根据国家政策要求，您暂时未达到产品使用年龄，为了您的健康，游戏将断开连接。", Toast.LENGTH_SHORT).show();
        } else {
            loginCallback.onLoginSuccess(getUserInfo().toData());
        }
        TouTiaoUtils.onLogin();
        GDTUtils.onLogin();
        BaiduUtils.onLogin(userInfo.getAccount());
        // Floating-ball errors are swallowed after the login outcome has already been handled
        // above.
        if (act != null) {
            try {
                this.addFloatBall(act);
            } catch (Exception e) {
            }
        }

    }


    /**
     * 显示客服界面
     *
     * @param activity
     */
    public void showServerView(Activity activity) {
        if (null == userInfo) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        KfStartHelper kfStartHelper = new KfStartHelper(activity);
        // An empty key falls back to the fixed key string, which is written back to kefuKey so
        // later calls reuse it. The chat then starts with the user's account and uid.
        if (TextUtils.isEmpty(kefuKey)) {
            kefuKey = "YOUR_KEFU_KEY";
        }
        Log.d("init", "kefukey=" + kefuKey);
        kfStartHelper.initSdkChat(kefuKey, getUserInfo().getAccount(), getUserInfo().getUid());
    }

    /**
     * 显示退出界面
     *
     * @param activity     当前activity
     * @param exitCallback 退出回调
     */
    public void exitGame(final Activity activity, ExitCallback exitCallback) {
        // The callback is stored so other code can read it through getExitCallback, and the same
        // callback is handed to the exit dialog.
        this.setExitCallback(exitCallback);
        HttpUtil.decode();
        NoticeMgr.getInstance().showExitDialog(activity, exitCallback);

    }

    /**
     * 添加悬浮按钮
     */
    public void addFloatBall(Activity activity) {
        FloatBallMgr.getInstance().initFloatBall(activity);
    }

    /**
     * 删除悬浮按钮
     */
    public void removeFloatball(Activity activity) {
        FloatBallMgr.getInstance().removeFloatball(activity);
    }

    /**
     * CP上传角色数据
     *
     * @param activity CP当前的上下文
     * @param roleInfo CP角色数据
     */
    public void setRoleData(Activity activity, RoleInfo roleInfo) {
        // Without a logged-in user nothing is uploaded, neither to the SDK server nor to the ad
        // platforms.
        if (null == userInfo) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        //提交用户数据
        DataManage dm = DataManage.getInstance();
        // The role goes to the SDK server first. Then each ad platform gets both a create-role
        // event and a level event on every call, so repeated uploads repeat create-role too.
        dm.uplaodRoleData(activity, roleInfo);

        //快手角色上报
        KuaiShouUtils.onCreateRole(roleInfo.getRoleName());
        KuaiShouUtils.onUpdateLevel(roleInfo.getRoleLevel());

        //广点通角色上报
        GDTUtils.onCreateRole(roleInfo.getRoleName());
        GDTUtils.onUpdateLevel(roleInfo.getRoleLevel());

        //百度角色上报
        BaiduUtils.onCreateRole(roleInfo.getRoleName());
        BaiduUtils.onUpdateLevel(roleInfo.getRoleName(), roleInfo.getRoleLevel());
    }


    /**
     * 检查游戏更新
     */
    public void checkGameUpdate(Activity activity) {
        DataManage dm = DataManage.getInstance();
        dm.checkUpdata(activity);
    }

    /**
     * 显示实名验证界面
     *
     * @param activity
     */
    public void showIDcardBindView(Activity activity) {
        // Unlike payment and customer service, a missing user returns silently with no toast. An
        // empty ID card number opens the binding dialog; otherwise the stored details are shown.
        if (QmSDK.userInfo == null) return;
        if (TextUtils.isEmpty(QmSDK.userInfo.getIdcardNum())) {
            BindIDFromCenterDialog bindIDFromCenterDialog = new BindIDFromCenterDialog(activity);
            bindIDFromCenterDialog.show();
        } else {
            AuthInfoDialog authInfoDialog = new AuthInfoDialog(activity);
            authInfoDialog.show();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            String phone = intent.getStringExtra("phone");
            String token = intent.getStringExtra("game_token");
            // A new intent with both extras logs the current user out: it replaces beeIntent,
            // removes the floating ball, closes the SDK's activities and dialogs, and tells the
            // game through onLogout.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token)) {
                beeIntent = intent;
                FloatBallMgr.getInstance().removeFloatball(activity);
                MyBaseActivity.closeActivityAll();
                MyBaseDialog.closeAllDialog();
                // The logout is reported and uploaded only when an init callback exists, so a new
                // intent before init closes the UI but reports nothing.
                if (QmSDK.getInstance().getSdkInitCallback() != null) {
                    QmSDK.getInstance().getSdkInitCallback().onLogout();
                    uploadLogout(activity);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 上传登出信息
     */
    public void uploadLogout(Activity activity) {
        DataManage.getInstance().uploadLogout(activity);
    }

    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // With no dialogForResult registered, this call throws; the exception is only logged,
            // so the result is dropped quietly.
            dialogForResult.onDialogForResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtil.d("setOnActivityResult", "calback err");
        }
    }


    /**
     * Resume events go to TouTiao, KuaiShou and GDT.
     */
    public void onResume(Activity activity) {
        LogUtil.d(TAG, "doonResume");
        TouTiaoUtils.onResume(activity);
        KuaiShouUtils.onResume(activity);
        GDTUtils.onResume(activity);
    }

    /**
     * Pause events go to TouTiao and KuaiShou; GDT, which onResume notifies, gets no pause call
     * here.
     */
    public void onPause(Activity activity) {
        LogUtil.d(TAG, "onPause");
        TouTiaoUtils.onPause(activity);
        KuaiShouUtils.onPause(activity);
    }

    /**
     * Only the Baidu helper receives permission results.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG, "onRequestPermissionResult");
        BaiduUtils.onRequestPermissionResult(requestCode, permissions, grantResults);
    }


}
