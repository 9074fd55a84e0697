/*
 * Shows the web page named by the "WEBVIEW_URL" intent extra, with JavaScript on and a
 * "redirecter" bridge through which page scripts can open the product detail or feedback screens.
 * Each title the page reports is pushed onto a list and shown in the title bar. The title-bar back
 * button and the hardware back key both step back through the web history and pop the last title,
 * or finish the activity when there is no history. The WebView is removed from its container and
 * destroyed in onDestroy.
 */
package com.solverex.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.my.setting.FeedbackActivity;
import com.solverex.framework.BaseTaskActivity;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class HtmlActivity extends BaseTaskActivity {
	private LinearLayout mContainerLay;
	private WebView mWebView;
	private String mUrl;
	/**
	 * Titles in the order received; the last element is the title currently shown.
	 */
	private ArrayList<String> mTitles = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_activity_layout);
		// The URL is read before initView but loaded only after it, so the clients and the bridge
		// are in place before the first page loads.
		mUrl = getIntent().getStringExtra("WEBVIEW_URL");
		initView();
		mWebView.loadUrl(mUrl);
	}

	private void initView() {
		setBackImageViewVisible(true);
		setBackImageViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					// Needs at least two entries so one is left to show after removing the last;
					// with one or none the title stays as it is.
					if (mTitles != null && mTitles.size() > 1) {
						mTitles.remove(mTitles.size() - 1);
						setCommonTitleText(mTitles.get(mTitles.size() - 1));
					}
				} else {
					finish();
				}

			}
		});
		mContainerLay = (LinearLayout) findViewById(R.id.wv_container);
		mWebView = (WebView) findViewById(R.id.wv_content);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebChromeClient(new TitleChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		webViewJs();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed when there is web history to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			if (mTitles != null && mTitles.size() > 1) {
				mTitles.remove(mTitles.size() - 1);
				setCommonTitleText(mTitles.get(mTitles.size() - 1));
			}
			return true;
		} else {
			// With no history left, the back key finishes the activity explicitly and is still
			// passed on to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	private class TitleChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Every reported title is appended, repeats included, and becomes the shown title.
			setCommonTitleText(title);
			mTitles.add(title);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mContainerLay.removeView(mWebView);
			mWebView.destroy();
		}

	}

	private void webViewJs() {
		// Methods marked @JavascriptInterface can be called from page script as
		// redirecter.goCategory(id) and redirecter.goFeedback().
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void goCategory(int productid) {
				// 跳转到商品详情
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// The product id goes to the detail screen as an int extra under "PRODUCT_ID".
				intent.putExtra("PRODUCT_ID", productid);
				startActivity(intent);
			}
			@JavascriptInterface
			public void goFeedback() {
				// 跳转到意见反馈
				Intent intent = new Intent(mContext, FeedbackActivity.class);
				startActivity(intent);
			}
		} , "redirecter");
	}

}
