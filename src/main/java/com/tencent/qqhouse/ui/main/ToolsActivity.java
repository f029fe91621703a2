/*
 * Menu screen that opens CreditCalcActivity, TaxesCalcActivity or CalendarAlarmActivity with a
 * slide-in transition each, and closes with the reverse transition from its back button or the
 * system back key.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.BaseActivity;

/**
 * 工具界面
 */
public class ToolsActivity extends BaseActivity implements View.OnClickListener {
    //返回按钮
    private Button backButton;
    //房贷计算器button
    private Button creditCalcButton;
    //税费计算器button
    private Button taxesCalcButton;
    //日历提醒button
    private Button calendarAlarmButton;

    /**
     * Must run after setContentView in onCreate, because bindListeners uses these fields right
     * after.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        taxesCalcButton = (Button) findViewById(R.id.btn_texes_calc);
        creditCalcButton = (Button) findViewById(R.id.btn_credit_calc);
        calendarAlarmButton = (Button) findViewById(R.id.btn_calendar_alarm);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        taxesCalcButton.setOnClickListener(this);
        creditCalcButton.setOnClickListener(this);
        calendarAlarmButton.setOnClickListener(this);
    }

    /**
     * 返回上一界面
     */
    private void goBack() {
        // The same finish and transition pair as the tool screens, so entering and leaving look
        // symmetric.
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        initViews();
        bindListeners();
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View view) {
        // Each tool starts on top of this screen without finishing it, so backing out of a tool
        // returns here.
        if (view == backButton) {
            goBack();
        } else if (view == creditCalcButton) {
            startActivity(new Intent(this, CreditCalcActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (view == taxesCalcButton) {
            startActivity(new Intent(this, TaxesCalcActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (view == calendarAlarmButton) {
            startActivity(new Intent(this, CalendarAlarmActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }

    }

}
