/*
 * Shows remote pages in one WebView, chosen from three buttons that each open a popup menu of page
 * options. onCreate binds the views, configures the WebView, loads the first page and then runs an
 * update check. A button click inflates its menu layout and shows it just above that button. A
 * menu option's click reaches PopClick, which dismisses the popup and passes the matching address
 * to loadUrl. The popupWindow field links these steps, so PopClick relies on showPopWindow having
 * run first.
 */
package net.synero.hainan.ftf.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import net.synero.hainan.ftf.R;
import net.synero.hainan.ftf.util.UrlSet;

import org.synero.android.updateapp2.UpdateHelper;

/**
 * 主页面
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/** 气象预报按钮 */
	private Button btnTQYB;
	/** 实时信息 */
	private Button btnSSXX;
	/** 防汛资讯 */
	private Button btnFWZX;
	/**
	 * Holds only the most recently shown menu; each button click replaces it, and PopClick
	 * dismisses whichever one it holds.
	 */
	private PopupWindow popupWindow;
	private WebView webView;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always counts as a first press.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initView must run before initData, because initData reads the webView field that
		// initView assigns.
		initView();
		initData();
		autoCheckUpdate();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 是否加载图片
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		// 网页获取定位前询问用户是否允许
		webView.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// One listener serves both buttons; the position of the pressed button decides
				// whether the page gets the location.
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The third argument false means the choice is not retained, so the page
						// asks again next time.
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				};
				new AlertDialog.Builder(MainActivity.this).setTitle("位置信息")
						.setMessage(origin + " 请求获取您的位置")
						.setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		// 加载首页url
		this.loadUrl(UrlSet.URL_XQZS);
	}

	/**
	 * webview加载url
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		webView.requestFocus();
		webView.requestFocusFromTouch();
		// With a WebViewClient set, links followed inside the page load in this WebView instead of
		// being handed to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	private void initView() {
		btnTQYB = findViewById(R.id.main_btn_tqyb);
		btnSSXX = findViewById(R.id.main_btn_ssxx);
		btnFWZX = findViewById(R.id.main_btn_fwzx);
		webView = findViewById(R.id.main_webView);
		btnTQYB.setOnClickListener(this);
		btnSSXX.setOnClickListener(this);
		btnFWZX.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_tqyb:
			showPopWindow(v, R.layout.popwindow_layout_tqyb);
			break;
		case R.id.main_btn_ssxx:
			showPopWindow(v, R.layout.popwindow_layout_ssxx);
			break;
		case R.id.main_btn_fwzx:
			showPopWindow(v, R.layout.popwindow_layout_fwzx);
			break;
		}
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param v
	 *            触发控件
	 * @param popLayout
	 *            菜单界面layout
	 */
	private void showPopWindow(View v, int popLayout) {
		final View contentView = getLayoutInflater().inflate(popLayout, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The content is measured before it is shown, so getMeasuredWidth and getMeasuredHeight
		// below return real sizes rather than 0.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background is set together with outside touchability so that a touch outside the menu
		// dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 计算弹出窗口位置：水平居中于按钮，显示在按钮上方
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int btnWidth = v.getMeasuredWidth();
		int popWidth = popupWindow.getContentView().getMeasuredWidth();
		int popHeight = popupWindow.getContentView().getMeasuredHeight();
		// Centres the menu on the button, for example a button at x 100 that is 200 wide with a
		// menu 120 wide gives 100 + 40 = 140.
		int xoff = location[0] + (int) ((btnWidth - popWidth) / 2.0F);
		// Subtracting the menu height places the menu's bottom edge on the button's top edge.
		int yoff = location[1] - popHeight;
		// 显示弹出菜单
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
	}

	/**
	 * 弹出菜单选项监听事件
	 * 
	 * @param v
	 *            点击的选项控件
	 */
	public void PopClick(View v) {
		// 弹出菜单消失
		popupWindow.dismiss();
		// Each option id maps to one address; an id that matches no case only closes the menu.
		switch (v.getId()) {
		// ---------------气象预报------------------
		case R.id.pop_tqyb_xqzs:
			loadUrl(UrlSet.URL_XQZS);
			break;
		case R.id.pop_tqyb_lyqx:
			loadUrl(UrlSet.URL_LYQX);
			break;
		case R.id.pop_tqyb_jygb:
			loadUrl(UrlSet.URL_JYGB);
			break;
		case R.id.pop_tqyb_yjxx:
			loadUrl(UrlSet.URL_YJXX);
			break;
		// ---------------实时信息------------------
		case R.id.pop_ssxx_yqxx:
			loadUrl(UrlSet.URL_YQXX);
			break;
		case R.id.pop_ssxx_sqxx:
			loadUrl(UrlSet.URL_SQXX);
			break;
		case R.id.pop_ssxx_wxyt:
			loadUrl(UrlSet.URL_WXYT);
			break;
		case R.id.pop_ssxx_ldt:
			loadUrl(UrlSet.URL_LDT);
			break;
		case R.id.pop_ssxx_tflj:
			loadUrl(UrlSet.URL_TFLJ);
			break;
		// ---------------防汛资讯------------------
		case R.id.pop_fwzx_fzzs:
			loadUrl(UrlSet.URL_FZZS);
			break;
		case R.id.pop_fwzx_zjyj:
			loadUrl(UrlSet.URL_ZJYJ);
			break;
		case R.id.pop_fwzx_fwrx:
			loadUrl(UrlSet.URL_FWZX);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a first press at time T stores T; a second press at T + 1500 exits,
			// while one at T + 2500 only shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key in both branches, so the activity never gets
			// its default back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自动检测更新
	 */
	private void autoCheckUpdate() {
		long days = UpdateHelper.checkBetweenDays(MainActivity.this);
		// The update check runs only when checkBetweenDays reports at least one day; it uses the
		// address from UrlSet.
		if (days >= 1) {
			UpdateHelper uh = new UpdateHelper(MainActivity.this);
			uh.setUpdateUrl(UrlSet.UPDATE_CHECK_URL);
			uh.autoSilentUpdate();
		}
	}
}
