/*
 * Binds news entries to rows whose layout holds three alternative blocks: a lead banner, a photo
 * set, and text with a thumbnail. Only one block is made visible per row. Section titles and
 * divider lines come from comparing each item's section name with the one before it. getView picks
 * the block, fills it and stores the row's position and type on the holder. loadThumbnail then
 * uses those holder fields to choose the image URL and the target view. A tap on any block goes to
 * the NewsItemClickListener with the row position.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.ui.main.NewsActivity;
import com.tencent.qqhouse.ui.view.TextViewEx;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class NewsAdapter extends ListDataAdapter<NewsData> {

    /**
     * Besides inflating rows, this decides whether row 0 gets the lead banner: that happens only
     * when it is a NewsActivity.
     */
    private Context context;
    /**
     * Resources.getDimension returns pixels, so this is a pixel size. It is read once in the
     * constructor and passed to the title split on every bind.
     */
    private float titleTextSize;
    /**
     * Null until setListener is called; taps are ignored until then.
     */
    private NewsItemClickListener listener;

    public NewsAdapter(Context context, ListView listView) {
        super();
        this.context = context;
        this.listView = listView;
        titleTextSize = context.getResources().getDimension(R.dimen.news_list_item_title_text_size);
    }

    public interface NewsItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new NewsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
            viewHolder.sectionTitle = (TextView) convertView.findViewById(R.id.list_group_title);
            viewHolder.dividerLine = (RelativeLayout) convertView.findViewById(R.id.list_divider_line);
            viewHolder.firstNewsLayout = (RelativeLayout) convertView.findViewById(R.id.layout_first_news);
            viewHolder.firstNewsImage = (CustomImageView) convertView.findViewById(R.id.img_first_news);
            viewHolder.firstNewsTitle = (TextView) convertView.findViewById(R.id.txt_first_news_title);
            viewHolder.firstSpecialImgText = (TextView) convertView.findViewById(R.id.txt_first_special_img);
            viewHolder.firstLiveTagIcon = (ImageView) convertView.findViewById(R.id.item_news_list_first_tag_live);
            viewHolder.photoTextLayout = (RelativeLayout) convertView.findViewById(R.id.layout_photo_and_text);
            viewHolder.mainImage = (CustomImageView) convertView.findViewById(R.id.img_main);
            viewHolder.textNewsSource = (TextView) convertView.findViewById(R.id.txt_text_news_source);
            viewHolder.textComment = (TextView) convertView.findViewById(R.id.txt_text_comment);
            viewHolder.textSpecialImage = (ImageView) convertView.findViewById(R.id.txt_text_special_img);
            viewHolder.abstractText1 = (TextView) convertView.findViewById(R.id.list_abstract_text1);
            viewHolder.abstractText2 = (TextViewEx) convertView.findViewById(R.id.list_abstract_text2);
            viewHolder.groupTagPic = (ImageView) convertView.findViewById(R.id.item_news_list_tag_group_pic);
            viewHolder.photosLayout = (RelativeLayout) convertView.findViewById(R.id.layout_photos);
            viewHolder.photosImage = (CustomImageView) convertView.findViewById(R.id.img_main1);
            viewHolder.photosTitle = (TextView) convertView.findViewById(R.id.txt_photos_title);
            viewHolder.photosComment = (TextView) convertView.findViewById(R.id.txt_photos_comment);
            viewHolder.photosSource = (TextView) convertView.findViewById(R.id.txt_photos_source);
            viewHolder.photosCount = (TextView) convertView.findViewById(R.id.txt_photos_count);
            viewHolder.liveStateIcon = (ImageView) convertView.findViewById(R.id.item_news_list_live_state);
            viewHolder.liveTagIcon = (ImageView) convertView.findViewById(R.id.item_news_list_tag_live);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }
        NewsData newsItemData = items.get(position);
        if (newsItemData != null) {
            // Row 0 never shows a divider; for later rows the section comparison below may
            // override this default.
            if (position == 0) {
                viewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
            }
            //设置section title
            String title = newsItemData.getSection_name();
            viewHolder.sectionTitle.setText(title);
            // For example, a previous section "Market" followed by "Market" hides the title and
            // shows the divider, while "Market" followed by "Homes" shows the title and hides the
            // divider.
            if (position > 0) {
                NewsData itemBeforeData = items.get(position - 1);
                // If the previous item is null, the title's visibility is not set here and a
                // recycled row keeps its old state.
                if (itemBeforeData != null) {
                    String nameBefore = itemBeforeData.getSection_name();
                    // If either name is empty, neither comparison branch runs. The divider keeps
                    // the visibility set above, and the title shows only when it has a name.
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(nameBefore)) {
                        viewHolder.sectionTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                    } else if (title.equals(nameBefore)) {
                        //如果title与上一个一致则隐藏title
                        viewHolder.sectionTitle.setVisibility(View.GONE);
                        viewHolder.dividerLine.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                        viewHolder.dividerLine.setVisibility(View.GONE);
                    }
                }
            } else {
                // The first row has nothing to compare against, so its title shows whenever it has
                // a name.
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sectionTitle.setVisibility(View.GONE);
                }
            }

            // All three blocks are hidden before the branch below, which makes exactly one of them
            // visible.
            viewHolder.firstNewsLayout.setVisibility(View.GONE);
            viewHolder.photoTextLayout.setVisibility(View.GONE);
            viewHolder.photosLayout.setVisibility(View.GONE);
            // loadThumbnail reads these holder fields to pick the same block chosen here.
            viewHolder.newsId = newsItemData.getId();
            viewHolder.newsType = newsItemData.getType();
            viewHolder.position = position;
            // The lead banner appears only for row 0 in a NewsActivity; anywhere else row 0 falls
            // through to the normal blocks.
            if (position == 0 && context instanceof NewsActivity) {
                viewHolder.firstNewsLayout.setVisibility(View.VISIBLE);
                viewHolder.firstNewsTitle.setText(newsItemData.getTitle());
                // The banner height is half the screen width by integer division, e.g. 1080 px
                // wide gives 540 px high.
                viewHolder.firstNewsLayout.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfoUtils.getScreenWidth(),
                        DeviceInfoUtils.getScreenWidth() / 2));
                // Here the type is compared by calling equals on it, so the item must have a
                // non-null type.
                if(newsItemData.getType().equals("100")) {
                    viewHolder.firstSpecialImgText.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.firstSpecialImgText.setVisibility(View.GONE);
                }
                if(newsItemData.getType().equals("102")){
                    viewHolder.firstLiveTagIcon.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.firstLiveTagIcon.setVisibility(View.GONE);
                }
                // A new listener is set on each bind and captures this row's position, so recycled
                // rows report their current position.
                viewHolder.firstNewsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                });
            } else if ("1".equals(newsItemData.getType()) && !newsItemData.getIsOm().equals("1")) {
                viewHolder.photosLayout.setVisibility(View.VISIBLE);
                viewHolder.photosTitle.setText(newsItemData.getTitle());
                // The comment and image counts are formatted into their strings and hidden when
                // they are zero.
                viewHolder.photosComment.setText(context.getString(R.string.how_many_comment, String.valueOf(newsItemData.getCommentcount())));
                viewHolder.photosComment.setVisibility(newsItemData.getCommentcount() == 0 ? View.GONE : View.VISIBLE);
                viewHolder.photosCount.setText(context.getString(R.string.how_many_count, String.valueOf(newsItemData.getImagecount())));
                viewHolder.photosCount.setVisibility(newsItemData.getImagecount() == 0 ? View.GONE : View.VISIBLE);
                if(!TextUtils.isEmpty(newsItemData.getSource())) {
                    viewHolder.photosSource.setVisibility(View.VISIBLE);
                    viewHolder.photosSource.setText(newsItemData.getSource());
                }else {
                    viewHolder.photosSource.setVisibility(View.GONE);
                }
                viewHolder.photosLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                });
            } else {
                viewHolder.photoTextLayout.setVisibility(View.VISIBLE);
                String titleStr = newsItemData.getTitle();
                // The title is handed to abstractText2 together with abstractText1 and the title
                // size. requestLayout then makes the split text get measured again.
                if (null != viewHolder.abstractText1 && null != viewHolder.abstractText2) {
                    viewHolder.abstractText2.setSplitText(titleStr,
                            viewHolder.abstractText1, titleTextSize);
                    viewHolder.abstractText2.requestLayout();
                }

                if(!TextUtils.isEmpty(newsItemData.getSource())) {
                    viewHolder.textNewsSource.setVisibility(View.VISIBLE);
                    viewHolder.textNewsSource.setText(newsItemData.getSource());
                }else {
                    viewHolder.textNewsSource.setVisibility(View.GONE);
                }
                // Formatting the fetched string gives the same result as passing the argument to
                // getString.
                viewHolder.textComment.setText(String.format(context.getString(R.string.how_many_comment), String.valueOf(newsItemData.getCommentcount())));
                if(newsItemData.getCommentcount() == 0) {
                    viewHolder.textComment.setVisibility(View.GONE);
                }else {
                    viewHolder.textComment.setVisibility(View.VISIBLE);
                }
                if(newsItemData.getType().equals("100")) {
                    viewHolder.textSpecialImage.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.textSpecialImage.setVisibility(View.GONE);
                }
                // Live items need non-null live info. Live types 1, 2 and 3 pick the soon, living
                // and over backgrounds, with the video variant when a video id is set. Any other
                // live type keeps a recycled row's old background but still shows the icon.
                if(newsItemData.getType().equals("102")){
                    switch (newsItemData.getLiveinfo().getLivetype()){
                        case 1://未开始
                            if(TextUtils.isEmpty(newsItemData.getLiveinfo().getVideoid())){
                                viewHolder.liveStateIcon.setBackgroundResource(R.drawable.ic_item_view_img_tag_word_live_soon);
                            }else {
                                viewHolder.liveStateIcon.setBackgroundResource(R.drawable.ic_item_view_img_tag_video_live_soon);
                            }
                            break;
                        case 2://进行中
                            if(TextUtils.isEmpty(newsItemData.getLiveinfo().getVideoid())){
                                viewHolder.liveStateIcon.setBackgroundResource(R.drawable.ic_item_view_img_tag_word_living);
                            }else {
                                viewHolder.liveStateIcon.setBackgroundResource(R.drawable.ic_item_view_img_tag_video_living);
                            }
                            break;
                        case 3://已结束
                            if(TextUtils.isEmpty(newsItemData.getLiveinfo().getVideoid())){
                                viewHolder.liveStateIcon.setBackgroundResource(R.drawable.ic_item_view_img_tag_word_live_over);
                            }else {
                                viewHolder.liveStateIcon.setBackgroundResource(R.drawable.ic_item_view_img_tag_video_live_over);
                            }
                            break;
                    }
                    viewHolder.liveStateIcon.setVisibility(View.VISIBLE);
                    viewHolder.liveTagIcon.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.liveStateIcon.setVisibility(View.GONE);
                    viewHolder.liveTagIcon.setVisibility(View.GONE);
                }
                // Type "1" OM items reach this block because the photo-set branch excludes them;
                // only they show the group tag.
                if("1".equals(newsItemData.getType())&&newsItemData.getIsOm().equals("1")) {
                    viewHolder.groupTagPic.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.groupTagPic.setVisibility(View.GONE);
                }
                viewHolder.photoTextLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                });
            }
            // This runs after the holder's position and type are stored, because loadThumbnail
            // decides from those fields.
            loadThumbnail(newsItemData, viewHolder);
        }
        return convertView;
    }

    /**
     * Items without an id load no image. Row 0 in NewsActivity puts the thumbnail into the lead
     * image. Every other row uses the group thumbnail: type "1" that is not OM goes into the photo
     * set image, and any other item into the main image.
     */
    private void loadThumbnail(NewsData data, NewsViewHolder holder) {
        if (data == null || holder == null || data.getId() == null) {
            return;
        }
        String groupPictureUrl = null;
        // The lead banner uses the item's thumbnail; every other row uses its group thumbnail.
        if (holder.position == 0 && context instanceof NewsActivity) {
            groupPictureUrl = data.getThumbnail();
        } else {
            groupPictureUrl = data.getGroupthumbnail();
        }
        if (holder.position == 0 && context instanceof NewsActivity) {
            holder.firstNewsImage.loadImage(groupPictureUrl, R.drawable.view_pager_default_image);
        } else if ("0".equals(holder.newsType)) {
            holder.mainImage.loadImage(groupPictureUrl, R.drawable.list_default_image);
        } else if ("1".equals(holder.newsType) && !"1".equals(data.getIsOm())) {
            holder.photosImage.loadImage(groupPictureUrl, R.drawable.news_three_default_img);
        } else {
            holder.mainImage.loadImage(groupPictureUrl,  R.drawable.list_default_image);
        }
    }

    private class NewsViewHolder {
        TextView sectionTitle;
        RelativeLayout dividerLine;
        RelativeLayout firstNewsLayout;
        CustomImageView firstNewsImage;
        TextView firstNewsTitle;
        TextView firstSpecialImgText;
        ImageView firstLiveTagIcon;
        RelativeLayout photoTextLayout;
        CustomImageView mainImage;
        TextView textNewsSource;
        TextView textComment;
        ImageView textSpecialImage;
        TextView abstractText1;
        TextViewEx abstractText2;
        ImageView groupTagPic;
        RelativeLayout photosLayout;
        CustomImageView photosImage;
        TextView photosTitle;
        TextView photosComment;
        TextView photosSource;
        TextView photosCount;
        /**
         * These three fields are rewritten on every bind; position and newsType drive
         * loadThumbnail, and newsId is only stored.
         */
        String newsId;
        int position;
        String newsType;
        ImageView liveStateIcon;
        ImageView liveTagIcon;
    }

    /**
     * Replaces any earlier listener; passing null stops click notifications.
     */
    public void setListener(NewsItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the pixel size read in the constructor.
     */
    public float getTitleTextSize() {
        return titleTextSize;
    }
}
