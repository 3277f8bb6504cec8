/*
 * Shows an update dialog that downloads a new APK through DownloadService and offers to install
 * it. After the phone-state and storage permissions are granted, initData reads the intent extras
 * and picks which button row to show, then bindService connects to the service. The binder that
 * arrives on connection is what the start and re-download buttons use, and its progress listener
 * drives the bar and text. The stored "download.path" and "isDone" preferences decide whether an
 * earlier finished download can be installed directly. A force_update of 1 hides cancel.
 */
package com.welvitor.sdk.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.sdk.NoticeMgr;
import com.welvitor.sdk.inter.ExitCallback;
import com.welvitor.sdk.service.DownloadService;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.PermissionUtils;
import com.welvitor.sdk.utils.Preferences;

import java.io.File;
import java.util.Arrays;

public class CheckUpdateActivity extends MyBaseActivity {
    RelativeLayout bt_ok, bt_cancel,install,redown;
    TextView tv_title, tv_content;
    LinearLayout llt_1,llt_2;
    private String down;
    private String title;
    private String content;
    /**
     * Result of the last bindService call; the completion branch of the progress listener runs
     * only while it is true.
     */
    private boolean isBindService;
    // 服务是否处于绑定状态，用于销毁时解绑
    private boolean isServiceBound;
    ProgressBar pr;
    /**
     * Null until onServiceConnected runs, which can only happen after the permissions are granted.
     */
    DownloadService.DownloadBinder binder;
    /**
     * From the "force_update" extra, 0 when absent; 1 hides the cancel button and makes onKeyDown
     * return false for back.
     */
    int force_update;

    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's own permission request.
     */
    private final int REQUEST_CODE_PERMISSIONS = 0X0002;

    @Override
    protected int getLayoutId() {
        // The layout is looked up by its resource name rather than through R.
        return findXmlId("dialog_update");
    }

    @Override
    protected void onView() {
        LogUtil.i("qm", " CheckUpdateActivity  onCreate");
        bt_ok = (RelativeLayout) findView("positive");
        bt_ok.setOnClickListener(onClickListener);
        bt_cancel = (RelativeLayout) findView("negtive");
        bt_cancel.setOnClickListener(onClickListener);
        tv_title = (TextView) findView("tv_title");
        tv_content = (TextView) findView("tv_content");
        llt_1=(LinearLayout)findView("llt_1");
        llt_2=(LinearLayout)findView("llt_2");
        install=(RelativeLayout)findView("install");
        install.setOnClickListener(onClickListener);
        redown=(RelativeLayout)findView("redown");
        redown.setOnClickListener(onClickListener);
        pr = (ProgressBar) findView("pr");

        // Only onHasPermission loads the extras and binds the service. In the other two branches
        // the dialog stays empty and the buttons stay inert until a later grant.
        PermissionUtils.checkMorePermissions(this, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                initData();
                bindService();
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                PermissionUtils.showExplainDialog(CheckUpdateActivity.this,permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestMorePermissions(CheckUpdateActivity.this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(CheckUpdateActivity.this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }

        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("qmsdk", " onRequestPermissionResult" );
        // A grant here runs the same initData-then-bindService path as onView. A plain refusal
        // asks again. A refusal with "don't ask again" shows a toast and the app-settings dialog
        // instead.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    initData();
                    bindService();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    PermissionUtils.requestMorePermissions(mActivity, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Toast.makeText(CheckUpdateActivity.this, "我们需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                    PermissionUtils.showToAppSettingDialog(CheckUpdateActivity.this);
                }

            });
        }
    }



    /**
     * Fills the dialog from the extras "down", "title", "content" and "force_update", then chooses
     * between the start row llt_1 and the install/re-download row llt_2.
     */
    private void initData(){
        Intent intent = getIntent();
        down = intent.getStringExtra("down");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        force_update = intent.getIntExtra("force_update", 0);
        if(force_update==1){
            bt_cancel.setVisibility(View.GONE);
        }
        // An empty download URL ends the screen early. The caller still calls bindService right
        // after this returns, and onDestroy unbinds that connection.
        if (TextUtils.isEmpty(down)){
            showToats("更新异常");
            finish();
            return;
        }

        try {
            tv_title.setText(title);
            tv_content.setText(content);
            LogUtil.i("qm", "dowm==" + down);
            LogUtil.i("qm","force_update=="+force_update);
        }catch (Exception e){

        }

        File file=new File( Preferences.getString(CheckUpdateActivity.this,"download.path",""));
        boolean isDone=Preferences.getBoolean(CheckUpdateActivity.this,"isDone",false);

        LogUtil.i("qmsdk","老APK的存储路径 ="+Preferences.getString(CheckUpdateActivity.this,"download.path",""));

        // An earlier download is offered for install only when the stored path is an existing
        // regular file and isDone is true. Otherwise the start row is shown.
        if(file.exists()&&file.isFile()&&isDone){
            LogUtil.i("qmsdk","存储器内存在老APK，并且下载完成进行安装");
            tv_content.setText("安装包已下载完成，如无法安装请重新下载或联系客服");
            llt_1.setVisibility(View.GONE);
            pr.setVisibility(View.GONE);
            llt_2.setVisibility(View.VISIBLE);
        }else {
            llt_1.setVisibility(View.VISIBLE);
            llt_2.setVisibility(View.GONE);
        }
    }



    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the permissions are granted and the download service is connected there is
            // no binder yet; such a tap leaves the screen as it is, to be tapped again.
            if((v==bt_ok||v==redown)&&binder==null){
                return;
            }
            // llt_1 is made INVISIBLE rather than GONE, so the layout keeps its space while the
            // progress bar is shown.
            if(v==bt_ok){
                LogUtil.i("qm","下载开始");
                tv_content.setText("更新中,请稍后 。\n当前下载进度: " + 0 + "%");

                pr.setVisibility(View.VISIBLE);
                pr.setProgress(0);
                llt_1.setVisibility(View.INVISIBLE);

                // The old APK is deleted before the new download starts, so a stale file at the
                // stored path is not mistaken for the new one.
                removeOldApk();
                binder.startDownload(down);

            }
            // Install only needs the stored path and not the binder, which is why the guard above
            // does not cover it.
            if(v==install){
                String file=Preferences.getString(CheckUpdateActivity.this,"download.path","");
                LogUtil.e("qmsdk","path12=="+file);
                AppUtil.installApk( CheckUpdateActivity.this,file);
            }
            // Same sequence as the start button, but it hides the install row llt_2, because this
            // button lives there.
            if(v==redown){
                tv_content.setText("更新中,请稍后 。\n当前下载进度: " + 0 + "%");
                pr.setVisibility(View.VISIBLE);
                pr.setProgress(0);
                llt_2.setVisibility(View.GONE);
                removeOldApk();
                binder.startDownload(down);
            }
            if(v==bt_cancel){
                finish();
            }
        }
    };


    /**
     * 绑定下载服务
     */

    public void bindService() {
        Intent intent = new Intent(CheckUpdateActivity.this,
                DownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The result is copied into
        // isServiceBound so that onDestroy unbinds only a connection that was actually made.
        isBindService = bindService(intent, conn, Context.BIND_AUTO_CREATE);
        isServiceBound = isBindService;
    }

    /**
     * 删除老版本APK
     */
    private void  removeOldApk(){
        File file=new File( Preferences.getString(CheckUpdateActivity.this,"download.path",""));
        LogUtil.i("qmsdk","老APK的存储路径 ="+Preferences.getString(CheckUpdateActivity.this,"download.path",""));
        // Only a regular file is removed; the stored path preference itself is left unchanged.
        if(file.exists()&&file.isFile()){
            file.delete();
            LogUtil.i("qmsdk","存储器内存在老APK，进行删除操作");
        }
    }

    /**
     * 拦截返回键操作，强制更新不允许继续游戏
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With force_update 1, back is reported as not handled. Otherwise a notice is requested,
        // and the activity finishes only when its ExitCallback calls onExitOk.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (force_update == 1) {
                return false;
            }else {
                NoticeMgr.getInstance().requestNotice(CheckUpdateActivity.this, new ExitCallback() {
                    @Override
                    public void onExitOk() {
                        finish();
                    }
                });

            }
        }
        // Every key other than back also returns true here, so those keys count as handled.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i("qm", "CheckUpdateActivity onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("qm", "CheckUpdateActivity onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("qm", "CheckUpdateActivity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("qmsdk", "CheckUpdateActivity onDestroy");

        // The flag is cleared before unbinding, so a repeated call does not unbind twice.
        if (conn != null && isServiceBound){
            LogUtil.i("qmsdk", "解除服务绑定");
            isServiceBound = false;
            unbindService(conn);
        }
    }

    /**
     * 实现Servcice连接需要的接口
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service returns this binder type, and the listener below is registered on the
            // service instance obtained through it.
            binder = (DownloadService.DownloadBinder) service;
            DownloadService ds = binder.getService(CheckUpdateActivity.this);
            LogUtil.i("qmsdk", "onServiceConnected1111："  );
            binder.isLoading();
            //接口回调获取到了下载的进度
            ds.setOnProgressListener(new DownloadService.OnProgressListener() {

                @Override
                public void onProgress(float fraction) {
                    // 回调方法，fraction表示获取到的下载进度改变当前显示进度
                    LogUtil.i("qmsdk", "下载进度111："  + fraction);
                    // Fraction is scaled to percent, for example 0.42 becomes 42. When fraction is
                    // 2, these lines first show 200, then the completion branch below replaces the
                    // text with 下载完成 and sets the bar to 100.
                    pr.setProgress((int) (100 * fraction) );
                    tv_content.setText("更新中,请稍后 。\n当前下载进度: " + (int) (100 * fraction) + "%");
                    // Every progress update hides both button rows, and only the completion branch
                    // brings the install/re-download row back.
                    llt_1.setVisibility(View.GONE);
                    llt_2.setVisibility(View.INVISIBLE);

                    // 下载完成
                    if (fraction == 2 && isBindService) {
                        LogUtil.i("qmsdk", "下载完成！" );
                        tv_content.setText("下载完成");
                        llt_2.setVisibility(View.VISIBLE);
                        pr.setProgress(100);

                        // Repeats the hiding done in initData, so a forced update never offers
                        // cancel after the download completes.
                        if(force_update==1){
                            bt_cancel.setVisibility(View.GONE);
                        }

                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
