/*
 * Shows the amounts computed by TaxesCalcActivity, reading them once in onCreate from the
 * launching Intent's extras. The calc_tag extra picks one of two layouts: 1 shows the new-home
 * items, and 2 shows the second-hand items plus buyer and seller totals worked out here. Each
 * amount is formatted through MoneyFormatter.formatAmount. The back button and the system back key
 * both close the screen with the same transition.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.utils.MoneyFormatter;

/**
 * 税费计算结果
 */
public class TaxesCalcResultActivity extends BaseActivity implements View.OnClickListener {

    //返回按钮
    private Button backButton;
    // 新房布局
    private LinearLayout newHouseLayout;
    // 二手房布局
    private LinearLayout handHousingLayout;
    /**
     * New-home result rows, filled only when calc_tag is 1.
     */
    private TextView newHouseHousingPriceValue;
    private TextView newHouseStampDutyValue;
    private TextView newHouseNotaryFeesValue;
    private TextView newHouseDeedTaxValue;
    private TextView newHousePropertyHandleFeeValue;
    private TextView newHouseSaleHandleFeeValue;


    /**
     * Sum of deed tax and trade handling fee, the amounts the second-hand buyer pays.
     */
    private TextView handHousingBuyerTotalValue;

    /**
     * Sum of business tax and individual income tax, the amounts the seller pays.
     */
    private TextView handHousingSellerTotalValue;

    private TextView handHousingDeedTaxValue;

    private TextView handHousingTradeHandleFeeValue;

    private TextView handHousingBusinessTaxValue;

    private TextView handHousingIncomeTaxValue;


    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        newHouseLayout = (LinearLayout) findViewById(R.id.layout_new_house);
        handHousingLayout = (LinearLayout) findViewById(R.id.layout_hand_housing);
        newHouseHousingPriceValue = (TextView) findViewById(R.id.txt_new_house_housing_price_value);
        newHouseStampDutyValue = (TextView) findViewById(R.id.txt_new_house_stamp_duty_value);
        newHouseNotaryFeesValue = (TextView) findViewById(R.id.txt_new_house_notary_fees_value);
        newHouseDeedTaxValue = (TextView) findViewById(R.id.txt_new_house_deed_tax_value);
        newHousePropertyHandleFeeValue = (TextView) findViewById(R.id.txt_new_house_property_entrusted_handle_fee_value);
        newHouseSaleHandleFeeValue = (TextView) findViewById(R.id.txt_new_house_house_sale_handle_fee_value);
        handHousingDeedTaxValue = (TextView) findViewById(R.id.txt_hand_housing_deed_tax_value);
        handHousingTradeHandleFeeValue = (TextView) findViewById(R.id.txt_hand_housing_trade_handle_fee_value);
        handHousingBusinessTaxValue = (TextView) findViewById(R.id.txt_hand_housing_business_tax_value);
        handHousingIncomeTaxValue = (TextView) findViewById(R.id.txt_hand_housing_individual_income_tax_value);
        handHousingBuyerTotalValue = (TextView) findViewById(R.id.txt_hand_housing_buyer_total_value);
        handHousingSellerTotalValue = (TextView) findViewById(R.id.txt_hand_housing_seller_total_value);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * 显示税费计算结果
     */
    private void showResults() {
        double stampDuty, notaryFees, deedTax, buyerTotal, sellerTotal, housingPrice, propertyHandleFee, houseSaleHandleFee,
                tradeHandleFee, businessTax, individualIncomeTax;
        // Without extras the method returns before touching either layout, which then stays as the
        // XML defines it.
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        // getInt returns 0 for a missing tag, so then neither branch runs and no values are shown.
        if (extras.getInt("calc_tag") == 1) {
            newHouseLayout.setVisibility(View.VISIBLE);
            handHousingLayout.setVisibility(View.GONE);
            // getDouble returns 0.0 for a missing key, so an absent amount shows as a formatted
            // zero.
            housingPrice = extras.getDouble("calc_housing_price");
            stampDuty = extras.getDouble("calc_stamp_duty");
            notaryFees = extras.getDouble("calc_notary_fees");
            deedTax = extras.getDouble("calc_deed_tax");
            propertyHandleFee = extras.getDouble("calc_property_entrusted_handle_fee");
            houseSaleHandleFee = extras.getDouble("calc_house_sale_handle_fee");
            newHouseHousingPriceValue.setText(MoneyFormatter.formatAmount(housingPrice));
            newHouseStampDutyValue.setText(MoneyFormatter.formatAmount(stampDuty));
            newHouseNotaryFeesValue.setText(MoneyFormatter.formatAmount(notaryFees));
            newHouseDeedTaxValue.setText(MoneyFormatter.formatAmount(deedTax));
            newHousePropertyHandleFeeValue.setText(MoneyFormatter.formatAmount(propertyHandleFee));
            newHouseSaleHandleFeeValue.setText(MoneyFormatter.formatAmount(houseSaleHandleFee));
        } else if (extras.getInt("calc_tag") == 2) {
            newHouseLayout.setVisibility(View.GONE);
            handHousingLayout.setVisibility(View.VISIBLE);
            deedTax = extras.getDouble("calc_deed_tax");
            tradeHandleFee = extras.getDouble("calc_trade_handle_fee");
            businessTax = extras.getDouble("calc_business_tax");
            individualIncomeTax = extras.getDouble("calc_individual_income_tax");
            // Example: a deed tax of 15,000 and a trade fee of 450 give a buyer total of 15,450.
            buyerTotal = deedTax + tradeHandleFee;
            sellerTotal = businessTax + individualIncomeTax;
            handHousingDeedTaxValue.setText(MoneyFormatter.formatAmount(deedTax));
            handHousingTradeHandleFeeValue.setText(MoneyFormatter.formatAmount(tradeHandleFee));
            handHousingBusinessTaxValue.setText(MoneyFormatter.formatAmount(businessTax));
            handHousingIncomeTaxValue.setText(MoneyFormatter.formatAmount(individualIncomeTax));
            handHousingBuyerTotalValue.setText(MoneyFormatter.formatAmount(buyerTotal));
            handHousingSellerTotalValue.setText(MoneyFormatter.formatAmount(sellerTotal));
        }

    }

    /**
     * 返回上一界面
     */
    private void goBack() {
        // Uses the same exit transition as the calculator screen, reversing the slide used to open
        // this one.
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxes_calc_result);
        initViews();
        bindListeners();
        // Must follow initViews, because it writes to the text views found there.
        showResults();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            goBack();
        }
    }

}
