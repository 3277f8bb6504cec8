package com.welvitor.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvitor.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class MyPayActivity extends MyBaseActivity {
	
	
	WebView webView;
	
	ImageView iv_back;
	
	ProgressBar pg1;
	
	private String url_wx="";
	
	/**
	 * Set when a payment-app link is handed off; onResume reads it to close the screen on return.
	 */
	private boolean isNeedBack = false;
	
	//微信、支付宝跳转时的realm值
	private String realm = "http://www.api.order.sdk.example/";
	
	// 增加标识, 只在首次加载时带上Referer重新加载
    private boolean isLoadUrl = false;
	
	String type = "";
	
	@Override
	protected int getLayoutId() {
		return findXmlId("mypay_activity");
	}

	@Override
	protected void onView() {
		try {
			url_wx = getIntent().getStringExtra("url");
			type = getIntent().getStringExtra("type");
		} catch (Exception e) {

		}
		webView = findView("webview");
		iv_back = findView("iv_back");
		pg1 = findView("progressBar1");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");  //设置字符编码
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);  //默认缓存模式
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress of 100 hides the bar; any lower value shows the bar and sets its level.
				if (newProgress == 100) {
					pg1.setVisibility(View.GONE);//加载完网页进度条消失
				} else {
					pg1.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
					pg1.setProgress(newProgress);//设置进度值
				}
			}			
		});
	
		WebViewClient webViewClient = new WebViewClient(){
		    @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 处理微信H5 referer 参数
		        if (type.equals("wechat_h5")) {
                    // The reload below starts another page load, which calls this method again, so
                    // the flag allows the reload only on the first start.
                    if(!isLoadUrl) {
                        isLoadUrl = true;
                        // realm is read only by the log line below.
                        realm = getIntent().getStringExtra("reference");
                        // 添加Header时需调用loadUrl(String, Map)方法
                        Map<String, String> map = new HashMap<>();
                        map.put("Referer", "http://www.api.order.sdk.example");
                        view.loadUrl(url, map);
                    }
                }

                LogUtil.i("onPageStarted", "onPageStarted url=>" + url + ", referer=>" + realm);
                super.onPageStarted(view, url, favicon);
            }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 微信、支付宝跳转判断
                LogUtil.i("shouldOverrid", "onPageStarted url=>" + url);
				// Every branch returns true, so the WebView never loads a link on its own:
				// payment-app schemes go to an external intent, and all other URLs are loaded
				// again through view.loadUrl.
				if (url.startsWith("weixin://")) {
					try {
						Intent intent = new Intent();
						intent.setAction( Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					    showToats("请检查是否已安装微信客户端");
					}
					isNeedBack = true;
					return true;
				}
				if (url.startsWith("alipays://")) {
					try {
						Intent intent = new Intent();
						intent.setAction( Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
		                Toast.makeText(MyPayActivity.this, "请检查是否已安装支付宝客户端", Toast.LENGTH_SHORT).show();
					}
					isNeedBack = true;
				}else
				{
					view.loadUrl(url);
				}

		       return true;
		    }
		};
		webView.setWebViewClient(webViewClient);
		LogUtil.d("qmsdk1111", "url_wx=="+url_wx);
		// For ali_h5 the extra is raw HTML passed to loadData; for every other type it is an
		// address passed to loadUrl.
		if(type.equals("ali_h5")) {
			webView.loadData(url_wx, "text/html", "UTF-8");
		}else{
			webView.loadUrl(url_wx);
		}
		iv_back.setOnClickListener(myClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("qm", "onResume=="+isNeedBack);
		//已跳转到微信或支付宝客户端时，返回app后直接finish
		if(isNeedBack) {
			finish();
		}
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==iv_back) {
				finish();
			}
		}
	};
	
}
