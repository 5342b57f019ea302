/*
 * Shows a payment result screen with a balance line and a toolbar whose back arrow closes the
 * screen.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;

public class PayResultActivity extends BaseAppCompatActivity {

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		context = this;

		showMoney();
		initToolbar();
	}

	/**
	 *
	 * 显示剩余金额.
	 */
	private void showMoney() {
		final TextView tvUserMoney = (TextView) findViewById(R.id.tv_user_money);
		// The pay_result_text_money format string gets the fixed value "1000" and is rendered as
		// HTML, so markup in the resource takes effect.
		tvUserMoney.setText(Html.fromHtml(String.format(context.getResources()
				.getString(R.string.pay_result_text_money), "1000")));
	}
	/**
	 * 初始化Toolbar
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		// The title is centred with its own layout params because the action bar's built-in title
		// is turned off above.
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		toolbarTitle.setLayoutParams(layoutParams);
		toolbarTitle.setText("HomeNest儲值");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
