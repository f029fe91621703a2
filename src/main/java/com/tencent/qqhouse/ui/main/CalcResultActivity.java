/*
 * Shows the result of a loan calculation passed in as the "calc_result" extra: a list header with
 * the totals, a list of monthly repayments driven by MonthlyRepaymentAdapter, and a "see detail"
 * bar that appears once the header scrolls out of view. onCreate sets the layout and then runs
 * initViews, bindListeners and fillData in that order, because the later steps use the views found
 * in initViews. The back button and the system back key both close the screen with the same exit
 * animation.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.CreditCalcResult;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.MonthlyRepaymentAdapter;
import com.tencent.qqhouse.utils.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

public class CalcResultActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Header row of the list; it holds the total and first-month text views, so those views are
     * looked up on it rather than on the activity.
     */
    private View headView;
    private View footView;
    private Button backButton;
    private ListView listView;
    private TextView totalPayingBackText;
    private TextView totalLoansText;
    private TextView totalRepaymentsText;
    private TextView interestPaidText;
    private TextView firstMonthRepaymentText;
    private TextView loanMonthsText;
    private RelativeLayout seeDetailLayout;
    private RelativeLayout totalPayingBackLayout;
    private RelativeLayout firstMonthRepaymentLayout;

    /**
     * The list handed to the adapter; the see-detail click empties it and refreshes the adapter.
     */
    private List<Double> repaymentList;
    private MonthlyRepaymentAdapter adapter;
    private double[] monthlyRepayments;

    /**
     * The header and footer are added here, before fillData sets the adapter. seeDetailLayout is
     * looked up on the activity, not on the header, so it stays outside the scrolling list.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        headView = View.inflate(this, R.layout.item_calc_result_head, null);
        footView = View.inflate(this, R.layout.item_calc_result_foot, null);
        listView = (ListView) findViewById(R.id.lv_calc_result);
        listView.addHeaderView(headView);
        listView.addFooterView(footView);
        totalPayingBackText = (TextView) headView.findViewById(R.id.txt_total_paying_back);
        totalLoansText = (TextView) headView.findViewById(R.id.txt_total_loans);
        totalRepaymentsText = (TextView) headView.findViewById(R.id.txt_total_repayments);
        interestPaidText = (TextView) headView.findViewById(R.id.txt_interest_paid);
        firstMonthRepaymentText = (TextView) headView.findViewById(R.id.txt_first_month_repayment);
        loanMonthsText = (TextView) headView.findViewById(R.id.txt_loan_months);
        seeDetailLayout = (RelativeLayout) findViewById(R.id.item_click_to_see_detail2);
        totalPayingBackLayout = (RelativeLayout) headView.findViewById(R.id.item_total_paying_back);
        firstMonthRepaymentLayout = (RelativeLayout) headView.findViewById(R.id.item_first_month_repayment);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        seeDetailLayout.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * is_need_list defaults to true when the extra is missing. If no calc_result is present, no
     * text is filled in and no adapter is set.
     */
    private void fillData() {
        CreditCalcResult calcResult = (CreditCalcResult) getIntent().getSerializableExtra("calc_result");
        boolean isNeedList = getIntent().getBooleanExtra("is_need_list", true);

        if (calcResult != null) {
            // A total of exactly 0 hides the total row, but its text is still set below.
            if (calcResult.getTotalPayingBack() == 0) {
                totalPayingBackLayout.setVisibility(View.GONE);
            }
            totalPayingBackText.setText(MoneyFormatter.format(calcResult.getTotalPayingBack()));
            totalLoansText.setText(MoneyFormatter.format(calcResult.getTotalLoans()));
            totalRepaymentsText.setText(MoneyFormatter.format(calcResult.getTotalRepayments()));
            interestPaidText.setText(MoneyFormatter.format(calcResult.getInterestPaid()));
            firstMonthRepaymentText.setText(MoneyFormatter.format(calcResult.getFirstMonthRepayment()));
            loanMonthsText.setText(String.valueOf(calcResult.getLoanMonths()));

            // The adapter starts with an empty repaymentList, plus the raw monthly array and the
            // flag; the activity keeps both references.
            monthlyRepayments = calcResult.getMonthlyRepaymentsArray();
            repaymentList = new ArrayList<Double>();
            adapter = new MonthlyRepaymentAdapter(this, repaymentList, monthlyRepayments, isNeedList);
            listView.setAdapter(adapter);

            // When the list is shown, the first-month row is hidden; when no list is needed, the
            // row shows the single first-month figure instead.
            if (isNeedList) {
                firstMonthRepaymentLayout.setVisibility(View.GONE);
            } else {
                firstMonthRepaymentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * overridePendingTransition is called right after finish, so the exit uses the scale and slide
     * animations instead of the default one.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the two fields that bindListeners registered.
        if (v == backButton) {
            closeWithAnimation();
        } else if (v == seeDetailLayout) {
            repaymentList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_calc_result);
        initViews();
        bindListeners();
        fillData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header view, so a firstVisibleItem of 1 or more means the totals have
        // scrolled away; for example, a value of 3 shows the bar and a value of 0 hides it.
        // INVISIBLE keeps the bar's space in the layout, and checking the current state first
        // avoids calling setVisibility on every scroll event.
        if (view == listView) {
            if (firstVisibleItem >= 1) {
                if (seeDetailLayout.getVisibility() != View.VISIBLE) {
                    seeDetailLayout.setVisibility(View.VISIBLE);
                }
            } else if (firstVisibleItem < 1) {
                if (seeDetailLayout.getVisibility() != View.INVISIBLE) {
                    seeDetailLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Left empty, because only the scroll position matters here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
