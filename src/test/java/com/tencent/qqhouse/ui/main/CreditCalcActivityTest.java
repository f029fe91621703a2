/*
 * Drives the loan calculator screen through Robolectric and checks the result it passes to the
 * result screen. Each test opens a fresh calculator and types amounts. It then switches the loan
 * type, repayment method, term or calculation mode by clicking views, and presses calculate. The
 * started intent carries a serialized result under "calc_result" and a flag saying whether a
 * per-month list is needed. Expected figures are recomputed here from the rates, so a change in
 * rate or rounding shows up as a mismatch.
 */
package com.tencent.qqhouse.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.CreditCalcResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rates come from the app's config/interest.json: first row business 4.9% (4.75% up to five
 * years), provident fund 3.25% (2.75% up to five years).
 */
@RunWith(NewProcessRunner.class)
public class CreditCalcActivityTest {

    private CreditCalcActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // click listeners are attached before any test clicks.
        return Robolectric.buildActivity(CreditCalcActivity.class).setup().get();
    }

    private static void type(CreditCalcActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent calculate(CreditCalcActivity activity) {
        activity.findViewById(R.id.btn_calculation).performClick();
        // Returns the intent the click started, or null when the calculator started nothing; the
        // missing-amount test uses that null to see a rejected input.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static CreditCalcResult result(Intent intent) {
        return (CreditCalcResult) intent.getSerializableExtra("calc_result");
    }

    /**
     * Equal-instalment payment M = P·r·(1+r)^n / ((1+r)^n − 1), with r the monthly rate; for
     * example annuity(1000000, 0.049, 240) is about 6544.44, the figure the first test expects.
     */
    private static double annuity(double principal, double annualRate, int months) {
        double r = annualRate / 12;
        return principal * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1);
    }

    @Test
    public void businessLoanOpensTheResultScreenWithTheMonthlyRepayment() {
        CreditCalcActivity activity = open();
        assertEquals("4.90", ((TextView) activity.findViewById(R.id.et_commercial_percentage)).getText().toString());
        // The amount field is in units of ten thousand: typing 100 yields a loan of 1000000.00 on
        // the result screen.
        type(activity, R.id.et_total_loans, "100");

        Intent intent = calculate(activity);
        assertEquals(CalcResultActivity.class.getName(), intent.getComponent().getClassName());
        // Equal instalments need no per-month list, so the flag is false; the default of true
        // makes a missing extra fail the check.
        assertFalse(intent.getBooleanExtra("is_need_list", true));
        CreditCalcResult result = result(intent);
        assertEquals(6544.44, result.getMonthlyRepayments(), 0.01);

        CalcResultActivity resultScreen = Robolectric.buildActivity(CalcResultActivity.class, intent).setup().get();
        assertEquals("1000000.00", text(resultScreen, R.id.txt_total_loans));
        assertEquals("6544.44", text(resultScreen, R.id.txt_first_month_repayment));
        // Interest paid is the 240 equal payments less the principal, roughly 6544.44 × 240 −
        // 1000000.
        assertEquals("570665.72", text(resultScreen, R.id.txt_interest_paid));
        assertEquals("240", text(resultScreen, R.id.txt_loan_months));
    }

    @Test
    public void loanTypesAndRepaymentMethodsUseTheirRulesAndRates() {
        // Equal principal: month i repays P/n plus interest on what is still owed.
        CreditCalcActivity activity = open();
        type(activity, R.id.et_total_loans, "100");
        activity.findViewById(R.id.rd_equal_principal).performClick();
        Intent intent = calculate(activity);
        assertTrue(intent.getBooleanExtra("is_need_list", false));
        CreditCalcResult result = result(intent);
        // First month: 1000000/240 = 4166.67 of principal plus a month's interest on the whole
        // loan, 1000000 × 0.049/12 = 4083.33, so 8250.00.
        assertEquals(1000000 / 240.0 + 1000000 * 0.049 / 12, result.getFirstMonthRepayment(), 0.01);
        // The last of the 240 entries repays the same principal share, with interest on only that
        // share still owed: 4166.67 × (1 + 0.049/12) ≈ 4183.68.
        assertEquals(1000000 / 240.0 * (1 + 0.049 / 12), result.getMonthlyRepaymentsArray()[239], 0.01);
        // Interest falls by a fixed step each month, so the total is a month's interest on the
        // full loan, 4083.33, times (240 + … + 1)/240 = 241/2, about 492041.67.
        assertEquals(1000000 * 0.049 / 12 * 241 / 2, result.getInterestPaid(), 0.01);
        CalcResultActivity resultScreen = Robolectric.buildActivity(CalcResultActivity.class, intent).setup().get();
        // The list has one row per month plus two further rows.
        assertEquals(240 + 2, ((ListView) resultScreen.findViewById(R.id.lv_calc_result)).getAdapter().getCount());

        // Provident fund takes the provident rate.
        activity = open();
        activity.findViewById(R.id.btn_provident_fund).performClick();
        assertEquals("3.25", ((TextView) activity.findViewById(R.id.et_commercial_percentage)).getText().toString());
        type(activity, R.id.et_total_loans, "100");
        // Only the rate differs from the business case, so the expected payment is recomputed at
        // 3.25%.
        assertEquals(annuity(1000000, 0.0325, 240), result(calculate(activity)).getMonthlyRepayments(), 0.01);

        // A combination loan adds the two annuities, each at its own rate.
        activity = open();
        activity.findViewById(R.id.btn_combination).performClick();
        type(activity, R.id.et_fund_loans, "40");
        type(activity, R.id.et_commercial_loans, "60");
        result = result(calculate(activity));
        // The total loan is the sum of the two parts, 40 + 60 = 100 ten-thousands.
        assertEquals(1000000, result.getTotalLoans(), 0.001);
        assertEquals(annuity(400000, 0.0325, 240) + annuity(600000, 0.049, 240), result.getMonthlyRepayments(), 0.01);
    }

    @Test
    public void termsOfFiveYearsOrLessTakeTheLowerRates() {
        CreditCalcActivity activity = open();
        activity.findViewById(R.id.item_mortgage_years).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 4 of the term picker is five years, as the label check on the next line
        // shows.
        shadowOf(picker).clickOnItem(4);
        assertEquals("5年", ((TextView) activity.findViewById(R.id.txt_mortgage_years_click)).getText().toString());
        assertEquals("4.75", ((TextView) activity.findViewById(R.id.et_commercial_percentage)).getText().toString());
        type(activity, R.id.et_total_loans, "10");
        CreditCalcResult result = result(calculate(activity));
        assertEquals(60, result.getLoanMonths());
        // An input of 10 is 100000, repaid over 60 months at the lower 4.75% rate.
        assertEquals(annuity(100000, 0.0475, 60), result.getMonthlyRepayments(), 0.01);

        activity.findViewById(R.id.item_mortgage_years).performClick();
        // The next item, index 5, is a term above five years, so the business rate goes back to
        // 4.90.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("4.90", ((TextView) activity.findViewById(R.id.et_commercial_percentage)).getText().toString());
    }

    @Test
    public void byPriceTheLoanIsThePriceLessTheDownPayment() {
        CreditCalcActivity activity = open();
        activity.findViewById(R.id.rd_by_price_calc).performClick();
        type(activity, R.id.et_unit_price, "20000");
        type(activity, R.id.et_acreage, "90");
        CreditCalcResult result = result(calculate(activity));
        // In this mode getTotalPayingBack reports the unit price times the area, 20000 × 90 =
        // 1800000.
        assertEquals(1800000, result.getTotalPayingBack(), 0.001);
        // The default down payment is 3成 (30%).
        assertEquals(1260000, result.getTotalLoans(), 0.001);
    }

    @Test
    public void missingAmountsOpenNoResult() {
        CreditCalcActivity activity = open();
        // With no amount typed, calculating starts no activity.
        assertNull(calculate(activity));
        activity.findViewById(R.id.btn_combination).performClick();
        type(activity, R.id.et_fund_loans, "40");
        // A combination loan with only its fund part filled in is still rejected.
        assertNull(calculate(activity));
    }

    private static String text(CalcResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
