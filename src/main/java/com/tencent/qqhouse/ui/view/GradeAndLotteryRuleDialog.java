/*
 * A dialog that shows the grade rules, the lottery rules, or both, depending on the Type given. It
 * covers the screen below the status bar, ignores touches outside it, and closes only through its
 * confirm button. The constructor sets the content view before looking up child views, and stores
 * the activity before adjustWindow, which needs it to measure the status bar.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 等级和抽奖规则显示dialog
 * 
 */
public class GradeAndLotteryRuleDialog extends Dialog {

	public enum Type {
		ALL, GRADE, LOTTERY,
	}

	private Activity activity;
	
	private TextView gradeRuleTitle;
	private TextView gradeRuleContent;
	private TextView lotteryRuleTitle;
	private TextView lotteryRuleContent;
	private Button confirmButton;

	private Type type;

	public GradeAndLotteryRuleDialog(Activity activity, Type type) {
		super(activity, R.style.Common_Dialog);
		setContentView(R.layout.dlg_grade_and_lottery_layout);
		this.activity = activity;
		this.type = type;
		adjustWindow();
		this.setCanceledOnTouchOutside(false);
		initViews();
		initListeners();
	}

	private void initViews() {
		confirmButton = (Button) findViewById(R.id.grade_and_lottery_dlg_confirm_btn);
		gradeRuleTitle = (TextView) findViewById(R.id.grade_and_lottery_dlg_grade_rule_title);
		gradeRuleContent = (TextView) findViewById(R.id.grade_and_lottery_dlg_grade_rule_content);
		lotteryRuleTitle = (TextView) findViewById(R.id.grade_and_lottery_dlg_lottery_rule_title);
		lotteryRuleContent = (TextView) findViewById(R.id.grade_and_lottery_dlg_lottery_rule_content);

		// GRADE hides the lottery views, LOTTERY hides the grade views, and ALL falls to default
		// and shows both.
		switch (type) {
			case GRADE:
				lotteryRuleTitle.setVisibility(View.GONE);
				lotteryRuleContent.setVisibility(View.GONE);
				break;
			case LOTTERY:
				gradeRuleTitle.setVisibility(View.GONE);
				gradeRuleContent.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void initListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSafely();
			}
		});
	}

	/**
	 * Does nothing while the activity is finishing; otherwise it posts the dismissal to the UI
	 * thread, and isShowing prevents a second dismiss.
	 */
	public void dismissSafely() {
		if (null != activity && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isShowing()) dismiss();
				}
			});
		}
	}

	private void adjustWindow() {
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		// The height is the screen height minus the status bar, so the dialog fills the area below
		// it.
		layoutParams.height = DeviceInfoUtils.getScreenHeight()
				- DeviceInfoUtils.getStatusBarHeight(activity);
		layoutParams.width = DeviceInfoUtils.getScreenWidth();
		this.getWindow().setAttributes(layoutParams);
	}

}
