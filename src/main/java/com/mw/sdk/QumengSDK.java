/*
 * Connects MWSDK's channel calls to QmSDK. initSDK must run first: it stores the activity, reads
 * APPKEY and APPID, and registers lifecycle callbacks with MWSDK. On each onCreate, the
 * phone-state and storage permissions are checked before doInitSDK builds a CPInfo and initialises
 * QmSDK. Login, pay, role data, exit and real-name requests are forwarded to QmSDK, and their
 * outcomes go back through MWSDK.onResult codes: 1 for init, 4 and 5 for login, 10, 11 and 33 for
 * pay. The isInit flag is shared by onCreate (reset), doInitSDK (set) and login (check), so QmSDK
 * is initialised once per activity start.
 */
package com.mw.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.entity.CPInfo;
import com.welvitor.sdk.entity.OrderInfo;
import com.welvitor.sdk.entity.RoleInfo;
import com.welvitor.sdk.inter.ExitCallback;
import com.welvitor.sdk.inter.LoginCallback;
import com.welvitor.sdk.inter.PayCallback;
import com.welvitor.sdk.inter.SDKInitCallback;
import com.welvitor.sdk.utils.PermissionUtils;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class QumengSDK {
    private String appkey;
    private String appid;
    private Activity mActivity;
    /**
     * QmSDK singleton fetched when this object is created; every forwarding method below calls
     * through this one reference.
     */
    QmSDK sdk = QmSDK.getInstance();
    private boolean isFromLogout = false;//账号切换标志位

    private static QumengSDK instance;

    /**
     * Creates the single instance lazily on the first call; QumengUser reaches this class only
     * through this method.
     */
    public static QumengSDK getInstance() {
        if (instance == null) {
            instance = new QumengSDK();
        }
        return instance;
    }

    /**
     * The same array is used for the check and for the request, so the re-check in
     * onRequestPermissionResult tests exactly what was asked for.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * onRequestPermissionResult uses this value, 2, to tell its own request apart from other
     * permission results.
     */
    private final int REQUEST_CODE_PERMISSIONS = 2;

    public void initSDK(SDKParams params) {
        // Captured once here; the lifecycle callbacks, login, logout and the other user calls all
        // use this reference, so calling any of them before initSDK leaves it null.
        mActivity = MWSDK.getInstance().getContext();
        parseSDKParams(params);
        // 初始化SDK
        initSDK(MWSDK.getInstance().getContext());
    }


    private void initSDK(Activity activity) {
        // MWSDK forwards the game activity's lifecycle events to this adapter, which drives
        // QmSDK's own lifecycle hooks from them.
        MWSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onCreate() {
                super.onCreate();
                // 设置调试模式
                MWSDK.getInstance().setEnableLog(true);
                // Each start of the game's activity initialises QmSDK once more, with that activity.
                isInit = false;
                // Three outcomes: if already granted, init runs at once; if denied once, an
                // explanation dialog leads to a new request; if denied with "don't ask again", the
                // permissions are requested directly. In both denial paths, init waits for
                // onRequestPermissionResult.
                PermissionUtils.checkMorePermissions(mActivity, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        // 初始化SDK
                        doInitSDK();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        // 权限被拒绝，但没有选中“以后不再询问”
                        Log.d("mwsdk", " onUserHasAlreadyTurnedDown111");
                        // The dialog button re-requests with code 2, and the answer comes back in
                        // onRequestPermissionResult below.
                        PermissionUtils.showExplainDialog(mActivity, permission, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //申请多个权限
                                PermissionUtils.requestMorePermissions(mActivity, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                            }
                        });
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        // 权限被拒绝，并且选中了“以后不再询问”
                        Log.d("mwsdk", " onUserHasAlreadyTurnedDownAndDontAsk222");
                        PermissionUtils.requestMorePermissions(mActivity, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });

            }

            // 必须回调的方法 调用sdk方法
            @Override
            public void onResume() {
                super.onResume();
                Log.d("mwsdk", " onResume");
                // Pause and resume are passed on with the stored activity, not with anything taken
                // from the event.
                sdk.onResume(mActivity);
            }

            // 必须回调的方法  调用sdk方法
            @Override
            public void onPause() {
                super.onPause();
                Log.d("mwsdk", " onPause");
                sdk.onPause(mActivity);
            }

            // 必须回调的方法  调用sdk方法
            @Override
            public void onDestroy() {
                Log.d("mwsdk", " onDestroy");
                // The floatball is removed from MWSDK's current context rather than from the
                // stored mActivity.
                super.onDestroy();
                //销毁球
                sdk.removeFloatball(MWSDK.getInstance().getContext());
            }

            // 必须回调的方法  调用sdk方法
            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                sdk.onNewIntent(mActivity, intent);
            }

            // 必须回调的方法  调用sdk方法
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Every activity result is passed on, whatever its request code.
                sdk.setOnActivityResult(requestCode, resultCode, data);

            }

            // 必须回调的方法  调用sdk方法
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
                Log.d("mwsdk", "1111onRequestPermissionResult");

                // Only results for request code 2 are re-checked here. On a second denial,
                // plain (once the explanation is dismissed) or with "don't ask again",
                // initialisation goes ahead without the permissions.
                if (requestCode == REQUEST_CODE_PERMISSIONS) {
                    PermissionUtils.checkMorePermissions(mActivity, PERMISSIONS,
                            new PermissionUtils.PermissionCheckCallBack() {

                                @Override
                                public void onHasPermission() {
                                    // 初始化SDK
                                    doInitSDK();
                                }

                                @Override
                                public void onUserHasAlreadyTurnedDown(String... permission) {
                                    // 权限被拒绝，但没有选中“以后不再询问”
                                    Log.d("mwsdk", " onUserHasAlreadyTurnedDown111");
                                    // Here the button starts init instead of requesting again, so
                                    // a second plain denial does not loop into yet another
                                    // permission prompt.
                                    PermissionUtils.showExplainDialog(mActivity, permission, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 初始化SDK
                                            doInitSDK();
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                    // 权限被拒绝，并且选中了“以后不再询问”
                                    Log.d("mwsdk", " onUserHasAlreadyTurnedDownAndDontAsk222");
                                    // 初始化SDK
                                    doInitSDK();
                                }
                            });
                }
                // QmSDK receives every permission result, including code 2, after the local
                // re-check above.
                sdk.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Code 1 is reported to MWSDK as soon as this runs, before QmSDK.init is called. Runs once for
     * each start of the game's activity; later calls, from login() or a permission result, return
     * at once.
     */
    public void doInitSDK() {
        Log.d("mwsdk", "1111111111111 doInitSDK");
        if (isInit) {
            return;
        }
        // 初始化成功的回调
        MWSDK.getInstance().onResult(1, "init success");
        // APPID and APPKEY come from parseSDKParams; both are null if those keys were missing,
        // because SDKParams.getString returns null for absent keys.
        CPInfo info = new CPInfo(appid, appkey);
        // Key, channel and game id come from MWSDK's own settings, not from the parsed
        // APPID/APPKEY params.
        info.setKey(MWSDK.getInstance().getAppID());
        info.setChannel(MWSDK.getInstance().getCurrChannel());//渠道id
        info.setGameId(MWSDK.getInstance().getGameID());//游戏的id
        // These static fields are assigned before sdk.init so they are in place when init runs;
        // absent keys leave them null.
        QmSDK.kefuKey = MWSDK.getInstance().getSDKParams().getString("kefuKey");//客服tag前缀
        QmSDK.ttAppid = MWSDK.getInstance().getSDKParams().getString("ttAppid");//头条的APPID

        sdk.init(mActivity, info, new SDKInitCallback() {

            @Override
            public void onLogout() {
                // A logout raised inside QmSDK is reported to MWSDK in the same way as a logout
                // requested by the game.
                MWSDK.getInstance().onLogout();
            }

            @Override
            public void onRealName(String message) {
                // setRealNameInfo stores the JSON first, so the getRealNameInfo call two lines
                // down hands MWSDK the values just read.
                int age = QmSDK.getUserInfo().getAge();
                String id = QmSDK.getUserInfo().getIdcardNum();
                String birthday = QmSDK.getUserInfo().getBirthday();
                setRealNameInfo(age, id, birthday);
                MWSDK.getInstance().onRealName(MWSDK.getInstance().getRealNameInfo());
                Log.e("mwsdk", " onRealName" + MWSDK.getInstance().getRealNameInfo());
            }
        });
        // Set only after sdk.init has been called, so no later doInitSDK() initialises a second time.
        isInit = true;
    }

    /**
     * Shared by the onCreate callback, doInitSDK and login; see those methods for when it flips.
     */
    private boolean isInit = false;

    private void parseSDKParams(SDKParams params) {
        // Missing keys yield null here instead of failing, and that null flows into CPInfo.
        appkey = params.getString("APPKEY");
        appid = params.getString("APPID");
    }

    public void login() {
        Log.d("mwsdk", "1111111111111 login");

        // A login that arrives before the permission flow has finished still goes through sdk.init
        // before doLogin.
        if (!isInit) {
            doInitSDK();
        }
        sdk.doLogin(mActivity, new LoginCallback() {
            @Override
            public void onLoginSuccess(String token) {
                // Order of reporting: login type, then result code 4, then the token.
                MWSDK.getInstance().setLoginType(QmSDK.system);
                MWSDK.getInstance().onResult(4, "login success");
                MWSDK.getInstance().onLoginResult(token);
                // Any exception while reading the user info is only printed, so the login already
                // reported stays successful.
                try {
                    int age = QmSDK.getUserInfo().getAge();
                    String id = QmSDK.getUserInfo().getIdcardNum();
                    String birthday = QmSDK.getUserInfo().getBirthday();
                    setRealNameInfo(age, id, birthday);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailure() {
                // Failure and cancel both report code 5 and differ only in the message.
                MWSDK.getInstance().onResult(5, " sdk login failed.");
            }

            @Override
            public void onLoginCancel() {
                MWSDK.getInstance().onResult(5, " login canceled.");
            }
        });
        isFromLogout = false;
    }

    public void switchLogin() {
        // Unlike logout, this only notifies MWSDK; QmSDK is not called and the floatball stays.
        MWSDK.getInstance().onLogout();
    }

    public void logout() {
        Log.d("mwsdk", "logout");
        MWSDK.getInstance().onLogout();
        // Uses mActivity, whereas the onDestroy callback removes the floatball from MWSDK's
        // current context.
        sdk.removeFloatball(mActivity);
        if (!isFromLogout) {
            isFromLogout = true;
        }
    }

    public void showUserCenter() {
        sdk.showServerView(mActivity);
    }

    public void exit() {
        // Only onExitOk ends the game: the activity is finished and then System.exit(0) stops the
        // whole process.
        sdk.exitGame(mActivity, new ExitCallback() {
            @Override
            public void onExitOk() {
                MWSDK.getInstance().getContext().finish();
                System.exit(0);
            }
        });
    }

    public void submitGameData(UserExtraData data) {
        // Data reaches QmSDK only when the role ID is non-empty and the type is 2, 3 or 4. For
        // example, type 1 with role ID "1001" is dropped. Any exception is swallowed.
        try {
            if (!TextUtils.isEmpty(data.getRoleID())) {
                // 设置角色信息
                if (data.getDataType() == 3 || data.getDataType() == 2
                        || data.getDataType() == 4) {
                    RoleInfo addInfo = new RoleInfo();
                    addInfo.setRoleId(data.getRoleID());
                    addInfo.setRoleName(data.getRoleName());
                    // Numeric fields become strings by concatenation with "", so server ID 12
                    // becomes "12".
                    addInfo.setServerId(data.getServerID() + "");
                    addInfo.setServerName(data.getServerName());
                    addInfo.setZoneId(data.getLineID());
                    addInfo.setZoneName(data.getServerName());
                    addInfo.setReincarnation(data.getReincarnation());
                    addInfo.setRoleCreatedTime(data.getRoleCreateTime() + "");
                    addInfo.setCoin(data.getMoneyNum() + "");
                    addInfo.setSource("1");
                    addInfo.setRoleLevel((data.getRoleLevel()));
                    sdk.setRoleData(mActivity, addInfo);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Uses the activity passed in, not mActivity, so pay works from whichever activity the caller
     * supplies.
     */
    public void pay(PayParams params, Activity activity) {
        OrderInfo info = new OrderInfo();
        // The payment type sent is fixed to "ali"; the price is turned into a string, so 6 becomes
        // "6".
        info.setType("ali");
        info.setRolename(params.getRoleName());
        info.setRoleid(params.getRoleId());
        info.setPayAmount(params.getPrice() + "");
        info.setOrderid(params.getOrderID());
        info.setExt(params.getExtension());
        info.setProductid(params.getProductId());
        info.setProductname(params.getProductName());
        info.setUseFmoney(MWSDK.getInstance().getCanUseFMoney());
        info.setOrderType(params.getOrderType());

        sdk.doPay(activity, info, new PayCallback() {

            @Override
            public void onPaySuccess(String message) {
                // Success, failure and cancel map to codes 10, 11 and 33; QmSDK's message text is
                // not passed on.
                MWSDK.getInstance().onResult(10, " sdkpaysuccess.");
            }

            @Override
            public void onPayFailure(String message) {
                MWSDK.getInstance().onResult(11, " sdkpayfailed.");
            }

            @Override
            public void onPayCancel() {
                MWSDK.getInstance().onResult(33, " sdkpaycanceled.");
            }
        });
    }


    /**
     * 设置实名数据
     * <p>
     * id:用户真实身份证，未验证为0
     * verifyStatus:实名登记状态，1为已登记，0为未登记
     * age:实名年龄，未验证为0
     */
    public void setRealNameInfo(int age, String id, String dateTime) {
        try {
            JSONObject object = new JSONObject();
            // Age alone decides the status. Age 18 gives verifyStatus "1" with the numeric age, id
            // and birthday as given. Age 0 or less gives "0" in all four fields, with age as the
            // string "0", not a number.
            if (age > 0) {
                object.put("verifyStatus", "1");
                object.put("age", age);
                object.put("id", id);
                object.put("birthday", dateTime);
            } else {
                object.put("verifyStatus", "0");
                object.put("age", "0");
                object.put("id", "0");
                object.put("birthday", "0");
            }
            // Stored in MWSDK, where onRealName and queryAntiAddiction read it back.
            MWSDK.getInstance().setRealNameInfo(object.toString());

        } catch (Exception e) {
            // On a JSON error the exception is printed and MWSDK keeps whatever real-name info it
            // held before.
            e.printStackTrace();
        }
    }

    public void queryAntiAddiction() {
        // Answers from the last stored real-name JSON without asking QmSDK, so the reply is only
        // as fresh as the last login or onRealName event.
        MWSDK.getInstance().onRealName(MWSDK.getInstance().getRealNameInfo());
    }

    public void realNameRegister() {
        // Opens QmSDK's ID-card binding screen on the stored activity; the result arrives through
        // the onRealName callback set in doInitSDK.
        sdk.showIDcardBindView(mActivity);
    }

    private static final String TAG = "mwsdk";

}
