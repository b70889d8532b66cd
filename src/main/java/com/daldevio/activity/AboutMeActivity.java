/*
 * Shows the about screen without a title bar. It fills the version label from the package's
 * versionName and shows the header back button, which closes the screen.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldevio.R;

public class AboutMeActivity extends Activity{
	private Button back;
	private TextView mSettingAboutVersionTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.explain_dialog);
		
		mSettingAboutVersionTextView = (TextView) findViewById(R.id.setting_about_version);
		
		// If the package lookup throws, the exception is only printed. The label keeps its layout
		// text and the screen still opens.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			mSettingAboutVersionTextView.setText("当前版本：" +pinfo.versionName);

		} catch (Exception ex) {
			// 出现意外情况
			ex.printStackTrace();
		}
		
		back = (Button) this.findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutMeActivity.this.finish();
			}
		});
		
	}
}
