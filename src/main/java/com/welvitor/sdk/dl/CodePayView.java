/*
 * Shows a scan-to-pay page inside a dialog. The constructor stores the page URL, amount and pay
 * type, and onView calls init to bind the views. initData picks the prompt and icon, shows the
 * amount, and loads the URL into the WebView. The back button only dismisses the dialog.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.LogUtil;

/**
 * 内嵌查看支付二维码
 */
public class CodePayView extends MyBaseDialog {

	WebView code_webview;
	ImageView iv_back;
	TextView tv_money,tv_content;
	ImageView iv_payicon;
	private String TAG = "CodePayView";
	String codeurl = "",mMoney="";
    /**
     * A value of 1 selects one prompt and the drawable named "wechat"; any other value selects the
     * other prompt and "alipay".
     */
    int paytype;
	public CodePayView(Activity act,String url,String money,int paytype) {
		super(act);
		this.codeurl = url;
		this.mMoney = money;
		this.paytype = paytype;
	}
	@Override
	protected void onView(View v, Bundle savedInstanceState) {
		init();
	}

	@Override
	protected int getLayoutId() {
		return findXmlId("pay_code_view");
	}

	protected void init() {
		iv_back = (ImageView) findView("iv_back");
		iv_back.setOnClickListener(onClickListener);
		tv_money = (TextView) findView("tv_money");
		code_webview = (WebView) findView("code_webview");
		iv_payicon = (ImageView) findView("iv_payicon");
		tv_content = (TextView) findView("tv_content");
		initData();
	}

	private void initData() {
		if(paytype==1){
			tv_content.setText("请用微信扫一扫付款");
			iv_payicon.setImageResource(AFResourceUtil.getDrawableId(act,"wechat"));
		}else{
			tv_content.setText("请用支付宝扫一扫付款");
			iv_payicon.setImageResource(AFResourceUtil.getDrawableId(act,"alipay"));
		}

		// The amount is shown as given with no formatting, e.g. "6.00" becomes "￥6.00".
		tv_money.setText("￥"+mMoney);
		WebSettings settings = code_webview.getSettings();
		// 支持javascript
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true); // 支持自动加载图片

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// A wide viewport with overview mode lets the page lay out at its own width and then scale
		// down to fit the view.
		settings.setUseWideViewPort(true);
		// 设置使页面支持多窗体
		settings.setSupportMultipleWindows(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);

		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}


		};
		code_webview.setWebChromeClient(chromeClient);
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}



			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d("qm","url=="+url);
				view.loadUrl(url);
				return true;
			}
		};
		code_webview.setWebViewClient(webViewClient);
		// The URL is loaded last so that the settings and both clients are in place before the
		// first request.
		code_webview.loadUrl(codeurl);
	}

	View.OnClickListener onClickListener = new View.OnClickListener()  {
		@Override
		public void onClick(View v) {
			if (v == iv_back) {
				dismissDialog();
			}
		}
	};

}
