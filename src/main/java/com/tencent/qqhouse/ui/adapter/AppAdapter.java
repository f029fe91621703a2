/*
 * Fills a list of app rows, each showing an app's name, description and icon plus one action
 * button. While binding a row it asks the PackageManager whether the app's package is installed.
 * It records the answer on the App and sets the button text to either download or start. The
 * button's click handler reads that recorded flag back from the App stored in the button's tag. If
 * the app is missing, it opens the download URL with a VIEW intent; if installed, it launches the
 * app's launcher activity.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.App;
import com.tencent.qqhouse.ui.view.TipsToast;

public class AppAdapter extends ListDataAdapter<App> {

    /**
     * Stores the context and list view in the inherited fields; the context is later used for
     * inflation, package lookups, string resources and starting activities.
     */
    public AppAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Per-row cache of child views, kept as the row's tag so recycled rows skip findViewById;
     * position holds the row index as a decimal string.
     */
    private class AppViewHolder {
        String position;
        CustomImageView iconView;
        TextView nameText;
        TextView descText;
        Button actionButton;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AppViewHolder h;
        // A null convertView means no recycled row is available, so a new one is inflated without
        // a parent root and its holder attached; otherwise the existing holder is reused.
        if (convertView == null) {
            h = new AppViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_app_list, null);
            h.nameText = (TextView) convertView.findViewById(R.id.app_name);
            h.descText = (TextView) convertView.findViewById(R.id.app_desc);

            h.iconView = (CustomImageView) convertView
                    .findViewById(R.id.app_icon);

            h.actionButton = (Button) convertView
                    .findViewById(R.id.btn_app_operation);

            convertView.setTag(h);
        } else {
            h = (AppViewHolder) convertView.getTag();
        }

        // The list view only asks for positions below getCount, which is 0 while items is null, so
        // this lookup is in range.
        App app = items.get(position);
        if (app != null) {
            h.nameText.setText(app.getName());
            h.descText.setText(app.getDesc());
            h.position = Integer.toString(position);

            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch leaves pkInfo null, which selects the download branch below.
            PackageInfo pkInfo = null;
            try {
                pkInfo = context.getPackageManager().getPackageInfo(
                        app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }

            if (pkInfo == null) {
                h.actionButton.setText(context
                        .getString(R.string.btn_click_to_download));
                // The installed flag is written on each bind and read later by the click handler,
                // so a click acts on the state seen at the last bind.
                app.setInstalled(false);
            } else {
                h.actionButton.setText(context
                        .getString(R.string.btn_start_app));
                app.setInstalled(true);
            }

            // The handler takes its App from the clicked button's tag, so it always acts on the
            // item bound to that row.
            h.actionButton.setTag(app);
            h.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    App clickedApp = (App) v.getTag();
                    if (!clickedApp.isInstalled()) {
                        // A null or empty URL gives an error toast instead of an intent.
                        if (!TextUtils.isEmpty(clickedApp.getUrl())) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(clickedApp.getUrl()));
                            try {
                                // startActivity throws when no activity can handle the URI; the
                                // catch logs the trace and shows a tip toast.
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                TipsToast
                                        .getInstance()
                                        .showSuccess(
                                                context.getString(R.string.app_recomend_tip));
                            }

                        } else {
                            TipsToast.getInstance().showError(
                                    context.getString(R.string.msg_download_url_empty));
                        }
                    } else {
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity, in which case the click does nothing.
                        Intent i = context.getPackageManager()
                                .getLaunchIntentForPackage(clickedApp.getPackageName());
                        if (i != null) {
                            context.startActivity(i);
                        }
                    }
                }
            });
            // 加载app图标
            h.iconView.loadImage(app.getIcon(), R.drawable.icon_default);
        }
        return convertView;
    }

}
