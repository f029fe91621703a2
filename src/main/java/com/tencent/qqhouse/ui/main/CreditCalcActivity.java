/*
 * Drives a mortgage calculator screen where the user picks a loan type (commercial, provident fund
 * or a mix of both), a repayment method (equal installments or equal principal) and, for single
 * loans, whether the amount comes from unit price and area or is typed as a total. Annual rates
 * come from InterestCache and are copied into providentFundRate and commercialRate by
 * updatePercentages whenever the loan type, rate row or term changes; the calculation methods read
 * only those two fields. initViews must run before the other setup steps because they use the
 * views it finds. Each calculation fills a CreditCalcResult and hands it to CalcResultActivity,
 * while visibility helpers keep the input rows in step with the chosen type and mode.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.CreditCalcResult;
import com.tencent.qqhouse.model.pojo.Interest;
import com.tencent.qqhouse.model.pojo.InterestInfo;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.PickerDialog;
import com.tencent.qqhouse.ui.view.PickerListener;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.InterestCache;
import com.tencent.qqhouse.utils.MoneyFormatter;

/**
 * The activity is its own click, checked-change and picker listener, so each callback tells its
 * sources apart by comparing the incoming view with the fields below.
 */
public class CreditCalcActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, PickerListener
{

    /**
     * View references filled by initViews; they stay null until onCreate has called it, so no
     * handler may run earlier.
     */
    private Button btnBack;
    private Button btnCalculation;
    private Button btnProvidentFund; // 公积金贷款
    private Button btnBusinessLoan; // 商业贷款
    private Button btnCombination; // 组合贷款
    private RadioButton rdEqualInterest; // 等额本息
    private RadioButton rdEqualPrincipal; // 等额本金
    private EditText etUnitPrice; // 单价
    private EditText etAcreage; // 面积
    private EditText etTotalLoans; // 总贷款额
    private EditText etFundLoans; // 公积金
    private EditText etCommercialLoans; // 商业
    private TextView txtDownpaymentScale; // 首付百分比
    private TextView txtMortgageYears; // 还款年限
    private TextView txtPercentage; // 商业贷款,公积金贷款
    private RelativeLayout itemDownpaymentScale;
    private RelativeLayout itemMortgageYears;
    private RelativeLayout itemPercentage;
    private LinearLayout layoutCombinationPercentage;
    // 组合贷款，商业贷款百分比
    private TextView txtCommercialPercentage;
    private ImageView dividerLineLeft;
    private ImageView dividerLineRight;

    /**
     * One picker dialog serves all four picker rows; the row view passed to setData comes back in
     * onPick to say which value was picked.
     */
    private PickerDialog pickerDialog;
    private RelativeLayout layoutCalculationMethods;
    private RelativeLayout layoutUnitPrice;
    private RelativeLayout layoutAcreage;
    private RelativeLayout layoutTotalLoans;
    private RelativeLayout layoutFundLoans;
    private RelativeLayout layoutCommercialLoans;
    private TextView txtCombinationPercentageText;

    private RadioButton rdByPriceCalc; // 按总价计算
    private RadioButton rdByTotalLoans; // 按总贷款额计算
    private Button btnTaxesCalc;
    private RelativeLayout itemCombinationPercentage;
    private TextView editCombinationProvidentFundPercentage;
    private Button btnReset;

    private ImageView ivLineLeft;
    private ImageView ivLineRight;

    private TextView editCombinationBusinessFundPercentage;
    // 贷款方式
    private static final int BUSINESS_LOAN = 1;
    /**
     * loanType only ever holds one of these three codes, and both the calculations and the rate
     * labels branch on it.
     */
    private static final int PROVIDENT_FUND_LOAN = 2;
    private static final int COMBINATION_LOAN = 3;

    /**
     * Annual rates as fractions, shown multiplied by 100; they stay 0.0 until updatePercentages
     * finds a matching rate row and keep their last value when a later lookup finds none.
     */
    private double providentFundRate;
    private double commercialRate;

    /**
     * Picker choices loaded from resources in initData; downpaymentIndex and mortgageYears are
     * positions into these two arrays.
     */
    private String[] downpaymentScaleArray;
    private String[] mortgageYearsArray;
    /**
     * One label per rate row of interest.getData(); it stays null when no cached rates exist, and
     * the rate pickers then refuse to open.
     */
    private String[] percentageArray;

    private int loanType = BUSINESS_LOAN;
    /**
     * Index into downpaymentScaleArray; the loaned share is 1 - index * 0.1, so the default 3
     * lends 70% of the price.
     */
    private int downpaymentIndex = 3;
    /**
     * Term in years, set as picker index + 1, so the default 20 matches mortgageYearsArray[19]
     * shown by initData.
     */
    private int mortgageYears = 20;
    /**
     * Row of interest.getData() whose rates are used; the single and combination rate pickers
     * share it.
     */
    private int selectedPercentageIndex = 0;

    /**
     * Cached rate table read once in initData and consulted again on every rate refresh.
     */
    private Interest interest;

    // 初始化界面控件
    private void initViews()
    {
        btnBusinessLoan = (Button)findViewById(R.id.btn_business_loan);
        btnProvidentFund = (Button)findViewById(R.id.btn_provident_fund);
        btnCombination = (Button)findViewById(R.id.btn_combination);
        rdEqualInterest = (RadioButton)findViewById(R.id.rd_equal_interest);
        rdEqualPrincipal = (RadioButton)findViewById(R.id.rd_equal_principal);
        layoutCalculationMethods = (RelativeLayout)findViewById(R.id.layout_calculation_methods);
        rdByPriceCalc = (RadioButton)findViewById(R.id.rd_by_price_calc);
        rdByTotalLoans = (RadioButton)findViewById(R.id.rd_by_total_loans);
        layoutUnitPrice = (RelativeLayout)findViewById(R.id.layout_unit_price);
        etUnitPrice = (EditText)findViewById(R.id.et_unit_price);
        layoutAcreage = (RelativeLayout)findViewById(R.id.layout_acreage);
        etAcreage = (EditText)findViewById(R.id.et_acreage);
        layoutTotalLoans = (RelativeLayout)findViewById(R.id.layout_total_loans);
        etTotalLoans = (EditText)findViewById(R.id.et_total_loans);
        layoutFundLoans = (RelativeLayout)findViewById(R.id.layout_fund_loans);
        etFundLoans = (EditText)findViewById(R.id.et_fund_loans);
        layoutCommercialLoans = (RelativeLayout)findViewById(R.id.layout_commercial_loans);
        etCommercialLoans = (EditText)findViewById(R.id.et_commercial_loans);
        txtDownpaymentScale = (TextView)findViewById(R.id.txt_downpayment_scale_click);
        txtMortgageYears = (TextView)findViewById(R.id.txt_mortgage_years_click);
        txtPercentage = (TextView)findViewById(R.id.txt_percentage_click);
        txtCommercialPercentage = (TextView)findViewById(R.id.et_commercial_percentage);
        btnCalculation = (Button)findViewById(R.id.btn_calculation);
        btnBack = (Button)findViewById(R.id.btn_back);
        btnTaxesCalc = (Button)findViewById(R.id.btn_TaxesCalc);
        btnReset = (Button)findViewById(R.id.btn_reset);
        txtCombinationPercentageText = (TextView)findViewById(R.id.txt_combination_percentage_text);
        itemDownpaymentScale = (RelativeLayout)findViewById(R.id.item_downpayment_scale);
        itemMortgageYears = (RelativeLayout)findViewById(R.id.item_mortgage_years);
        itemPercentage = (RelativeLayout)findViewById(R.id.item_percentage);
        itemCombinationPercentage = (RelativeLayout)findViewById(R.id.item_combination_percentage);
        editCombinationProvidentFundPercentage = (TextView)findViewById(R.id.edit_combination_provident_fund_percentage);
        editCombinationBusinessFundPercentage = (TextView)findViewById(R.id.edit_combination_business_fund_percentage);
        ivBottomLineBusinessLoan = (ImageView)findViewById(R.id.iv_bottom_line_business_loan);
        ivBottomLineProvidentFund = (ImageView)findViewById(R.id.iv_bottom_line_provident_fund);
        ivBottomLineCombination = (ImageView)findViewById(R.id.iv_bottom_line_combination);
        layoutCombinationPercentage = (LinearLayout)findViewById(R.id.layout_combination_percentage);
        dividerLineLeft = (ImageView)findViewById(R.id.divider_line_left);
        dividerLineRight = (ImageView)findViewById(R.id.divider_line_right);
        ivLineLeft = (ImageView)findViewById(R.id.iv_line_left);
        ivLineRight = (ImageView)findViewById(R.id.iv_line_right);
        // The dialog is created here so bindListeners can attach this activity as its listener.
        pickerDialog = new PickerDialog(this);
    }

    /**
     * Copies the rates for the chosen row and term into the rate fields, then shows them as
     * percentages. Terms above 5 years use the getMore rates and terms of 5 or less the getLess
     * rates, so 5 years gives getLess and 6 gives getMore. The parameter shadows the mortgageYears
     * field.
     */
    private void updatePercentages(int mortgageYears, int selectedIndex)
    {
        if (interest != null)
        {
            InterestInfo[] interestInfos = interest.getData();
            // With no cached data or an index past the end, the rate fields keep their old values,
            // but the labels below are still rewritten from them.
            if (interestInfos != null && selectedIndex < interestInfos.length)
            {
                InterestInfo interestInfo = interestInfos[selectedIndex];
                if (mortgageYears > 5)
                {
                    providentFundRate = interestInfo.getGjj().getMore();
                    commercialRate = interestInfo.getSd().getMore();
                }
                else
                {
                    providentFundRate = interestInfo.getGjj().getLess();
                    commercialRate = interestInfo.getSd().getLess();
                }
            }
        }
        // The combination fund label always shows the fund rate; the other two labels follow the
        // loan type, showing the fund rate only for provident fund loans and the commercial rate
        // for the other two types.
        editCombinationProvidentFundPercentage.setText(MoneyFormatter
            .format(providentFundRate * 100));
        if (loanType == PROVIDENT_FUND_LOAN)
        {
            txtCommercialPercentage.setText(MoneyFormatter.format(providentFundRate * 100));
            editCombinationBusinessFundPercentage.setText(MoneyFormatter
                .format(providentFundRate * 100));
        }
        else if (loanType == BUSINESS_LOAN)
        {
            txtCommercialPercentage.setText(MoneyFormatter.format(commercialRate * 100));
            editCombinationBusinessFundPercentage.setText(MoneyFormatter
                .format(commercialRate * 100));
        }
        else
        {
            txtCommercialPercentage.setText(MoneyFormatter.format(commercialRate * 100));
            editCombinationBusinessFundPercentage.setText(MoneyFormatter
                .format(commercialRate * 100));
        }
    }

    /**
     * Passes the result as a Serializable extra; is_need_list is true only when equal principal is
     * checked, the method whose monthly amounts change month to month.
     */
    private void openResult(CreditCalcResult result)
    {
        Intent intent = new Intent(this, CalcResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("calc_result", result);
        bundle.putBoolean("is_need_list", rdEqualPrincipal.isChecked());
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Checks exactly one of the two repayment radios. setChecked notifies onCheckedChanged only
     * when the state actually changes, so the nested callback it triggers re-applies the same
     * state and stops there.
     */
    private void setRepaymentMethod(boolean isEqualInterest)
    {
        rdEqualInterest.setChecked(isEqualInterest);
        rdEqualPrincipal.setChecked(!isEqualInterest);
    }

    /**
     * Routes every interactive view to this activity; it needs the fields filled by initViews, or
     * these calls would hit null references.
     */
    private void bindListeners()
    {
        btnBusinessLoan.setOnClickListener(this);
        btnProvidentFund.setOnClickListener(this);
        btnCombination.setOnClickListener(this);
        rdEqualInterest.setOnCheckedChangeListener(this);
        rdEqualPrincipal.setOnCheckedChangeListener(this);
        rdByPriceCalc.setOnCheckedChangeListener(this);
        rdByTotalLoans.setOnCheckedChangeListener(this);
        btnCalculation.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnTaxesCalc.setOnClickListener(this);
        itemDownpaymentScale.setOnClickListener(this);
        itemMortgageYears.setOnClickListener(this);
        itemCombinationPercentage.setOnClickListener(this);
        itemPercentage.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        pickerDialog.setPickerListener(this);
    }

    /**
     * In total-loans mode only the total row is shown; in price mode the unit price, area and
     * down-payment rows appear instead. The two mode radios are kept opposite.
     */
    private void setPriceModeVisibility(boolean isByTotalLoans)
    {
        rdByPriceCalc.setChecked(!isByTotalLoans);
        rdByTotalLoans.setChecked(isByTotalLoans);
        layoutUnitPrice.setVisibility(isByTotalLoans ? View.GONE : View.VISIBLE);
        layoutAcreage.setVisibility(isByTotalLoans ? View.GONE : View.VISIBLE);
        layoutTotalLoans.setVisibility(isByTotalLoans ? View.VISIBLE : View.GONE);
        itemDownpaymentScale.setVisibility(isByTotalLoans ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the defaults (down payment index 3, a 20-year term, equal installments, total-loans
     * input and the non-combination layout), then builds the rate picker labels from
     * InterestCache.
     */
    private void initData()
    {
        downpaymentScaleArray = getResources().getStringArray(R.array.downpayment_scale_array);
        // Index 3 matches the downpaymentIndex default, so label and calculation agree.
        txtDownpaymentScale.setText(downpaymentScaleArray[3]);

        mortgageYearsArray = getResources().getStringArray(R.array.mortgage_years_array);
        // Index 19 is the 20-year default because mortgageYears is picker index + 1.
        txtMortgageYears.setText(mortgageYearsArray[19]);

        setRepaymentMethod(true);
        setPriceModeVisibility(true);
        // loanType is still BUSINESS_LOAN at this point, so this call also re-applies the
        // total-loans price mode chosen just above.
        setLoanTypeVisibility(false);

        interest = InterestCache.getInterest();

        if(interest!= null){
            InterestInfo[] interestInfos = interest.getData();
            if(interestInfos!= null){
                percentageArray = new String[interestInfos.length];
                for (int i = 0; i < interestInfos.length; i++)
                {
                    percentageArray[i] = interestInfos[i].getInfo();
                }
                // Loads the row 0 rates into the rate fields so a calculation made before any pick
                // uses real rates rather than 0.
                updatePercentages(mortgageYears, 0);
                txtPercentage.setText(String.valueOf(percentageArray[0]));
                txtCombinationPercentageText
                    .setText(String.valueOf(percentageArray[0]));
            }
        }

    }

    /**
     * Combination hides the calculation-method, price and total rows and shows the fund and
     * commercial amount rows. For other types it first shows all price rows, then lets
     * setPriceModeVisibility hide the ones the current mode does not use, so loanType must already
     * hold the new type when this is called.
     */
    private void setLoanTypeVisibility(boolean isCombination)
    {
        layoutCalculationMethods.setVisibility(isCombination ? View.GONE : View.VISIBLE);
        layoutUnitPrice.setVisibility(isCombination ? View.GONE : View.VISIBLE);
        layoutAcreage.setVisibility(isCombination ? View.GONE : View.VISIBLE);
        layoutTotalLoans.setVisibility(isCombination ? View.GONE : View.VISIBLE);
        layoutFundLoans.setVisibility(isCombination ? View.VISIBLE : View.GONE);
        layoutCommercialLoans.setVisibility(isCombination ? View.VISIBLE : View.GONE);
        if (loanType != COMBINATION_LOAN)
        {
            setPriceModeVisibility(rdByTotalLoans.isChecked());
        }
    }

    /**
     * Sends a click event and dispatches to the calculation matching loanType and the repayment
     * method. The event goes out before any input validation, so clicks that end in a warning are
     * counted too.
     */
    private void onCalculate()
    {
        if (loanType == BUSINESS_LOAN || loanType == PROVIDENT_FUND_LOAN)
        {
            // Commercial and provident fund clicks share one code path but report under different
            // event names.
            String event = loanType == BUSINESS_LOAN ? "loancal_commercialloan_clicknum"
                : "loancal_fundloan_clicknum";
            if (rdEqualInterest.isChecked())
            {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), event,
                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                calculateEqualInterest();
            }
            else if (rdEqualPrincipal.isChecked())
            {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), event,
                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                calculateEqualPrincipal();
            }
        }
        else if (loanType == COMBINATION_LOAN)
        {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                "loancal_mixedloan_clicknum",
                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            // Combination loans have their own calculation that handles both repayment methods
            // inside it.
            calculateMixedLoan();
        }
    }

    /**
     * Validates both amounts, then treats the fund and commercial parts as two loans at their own
     * monthly rates over the same term and adds their payments. Amounts are multiplied by 10000,
     * so an input of 50 becomes 500,000; the total price stays 0 because no price is entered in
     * this mode.
     */
    private void calculateMixedLoan()
    {
        String inputCommercialLoans = etCommercialLoans.getText().toString();
        String inputFundLoans = etFundLoans.getText().toString();

        String message = "";

        // The fund amount is checked first, so when both are missing only the fund warning
        // appears.
        if (TextUtils.isEmpty(inputFundLoans) || TaxesCalcActivity.parseOrZero(inputFundLoans) == 0)
        {
            message = getString(R.string.please_enter) + getString(R.string.fund_loans);
        }
        else
        {
            if (TextUtils.isEmpty(inputCommercialLoans)
                    || TaxesCalcActivity.parseOrZero(inputCommercialLoans) == 0)
            {
                message = getString(R.string.please_enter)
                        + getString(R.string.commercial_loans);
            }
        }

        if (!TextUtils.isEmpty(message))
        {
            TipsToast.getInstance().showWarning(message);
        }
        else
        {
            // Despite the names, these are monthly rates: each annual fraction divided by 12.
            double dailyRateCommercial = commercialRate / 12;
            double dailyRateFund = providentFundRate / 12;

            double fundLoans = Double.parseDouble(inputFundLoans)
                    * 10000.0;
            double commercialLoans = Double.parseDouble(inputCommercialLoans)
                    * 10000.0;

            CreditCalcResult result = new CreditCalcResult();

            result.setTotalPayingBack(0);
            result.setTotalLoans(fundLoans + commercialLoans);
            result.setLoanMonths(mortgageYears * 12);

            if (rdEqualInterest.isChecked())
            {
                // Sum of two annuity payments, each P·r·(1+r)^n / ((1+r)^n − 1) with its own
                // principal P and rate r over n = loan months.
                result.setMonthlyRepayments((fundLoans * dailyRateFund
                        * Math.pow(1 + dailyRateFund, result.getLoanMonths()))
                        / (Math.pow(1 + dailyRateFund, result.getLoanMonths()) - 1)

                        + (commercialLoans * dailyRateCommercial
                                * Math.pow(1 + dailyRateCommercial,
                                        result.getLoanMonths()))
                        / (Math.pow(1 + dailyRateCommercial, result.getLoanMonths()) - 1));

                // Every month pays the same amount, so the array simply repeats the single
                // combined payment.
                double[] monthlyRepaymentsArray = new double[mortgageYears
                        * 12];

                for (int i = 0; i < monthlyRepaymentsArray.length; i++)
                {
                    monthlyRepaymentsArray[i] = result.getMonthlyRepayments();
                }

                result.setMonthlyRepaymentsArray(monthlyRepaymentsArray);
                // Total repaid is the combined payment times the months; interest is whatever
                // exceeds the combined principal.
                result.setTotalRepayments(result.getMonthlyRepayments()
                        * result.getLoanMonths());
                result.setInterestPaid(result.getTotalRepayments()
                        - result.getTotalLoans());
                result.setFirstMonthRepayment(result.getMonthlyRepayments());

            }
            else if (rdEqualPrincipal.isChecked())
            {
                double[] monthlyRepaymentsArray = new double[result.getLoanMonths()];
                double[] monthlyRepaymentsArrayCommercial = new double[result.getLoanMonths()];
                double[] monthlyRepaymentsArrayFund = new double[result
                        .getLoanMonths()];

                double temp1 = 0;
                double temp2 = 0;

                // Month i pays P/n of principal plus interest on the P − i·P/n still owed, worked
                // out for each part at its own rate; temp1 collects the commercial total and temp2
                // the fund total.
                for (int i = 0; i < result.getLoanMonths(); i++)
                {
                    monthlyRepaymentsArrayCommercial[i] = commercialLoans
                            / monthlyRepaymentsArrayCommercial.length
                            + (commercialLoans - i
                                    * (commercialLoans / monthlyRepaymentsArrayCommercial.length))
                            * dailyRateCommercial;
                    temp1 += monthlyRepaymentsArrayCommercial[i];

                    monthlyRepaymentsArrayFund[i] = fundLoans
                            / monthlyRepaymentsArrayFund.length
                            + (fundLoans - i
                                    * (fundLoans / monthlyRepaymentsArrayFund.length))
                            * dailyRateFund;

                    monthlyRepaymentsArray[i] = monthlyRepaymentsArrayCommercial[i]
                            + monthlyRepaymentsArrayFund[i];
                    temp2 += monthlyRepaymentsArrayFund[i];
                }

                result.setMonthlyRepaymentsArray(monthlyRepaymentsArray);
                result.setTotalRepayments(temp1 + temp2);
                // The monthly figure is the average over the term, since the real payments fall
                // each month.
                result.setMonthlyRepayments(result.getTotalRepayments()
                        / result.getLoanMonths());
                result.setInterestPaid(result.getTotalRepayments()
                        - result.getTotalLoans());
                // The first month is the largest payment, so it is stored separately from the
                // average.
                result.setFirstMonthRepayment(monthlyRepaymentsArrayCommercial[0]
                        + monthlyRepaymentsArrayFund[0]);
            }

            openResult(result);
        }
    }

    /**
     * Computes an equal-installment loan for a commercial or provident fund loan. In price mode
     * the loan is unit price × area × (1 − downpaymentIndex × 0.1); in total-loans mode the input
     * is multiplied by 10000. Example: price 20000, area 100 and index 3 give a price of 2,000,000
     * and a loan of 1,400,000.
     */
    private void calculateEqualInterest()
    {
        // 单价
        String inputUnitPrice = etUnitPrice.getText().toString();
        // 面积
        String inputArea = etAcreage.getText().toString();
        // 总贷款额
        String inputTotalLoans = etTotalLoans.getText().toString();

        String message = "";

        // Only the first missing or zero field is reported; later checks are skipped once one
        // fails.
        if (rdByPriceCalc.isChecked())
        {
            if (TextUtils.isEmpty(inputUnitPrice)
                    || TaxesCalcActivity.parseOrZero(inputUnitPrice) == 0)
            {
                message = getString(R.string.please_enter)
                        + getString(R.string.unit_price);
            }
            else
            {
                if (TextUtils.isEmpty(inputArea) || TaxesCalcActivity.parseOrZero(inputArea) == 0)
                {
                    message = getString(R.string.please_enter)
                            + getString(R.string.acreage);
                }
            }
        }
        else if (rdByTotalLoans.isChecked())
        {
            if (TextUtils.isEmpty(inputTotalLoans)
                    || TaxesCalcActivity.parseOrZero(inputTotalLoans) == 0)
            {
                message = getString(R.string.please_enter)
                        + getString(R.string.total_loans);
            }
        }

        if (!TextUtils.isEmpty(message))
        {
            TipsToast.getInstance().showWarning(message);
        }
        else
        {
            // 贷款利率
            double annualRate = 0;
            // 贷款月利率
            double dailyRate;
            // Any other loanType would leave the rate at 0; onCalculate only calls this for these
            // two types.
            if (loanType == BUSINESS_LOAN)
            {
                annualRate = commercialRate;
            }
            else if (loanType == PROVIDENT_FUND_LOAN)
            {
                annualRate = providentFundRate;
            }

            // dailyRate holds the monthly rate, the annual fraction divided by 12.
            dailyRate = annualRate / 12;

            CreditCalcResult result = new CreditCalcResult();

            if (rdByPriceCalc.isChecked())
            {
                double unitPrice = Double.parseDouble(inputUnitPrice);
                double area = Double.parseDouble(inputArea);
                // 贷款比例
                double payingBackPercentage = 1 - downpaymentIndex * 0.1;

                // 总价
                result.setTotalPayingBack(unitPrice * area);
                // 贷款总额
                result.setTotalLoans(result.getTotalPayingBack()
                        * payingBackPercentage);
            }
            else if (rdByTotalLoans.isChecked())
            {
                // 贷款总额
                double totalLoans = Double.parseDouble(inputTotalLoans);
                // 总价
                result.setTotalPayingBack(0);
                // 贷款总额
                result.setTotalLoans(totalLoans * 10000.0);
            }
            result.setLoanMonths(mortgageYears * 12);
            // Annuity formula M = P·r·(1+r)^n / ((1+r)^n − 1). Example: P = 1,000,000 at an annual
            // 0.049 gives r ≈ 0.0040833 and n = 240; (1+r)^240 ≈ 2.659, so M ≈ 6,544.
            result.setMonthlyRepayments((result.getTotalLoans() * dailyRate * Math
                    .pow(1 + dailyRate, result.getLoanMonths()))
                    / ((Math.pow(1 + dailyRate, result.getLoanMonths()) - 1)));

            // Equal installments mean each month's entry is the same payment M.
            double[] mmrInterestArray = new double[mortgageYears * 12];

            for (int i = 0; i < mmrInterestArray.length; i++)
            {
                mmrInterestArray[i] = result.getMonthlyRepayments();
            }

            result.setMonthlyRepaymentsArray(mmrInterestArray);
            // Total repaid is M × n, and the interest is the part of it above the principal; with
            // the example above about 1,570,700 and 570,700.
            result.setTotalRepayments(result.getMonthlyRepayments()
                    * result.getLoanMonths());
            result.setInterestPaid(result.getTotalRepayments()
                    - result.getTotalLoans());
            result.setFirstMonthRepayment(result.getMonthlyRepayments());

            openResult(result);
        }
    }

    /**
     * Uses the same validation and loan amount as calculateEqualInterest, but repays a fixed
     * principal share each month, so the payments fall over time.
     */
    private void calculateEqualPrincipal()
    {
        // 单价
        String inputUnitPrice = etUnitPrice.getText().toString();
        // 面积
        String inputArea = etAcreage.getText().toString();
        // 总贷款额
        String inputTotalLoans = etTotalLoans.getText().toString();

        String message = "";

        if (rdByPriceCalc.isChecked())
        {
            if (TextUtils.isEmpty(inputUnitPrice)
                    || TaxesCalcActivity.parseOrZero(inputUnitPrice) == 0)
            {
                message = getString(R.string.please_enter)
                        + getString(R.string.unit_price);
            }
            else
            {
                if (TextUtils.isEmpty(inputArea) || TaxesCalcActivity.parseOrZero(inputArea) == 0)
                {
                    message = getString(R.string.please_enter)
                            + getString(R.string.acreage);
                }
            }
        }
        else if (rdByTotalLoans.isChecked())
        {
            if (TextUtils.isEmpty(inputTotalLoans)
                    || TaxesCalcActivity.parseOrZero(inputTotalLoans) == 0)
            {
                message = getString(R.string.please_enter)
                        + getString(R.string.total_loans);
            }
        }

        if (!TextUtils.isEmpty(message))
        {
            TipsToast.getInstance().showWarning(message);
        }
        else
        {
            // 贷款利率
            double annualRate = 0;
            // 贷款月利率
            double dailyRate;
            if (loanType == BUSINESS_LOAN)
            {
                annualRate = commercialRate;
            }
            else if (loanType == PROVIDENT_FUND_LOAN)
            {
                annualRate = providentFundRate;
            }

            dailyRate = annualRate / 12;
            double knowMonthlyRepaymentsSum = 0;
            double[] monthlyRepaymentsArray = new double[mortgageYears
                    * 12];

            CreditCalcResult result = new CreditCalcResult();

            if (rdByPriceCalc.isChecked())
            {
                double unitPrice = Double.parseDouble(inputUnitPrice);
                double area = Double.parseDouble(inputArea);

                // 贷款比例
                double payingBackPercentage = 1 - downpaymentIndex * 0.1;

                // 总价
                result.setTotalPayingBack(unitPrice * area);
                // 贷款总额
                result.setTotalLoans(result.getTotalPayingBack()
                        * payingBackPercentage);
            }
            else if (rdByTotalLoans.isChecked())
            {
                // 贷款总额
                double totalLoans = Double.parseDouble(inputTotalLoans);
                // 总价
                result.setTotalPayingBack(0);
                // 贷款总额
                result.setTotalLoans(totalLoans * 10000.0);
            }

            result.setLoanMonths(mortgageYears * 12);
            // Month i pays P/n plus interest on P − i·P/n. Example: P = 240,000, n = 240, r =
            // 0.004 gives 1,960 in month 0 and 1,956 in month 1; total interest works out to
            // P·r·(n+1)/2 = 115,680.
            for (int i = 0; i < monthlyRepaymentsArray.length; i++)
            {
                monthlyRepaymentsArray[i] = result.getTotalLoans()
                        / monthlyRepaymentsArray.length
                        + (result.getTotalLoans() - i
                                * (result.getTotalLoans() / monthlyRepaymentsArray.length))
                        * dailyRate;
                knowMonthlyRepaymentsSum += monthlyRepaymentsArray[i];
            }

            // The headline monthly figure is the average payment; the first and largest month is
            // stored separately below.
            result.setMonthlyRepayments(knowMonthlyRepaymentsSum
                    / result.getLoanMonths());
            result.setMonthlyRepaymentsArray(monthlyRepaymentsArray);
            result.setTotalRepayments(knowMonthlyRepaymentsSum);
            result.setInterestPaid(result.getTotalRepayments()
                    - result.getTotalLoans());
            result.setFirstMonthRepayment(monthlyRepaymentsArray[0]);

            openResult(result);
        }
    }

    // 重置界面数据
    private void resetForm()
    {
        // Returns pickers, radios, rates and inputs to the initData defaults but keeps the current
        // loanType and its tab styling.
        downpaymentIndex = 3;
        if (downpaymentScaleArray != null)
        {
            txtDownpaymentScale.setText(downpaymentScaleArray[3]);
        }
        mortgageYears = 20;
        if (mortgageYearsArray != null)
        {
            txtMortgageYears.setText(mortgageYearsArray[19]);
        }
        // These setChecked calls fire onCheckedChanged, which unchecks the partner radio and
        // re-applies the price-mode layout.
        rdEqualInterest.setChecked(true);
        rdByTotalLoans.setChecked(true);
        // That price-mode layout shows the total-loans row even in combination mode, so the
        // combination layout is applied again over it.
        if (loanType == COMBINATION_LOAN)
        {
            setLoanTypeVisibility(true);
        }
        selectedPercentageIndex = 0;
        // Rates return to row 0 at the 20-year term, so they come from the getMore values.
        updatePercentages(mortgageYears, selectedPercentageIndex);
        if (percentageArray != null)
        {
            txtCombinationPercentageText
                .setText(percentageArray[selectedPercentageIndex]);
            txtPercentage.setText(percentageArray[selectedPercentageIndex]);
        }
        etUnitPrice.setText("");
        etAcreage.setText("");
        etTotalLoans.setText("");
        etFundLoans.setText("");
        etCommercialLoans.setText("");
    }

    /**
     * 退出界面
     */
    private void exitPage()
    {
        // Closes the screen with its own exit animation pair instead of the default transition.
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    /**
     * Called by pickerDialog with the row view given to setData, which tells which picker was
     * used. Rates are refreshed after every pick, since a new term can cross the 5-year threshold
     * and a new rate row changes both rates.
     */
    @Override
    public void onPick(View view, int index)
    {

        if (view == itemDownpaymentScale)
        {
            // The stored index drives the loaned share 1 − index × 0.1 used in price mode.
            downpaymentIndex = index;
            txtDownpaymentScale.setText(downpaymentScaleArray[index]);
        }
        else if (view == itemMortgageYears)
        {
            // Picker index 0 is 1 year, so index 19 is 20 years.
            mortgageYears = index + 1;
            txtMortgageYears.setText(mortgageYearsArray[index]);
        }
        else if (view == itemPercentage || view == itemCombinationPercentage)
        {
            selectedPercentageIndex = index;
            // Both rate labels are updated so the single and combination views stay in step
            // whichever picker was used.
            txtPercentage.setText(percentageArray[index]);
            txtCombinationPercentageText.setText(percentageArray[selectedPercentageIndex]);
        }

        updatePercentages(mortgageYears, selectedPercentageIndex);
    }

    /**
     * Routes the back key through exitPage so it gets the same closing animation as the back
     * button.
     */
    @Override
    public void onBackPressed()
    {
        exitPage();
    }

    /**
     * Keeps each radio pair opposite: a change on one button sets the other to the reverse state,
     * and the price-mode pair also swaps the visible input rows. Unchecks are handled too, so
     * unchecking equal installments checks equal principal.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView == rdEqualInterest)
        {
            setRepaymentMethod(isChecked);
        }
        else if (buttonView == rdEqualPrincipal)
        {
            setRepaymentMethod(!isChecked);
        }
        else if (buttonView == rdByPriceCalc)
        {
            setPriceModeVisibility(!isChecked);
        }
        else if (buttonView == rdByTotalLoans)
        {
            setPriceModeVisibility(isChecked);
        }
    }

    /**
     * Underlines under the three loan-type tabs, hidden for the selected tab and shown for the
     * others; initViews fills them like the other views.
     */
    private ImageView ivBottomLineBusinessLoan;
    private ImageView ivBottomLineProvidentFund;
    private ImageView ivBottomLineCombination;

    /**
     * Each click is matched against the fields; the three tab branches restyle all three tabs, so
     * exactly one looks selected.
     */
    @Override
    public void onClick(View v)
    {
        if (v == btnBusinessLoan)
        {
            // loanType is set first because updatePercentages and setLoanTypeVisibility below both
            // read it.
            loanType = BUSINESS_LOAN;
            dividerLineLeft.setVisibility(View.GONE);
            dividerLineRight.setVisibility(View.VISIBLE);

            ivLineLeft.setVisibility(View.VISIBLE);
            ivLineRight.setVisibility(View.GONE);

            DeviceInfoUtils.hideKeyboard(this);

            // Refreshes the rate label for the new type, since commercial and fund rates differ.
            updatePercentages(mortgageYears, selectedPercentageIndex);

            btnBusinessLoan.setBackgroundColor(getResources().getColor(
                R.color.app_bg_color));

            btnBusinessLoan.setTextColor(Color.parseColor("#1eb7d6"));
            ivBottomLineBusinessLoan.setVisibility(View.INVISIBLE);

            btnProvidentFund.setBackgroundColor(Color.parseColor("#f0f0f0"));
            btnProvidentFund.setTextColor(Color.parseColor("#747474"));
            ivBottomLineProvidentFund.setVisibility(View.VISIBLE);

            btnCombination.setBackgroundColor(Color.parseColor("#f0f0f0"));
            btnCombination.setTextColor(Color.parseColor("#747474"));
            ivBottomLineCombination.setVisibility(View.VISIBLE);
            layoutCombinationPercentage.setVisibility(View.GONE);
            itemPercentage.setVisibility(View.VISIBLE);
            // The down-payment row only matters in price mode, so it follows the mode radio.
            itemDownpaymentScale.setVisibility(rdByPriceCalc.isChecked() ? View.VISIBLE
                    : View.GONE);

            setLoanTypeVisibility(false);
        }
        else if (v == btnProvidentFund)
        {
            loanType = PROVIDENT_FUND_LOAN;
            dividerLineLeft.setVisibility(View.GONE);
            dividerLineRight.setVisibility(View.GONE);

            ivLineLeft.setVisibility(View.VISIBLE);
            ivLineRight.setVisibility(View.VISIBLE);

            DeviceInfoUtils.hideKeyboard(this);
            // Shows the fund rate in the single rate label now that the type is provident fund.
            updatePercentages(mortgageYears, selectedPercentageIndex);

            btnBusinessLoan.setBackgroundColor(Color.parseColor("#f0f0f0"));
            btnBusinessLoan.setTextColor(Color.parseColor("#747474"));
            ivBottomLineBusinessLoan.setVisibility(View.VISIBLE);

            btnProvidentFund.setBackgroundColor(getResources().getColor(
                R.color.app_bg_color));
            btnProvidentFund.setTextColor(Color.parseColor("#1eb7d6"));
            ivBottomLineProvidentFund.setVisibility(View.INVISIBLE);

            btnCombination.setBackgroundColor(Color.parseColor("#f0f0f0"));
            btnCombination.setTextColor(Color.parseColor("#747474"));
            ivBottomLineCombination.setVisibility(View.VISIBLE);
            layoutCombinationPercentage.setVisibility(View.GONE);
            itemPercentage.setVisibility(View.VISIBLE);
            itemDownpaymentScale.setVisibility(rdByPriceCalc.isChecked() ? View.VISIBLE
                    : View.GONE);

            setLoanTypeVisibility(false);
        }
        else if (v == btnCombination)
        {
            loanType = COMBINATION_LOAN;
            dividerLineLeft.setVisibility(View.VISIBLE);
            dividerLineRight.setVisibility(View.GONE);
            ivLineLeft.setVisibility(View.GONE);
            ivLineRight.setVisibility(View.VISIBLE);
            DeviceInfoUtils.hideKeyboard(this);
            updatePercentages(mortgageYears, selectedPercentageIndex);

            btnBusinessLoan.setBackgroundColor(Color.parseColor("#f0f0f0"));
            btnBusinessLoan.setTextColor(Color.parseColor("#747474"));
            ivBottomLineBusinessLoan.setVisibility(View.VISIBLE);

            btnProvidentFund.setBackgroundColor(Color.parseColor("#f0f0f0"));
            btnProvidentFund.setTextColor(Color.parseColor("#747474"));
            ivBottomLineProvidentFund.setVisibility(View.VISIBLE);

            btnCombination.setBackgroundColor(getResources().getColor(
                R.color.app_bg_color));
            btnCombination.setTextColor(Color.parseColor("#1eb7d6"));
            ivBottomLineCombination.setVisibility(View.INVISIBLE);
            layoutCombinationPercentage.setVisibility(View.VISIBLE);
            // Combination shows the paired rate row instead of the single one and has no
            // down-payment row, as both amounts are entered directly.
            itemPercentage.setVisibility(View.GONE);
            itemDownpaymentScale.setVisibility(View.GONE);
            setLoanTypeVisibility(true);
        }
        else if (v == itemDownpaymentScale)
        {
            // Pickers open only when their choices are loaded; the current label is passed as the
            // preselected value, and the row view lets onPick identify the source.
            if (downpaymentScaleArray != null)
            {
                pickerDialog.setData(getString(R.string.first_pay_percentages), downpaymentScaleArray,
                    txtDownpaymentScale.getText().toString(), v);
                pickerDialog.show();
            }
        }
        else if (v == itemMortgageYears)
        {
            if (mortgageYearsArray != null)
            {
                pickerDialog.setData(getString(R.string.mortgage_years), mortgageYearsArray,
                    txtMortgageYears.getText().toString(), v);
                pickerDialog.show();
            }
        }
        else if (v == itemPercentage)
        {
            // Both rate rows open the same choices but preselect from their own label.
            if (percentageArray != null)
            {
                pickerDialog.setData(getString(R.string.percentage), percentageArray,
                    txtPercentage.getText().toString(), v);
                pickerDialog.show();
            }
        }
        else if (v == itemCombinationPercentage)
        {
            if (percentageArray != null)
            {
                pickerDialog.setData(getString(R.string.percentage), percentageArray,
                    txtCombinationPercentageText.getText().toString(), v);
                pickerDialog.show();
            }
        }
        else if (v == btnCalculation)
        {
            // Validation and the choice of formula happen inside onCalculate and the methods it
            // calls.
            onCalculate();
        }
        else if (v == btnBack)
        {
            exitPage();
        }
        else if (v == btnTaxesCalc)
        {
            // Reports the tax button click before opening the tax calculator screen.
            BossSDKManager.trackCustomEvent(this, "loancal_tax_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            Intent intent = new Intent(this, TaxesCalcActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }
        else if (v == btnReset)
        {
            // Resetting keeps the selected loan type; only values and radios return to defaults.
            resetForm();
        }
    }

    /**
     * initViews must come before bindListeners and initData, which both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_calc);
        initViews();
        bindListeners();
        initData();
    }
}
