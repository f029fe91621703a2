package com.tencent.qqhouse.ui.main;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.view.ToastManager;
import com.tencent.qqhouse.utils.CityHelper;

/**
 * Same flow as the second-hand list, using the lease list template and formatting it with the
 * city's getEsfalias value.
 */
public class RentHouseActivity extends WebViewBaseActivity {

    private String urlTemplate;
    String pendingUrl;
    private final String title = "租房";
    private String listUrl;

    @Override
    protected void initViews() {
        super.initViews();
        setPageTitle(title);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleBar.setRightSearchListener(new RentSearchListener(this));
    }

    @Override
    protected void loadListPage() {
        if (null != CityHelper.getCityInfo()) {
            urlTemplate = CityHelper.getCityInfo().getLeaselist();
        }
        // If the template or the alias is missing, the current URL loads unchanged and a toast is
        // shown.
        if (!TextUtils.isEmpty(urlTemplate) && null != cityInfo && !TextUtils.isEmpty(cityInfo.getEsfalias())) {
            currentUrl = String.format(urlTemplate, cityInfo.getEsfalias());
            listUrl = currentUrl;
        } else {
            loadPage();
            ToastManager.getInstance().showToast(getString(R.string.msg_no_rent_house_tip));
        }
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Does not call super. Redirects are ignored. Leaving the list URL prefix hides search,
        // and progress resets only while isPageLoaded is false.
        if (!isRedirecting) {
            if (TextUtils.isEmpty(listUrl) || !url.startsWith(listUrl)) {
                titleBar.setSearchVisible(false);
            }

            if (!isPageLoaded) {
                progressView.setProgress(0);
            }
        }
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Search shows only on pages under the list URL that are also flagged by isListPage.
        if (!TextUtils.isEmpty(listUrl) && url.startsWith(listUrl) && isListPage) {
            titleBar.setSearchVisible(true);
        } else {
            titleBar.setSearchVisible(false);
        }
    }
}
