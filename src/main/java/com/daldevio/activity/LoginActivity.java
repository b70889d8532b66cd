/*
 * Reads account and password and calls AppContext.login on a new thread, because it goes over the
 * network. The thread reports through handler with what 1 on success or -1 on any exception.
 * handler shows a toast and closes the screen only on success.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevio.AppContext;
import com.daldevio.R;

/**
 * Signs in on the site; AppContext keeps the account and the session cookie.
 */
public class LoginActivity extends Activity {
	private EditText account;
	private EditText password;

	/**
	 * Created on the main thread, so handleMessage runs there and may show toasts and finish the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(LoginActivity.this, "登录失败，请检查账号和密码", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		((Button) findViewById(R.id.login_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread; the worker only sees these final copies.
				final String name = account.getText().toString();
				final String pwd = password.getText().toString();
				new Thread() {
					public void run() {
						int what = 1;
						try {
							((AppContext) getApplication()).login(name, pwd);
						} catch (Exception e) {
							e.printStackTrace();
							what = -1;
						}
						handler.sendEmptyMessage(what);
					}
				}.start();
			}
		});
	}
}
