/*
 * Shows the service agreement in a WebView. getAgreement posts the parameters from
 * DataInterface.getAnnouncement to the serviceAgreement endpoint through NoencodeThread, and loads
 * the HTML that comes back. The back icon opens the registration dialog again and closes this one.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NoencodeThread;

public class AgreementDialog extends MyBaseDialog {
	
	ImageView iv_back;
	WebView webView;
	
	public AgreementDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected int getLayoutId() {
		return findXmlId("qm_xieyi");
	}
	@Override
	protected void onView(View view, Bundle savedInstanceState) {
		webView = (WebView) findView("webview");		
		getAgreement();
		iv_back = (ImageView) findView("iv_back");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //默认不使用缓存
		settings.setDefaultTextEncodingName("UTF-8");  //设置字符编码
		settings.setSupportZoom(true);             //支持缩放
		settings.setBuiltInZoomControls(true);     //显示放大缩小 controler
		settings.setDisplayZoomControls(false); // 隐藏webview缩放按钮
		iv_back.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==iv_back) {
				RegisterDialog dialog = new RegisterDialog(act);
				dialog.show();
				// The registration dialog is shown first, and only then is this one dismissed.
				dismissDialog();
			}
		}
	};
	
    private void  getAgreement() {
    	NoencodeThread thread = new NoencodeThread();
    	String url = DataInterface.getNewApi5("serviceAgreement");
        java.util.Map<String, String> params = DataInterface.getAnnouncement();
    	thread.excute4Post(act, url, new ForResult() {

			@Override
			public void onSuccess(String msg, String data) {
				// The charset is part of the MIME type, so the encoding argument is null.
				webView.loadData(data, "text/html; charset=UTF-8",null);
			}
			
			@Override
			public void onError(int code, String msg) {
	        }
			@Override
			public void beginOnNetWork(String url) {}
    	}, params);
	}
}
