/*
 * Hosts two fragments that are already declared in the layout, a discount one and an electricity
 * one, and switches between them with the two checkable tabs of the title bar. switchTab shows one
 * fragment and hides the other in a single transaction, and it reports a tracking event each time
 * it runs. The starting tab comes from the launching intent. A per-city cached flag controls a red
 * point on the right tab, and the first visit to that tab clears the flag. Back presses and the
 * title-bar back button both go through finishIfAllowed.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.b.BooleanHolder;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.fragment.DiscountCouponFragment;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.utils.DataCache;

import org.greenrobot.eventbus.EventBus;

public class GetCouponActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private Fragment electricityFragment;
    private Fragment discountFragment;

    private HouseTitleBar titleBar;
    private CheckedTextView discountTab;
    private CheckedTextView electricityTab;
    private ImageView rightTabRedPoint;

    /**
     * 0 means the discount tab and 1 means the electricity tab. An intent extra of another value,
     * such as 5, is still stored here, but switchTab checks neither tab for it.
     */
    private int selectedIndex = 0;
    /**
     * Mirrors the per-city ConfigCache flag. It is read once in initViews and cleared after the
     * first visit to the right tab.
     */
    private boolean redPointShown;

    private City city;

    public GetCouponActivity() {
        // Both initViews and switchTab rely on this manager.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        // The order matters: bindListeners needs the tabs from initViews, and switchTab needs both
        // fragments already looked up.
        initViews();
        bindListeners();
        initTabFromIntent();
    }

    private void initTabFromIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            // Defaults to 0, the discount tab, when the extra is absent.
            int index = intent.getIntExtra("param_fragment_index", 0);
            selectedIndex = index;
        }
        // Runs even without an intent, so the stored tab is always applied on creation and its
        // tracking event fires without a user click.
        switchTab(selectedIndex);
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.showCenterTab();
        discountTab = titleBar.getCheckedTextViewLeft();
        discountTab.setText(R.string.get_coupon_discount);
        electricityTab = titleBar.getCheckedTextViewRight();
        electricityTab.setText(R.string.get_coupon_electricity);
        rightTabRedPoint = titleBar.getRightTabRedPoint();

        city = DataCache.getCurrentCity();
        if (city != null) {
            // The key is a fixed prefix plus the city id, so a city id of 12 reads
            // "home_get_discount_red_point_show12". With no current city, the red point keeps its
            // layout visibility.
            redPointShown = ConfigCache.getBoolean("home_get_discount_red_point_show" + city.getCityid());
            if (redPointShown) {
                rightTabRedPoint.setVisibility(View.VISIBLE);
            } else {
                rightTabRedPoint.setVisibility(View.GONE);
            }
        }

        // Both fragments are found by their layout container ids, not created here. switchTab
        // shows and hides them without a null check.
        electricityFragment = fragmentManager.findFragmentById(R.id.activity_coupon_content_electricity);
        discountFragment = fragmentManager.findFragmentById(R.id.activity_coupon_content_discount);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishIfAllowed();
            }
        });
        discountTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping a click on the current tab avoids a redundant transaction and a
                // duplicate tracking event.
                if (selectedIndex != 0) {
                    switchTab(0);
                }
            }
        });
        electricityTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedIndex != 1) {
                    switchTab(1);
                    if (redPointShown) {
                        // Writing false under the same per-city key keeps the point hidden on
                        // later launches for this city.
                        ConfigCache.putBoolean("home_get_discount_red_point_show" + ((city != null) ? city.getCityid() : ""),
                                false);
                        rightTabRedPoint.setVisibility(View.GONE);
                        // Lets subscribers elsewhere learn that the red point has been cleared.
                        EventBus.getDefault().post(new BooleanHolder(false));
                        redPointShown = false;
                    }
                }
            }
        });
    }

    private void switchTab(final int index) {
        final FragmentTransaction tran = this.fragmentManager.beginTransaction();
        switch (index) {
        case 0:
            discountTab.setChecked(true);
            electricityTab.setChecked(false);
            this.selectedIndex = index;

            // Reported on every switch to this tab, including the initial one from the intent.
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "getdiscount_discount_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

            tran.show(discountFragment);
            tran.hide(electricityFragment);

            break;
        case 1:
            discountTab.setChecked(false);
            electricityTab.setChecked(true);
            this.selectedIndex = index;

            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "getdiscount_dsdiscount_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

            tran.show(electricityFragment);
            tran.hide(discountFragment);

            break;
        // For any other index, the checked states and stored index are left as they are, and an
        // empty transaction is committed.
        default:
            break;
        }
        // Allows the commit even after the activity state has been saved, so a tab switch can be
        // lost on restore instead of throwing.
        tran.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        finishIfAllowed();
    }

    // On the discount tab the fragment decides whether the activity may close
    private void finishIfAllowed() {
        // Because of the short-circuit, the fragment cast and query run only while the discount
        // tab is selected.
        if(selectedIndex != 0 || ((DiscountCouponFragment)discountFragment).isExpandTabClosed()) {
            finish();
        }
    }

}
