/*
 * Collects purchase details for either a new or a second-hand home, computes fees and taxes from
 * rates cached in InterestCache, and opens TaxesCalcResultActivity with the amounts as Intent
 * extras. onCreate finds the views, makes this activity the listener for every control, then sets
 * defaults and copies the rates into fields through loadTaxRates. The tab buttons set calcType,
 * and calculate reads it to choose calculateNewHouse or calculateHandHousing. The radio buttons
 * set isOriginalPriceMode and isNormalHouse, which only the second-hand path reads. Each path
 * validates its inputs, warns about the first missing one, and otherwise starts the result screen.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.Interest;
import com.tencent.qqhouse.model.pojo.InterestHandHouseTaxes;
import com.tencent.qqhouse.model.pojo.InterestNewHouseTaxes;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.InterestCache;

/**
 * 税费计算器Activity
 */
public class TaxesCalcActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    // 新房视图
    private LinearLayout newHouseLayout;
    // 新房按钮
    private Button newHouseButton;
    // 二手房视图
    private LinearLayout handHousingLayout;
    // 二手房按钮
    private Button handHousingButton;
    //计算按钮
    private Button calculateButton;
    //重置按钮
    private Button resetButton;
    // 返回按钮
    private Button backButton;
    //单价
    private EditText unitPriceEdit;
    //面积
    private EditText acreageEdit;
    //面积
    private EditText houseSizeEdit;
    //房屋总价
    private EditText housingPriceEdit;
    //原房屋总价
    private EditText originalPriceEdit;
    //原房屋总价布局
    private RelativeLayout originalPriceLayout;
    //单价布局
    private RelativeLayout newHouseUnitPriceLayout;
    //面积布局
    private RelativeLayout newHouseAcreageLayout;
    //"房屋购买满5年"复选框
    private CheckBox purchasedFiveYearsCheckBox;
    //"首次购房" 复选框
    private CheckBox firstTimeBuyerCheckBox;
    //"仅此一套房" 复选框
    private CheckBox sellerOnlyHousingCheckBox;
    //新房布局下划线
    private ImageView newHouseBottomLine;
    //二手房布局下划线
    private ImageView handHousingBottomLine;
    // 房屋总价 单选按钮
    private RadioButton totalPriceRadio;
    // 房屋差价 单选按钮
    private RadioButton differencePriceRadio;
    // 普通住房 单选按钮
    private RadioButton normalHouseRadio;
    // 非普通住房 单选按钮
    private RadioButton abnormalHouseRadio;
    /**
     * Deed-tax multiplier for a new home whose acreage is below deedTaxSeparateRate;
     * deedTaxMoreRate applies at or above that value.
     */
    private double deedTaxLessRate;
    private double deedTaxMoreRate;
    /**
     * Used as an acreage threshold, not as a multiplier: calculateNewHouse compares acreage with
     * it to pick one of the two deed-tax rates.
     */
    private double deedTaxSeparateRate;
    //印花税率
    private double stampDutyRate;
    /**
     * Lower and upper acreage bounds that split new homes into three bands for the sale handling
     * fee; both come from one two-element array.
     */
    private double sepPriceLowRate;
    private double sepPriceHighRate;
    /**
     * Values for the three acreage bands; calculateNewHouse passes the chosen one on as the sale
     * handling fee.
     */
    private double businessTaxLessRate;
    private double businessTaxMiddleRate;
    private double businessTaxMoreRate;
    //公证费率
    private double notaryFeeRate;
    //产权代办费率
    private double tradeHandleFeeRate;
    //二手房相关税率
    private double handSepPriceLowRate;
    /**
     * Upper house-size bound; together with handSepPriceLowRate it splits first-time buyers of
     * normal homes into three deed-tax bands.
     */
    private double handSepPriceHighRate;
    /**
     * Deed-tax multiplier for a normal second-hand home when the first-time-buyer box is
     * unchecked.
     */
    private double handFwyRate;
    //二手房交易手续费
    private double handTradeHandleFeeRate;
    /**
     * Deed-tax multipliers for the below-low, between and at-or-above-high house-size bands; the
     * last one also applies to every non-normal home.
     */
    private double handDeedTaxLessRate;
    private double handDeedTaxMiddleRate;
    private double handDeedTaxMoreRate;
    //营业税费率
    private double businessTaxRate;
    //个人所得税差额税率
    private double personalIncomeTaxRate;
    //个人所得税全额税率
    private double personalIncomeTaxFullRate;
    // 是否是差价
    private boolean isOriginalPriceMode = false;
    // 是否是普通住房
    private boolean isNormalHouse = true;
    //当前计算器模式,新房或者二手房 1为新房，2为二手房
    private int calcType = 1;
    //利率
    private Interest interest;
    /**
     * goBack dismisses this window when it is showing, instead of closing the screen.
     */
    private PopupWindow popupWindow;


    /**
     * Must run after setContentView, because the later methods use these fields without null
     * checks.
     */
    private void initViews() {
        newHouseButton = (Button) findViewById(R.id.btn_new_house);
        handHousingButton = (Button) findViewById(R.id.btn_hand_housing);
        newHouseLayout = (LinearLayout) findViewById(R.id.layout_new_house);
        handHousingLayout = (LinearLayout) findViewById(R.id.layout_hand_housing);
        originalPriceLayout = (RelativeLayout) findViewById(R.id.layout_housing_original_price);
        calculateButton = (Button) findViewById(R.id.btn_calculation);
        backButton = (Button) findViewById(R.id.btn_back);
        resetButton = (Button) findViewById(R.id.btn_reset);
        unitPriceEdit = (EditText) findViewById(R.id.et_unit_price);
        acreageEdit = (EditText) findViewById(R.id.et_acreage);
        houseSizeEdit = (EditText) findViewById(R.id.et_house_size);
        housingPriceEdit = (EditText) findViewById(R.id.et_housing_price);
        originalPriceEdit = (EditText) findViewById(R.id.et_housing_original_price);
        newHouseUnitPriceLayout = (RelativeLayout) findViewById(R.id.item_new_house_unit_price);
        newHouseAcreageLayout = (RelativeLayout) findViewById(R.id.item_new_house_acreage);
        purchasedFiveYearsCheckBox = (CheckBox) findViewById(R.id.cb_house_purchased_five_years);
        firstTimeBuyerCheckBox = (CheckBox) findViewById(R.id.cb_first_time_buyer);
        sellerOnlyHousingCheckBox = (CheckBox) findViewById(R.id.cb_seller_only_housing);
        newHouseBottomLine = (ImageView) findViewById(R.id.iv_bottom_line_new_house);
        handHousingBottomLine = (ImageView) findViewById(R.id.iv_bottom_line_hand_housing);
        totalPriceRadio = (RadioButton) findViewById(R.id.rd_total_price);
        differencePriceRadio = (RadioButton) findViewById(R.id.rd_difference_price);
        normalHouseRadio = (RadioButton) findViewById(R.id.rd_normal_house);
        abnormalHouseRadio = (RadioButton) findViewById(R.id.rd_abnormal_house);
    }

    /**
     * 载入利率
     */
    private void loadTaxRates(Interest interest) {
        // If either tax group is missing, the rate fields keep what they held before; on the first
        // load that is the default 0, so the calculations then produce zero amounts.
        InterestNewHouseTaxes taxes = interest.getNewhousetaxjs();
        InterestHandHouseTaxes handHouseTaxes = interest.getHandhousetaxjs();
        if (taxes == null || handHouseTaxes == null) return;
        //新房利率
        stampDutyRate = taxes.getYhs();
        notaryFeeRate = taxes.getGzf();
        deedTaxLessRate = taxes.getQs().getLess();
        deedTaxMoreRate = taxes.getQs().getMore();
        deedTaxSeparateRate = taxes.getQs().getSep();
        tradeHandleFeeRate = taxes.getCqdb();
        // Element 0 is read as the lower acreage bound and element 1 as the upper one.
        sepPriceLowRate = taxes.getMmsxfsep()[0];
        sepPriceHighRate = taxes.getMmsxfsep()[1];
        businessTaxLessRate = taxes.getMmsxf().getLess();
        businessTaxMiddleRate = taxes.getMmsxf().getMiddle();
        businessTaxMoreRate = taxes.getMmsxf().getMore();
        //二手房利率
        handTradeHandleFeeRate = handHouseTaxes.getJysxf();
        businessTaxRate = handHouseTaxes.getYys();
        personalIncomeTaxRate = handHouseTaxes.getGrsds().getCe();
        personalIncomeTaxFullRate = handHouseTaxes.getGrsds().getZe();
        // Same layout as the new-home array: element 0 is the lower house-size bound and element 1
        // the upper one.
        handSepPriceLowRate = handHouseTaxes.getQs().getWy().getSep()[0];
        handSepPriceHighRate = handHouseTaxes.getQs().getWy().getSep()[1];
        handDeedTaxLessRate = handHouseTaxes.getQs().getWy().getLess();
        handDeedTaxMiddleRate = handHouseTaxes.getQs().getWy().getMiddle();
        handDeedTaxMoreRate = handHouseTaxes.getQs().getWy().getMore();
        handFwyRate = handHouseTaxes.getQs().getFwy();
    }

    /**
     * 切换新房/二手房
     *
     * @param newHouseMode 是否是新房模式
     */
    private void switchHouseType(boolean newHouseMode) {
        // The layouts and tab styles are set as exact opposites, so one form is visible at a time;
        // the selected tab gets the first colour of each pair.
        newHouseLayout.setVisibility(newHouseMode ? View.VISIBLE : View.GONE);
        handHousingLayout.setVisibility(newHouseMode ? View.GONE : View.VISIBLE);
        newHouseButton.setBackgroundColor(Color.parseColor(newHouseMode ? "#FFFFFF" : "#f0f0f0"));
        newHouseButton.setTextColor(Color.parseColor(newHouseMode ? "#1eb7d6" : "#747474"));
        handHousingButton.setBackgroundColor(Color.parseColor(newHouseMode ? "#f0f0f0" : "#FFFFFF"));
        handHousingButton.setTextColor(Color.parseColor(newHouseMode ? "#747474" : "#1eb7d6"));
        // Each bottom line shows under the tab that is not selected.
        newHouseBottomLine.setVisibility(newHouseMode ? View.INVISIBLE : View.VISIBLE);
        handHousingBottomLine.setVisibility(newHouseMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Every control reports to this activity's onClick or onCheckedChanged, which tell the
     * controls apart by reference.
     */
    private void bindListeners() {
        newHouseButton.setOnClickListener(this);
        handHousingButton.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        unitPriceEdit.setOnClickListener(this);
        acreageEdit.setOnClickListener(this);
        houseSizeEdit.setOnClickListener(this);
        housingPriceEdit.setOnClickListener(this);
        originalPriceEdit.setOnClickListener(this);
        newHouseUnitPriceLayout.setOnClickListener(this);
        newHouseAcreageLayout.setOnClickListener(this);
        totalPriceRadio.setOnCheckedChangeListener(this);
        differencePriceRadio.setOnCheckedChangeListener(this);
        normalHouseRadio.setOnCheckedChangeListener(this);
        abnormalHouseRadio.setOnCheckedChangeListener(this);
    }

    /**
     * 设置默认状态
     */
    private void initDefaults() {
        // This runs after bindListeners, so wherever these calls change a radio's state,
        // onCheckedChanged fires and brings isOriginalPriceMode, isNormalHouse and the
        // original-price row into line.
        totalPriceRadio.setChecked(true);
        normalHouseRadio.setChecked(true);
        purchasedFiveYearsCheckBox.setChecked(false);
        firstTimeBuyerCheckBox.setChecked(false);
        sellerOnlyHousingCheckBox.setChecked(false);
        // With no cached interest, the rate fields keep their default of 0.
        interest = InterestCache.getInterest();
        if (interest != null) loadTaxRates(interest);
    }

    /**
     * 计算
     */
    private void calculate() {
        // calcType starts at 1 and changes only through the tab clicks in onClick, so the new-home
        // path runs until the second-hand tab is pressed.
        if (calcType == 1) {
            // Records a user click event under a name that differs per tab, then computes.
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "loancal_tax_newhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            calculateNewHouse();
        } else {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "loancal_tax_secondhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            calculateHandHousing();
        }
    }

    /**
     * Computes the buyer's deed tax and trade handling fee and the seller's business tax and
     * income tax for a second-hand sale; the price fields are entered in units of ten thousand and
     * scaled up here.
     */
    private void calculateHandHousing() {
        // deedTax starts at 0 because the first-time-buyer chain below has no final else; it stays
        // 0 when none of the band tests holds, as with NaN bounds.
        double deedTax = 0, tradeHandleFee, businessTax, individualIncomeTax;
        double houseSize;
        double housingPrice;
        double originPrice;
        String houseSizeString = houseSizeEdit.getText().toString().trim();
        String housingPriceString = housingPriceEdit.getText().toString().trim();
        String originalPriceString = originalPriceEdit.getText().toString().trim();
        String message = "";
        // The else-if chain reports only the first missing or zero field, and text such as "."
        // counts as zero through parseOrZero. The original price is checked only in difference
        // mode.
        if (houseSizeString.length() == 0 || ((parseOrZero(houseSizeString) == 0))) {
            message += getString(R.string.please_enter) + getString(R.string.house_size);
        } else if (housingPriceString.length() == 0 || ((parseOrZero(housingPriceString) == 0))) {
            message += getString(R.string.please_enter) + getString(R.string.housing_price);
        } else if (isOriginalPriceMode && (originalPriceString.length() == 0 || ((parseOrZero(originalPriceString) == 0)))) {
            message += getString(R.string.please_enter) + getString(R.string.housing_original_price);
        }
        if (message.length() != 0) {
            TipsToast.getInstance().showWarning(message);
        } else {
            // Validation has already parsed these strings to non-zero values, so the empty-string
            // fallback is not reached here.
            houseSize = Double.parseDouble(houseSizeString.length() == 0 ? 0 + "" : houseSizeString);
            // Example: an entry of 150 becomes 1,500,000.
            housingPrice = Double.parseDouble(housingPriceString.length() == 0 ? 0 + "" : housingPriceString) * 10000;
            // parseOrZero turns an empty original price, allowed in total-price mode, into 0.
            originPrice = parseOrZero(originalPriceString) * 10000;
            //交易手续费
            tradeHandleFee = houseSize * handTradeHandleFeeRate;
            //营业税
            if (!purchasedFiveYearsCheckBox.isChecked()) {
                businessTax = businessTaxRate * housingPrice;
            } else if (isNormalHouse) {
                businessTax = 0;
            } else {
                if (isOriginalPriceMode) {
                    // Example: price 150 and original 100 give a taxable 500,000; an original
                    // above the price clamps the base to 0, so the tax is never negative.
                    businessTax = businessTaxRate * (Math.max(0, housingPrice - originPrice));
                } else {
                    businessTax = businessTaxRate * housingPrice;
                }
            }
            //个人所得税
            if (purchasedFiveYearsCheckBox.isChecked()) {
                if (sellerOnlyHousingCheckBox.isChecked()) {
                    individualIncomeTax = 0;
                } else {
                    if (isOriginalPriceMode) {
                        individualIncomeTax = personalIncomeTaxRate * (Math.max(0, housingPrice - originPrice));
                    } else {
                        individualIncomeTax = personalIncomeTaxFullRate * housingPrice;
                    }
                }
            } else {
                if (isOriginalPriceMode) {
                    individualIncomeTax = personalIncomeTaxRate * (Math.max(0, housingPrice - originPrice));
                } else {
                    individualIncomeTax = personalIncomeTaxFullRate * housingPrice;
                }
            }
            //契税
            if (isNormalHouse) {
                if (firstTimeBuyerCheckBox.isChecked()) {
                    if (houseSize < handSepPriceLowRate) {
                        deedTax = handDeedTaxLessRate * housingPrice;
                    } else if ((houseSize >= handSepPriceLowRate) && (houseSize < handSepPriceHighRate)) {
                        deedTax = handDeedTaxMiddleRate * housingPrice;
                    } else if (houseSize >= handSepPriceHighRate) {
                        deedTax = handDeedTaxMoreRate * housingPrice;
                    }
                } else {
                    deedTax = handFwyRate * housingPrice;
                }
            } else {
                deedTax = handDeedTaxMoreRate * housingPrice;
            }

            // calc_tag 2 makes the result screen show the second-hand layout and work out buyer
            // and seller totals; these key names must match the ones it reads.
            Intent intent = new Intent(TaxesCalcActivity.this, TaxesCalcResultActivity.class);
            intent.putExtra("calc_tag", 2);
            intent.putExtra("calc_deed_tax", deedTax);
            intent.putExtra("calc_trade_handle_fee", tradeHandleFee);
            intent.putExtra("calc_business_tax", businessTax);
            intent.putExtra("calc_individual_income_tax", individualIncomeTax);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }
    }

    /**
     * Computes new-home fees from unit price times acreage; unlike the second-hand path, the price
     * is used as entered, with no scaling by ten thousand.
     */
    private void calculateNewHouse() {
        double housingPrice, stampDuty, notaryFees, deedTax, propertyHandleFee, houseSaleHandleFee;
        String unitPriceString = unitPriceEdit.getText().toString().trim();
        String acreageString = acreageEdit.getText().toString().trim();
        String message = "";
        // As in the second-hand path, only the first missing or zero field is reported.
        if (unitPriceString.length() == 0 || ((parseOrZero(unitPriceString) == 0))) {
            message += getString(R.string.please_enter) + getString(R.string.unit_price);
        } else if (acreageString.length() == 0 || ((parseOrZero(acreageString) == 0))) {
            message += getString(R.string.please_enter) + getString(R.string.acreage);
        }
        if (message.length() != 0) {
            TipsToast.getInstance().showWarning(message);
        } else {
            double unitPrice, acreage;
            unitPrice = Double.parseDouble(unitPriceString.length() == 0 ? 0 + "" : unitPriceString);
            acreage = Double.parseDouble(acreageString.length() == 0 ? 0 + "" : acreageString);
            //计算房款
            housingPrice = unitPrice * acreage;
            //印花税
            stampDuty = housingPrice * stampDutyRate;
            //公证费
            notaryFees = housingPrice * notaryFeeRate;
            //产权代办费
            propertyHandleFee = housingPrice * tradeHandleFeeRate;
            //契税
            deedTax = (acreage < deedTaxSeparateRate ? deedTaxLessRate : deedTaxMoreRate) * housingPrice;
            //买方交易手续税
            houseSaleHandleFee = (acreage <= sepPriceLowRate ? businessTaxLessRate
                    : (acreage > sepPriceLowRate && acreage < sepPriceHighRate) ? businessTaxMiddleRate
                    : (acreage >= sepPriceHighRate) ? businessTaxMoreRate : 0);
            Intent intent = new Intent(this, TaxesCalcResultActivity.class);
            // calc_tag 1 selects the new-home layout on the result screen.
            intent.putExtra("calc_tag", 1);
            intent.putExtra("calc_housing_price", housingPrice);
            intent.putExtra("calc_stamp_duty", stampDuty);
            intent.putExtra("calc_notary_fees", notaryFees);
            intent.putExtra("calc_deed_tax", deedTax);
            intent.putExtra("calc_property_entrusted_handle_fee", propertyHandleFee);
            intent.putExtra("calc_house_sale_handle_fee", houseSaleHandleFee);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }
    }

    /** The number that the text of an amount field holds, or 0 for text such as "." that holds none. */
    static double parseOrZero(String s) {
        // Any text that Double.parseDouble rejects maps to 0, so callers treat unparsable input
        // and zero alike; only NumberFormatException is caught.
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 重置
     */
    private void resetInputs() {
        // Clears the inputs and restores the same radio and checkbox defaults as initDefaults;
        // calcType, the visible tab and the loaded rates stay as they are.
        unitPriceEdit.setText("");
        acreageEdit.setText("");
        houseSizeEdit.setText("");
        housingPriceEdit.setText("");
        originalPriceEdit.setText("");
        purchasedFiveYearsCheckBox.setChecked(false);
        firstTimeBuyerCheckBox.setChecked(false);
        sellerOnlyHousingCheckBox.setChecked(false);
        // Checking the defaults fires onCheckedChanged, which resets isOriginalPriceMode and
        // isNormalHouse and hides the original-price row; the explicit false calls repeat what
        // those callbacks already do.
        totalPriceRadio.setChecked(true);
        differencePriceRadio.setChecked(false);
        normalHouseRadio.setChecked(true);
        abnormalHouseRadio.setChecked(false);
    }

    /**
     * 返回上一界面
     */
    private void goBack() {
        // An open popup is closed first, so one back press dismisses it and a second one leaves
        // the screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        finish();
        // Reverses the slide-in used when this screen was opened.
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before bindListeners and initDefaults, which use the found views;
        // initDefaults comes last so its setChecked calls reach onCheckedChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxes_calc);
        initViews();
        bindListeners();
        initDefaults();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checked radio unchecks its partner itself. The partner's own callback then arrives
        // with isChecked false and does nothing, so there is no loop, and the flags follow the
        // radio checked last.
        if (buttonView == totalPriceRadio) {
            if (isChecked) {
                differencePriceRadio.setChecked(false);
                isOriginalPriceMode = false;
                originalPriceLayout.setVisibility(View.GONE);
            }
        } else if (buttonView == differencePriceRadio) {
            if (isChecked) {
                isOriginalPriceMode = true;
                originalPriceLayout.setVisibility(View.VISIBLE);
                totalPriceRadio.setChecked(false);
            }
        } else if (buttonView == normalHouseRadio) {
            if (isChecked) {
                isNormalHouse = true;
                abnormalHouseRadio.setChecked(false);
            }
        } else if (buttonView == abnormalHouseRadio) {
            if (isChecked) {
                isNormalHouse = false;
                normalHouseRadio.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tab clicks set calcType first, because calculate reads it; then they hide the keyboard
        // and swap the visible form.
        if (view == newHouseButton) {
            calcType = 1;
            DeviceInfoUtils.hideKeyboard(TaxesCalcActivity.this);
            switchHouseType(true);
        } else if (view == handHousingButton) {
            calcType = 2;
            DeviceInfoUtils.hideKeyboard(TaxesCalcActivity.this);
            switchHouseType(false);
        } else if (view == calculateButton) {
            calculate();
        } else if (view == backButton) {
            goBack();
        } else if (view == newHouseUnitPriceLayout) {
            // A tap on the row makes the unit-price field focusable and puts its cursor at the
            // end; taps on the other fields likewise move their cursor to the end of the existing
            // text.
            unitPriceEdit.setFocusable(true);
            unitPriceEdit.setSelection(unitPriceEdit.length());
        } else if (view == acreageEdit) {
            acreageEdit.setSelection(acreageEdit.length());
        } else if (view == houseSizeEdit) {
            houseSizeEdit.setSelection(houseSizeEdit.length());
        } else if (view == housingPriceEdit) {
            housingPriceEdit.setSelection(housingPriceEdit.length());
        } else if (view == originalPriceEdit) {
            originalPriceEdit.setSelection(originalPriceEdit.length());
        } else if (view == resetButton) {
            resetInputs();
        }
    }

}
