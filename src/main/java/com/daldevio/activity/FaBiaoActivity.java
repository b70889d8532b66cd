/*
 * Lets the user type a post and submit it as an HTTP form POST on a background thread. Text
 * shorter than six characters is rejected before any network work starts. The worker builds the
 * form fields, calls QiushiFaBiao._post with the application object, and turns the result into a
 * message: `what` 1 for HTTP 200, and -1 for any other status or an exception. UIHandler dismisses
 * the progress dialog, then either clears the input box or shows an error.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevio.AppContext;
import com.daldevio.R;
import com.daldevio.gather.QiushiFaBiao;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class FaBiaoActivity extends Activity {

	String TAG = "devlog";
	// 头部返回按钮
	private Button back;

	// 发表糗事内容
	private EditText fb_neilong;
	// 发表按钮
	private Button fb_sumbit;

	// 发表进度框
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.fabiao);

		init();

		submit();

		back = (Button) findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	private void init() {

		fb_sumbit = (Button) findViewById(R.id.fb_sumbit);
		fb_neilong = (EditText) findViewById(R.id.fb_neilong);

	}

	private void submit() {

		fb_sumbit.setOnClickListener(pubClickListener);
	}

	private View.OnClickListener pubClickListener = new View.OnClickListener() {

		public void onClick(final View v) {
			final String neilong = fb_neilong.getText().toString();

			Log.d(TAG, "neilong=" + neilong);

			// 判断是否输入
			if (neilong == null || neilong.length() < 6) {

				Toast.makeText(FaBiaoActivity.this, "\u5ba2\u5b98\uff0c\u591a\u5199\u51e0\u4e2a\u5b57\u5427~",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 提示框
			mProgress = ProgressDialog.show(v.getContext(), null, "\u53d1\u8868\u4e2d\u00b7\u00b7\u00b7",
					true, true);

			// Built here on the main thread, so the handler is bound to the main looper, and the
			// worker's message is handled where views may be changed.
			final Handler handler = new UIHandler();

			new Thread() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("article[group_id]", "2");
						params.put("article[content]", neilong);
						params.put("article[picture]", "");
						params.put("article[comment_status]", "open");
						params.put("article[anonymous]", "0");
						params.put("commit", "");

						int res = QiushiFaBiao._post(
								(AppContext) getApplication(),
								"http://www.qiushibaike.com/add", params, null);

						// Only exactly 200 counts as success. Any other status, a redirect for
						// example, is reported as a failure.
						if (res == HttpURLConnection.HTTP_OK) {

							msg.what = 1;
							msg.obj = "";

						} else {

							msg.what = -1;
							msg.obj = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						// UIHandler never reads obj; only `what` decides which message the user
						// sees.
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();

		};
	};

	// 处理发表结果
	private class UIHandler extends Handler {
		public void handleMessage(Message msg) {

			// mProgress is only assigned after the input passes the length check, hence the null
			// guard.
			if (mProgress != null)
				mProgress.dismiss();

			if (msg.what == 1) {

				Toast.makeText(FaBiaoActivity.this,
						"\u7cd7\u4e8b\u53d1\u8868\u6210\u529f\uff01\u60a8\u7684\u4eba\u54c1 +1\uff0c\u63a5\u4e0b\u6765\u7684\u65e5\u5b50\uff0c\u60a8\u5c06\u751f\u6d3b\u5f97\u66f4\u52a0\u5e78\u798f\u5feb\u4e50\u3002",
						Toast.LENGTH_LONG).show();

				fb_neilong.setText("");

			} else {
				Toast.makeText(FaBiaoActivity.this, "\u706b\u661f\u51fa\u5dee\u4e2d...\u7a0d\u540e\u518d\u6765\u3002\u3002\u3002",
						Toast.LENGTH_SHORT).show();

			}
		}
	}
}
