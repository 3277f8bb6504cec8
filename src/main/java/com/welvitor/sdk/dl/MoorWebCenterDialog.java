/*
 * Opens a half-width, full-height dialog holding a WebView on a chat page whose query string
 * carries the user's or current role's details. The WebChromeClient file-chooser callbacks store
 * the page's upload callback in mUploadMessage and start a system content picker. The listener
 * registered in initResultLi later receives the activity result through QmSDK, resolves the picked
 * file to a path and hands it back to the page. Links stay inside the WebView, each finished page
 * calls the page function qimoChatClick, and Back walks the web history before dismissing.
 */
package com.welvitor.sdk.dl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.entity.RoleInfo;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.inter.DialogForResult;
import com.welvitor.sdk.net.HttpUtil;
import com.welvitor.sdk.utils.FileUtils;
import com.welvitor.sdk.utils.LogUtil;

import java.io.File;

public class MoorWebCenterDialog extends MyBaseDialog{
	private WebView mWebView;
	/**
	 * Pending upload callback from the page. It is a raw type because it holds either a single-Uri
	 * callback from openFileChooser or a Uri-array callback from onShowFileChooser. Only one
	 * request is kept: a new request first answers the old one with null.
	 */
	private ValueCallback mUploadMessage;
	/**
	 * Request code that initResultLi matches to route the picker result back to mUploadMessage.
	 */
	private static final int FILECHOOSER_RESULTCODE = 10000;
	/**
	 * Starting URL, later overwritten with each link the page navigates to.
	 */
	String Now_Url;
	ProgressBar pg1;
	public MoorWebCenterDialog(Activity activity){
		super(activity);
	}

	@Override
	protected int getLayoutId() {
		return findXmlId("moorweb_center_activity");
	}

	@Override
	protected void onView(View view, Bundle savedInstanceState) {
		WindowManager wm = act.getWindowManager();
		DisplayMetrics d=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(d);// 获取屏幕尺寸
		int screenWidth = d.widthPixels;// 屏幕宽（像素，如：480px）
		int screenHeight = d.heightPixels;// 屏幕高（像素，如：800px）
		android.view.WindowManager.LayoutParams params= getWindow().getAttributes();
		// Example: on a 1920x1080 screen the dialog becomes 960 wide and 1080 tall.
		params.width = screenWidth / 2;
		params.height = screenHeight;
		getWindow().setAttributes(params);
        mWebView = (WebView) findView("webview");
        pg1 = (ProgressBar) findView("progressBar1");
        ImageView iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             closeAllDialog();
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

		RoleInfo roleInfo = QmSDK.getRoleInfo();
		UserInfo user = QmSDK.getUserInfo();
		// With no role, the user's uid and account fill userName and roleid, and the server, line
		// and level fields are sent empty; a null user would throw here. With a role, empty role
		// fields become empty strings, and the server id fills both qufu and line.
		if (roleInfo == null) {
			Now_Url = "https://api.chat.example/chat.html?userName="+Uri.encode(user.getUid())+"&roleid="+Uri.encode(user.getAccount())+"&qudao="+ HttpUtil.retailer+"&qufu=&line=&level=&vipLv=";
		} else {
			String roleName = roleInfo.getRoleName();
			if(TextUtils.isEmpty(roleName)){
				roleName="";
			}
			String roleId = roleInfo.getRoleId();
			if(TextUtils.isEmpty(roleId)){
				roleId="";
			}
			String serverId= roleInfo.getServerId();
			if(TextUtils.isEmpty(serverId)){
				serverId="";
			}
			String roleLevel= roleInfo.getRoleLevel();
			if(TextUtils.isEmpty(roleLevel)){
				roleLevel="";
			}
			Now_Url = "https://api.chat.example/chat.html?userName="+Uri.encode(roleName)+"&roleid="+Uri.encode(roleId)+"&qudao="+HttpUtil.retailer+"&qufu="+Uri.encode(serverId)+"&line="+Uri.encode(serverId)+"&level="+Uri.encode(roleLevel)+"&vipLv=0";
		}
		LogUtil.d("qm","Now_Url=="+Now_Url);
        // The three openFileChooser overloads serve older WebView versions, and onShowFileChooser
        // serves API 21 and later. All four cancel any pending callback, store the new one and
        // start a picker under FILECHOOSER_RESULTCODE.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {


                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType(TextUtils.isEmpty(acceptType)?"*/*":acceptType);
                act.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TextUtils.isEmpty(acceptType)?"*/*":acceptType);
                act.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                act.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    if (!"".equals(fileChooserParams.getAcceptTypes()[0])) {
                        i.setType(fileChooserParams.getAcceptTypes()[0]);
                    } else {
                        i.setType("*/*");
                    }
                } else {
                    i.setType("*/*");
                }

                act.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                // Returning true tells WebView the callback will be answered later, from
                // initResultLi.
                return true;
            }

			@Override
			public void onProgressChanged(WebView view, int newProgres) {
				super.onProgressChanged(view, newProgres);
				// The bar hides at 100 and reappears for any lower value, so each new load shows
				// it again.
				if (newProgres==100) {
					pg1.setVisibility(View.GONE);
				} else {
					pg1.setVisibility(View.VISIBLE);
					pg1.setProgress(newProgres) ;
				}
			}
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // Every navigated URL is loaded in this same WebView and recorded in Now_Url, rather
            // than being handed to another app.
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Now_Url = url;
                webview.loadUrl(url);
                return true;
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached through links, so the
                // page function is called each time.
                mWebView.loadUrl("javascript:qimoChatClick()");
            }
        });
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(Now_Url);
		// Registers with QmSDK the listener that receives results of pickers started through
		// act.startActivityForResult.
		initResultLi();
	}

	private void initResultLi() {
		QmSDK.getInstance().setDialogForResult(new DialogForResult() {
			@Override
			public void onDialogForResult(int requestCode, int resultCode, Intent data) {
				// Only the picker request code is handled. A cancelled pick, missing data or a
				// path FileUtils cannot resolve answers the page with null. Otherwise the path
				// becomes a file URI, delivered as an array on Lollipop and later or as a single
				// Uri before that. mUploadMessage is cleared on every answered path so the next
				// request starts clean.
				if(requestCode==FILECHOOSER_RESULTCODE){
					if (null == mUploadMessage) return;
					Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
					if(result == null){
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
						return;
					}
					String imagePath = FileUtils.getPath(act, result);
					if(TextUtils.isEmpty(imagePath)){
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
						return;
					}
					Uri uri = Uri.fromFile(new File(imagePath));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mUploadMessage.onReceiveValue(new Uri[]{uri});
					} else {
						mUploadMessage.onReceiveValue(uri);
					}
					mUploadMessage = null;
				}
			}
		});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first. When there is none, the dialog is dismissed and
        // the key is used up here. Other keys reach the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK){
			dismissDialog();
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
}
