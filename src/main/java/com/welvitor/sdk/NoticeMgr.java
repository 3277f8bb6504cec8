/*
 * Shows the SDK's modal dialogs: an announcement fetched from the server before login, a service
 * agreement that must be accepted, and an exit confirmation. Each flow reports completion through
 * an ExitCallback, whose onExitOk tells the caller to go on. doLogin uses this to chain the
 * announcement, then the agreement, then its own login dialog. Layouts and views are looked up by
 * name through AFResourceUtil, and every dialog sets its custom content view only after show().
 * The class is an eagerly created singleton reached through getInstance().
 */
package com.welvitor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.sdk.activity.MyBaseActivity;
import com.welvitor.sdk.entity.Notice;
import com.welvitor.sdk.inter.ExitCallback;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.net.NoencodeThread;
import com.welvitor.sdk.utils.AFResourceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMgr {

    protected static final String TAG = "NoticeMgr";

    /**
     * Private, so outside code obtains the object through getInstance rather than building its
     * own.
     */
    private NoticeMgr() {

    }

    public static NoticeMgr getInstance() {
        return instance;
    }

    /**
     * Created when the class loads, so getInstance does not return null unless something reassigns
     * this public, non-final field.
     */
    public static NoticeMgr instance = new NoticeMgr();


    private ArrayList<Notice> notices;

    /**
     * 请求公告信息
     *
     * @param act
     */
    public void requestNotice(final Activity act, final ExitCallback exitCallback) {
        // Every outcome except a shown announcement calls exitCallback.onExitOk at once. When a
        // notice is shown, the call waits for that dialog to close. If the activity is null or
        // finishing, no dialog appears and the callback is not called at all.
        new NewThread().excute4Post(act, DataInterface.getNewApi5("announcement"), new ForResult() {

            @Override
            public void onSuccess(String message, String responseStr) {
                try {
                    // Bodies of five characters or fewer count as no announcement; for example,
                    // "{}" (2 characters) goes straight to onExitOk. Longer bodies must be a JSON
                    // object with a string content field.
                    if (responseStr.length() > 5) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String content = jsonObject.getString("content");
                        // Only announcement is filled in here, so closeApp keeps whatever value a
                        // new Notice starts with, and that default decides whether closing the
                        // dialog kills the process.
                        Notice notice = new Notice();
                        notice.announcement = content;
                        showNoticeDialog(notice, act, exitCallback);
                    } else {
                        exitCallback.onExitOk();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing content field is treated like no announcement,
                    // so the caller is not left waiting.
                    e.printStackTrace();
                    exitCallback.onExitOk();

                }
            }

            @Override
            public void onError(int statusCode, String info) {
                // A network failure also lets the caller continue without a notice.
                exitCallback.onExitOk();
            }

            @Override
            public void beginOnNetWork(String url) {

            }


        }, DataInterface.getAnnouncement());
    }


    /**
     * 退出界面
     *
     * @param act
     */
    public void showExitDialog(final Activity act, ExitCallback exitCallback) {
        // Nothing is shown for a null or finishing activity, and exitCallback is then never
        // invoked.
        if ((act != null) && (false == act.isFinishing())) {

            View exitPopConteng = act.getLayoutInflater().inflate(AFResourceUtil.getLayoutId(act, "dialog_exit"), null);
            RelativeLayout positiveLayout = (RelativeLayout) exitPopConteng.findViewById(AFResourceUtil.getId(act, "positive"));
            RelativeLayout negtiveLayout = (RelativeLayout) exitPopConteng.findViewById(AFResourceUtil.getId(act, "negtive"));

            final AlertDialog exitPop = new AlertDialog.Builder(act).create();
            // The window background is transparent, so only the inflated layout's own background
            // shows.
            exitPop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Taps outside do not close it, but Back still cancels it, which, like the negative
            // button, calls no callback.
            exitPop.setCanceledOnTouchOutside(false);
            // show() comes before setContentView because the dialog installs its default layout
            // when first shown and would replace a custom view set earlier.
            exitPop.show();
            exitPop.getWindow().setContentView(exitPopConteng);
            positiveLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On confirm, the logout is uploaded, the dialog closes, and the caller hears
                    // onExitOk; MyBaseActivity.closeActivityAll runs last, after the callback has
                    // returned.
                    QmSDK.getInstance().uploadLogout(act);
                    exitPop.cancel();
                    exitCallback.onExitOk();
                    MyBaseActivity.closeActivityAll();
                }
            });
            negtiveLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Declining only closes the dialog; exitCallback is never called on this path.
                    exitPop.cancel();
                }
            });
        }
    }


    /**
     * 显示公告弹窗
     *
     * @param activity
     */
    public void showNoticeDialog(final Notice notice, final Activity activity, final ExitCallback exitCallback) {
        if ((activity != null) && (!activity.isFinishing())) {

            // The announcement is HTML from the server, rendered in a WebView from a string with a
            // null base URL rather than from a page address.
            View announcementView = activity.getLayoutInflater().inflate(AFResourceUtil.getLayoutId(activity, "qm_notice"), null);
            TextView tv_title = (TextView) announcementView.findViewById(AFResourceUtil.getId(activity, "tv_title"));
            RelativeLayout btn_ok = (RelativeLayout) announcementView.findViewById(AFResourceUtil.getId(activity, "btn_ok"));
            ImageView iv_close = (ImageView) announcementView.findViewById(AFResourceUtil.getId(activity, "iv_close"));
            WebView tv_wvcontent = (WebView) announcementView.findViewById(AFResourceUtil.getId(activity, "tv_wvcontent"));
            tv_wvcontent.getSettings().setDefaultTextEncodingName("utf-8");
            tv_wvcontent.loadDataWithBaseURL(null, notice.announcement, "text/html", "utf-8", null);
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setCanceledOnTouchOutside(false);

            // 需要关闭app时，弹窗不可取消
            if (notice.closeApp == 1) {
                alertDialog.setCancelable(false);
            }

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the cancel listener below, so each way of closing
                    // calls onExitOk once; when closeApp is 1, the process is killed only after
                    // that callback has run.
                    alertDialog.dismiss();
                    exitCallback.onExitOk();
                    if (notice.closeApp == 1) { // 强制关闭app
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    exitCallback.onExitOk();
                    if (notice.closeApp == 1) { // 强制关闭app
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });

            // Back takes the same way out as iv_close: the caller goes on, and 强制关闭app.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    exitCallback.onExitOk();
                    if (notice.closeApp == 1) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });

            // Unlike the exit and agreement dialogs, this one keeps the default window background
            // instead of a transparent one.
            alertDialog.show();
            alertDialog.getWindow().setContentView(announcementView);
        }
    }

    /**
     * 显示协议
     */

    public void showAgreeDialog(final Activity act, final ExitCallback exitCallback) {

        // Unlike the other two dialogs, there is no null or finishing check here, so act must be a
        // live activity when this is called.
        View view = act.getLayoutInflater().inflate(AFResourceUtil.getLayoutId(act, "mw_agreement_first"), null);
        final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        final WebView webView = (WebView) view.findViewById(AFResourceUtil.getId(act, "webview"));
        RelativeLayout btn_ok = (RelativeLayout) view.findViewById(AFResourceUtil.getId(act, "rlt_bind_ok"));
        RelativeLayout btn_cancel = (RelativeLayout) view.findViewById(AFResourceUtil.getId(act,
                "rlt_bind_cancel"));
        WebSettings settings = webView.getSettings();
        // JavaScript is on for the agreement page, the page is always reloaded instead of served
        // from cache, and pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true);  //设置出现缩放工具
        settings.setDisplayZoomControls(false);
        // Accepting reports onExitOk before the dialog closes; doLogin's callback saves the
        // agreement flag and opens the login dialog.
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitCallback.onExitOk();
                alertDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refusing opens a second, cancelable confirmation dialog; the agreement dialog
                // stays open beneath it.
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage("拒绝同意用户协议将退出游戏，请问是否继续");
                builder.setCancelable(true);
                builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A confirmed refusal closes the agreement, finishes the activity and ends
                        // the whole process, so exitCallback is never called.
                        alertDialog.dismiss();
                        act.finish();
                        System.exit(0);
                    }
                });
                builder.setNeutralButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 返回 closes only the confirmation, leaving the agreement still to be
                        // answered.
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });
        // Back takes the same way as btn_cancel: it asks first, and the agreement stays open.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back arrives as a down event and then an up event. Acting on ACTION_UP alone
                // opens one confirmation per press, and returning true for both keeps the dialog
                // from handling Back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    btn_cancel.performClick();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // The agreement text is requested after the dialog is already on screen, so the WebView
        // starts empty. On error it stays empty, and both buttons still work.
        new NoencodeThread().excute4Post(act, DataInterface.getNewApi5("serviceAgreement"), new ForResult() {

            @Override
            public void onSuccess(String message, String responseStr) {
                // The HTML is loaded as it came, as UTF-8, the same way as the announcement.
                webView.loadDataWithBaseURL(null, responseStr, "text/html", "utf-8", null);
            }

            @Override
            public void beginOnNetWork(String url) {

            }

            @Override
            public void onError(int code, String message) {

            }
        }, DataInterface.getAnnouncement());
    }
}
