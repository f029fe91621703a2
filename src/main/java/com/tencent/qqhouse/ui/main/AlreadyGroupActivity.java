/*
 * Shows the groups the user has signed up for in the current city, loaded from the network, and
 * lets the user open a house or delete a signup. Network callbacks fill the shared groups list or
 * pick an outcome, then post numbered messages to a WeakHandler, which makes every list,
 * loading-view and wait-dialog change. A long press stores selectedPosition; the delete request
 * and the later removal from the list both read it. While the list scrolls, a counter overlay
 * shows the touched row over the total, and it fades out 1.5 seconds after scrolling stops.
 */
package com.tencent.qqhouse.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.listener.IntListener;
import com.tencent.qqhouse.listener.StringResultListener;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.SignUpGroup;
import com.tencent.qqhouse.model.pojo.SignUpGroupList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.GroupListAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-已报团
 */
public class AlreadyGroupActivity extends BaseActivity {
    private HouseTitleBar titleBar;
    private ListView groupListView;
    private LoadingDialog waitDialog;
    private GroupListAdapter groupAdapter;
    private LoadingView loadingView;
    private ViewGroup numContainer;
    private TextView currentIndexText;
    private TextView countText;
    private List<Group> groups;
    private City city;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private int selectedPosition;

    /**
     * Messages posted here make the view changes by code: 1 loading, 2 show the filled list, 3
     * empty, 4 no connection, 5 timeout (also used for a cancelled load), 6 delete succeeded, 7
     * delete failed, 8 hide the counter, and 1001 or 1002 show or dismiss the wait dialog.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    groupListView.setVisibility(View.GONE);
                    break;
                case 2:
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    groupListView.setVisibility(View.VISIBLE);
                    // The counter restarts at the first row, so five loaded groups read as "1"
                    // followed by "/5".
                    currentIndexText.setText("1");
                    countText.setText("/" + groups.size());
                    groupAdapter.setData(groups);
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(11);
                    groupListView.setVisibility(View.GONE);
                    break;
                case 4:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    groupListView.setVisibility(View.GONE);
                    break;
                case 5:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    groupListView.setVisibility(View.GONE);
                    break;
                case 8:
                    hideNumContainer();
                    break;
                case 6:
                    // The delete round trip is over, so the wait dialog opened by message 1001 is
                    // dismissed first.
                    handler.sendEmptyMessage(1002);
                    // Removes by the same index deleteSelectedGroup used to pick the group it
                    // sent, so this relies on the list order being unchanged since the long press.
                    Group g = groups.remove(selectedPosition);
                    groupAdapter.setData(groups);
                    groupAdapter.notifyDataSetChanged();
                    countText.setText("/" + groups.size());
                    // Deleting the last group switches the screen to the empty state through
                    // message 3.
                    if (groups.size() == 0) {
                        handler.sendEmptyMessage(3);
                    }
                    // Resets the cached signup status keyed by the removed group's kftid.
                    GroupCacheManager.getInstance().resetSignupStatusForKft(g.getKftid());
                    break;
                case 7:
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.dialog_del_already_group_error));
                    break;
                case 1001:
                    // The isShowing check keeps a repeated 1001 from showing the message again
                    // over an open dialog.
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    if (waitDialog != null) {
                        waitDialog.dismissSafely();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // Looks up views and creates the list, adapter, dialog and animations; bindListeners and
        // the handler dereference these fields, so this runs first and initData runs last.
        startLoginActivity();
        bindListeners();
        initData();
    }

    private void startLoginActivity() {
        titleBar = (HouseTitleBar) findViewById(R.id.group_activity_title_bar);
        titleBar.setTitleTextResource(R.string.mine_already_group);

        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        groupListView = (ListView) findViewById(R.id.lv_group);
        groups = new ArrayList<Group>();
        groupAdapter = new GroupListAdapter(this);
        groupListView.setAdapter(groupAdapter);
        numContainer = (ViewGroup) findViewById(R.id.num_container);
        currentIndexText = (TextView) findViewById(R.id.txt_cur_index);
        countText = (TextView) findViewById(R.id.txt_count);

        waitDialog = new LoadingDialog(this);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.text_in_alpha);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.text_out_alpha);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with false sets no result, so the caller gets the activity's default
                // result.
                finishWithResult(false);
            }
        });

        loadingView.setMyGroupListEmptyButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button on the empty-list view is the only path that finishes with RESULT_OK.
                finishWithResult(true);
            }
        });

        groupAdapter.setOnHouseClickListener(new StringResultListener() {
            @Override
            public void onResult(String hid) {
                Intent intent = new Intent(AlreadyGroupActivity.this, HouseDetailActivity.class);
                intent.putExtra("house_id", hid);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
            }
        });

        groupAdapter.setOnItemLongClickListener(new IntListener() {
            @Override
            public void onInt(int position) {
                // The stored position is read later by deleteSelectedGroup and by message 6 in the
                // handler.
                selectedPosition = position;
                showEditDialog();
            }
        });

        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With one row or none the counter is never shown or hidden.
                if (groupAdapter.getCount() > 1) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Removing any pending message 8 before posting restarts the 1500 ms
                        // countdown, so the counter hides 1.5 seconds after the last stop, not the
                        // first.
                        handler.removeMessages(8);
                        handler.sendEmptyMessageDelayed(8, 1500L);
                    } else {
                        handler.removeMessages(8);
                        // The container becomes VISIBLE only when the fade-in ends, so until then
                        // this check still sees it hidden and the fade-in can restart.
                        if (numContainer.getVisibility() != View.VISIBLE) {
                            numContainer.clearAnimation();
                            numContainer.startAnimation(fadeInAnimation);
                            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    numContainer.setVisibility(View.VISIBLE);
                                    numContainer.clearAnimation();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        groupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Adding 0.5 before the cast rounds the touch point to the nearest pixel; a touch
                // on row index 2 shows "3", and a touch outside any row gets INVALID_POSITION (-1)
                // and shows "0".
                int x = (int) (event.getX() + 0.5F);
                int y = (int) (event.getY() + 0.5F);
                int position = groupListView.pointToPosition(x, y);
                currentIndexText.setText(String.valueOf(position + 1));
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // delivers clicks.
                return false;
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupList();
            }
        });
    }

    private void initData() {
        // The city is read once here and reused by every later reload and delete.
        city = DataCache.getCurrentCity();
        loadGroupList();
    }

    private void loadGroupList() {
        // Without a current city nothing is sent and the loading state is never shown; replies
        // arrive through the onHttpRecv callbacks below because this activity is passed as the
        // listener.
        if (city != null) {
            handler.sendEmptyMessage(1);
            RequestSender.send(HouseRequestBuilder.buildMyRouteListRequest(city.getCityid()), this);
        }
    }

    private void showEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_edit_title);
        builder.setItems(getResources().getStringArray(R.array.already_group_edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first entry of the menu array deletes; any other choice just closes the
                // dialog.
                if (which == 0) {
                    deleteSelectedGroup();
                }
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    private void deleteSelectedGroup() {
        // A null group or a missing city sends nothing and never opens the wait dialog.
        final Group group = groupAdapter.getItem(selectedPosition);
        if (group != null && city != null) {
            handler.sendEmptyMessage(1001);
            RequestSender.send(HouseRequestBuilder.buildDelSignupRouteRequest(city.getCityid(), group.getRid(), group.getFid(), group.getKftid()), this);
        }
    }

    private void hideNumContainer() {
        // The container is set GONE only after the fade-out finishes, so it stays visible while
        // fading.
        numContainer.clearAnimation();
        numContainer.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                numContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.MY_ROUTE_LIST.equals(tag)) {
            SignUpGroupList signList = (SignUpGroupList) result;
            // A null reply, null data or an empty list all show the empty state; otherwise groups
            // is cleared and rebuilt before message 2 hands it to the adapter.
            if (signList != null && signList.getData() != null && signList.getData().size() > 0) {
                groups.clear();
                for (SignUpGroup signUpGroup : signList.getData()) {
                    groups.add(toGroup(signUpGroup));
                }
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        } else if (HttpTagDispatch.HttpTag.DEL_SIGNUP_ROUTE.equals(tag)) {
            BaseResponse response = (BaseResponse) result;
            // Only a reply whose status is 100 counts as a successful delete; a null reply or any
            // other status is reported as a failure.
            if (response != null && response.getStatus() == 100) {
                handler.sendEmptyMessage(6);
            } else {
                handler.sendEmptyMessage(7);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {
        super.onHttpRecvError(request, errCode, errMsg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.MY_ROUTE_LIST.equals(tag)) {
            // For a list load only ERROR_NO_CONNECT gets its own view; every other error code
            // shows the timeout view.
            if (HttpCode.ERROR_NO_CONNECT.equals(errCode)) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }
        } else if (HttpTagDispatch.HttpTag.DEL_SIGNUP_ROUTE.equals(tag)) {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.MY_ROUTE_LIST.equals(tag)) {
            // A cancelled list load shows the same view as a timeout, and a cancelled delete
            // reports failure.
            handler.sendEmptyMessage(5);
        } else if (HttpTagDispatch.HttpTag.DEL_SIGNUP_ROUTE.equals(tag)) {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Copies the reply fields into a Group and sets signupstatus to 1 for every entry, whatever
     * the reply says.
     */
    private Group toGroup(SignUpGroup signUpGroup) {
        Group group = new Group();
        group.setFid(signUpGroup.getFid());
        group.setKftid(signUpGroup.getKftid());
        group.setRid(signUpGroup.getRid());
        group.setTime(signUpGroup.getTime());
        group.setName(signUpGroup.getName());
        group.setAlias(signUpGroup.getAlias());
        group.setPlace(signUpGroup.getPlace());
        group.setDeadtime(signUpGroup.getDeadtime());
        group.setSignednum(signUpGroup.getSignednum());
        group.setHouses(signUpGroup.getHouses());
        group.setSignupstatus(1);
        group.setRegion(signUpGroup.getRegion());
        group.setInfo(signUpGroup.getInfo());
        group.setSellphone(signUpGroup.getSellphone());
        return group;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wait dialog is dismissed and both fade animations cancelled when the activity is
        // destroyed.
        if (waitDialog != null) {
            waitDialog.dismissSafely();
        }
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
        if (fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
        }
    }

    private void finishWithResult(boolean result) {
        // Only true sets RESULT_OK; false leaves whatever result was already set.
        if (result) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
