/*
 * Turns a dispatch string from a home icon into navigation. It first reports a generic click event
 * with the title and dispatch. It then compares dispatch with a fixed set of qhrouter routes,
 * reports a route-specific event and starts the matching activity. Any string that matches no
 * route is opened as a page address in WebViewSharedActivity.
 */
package com.tencent.qqhouse.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.map.ui.HouseMapActivity;
import com.tencent.qqhouse.ui.main.CalendarAlarmActivity;
import com.tencent.qqhouse.ui.main.GetCouponActivity;
import com.tencent.qqhouse.ui.main.GroupActivity;
import com.tencent.qqhouse.ui.main.NewHouseActivity;
import com.tencent.qqhouse.ui.main.NewsActivity;
import com.tencent.qqhouse.ui.main.QrScanActivity;
import com.tencent.qqhouse.ui.main.RecentHouseActivity;
import com.tencent.qqhouse.ui.main.SignInActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;

import java.util.Properties;

public class HomeRouter {

    /**
     * description and dispatch must be non-null: both go into Properties, which rejects null
     * values, and dispatch is compared with equals. For the routes that call
     * overridePendingTransition the context must be an Activity, or the cast fails; scan,
     * privilege, discount and the web view fallback start without a transition.
     */
    public static void open(Context context, String description, String dispatch) {

        //上报点击统计
        Properties proper = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER);
        proper.setProperty("title", description);
        proper.setProperty("url", dispatch);
        // This generic event is sent for every click, whether or not the route is known, before
        // any route-specific event.
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_dynamic_icon_clicknum", proper);

        // Routes match exactly and case-sensitively, so any other spelling falls through to the
        // web view branch.
        if (dispatch.equals("qhrouter://newHouse")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_newhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            Intent intent;
            intent = new Intent(context, NewHouseActivity.class);
            intent.putExtra("is_search_result", true);
            intent.putExtra("is_new_house", true);
            intent.putExtra("title_mode", "new_house");
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (dispatch.equals("qhrouter://news")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_news_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, NewsActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (dispatch.equals("qhrouter://recentHouse")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_recentlynewhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, RecentHouseActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }else if (dispatch.equals("qhrouter://scan")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_scanning_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, QrScanActivity.class));
        }else if (dispatch.equals("qhrouter://repay")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_loanremind_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, CalendarAlarmActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }else if (dispatch.equals("qhrouter://signIn")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_checkin_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, SignInActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (dispatch.equals("qhrouter://mapSearch")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_map_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, HouseMapActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (dispatch.equals("qhrouter://groupHouse")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_housegroup_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            context.startActivity(new Intent(context, GroupActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (dispatch.equals("qhrouter://privilege")) {
            // privilege and discount open the same coupon screen and differ only in
            // param_fragment_index, 1 versus 0.
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_discount1_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            Intent intentPriv = new Intent(context, GetCouponActivity.class);
            intentPriv.putExtra("param_fragment_index", 1);
            context.startActivity(intentPriv);
        } else if (dispatch.equals("qhrouter://discount")) {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "home_discount2_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            Intent intentDesc = new Intent(context, GetCouponActivity.class);
            intentDesc.putExtra("param_fragment_index", 0);
            context.startActivity(intentDesc);
        } else {
            // Fallback: dispatch is passed as the page address, and webview_user_syn is set to
            // true for every page opened this way.
            Intent intent = new Intent(context, WebViewSharedActivity.class);
            intent.putExtra("webview_load_url", dispatch);
            intent.putExtra("webview_user_syn", true);
            context.startActivity(intent);
        }
    }
}
