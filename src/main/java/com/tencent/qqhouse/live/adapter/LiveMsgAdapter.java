/*
 * RecyclerView adapter that renders live-room messages, where each LiveMsgPair gives a head
 * message and an optional quoted tail. bindItem labels the sender by message type and loads
 * avatar, time and text. It then rebuilds a container of resource views from the head's resource
 * list: images sized to fit the content width, and web cards that open WebViewCommonActivity. A
 * click on the text wraps the head message in a NewsComment and passes it to the listener set
 * through setItemLongClickListener. One layout serves every row, so hot mark, text and reply
 * visibility are set again on each bind.
 */
package com.tencent.qqhouse.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.live.listener.LiveMsgClickListener;
import com.tencent.qqhouse.live.model.info.LiveMsgPair;
import com.tencent.qqhouse.live.model.net.LiveHostMsg;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;

import java.util.List;

/**
 * 直播消息Adapter
 */
public class LiveMsgAdapter extends ListRecyclerAdapter<LiveMsgPair> {

    /**
     * Read once when the class loads and shared by all instances. It is used only to estimate
     * contentWidth before the container has been measured.
     */
    private static int screenWidth = DeviceInfoUtils.getScreenWidth();

    /**
     * Upper bound for image width in pixels. The constructor replaces the 250 dp default with
     * screen width minus three margins. bindItem overwrites it with the container's measured width
     * once that is non-zero, and the value carries over to later rows.
     */
    private int contentWidth = DeviceInfoUtils.dp2px(250);

    private Context context;

    private LiveMsgClickListener messageClickListener;

    public LiveMsgAdapter(RecyclerView view) {
        super(view);
        this.context = view.getContext();

        this.contentWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.live_room_item_content_left_margin)
                - context.getResources().getDimensionPixelSize(R.dimen.live_room_item_root_left_marign)
                - context.getResources().getDimensionPixelSize(R.dimen.live_room_item_root_right_margin);
    }

    /**
     * When unset or null, the text click listener attached in bindItem does nothing.
     */
    public void setItemLongClickListener(LiveMsgClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    @Override
    protected int getItemLayoutId(@IntRange(from = 0) int type) {
        return R.layout.view_live_room_msg_item;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, LiveMsgPair msgPair, int position, int posInBatch) {

        final LiveHostMsg.LiveMsgItem headMsg = msgPair.getHead();
        // A null head leaves the row unbound.
        if (headMsg != null) {
            // The hot mark shows only when the pair's count is exactly 1.
            if (msgPair.getCount() == 1) {
                //显示热度标记
                holder.getView(R.id.img_hot_mark).setVisibility(View.VISIBLE);
            } else {
                //不显示热度标记
                holder.getView(R.id.img_hot_mark).setVisibility(View.GONE);
            }

            //根据互动消息类型设置不同名称: 1主持人2直播员3嘉宾
            String msgtype = headMsg.getMsgtype();
            String nick = headMsg.getNick();
            int defaultImgResId;
            // Types 1 and 2 replace the nick with a fixed role name and type 3 prefixes it. Any
            // other type keeps the raw nick with the guest avatar as default.
            if ("1".equals(msgtype)) {
                nick = "主持人";
                defaultImgResId = R.drawable.ic_zhuchiren;
            } else if ("2".equals(msgtype)) {
                nick = "直播员";
                defaultImgResId = R.drawable.ic_zhubo;
            } else if ("3".equals(msgtype)) {
                nick = "嘉宾-" + nick;
                defaultImgResId = R.drawable.ic_jiabin;
            } else {
                defaultImgResId = R.drawable.ic_jiabin;
            }
            //设置头像
            holder.getViewOfType(R.id.img_avatar, CustomImageView.class).loadImage(headMsg.getHead(), defaultImgResId);

            holder.getViewOfType(R.id.txt_name, TextView.class).setText(nick);

            //设置发布时间
            holder.getViewOfType(R.id.txt_date, TextView.class).setText(CommonUtil.formatRelativeTime(headMsg.getCtime()));

            TextView txtContent = (TextView) holder.getView(R.id.txt_content);
            if (!TextUtils.isEmpty(headMsg.getContent())) {
                txtContent.setText(headMsg.getContent());
                txtContent.setVisibility(View.VISIBLE);
            } else {
                txtContent.setVisibility(View.GONE);
            }

            // Attached on every bind, replacing the previous row's listener. It reads
            // messageClickListener at click time, so a listener set later still applies.
            txtContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageClickListener != null) {
                        // Only id, nick and content are copied, and the nick is the raw one, not
                        // the role label shown on screen.
                        NewsComment clickedComment = new NewsComment();
                        clickedComment.setId(headMsg.getCommentid());
                        clickedComment.setNick(headMsg.getNick());
                        clickedComment.setContent(headMsg.getContent());
                        messageClickListener.onItemLongClick(v, clickedComment);
                    }
                }
            });

            //根据资源的类型来显示内容的展示，一条消息可能有多个资源
            LinearLayout resourceContainer = (LinearLayout) holder.getView(R.id.llt_resource_container);
            //清空原有的资源展示
            resourceContainer.removeAllViews();
            // size() is called directly, so the resource list must be non-null; an empty list
            // leaves the container empty.
            List<LiveHostMsg.LiveResource> resourceList = headMsg.getResource();
            int size = resourceList.size();
            for (int i = 0; i < size; i++) {
                LiveHostMsg.LiveResource resource = resourceList.get(i);
                //资源的类型
                int resourcetype = resource.getResourcetype();
                LiveHostMsg.LiveAttribute attribute = resource.getAttribute();
                // Type 1 is an image and type 64 is a web card; other types add nothing.
                if (resourcetype == 1) {
                    //图片信息资源
                    String imgUrl = attribute.getUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        View.inflate(context, R.layout.view_live_send_image, resourceContainer);
                        // View.inflate with a root attaches the new layout and returns the root,
                        // so the new child is fetched as the container's last child.
                        View inflate = resourceContainer.getChildAt(resourceContainer.getChildCount() - 1);
                        final CustomImageView send_img = (CustomImageView) inflate.findViewById(R.id.img_normal_send);

                        // The measured width is zero before the first layout pass; in that case
                        // the constructor estimate stays.
                        int realWidth = resourceContainer.getMeasuredWidth();
                        if (realWidth != 0) {
                            contentWidth = realWidth;
                        }

                        int originalW = attribute.getWidth();
                        int originalH = attribute.getHeight();
                        // Images no wider than the content width keep their size. Wider ones
                        // shrink to contentWidth with height scaled: 1000x600 into 500 gives
                        // 600*500/1000 = 300, truncated by integer division.
                        if (originalW <= contentWidth) {
                            //原图宽度小于正常的宽度，则取原有的宽度显示
                            LinearLayout.LayoutParams constraints = new LinearLayout.LayoutParams(originalW, originalH);
                            constraints.topMargin = DeviceInfoUtils.dp2px(10);
                            send_img.setLayoutParams(constraints);
                        } else {
                            //原有的宽度大于展示的宽度，则需要调整比例
                            int displayH = (originalH * contentWidth) / originalW;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(contentWidth, displayH);
                            layoutParams.topMargin = DeviceInfoUtils.dp2px(10);
                            send_img.setLayoutParams(layoutParams);
                        }
                        send_img.loadImage(imgUrl, 0);
                    }
                } else if (resourcetype == 64) {
                    //h5信息资源
                    final String h5Img = attribute.getIcon();
                    final String h5Url = attribute.getUrl();
                    final String h5Desc = attribute.getDesc();
                    final String h5Title = attribute.getTitle();
                    // A web card is added only when icon, url, description and title are all
                    // non-empty.
                    if (!TextUtils.isEmpty(h5Img) && !TextUtils.isEmpty(h5Url)
                            && !TextUtils.isEmpty(h5Desc) && !TextUtils.isEmpty(h5Title)) {
                        //h5页面的信息
                        View.inflate(context, R.layout.view_live_h5_attribute, resourceContainer);
                        View inflate = resourceContainer.getChildAt(resourceContainer.getChildCount() - 1);
                        CustomImageView h5HeadIcon = (CustomImageView) inflate.findViewById(R.id.img_h5_head);
                        TextView tvH5Title = (TextView) inflate.findViewById(R.id.txt_h5_title);
                        TextView tvH5Desc = (TextView) inflate.findViewById(R.id.txt_h5_desc);

                        h5HeadIcon.loadImage(h5Img, R.drawable.list_default_image);
                        tvH5Title.setText(h5Title);
                        tvH5Desc.setText(h5Desc);

                        //添加点击事件
                        inflate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewCommonActivity.class);

                                intent.putExtra("webview_title", h5Title);
                                intent.putExtra("webview_load_url", h5Url);

                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }

            //引用消息的内容
            holder.getView(R.id.llt_reply_container).setVisibility(View.GONE);
            // The reply block was hidden just above so a recycled row doesn't keep an old quote.
            // It reappears only when the tail has both nick and content.
            LiveHostMsg.LiveMsgItem tailMsg = msgPair.getTail();
            if (tailMsg != null) {
                String refer_nick = tailMsg.getNick();
                String refer_content = tailMsg.getContent();

                if (!TextUtils.isEmpty(refer_nick)
                        && !TextUtils.isEmpty(refer_content)) {
                    holder.getView(R.id.llt_reply_container).setVisibility(View.VISIBLE);
                    holder.getViewOfType(R.id.txt_reply_name, TextView.class).setText(refer_nick);
                    holder.getViewOfType(R.id.txt_reply_content, TextView.class).setText(refer_content);
                }
            }
        }

    }

}
