/*
 * Binds comment records to list rows, inflating item_news_comment only for new rows and reusing
 * recycled rows through a holder kept in the view tag. Each bind fills the nick, region, a
 * relative time and the head image. A comment whose reply flag is "0" shows its text as is. Any
 * other comment is rendered as HTML, with the comment in dark gray followed by a lighter gray
 * "replynick:replycontent" line.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.utils.StringUtils;

public class CommentAdapter extends ListDataAdapter<NewsComment> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;

    public CommentAdapter(Context context, ListView listView) {
        super();
        this.context = context;
        // listView is the field inherited from ListDataAdapter and is only stored here.
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CommentViewHolder();
            // Passing the parent with attachToRoot false lets the layout's root params resolve
            // against the list without adding the row to it; the ListView adds it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_comment, parent, false);
            viewHolder.headImage = (CustomImageView) convertView.findViewById(R.id.img_head);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.txt_nick);
            viewHolder.region = (TextView) convertView.findViewById(R.id.txt_region);
            viewHolder.time = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.txt_comment_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        // items is the inherited list; position must be inside it or get throws.
        NewsComment commentData = items.get(position);
        if (commentData != null) {
            viewHolder.newsId = commentData.getId();
            viewHolder.nick.setText(commentData.getNick());
            viewHolder.region.setText(commentData.getRegion());
            // Multiplying by the long literal 1000L turns the seconds timestamp into milliseconds
            // as a long, so 1500000000 becomes 1500000000000 without int overflow.
            viewHolder.time.setText(StringUtils.formatRelativeTime(commentData.getTimestamp() * 1000L));
            // Only the exact string "0" counts as a plain comment; a null flag or any other value
            // takes the reply branch.
            if ("0".equals(commentData.getIsreply())) {
                viewHolder.content.setText(commentData.getContent());
            } else {
                // Each piece of user text is HTML-escaped before it is wrapped in font tags, so
                // text such as "<b>" shows literally instead of becoming markup; String.valueOf
                // turns a null field into the text "null".
                StringBuilder sBuilders = new StringBuilder();
                sBuilders.append("<font color=\"").append("#5f5f5f").append("\">")
                        .append(TextUtils.htmlEncode(String.valueOf(commentData.getContent())))
                        .append("<br/></font>\n");
                sBuilders.append("<font color=\"").append("#b3b3b3").append("\">")
                        .append(TextUtils.htmlEncode(String.valueOf(commentData.getReplynick())))
                        .append(":").append(TextUtils.htmlEncode(String.valueOf(commentData.getReplycontent())))
                        .append("</font>");
                viewHolder.content.setText(Html.fromHtml(sBuilders.toString()));
            }
            // The default drawable is shown until the head image arrives.
            viewHolder.headImage.loadImage(commentData.getHead(), R.drawable.list_default_image);
        }
        return convertView;
    }

    private static class CommentViewHolder {
        CustomImageView headImage;
        TextView nick;
        TextView region;
        TextView time;
        TextView content;
        String newsId;
    }
}
