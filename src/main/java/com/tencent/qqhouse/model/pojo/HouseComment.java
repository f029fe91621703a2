/*
 * Holds one comment: string ids, a creation time, int and float counters, a nested FUin and a list
 * of CommentContent parts. The string getters go through StringUtils.nullToEmpty, while getFUin
 * and getFComment create their objects on first read, so none of these getters returns null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HouseComment implements Serializable {
    private static final long serialVersionUID = -4708904700628971874L;

    private String FMsgId;

    private String FCommentId;

    private String FReplyMsgId;

    /**
     * The field and the nested class share the name FUin; Java keeps variable and type names
     * apart, so in getFUin the assignment targets the field and new FUin() builds the nested
     * class.
     */
    private FUin FUin;

    private int FSource;

    /**
     * An ordered list of CommentContent parts, so a single comment can hold several typed pieces.
     */
    private List<CommentContent> FComment;

    private int FImgNum;

    /**
     * A float, read as 0.0 when never set.
     */
    private float FScore;

    private int FIsBest;

    private int FIsAnonymousUin;

    private String FCreateTime;

    private int FLikeNum;

    public String getFMsgId() {
        return StringUtils.nullToEmpty(FMsgId);
    }

    /**
     * The parameter names differ from the fields, so the plain assignment writes the field without
     * needing this.
     */
    public void setFMsgId(String msgId) {
        FMsgId = msgId;
    }

    public String getFCommentId() {
        return StringUtils.nullToEmpty(FCommentId);
    }

    public void setFCommentId(String commentId) {
        FCommentId = commentId;
    }

    public String getFReplyMsgId() {
        return StringUtils.nullToEmpty(FReplyMsgId);
    }

    public void setFReplyMsgId(String replyMsgId) {
        FReplyMsgId = replyMsgId;
    }

    /**
     * Stores a new empty FUin when the field is null; its uin then reads 0 and its nick and face
     * getters go through StringUtils.nullToEmpty.
     */
    public FUin getFUin() {
        if (FUin == null) {
            FUin = new FUin();
        }
        return FUin;
    }

    public void setFUin(FUin uin) {
        FUin = uin;
    }

    public int getFSource() {
        return FSource;
    }

    public void setFSource(int source) {
        FSource = source;
    }

    /**
     * Creates and stores an empty ArrayList when the field is null; parts added to the returned
     * list stay in this comment.
     */
    public List<CommentContent> getFComment() {
        if (FComment == null) {
            FComment = new ArrayList<CommentContent>();
        }
        return FComment;
    }

    public void setFComment(List<CommentContent> comment) {
        FComment = comment;
    }

    public int getFImgNum() {
        return FImgNum;
    }

    public void setFImgNum(int imgNum) {
        FImgNum = imgNum;
    }

    public float getFScore() {
        return FScore;
    }

    public void setFScore(float score) {
        FScore = score;
    }

    public int getFIsBest() {
        return FIsBest;
    }

    public void setFIsBest(int isBest) {
        FIsBest = isBest;
    }

    public int getFIsAnonymousUin() {
        return FIsAnonymousUin;
    }

    public void setFIsAnonymousUin(int isAnonymousUin) {
        FIsAnonymousUin = isAnonymousUin;
    }

    public String getFCreateTime() {
        return StringUtils.nullToEmpty(FCreateTime);
    }

    public void setFCreateTime(String createTime) {
        FCreateTime = createTime;
    }

    public int getFLikeNum() {
        return FLikeNum;
    }

    public void setFLikeNum(int likeNum) {
        FLikeNum = likeNum;
    }

    /**
     * Holds the author's uin as a long and two strings whose getters use StringUtils.nullToEmpty.
     */
    public static class FUin implements Serializable {

        private static final long serialVersionUID = -4159554143895052048L;

        private long uin;

        private String nick;

        private String face;

        public long getUin() {
            return uin;
        }

        public void setUin(long uin) {
            this.uin = uin;
        }

        public String getNick() {
            return StringUtils.nullToEmpty(nick);
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getFace() {
            return StringUtils.nullToEmpty(face);
        }

        public void setFace(String face) {
            this.face = face;
        }

    }

    /**
     * Pairs an int type with an untyped value; nothing here checks one against the other.
     */
    public static class CommentContent implements Serializable {

        private static final long serialVersionUID = 1097739643578725823L;

        private int type;

        /**
         * Declared as Object, so callers must cast it; Java serialization of the enclosing object
         * fails with NotSerializableException if the stored value is not Serializable.
         */
        private Object value;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

    }
}
