/*
 * Converts a raw comment from the network model into a flat, serializable view model and checks
 * whether it is worth showing. convert walks the raw content items, joining the text pieces into
 * one string and pulling two URL lists out of the image items. It then copies the user, date,
 * score, best flag and like count. verify rejects null comments, comments whose user id is "0",
 * and comments with neither text nor small pictures. String getters route through
 * StringUtils.nullToEmpty, and the list getters never return null.
 */
package com.tencent.qqhouse.model.business;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.tencent.qqhouse.model.pojo.HouseComment.CommentContent;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HouseComment implements Serializable {
    private static final long serialVersionUID = 5590143608096129725L;
    // /////////////////////////////////////////////////////////////////////////////
    // Property
    private String commentMsgId;
    private String houseCommentId;
    private String userId;
    private String userName;
    private String userPhoto;
    private String date;
    private String score;
    private String comment;
    private List<String> commentPicture;
    private List<String> commentBigPicture;
    private int commentType;
    private int likeCount;

    public String getCommentMsgId() {
        return StringUtils.nullToEmpty(commentMsgId);
    }

    public void setCommentMsgId(String commentMsgId) {
        this.commentMsgId = commentMsgId;
    }

    public String getHouseCommentId() {
        return StringUtils.nullToEmpty(houseCommentId);
    }

    public void setHouseCommentId(String HouseCommentId) {
        this.houseCommentId = HouseCommentId;
    }

    public String getUserId() {
        return StringUtils.nullToEmpty(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return StringUtils.nullToEmpty(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return StringUtils.nullToEmpty(userPhoto);
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getDate() {
        return StringUtils.nullToEmpty(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getScore() {
        return StringUtils.nullToEmpty(score);
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComment() {
        return StringUtils.nullToEmpty(comment);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
    
    /**
     * A missing list is replaced by a new empty list that is stored, so the caller gets the same
     * mutable list on later calls.
     */
    public List<String> getCommentPicture() {
        if (commentPicture == null) {
            commentPicture = new ArrayList<String>();
        }
        return commentPicture;
    }

    public void setCommentPicture(List<String> commentPicture) {
        this.commentPicture = commentPicture;
    }

    public List<String> getCommentBigPicture() {
        if (commentBigPicture == null) {
            commentBigPicture = new ArrayList<String>();
        }
        return commentBigPicture;
    }
    
    public void setCommentBigPicture(List<String> commentPicture) {
        this.commentBigPicture = commentPicture;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Methods

    public static HouseComment convert(com.tencent.qqhouse.model.pojo.HouseComment comment) {
        HouseComment ret = new HouseComment();
        ret.setCommentMsgId(comment.getFMsgId());
        ret.setHouseCommentId(comment.getFCommentId());
        // getFUin() is dereferenced three times without a check, so the raw comment must carry a
        // user object.
        ret.setUserId(String.valueOf(comment.getFUin().getUin()));
        ret.setUserName(comment.getFUin().getNick());
        ret.setUserPhoto(comment.getFUin().getFace());
        ret.setDate(comment.getFCreateTime());
        StringBuilder text = new StringBuilder();
        List<String> pictureSmallList = new ArrayList<String>();
        List<String> pictureBigList = new ArrayList<String>();
        // Content items keep their order; text and images may interleave, but they are split into
        // separate outputs here.
        for (CommentContent contentItem : comment.getFComment()) {
            // type 1: text, type 2: image
            if (contentItem.getType() == 1) {
                try {
                    // Each text piece ends with a newline, e.g. pieces a and b build a, newline,
                    // b, newline, which the trim below shortens to a, newline, b.
                    text.append(String.valueOf(contentItem.getValue())).append("\n");
                } catch (Exception ex) {
                    LogUtils.logError("parse comment text value error-----" + contentItem.getValue().toString() +
                            "-------" + ex.getMessage());
                }
            } else if (contentItem.getType() == 2) {
                try {
                    // An image value arrives as Gson's LinkedTreeMap keyed by strings such as
                    // "480" and "1280", each entry a map holding a url. The "480" url goes to the
                    // small list. The "1280" url goes to the big list, or the "480" one when that
                    // key is absent.
                    LinkedTreeMap sizeList = (LinkedTreeMap) contentItem.getValue();
                    LinkedTreeMap smallPictureMap = (LinkedTreeMap)sizeList.get("480");
                    pictureSmallList.add((String) smallPictureMap.get("url"));
                    LinkedTreeMap bigPictureMap = (LinkedTreeMap)sizeList.get("1280");
                    pictureBigList.add((String) (bigPictureMap != null ? bigPictureMap : smallPictureMap).get("url"));
                } catch (Exception ex) {
                    LogUtils.logError("parse comment image value error---" + contentItem.getValue().toString() +
                            "-------" + ex.getMessage());
                }
            }
        }
        // The comment stays null when no text piece was added.
        if (!TextUtils.isEmpty(text)) {
            ret.setComment(text.toString().trim());
        }
        ret.setCommentPicture(pictureSmallList);
        ret.setCommentBigPicture(pictureBigList);
        // commentType comes from the raw FIsBest value.
        ret.setCommentType(comment.getFIsBest());
        ret.setLikeCount(comment.getFLikeNum());
        ret.setScore((String.valueOf(comment.getFScore())));
        return ret;
    }

    public static boolean verify(HouseComment comment) {
        // Pictures count only through the small list, and a comment with text but user id "0"
        // still fails.
        return comment != null &&
                !comment.getUserId().equals("0") &&
                (!TextUtils.isEmpty(comment.getComment()) ||
                        comment.getCommentPicture().size() != 0);
    }
}
