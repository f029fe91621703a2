/*
 * Checks the tax calculator's figures for new and second-hand homes against the rates listed
 * above. Each case builds a TaxesCalcActivity, fills in fields, toggles options by clicking them
 * and presses calculate, then takes the Intent the screen starts. Amounts are read either as
 * double extras from that Intent or from a TaxesCalcResultActivity built with it, which formats
 * them with thousands separators and two decimals. calc_tag tells the result screen which kind it
 * is: 1 for a new house, 2 for second hand.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tax rates come from the app's config/interest.json (new house: stamp duty 0.05%, notary 0.3%,
 * agency 0.3%, deed tax 1.5% below 144 m2 else 3%, sale fee 500/1500/5000 split at 120 and 5000 m2;
 * second hand: trade fee 2.5 per m2, business tax 5.6%, income tax 1% of the price or 20% of the
 * gain, deed tax 1%/1.5%/3% split at 90 and 144 m2 for a first home, else 3%).
 */
@RunWith(NewProcessRunner.class)
public class TaxesCalcActivityTest {

    private TaxesCalcActivity open() {
        return Robolectric.buildActivity(TaxesCalcActivity.class).setup().get();
    }

    private static void type(TaxesCalcActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the next started Intent, or null when the calculator refused the input and started
     * nothing.
     */
    private static Intent calculate(TaxesCalcActivity activity) {
        activity.findViewById(R.id.btn_calculation).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The second-hand tab is chosen first because size and price belong to it; then each given
     * option id is clicked in order. Price is in units of 10,000, so 150 means 1,500,000.
     */
    private static Intent secondHand(String size, String price, int... checks) {
        TaxesCalcActivity activity = Robolectric.buildActivity(TaxesCalcActivity.class).setup().get();
        activity.findViewById(R.id.btn_hand_housing).performClick();
        type(activity, R.id.et_house_size, size);
        type(activity, R.id.et_housing_price, price);
        for (int id : checks) {
            activity.findViewById(id).performClick();
        }
        return calculate(activity);
    }

    private static String text(TaxesCalcResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newHouseTaxesAreShownOnTheResultScreen() {
        TaxesCalcActivity activity = open();
        // Unit price 20000 × 90 m2 = 1,800,000. Stamp duty at 0.05% is 900; notary and agency at
        // 0.3% are 5,400 each. Deed tax at 1.5% is 27,000 because 90 is below 144, and the sale
        // fee is 500 because 90 is not above 120.
        type(activity, R.id.et_unit_price, "20000");
        type(activity, R.id.et_acreage, "90");
        Intent intent = calculate(activity);
        assertEquals(1, intent.getIntExtra("calc_tag", 0));

        TaxesCalcResultActivity result = Robolectric.buildActivity(TaxesCalcResultActivity.class, intent).setup().get();
        assertEquals("1,800,000.00", text(result, R.id.txt_new_house_housing_price_value));
        assertEquals("900.00", text(result, R.id.txt_new_house_stamp_duty_value));
        assertEquals("5,400.00", text(result, R.id.txt_new_house_notary_fees_value));
        assertEquals("27,000.00", text(result, R.id.txt_new_house_deed_tax_value));
        assertEquals("5,400.00", text(result, R.id.txt_new_house_property_entrusted_handle_fee_value));
        assertEquals("500.00", text(result, R.id.txt_new_house_house_sale_handle_fee_value));
    }

    @Test
    public void secondHandTaxesAreSplitBetweenBuyerAndSeller() {
        // 100 m2 at 1,500,000: deed tax 3% = 45,000 (not a first home); trade fee 2.5 × 100 = 250;
        // business tax 5.6% = 84,000; income tax 1% = 15,000. The buyer pays deed plus trade fee,
        // 45,250; the seller pays business plus income tax, 99,000.
        Intent intent = secondHand("100", "150");
        assertEquals(2, intent.getIntExtra("calc_tag", 0));

        TaxesCalcResultActivity result = Robolectric.buildActivity(TaxesCalcResultActivity.class, intent).setup().get();
        assertEquals("45,000.00", text(result, R.id.txt_hand_housing_deed_tax_value));
        assertEquals("250.00", text(result, R.id.txt_hand_housing_trade_handle_fee_value));
        assertEquals("84,000.00", text(result, R.id.txt_hand_housing_business_tax_value));
        assertEquals("15,000.00", text(result, R.id.txt_hand_housing_individual_income_tax_value));
        assertEquals("45,250.00", text(result, R.id.txt_hand_housing_buyer_total_value));
        assertEquals("99,000.00", text(result, R.id.txt_hand_housing_seller_total_value));
    }

    @Test
    public void newHouseBracketsFollowTheAcreage() {
        // At 10000 per m2, 120 m2 is 1,200,000: deed tax 1.5% is 18,000 and the fee is 500, since
        // 120 is not above 120. At 121 the fee becomes 1500 and the deed tax 18,150. 143 still
        // pays 1.5%, giving 21,450, while 144 pays 3% of 1,440,000, giving 43,200. The split at
        // 5000 m2 is not covered.
        double[][] cases = {
                // acreage, deed tax, sale fee (unit price 10000)
                {120, 18000, 500}, {121, 18150, 1500}, {143, 21450, 1500}, {144, 43200, 1500}};
        for (double[] c : cases) {
            TaxesCalcActivity activity = open();
            type(activity, R.id.et_unit_price, "10000");
            type(activity, R.id.et_acreage, String.valueOf((int) c[0]));
            Intent intent = calculate(activity);
            assertEquals("deed tax at " + c[0], c[1], intent.getDoubleExtra("calc_deed_tax", -1), 0.001);
            assertEquals("sale fee at " + c[0], c[2], intent.getDoubleExtra("calc_house_sale_handle_fee", -1), 0.001);
        }
    }

    @Test
    public void firstHomeDeedTaxBracketsFollowTheSize() {
        // A price of 100 is 1,000,000, so each expected deed tax is the rate × 1,000,000. 89 pays
        // 1%, 90 already pays 1.5% and 144 already pays 3%, so each bracket starts at its lower
        // bound.
        double[][] cases = {{89, 0.01}, {90, 0.015}, {143, 0.015}, {144, 0.03}};
        for (double[] c : cases) {
            Intent intent = secondHand(String.valueOf((int) c[0]), "100", R.id.cb_first_time_buyer);
            assertEquals("size " + c[0], c[1] * 1000000, intent.getDoubleExtra("calc_deed_tax", -1), 0.001);
        }
        // A non-normal house pays the top rate even for a first home.
        Intent intent = secondHand("80", "100", R.id.cb_first_time_buyer, R.id.rd_abnormal_house);
        // 80 m2 would pay 1% as a first home, but the non-normal option gives 3% of 1,000,000,
        // which is 30,000.
        assertEquals(30000, intent.getDoubleExtra("calc_deed_tax", -1), 0.001);
    }

    @Test
    public void fiveYearsAndTheSellersOnlyHomeExemptTheSeller() {
        // Owned five years and the seller's only home: both seller taxes drop to zero on
        // 1,500,000.
        Intent intent = secondHand("100", "150", R.id.cb_house_purchased_five_years, R.id.cb_seller_only_housing);
        assertEquals(0, intent.getDoubleExtra("calc_business_tax", -1), 0.001);
        assertEquals(0, intent.getDoubleExtra("calc_individual_income_tax", -1), 0.001);

        // Five years alone: a normal house pays no business tax, income tax stays 1% of the price.
        intent = secondHand("100", "150", R.id.cb_house_purchased_five_years);
        assertEquals(0, intent.getDoubleExtra("calc_business_tax", -1), 0.001);
        // 15,000 is 1% of 1,500,000.
        assertEquals(15000, intent.getDoubleExtra("calc_individual_income_tax", -1), 0.001);
    }

    @Test
    public void differenceModeTaxesOnlyTheGain() {
        TaxesCalcActivity activity = open();
        activity.findViewById(R.id.btn_hand_housing).performClick();
        // Difference mode taxes only the gain, for a non-normal house held five years.
        activity.findViewById(R.id.rd_difference_price).performClick();
        activity.findViewById(R.id.rd_abnormal_house).performClick();
        activity.findViewById(R.id.cb_house_purchased_five_years).performClick();
        type(activity, R.id.et_house_size, "150");
        type(activity, R.id.et_housing_price, "150");
        // The original price is required in this mode; "." holds no number and counts as none.
        assertNull(calculate(activity));
        type(activity, R.id.et_housing_original_price, ".");
        assertNull(calculate(activity));
        type(activity, R.id.et_housing_original_price, "100");
        Intent intent = calculate(activity);
        assertEquals(0.056 * 500000, intent.getDoubleExtra("calc_business_tax", -1), 0.001);
        // Gain (150 − 100) × 10,000 = 500,000. Business tax is 5.6% of it, 28,000, so a non-normal
        // house still pays after five years; income tax is 20% of it, 100,000.
        assertEquals(0.2 * 500000, intent.getDoubleExtra("calc_individual_income_tax", -1), 0.001);
    }
}
