/*
 * Holds one property's detail response. It extends BaseResponse and carries text fields, nested
 * section objects, lists and the static nested HouseCommentInfo. Text getters pass each stored
 * value through StringUtils.nullToEmpty. Most object and collection getters handle a null field by
 * creating an empty default, storing it and returning it, so later reads and edits through the
 * returned object share that one instance. getPic and getWxarticleinfo return their fields as
 * stored and may return null. Setters store the given reference directly, and setting null lets
 * the next getter create a fresh default.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.im.model.net.IMGroupNet;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseInfo extends BaseResponse implements Serializable {
    /**
     * Fixed stream version; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1953163436042754280L;

    private String id;//楼盘id
    private String name;//楼盘名称
    private String alias;//楼盘别名
    private String address;//楼盘地址
    private String features;//楼盘特色
    private String sellstatus;//销售状态
    private String opendate;//开盘日期
    private String tel;//售楼热线
    private String region;//楼盘区域
    private String houseurl;//楼盘详情地址
    
    private String commentId;
    /**
     * Distinct from comment below: this is a HouseCommentInfo holding a score and a map of
     * integers per key, whereas comment is a HouseInfoComment holding score and total strings.
     */
    private HouseCommentInfo commentInfo;//点评内容
    
    private HouseInfoComment comment;//楼盘评分概览
    private HouseInfoPrice price;//楼盘均价
    private HouseInfoAgent agent;
    private HouseInfoNews news;//楼盘资讯
    private List<HouseInfoUnit> houseUnit;//楼盘户型
    private IMGroupNet imgroup;// 楼盘对应的微聊群
    private List<String> baseinfo;//楼盘基本情况
    private HouseInfoMap map;//楼盘位置地图标示
    private String around;//楼盘基础配套
    /**
     * An array rather than a list, and unlike most section fields it gets no lazy default, so
     * getPic can return null.
     */
    private HouseInfoPicture[] pic;//楼盘图片列表
    private HouseInfoDiscount discount;//楼盘折扣信息
    private HouseInfoKft kft;//参与的看房团
    private HouseInfoWii wii;//活动信息
    /**
     * Also has no lazy default, so getWxarticleinfo can return null.
     */
    private HouseWxArticleInfo wxarticleinfo;

    /**
     * sameprice and surround share the type HouseInfoHouseList but are separate fields, each
     * defaulted on its own.
     */
    private HouseInfoHouseList sameprice;//同价位楼盘列表
    private HouseInfoHouseList surround;//周边楼盘列表

    /**
     * Each text getter returns the field through StringUtils.nullToEmpty rather than raw. Setters
     * keep the raw value, including null, so an unset field and one explicitly set to null read
     * the same.
     */
    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return StringUtils.nullToEmpty(alias);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddress() {
        return StringUtils.nullToEmpty(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFeatures() {
        return StringUtils.nullToEmpty(features);
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getSellstatus() {
        return StringUtils.nullToEmpty(sellstatus);
    }

    public void setSellstatus(String sellstatus) {
        this.sellstatus = sellstatus;
    }

    public String getOpendate() {
        return StringUtils.nullToEmpty(opendate);
    }

    public void setOpendate(String opendate) {
        this.opendate = opendate;
    }

    public String getTel() {
        return StringUtils.nullToEmpty(tel);
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getRegion() {
        return StringUtils.nullToEmpty(region);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHouseurl() {
        return StringUtils.nullToEmpty(houseurl);
    }

    public void setHouseurl(String houseurl) {
        this.houseurl = houseurl;
    }

    /**
     * Lazy default: on the first read with no comment set, a new HouseInfoComment is created and
     * kept. A second call returns that same object, so edits made to it persist in this HouseInfo.
     */
    public HouseInfoComment getComment() {
        if (comment == null) {
            comment = new HouseInfoComment();
        }
        return comment;
    }

    /**
     * Passing null does not remove the section for readers, because the next getComment call
     * builds and stores a new empty HouseInfoComment.
     */
    public void setComment(HouseInfoComment comment) {
        this.comment = comment;
    }

    public HouseInfoPrice getPrice() {
        if (price == null) {
            price = new HouseInfoPrice();
        }
        return price;
    }

    public void setPrice(HouseInfoPrice price) {
        this.price = price;
    }

    /**
     * Returns the live list, not a copy, so adding to the result changes this object's baseinfo. A
     * null field is first replaced by an empty ArrayList.
     */
    public List<String> getBaseinfo() {
        if (baseinfo == null) {
            baseinfo = new ArrayList<String>();
        }
        return baseinfo;
    }

    public void setBaseinfo(List<String> baseinfo) {
        this.baseinfo = baseinfo;
    }

    public HouseInfoMap getMap() {
        if (map == null) {
            map = new HouseInfoMap();
        }
        return map;
    }

    public void setMap(HouseInfoMap map) {
        this.map = map;
    }

    public String getAround() {
        return StringUtils.nullToEmpty(around);
    }

    public void setAround(String around) {
        this.around = around;
    }

    /**
     * Returns the stored array reference, which is null until setPic stores one; callers must
     * check before indexing or iterating.
     */
    public HouseInfoPicture[] getPic() {
        return pic;
    }

    public void setPic(HouseInfoPicture[] pic) {
        this.pic = pic;
    }

    public HouseInfoDiscount getDiscount() {
        if (discount == null) {
            discount = new HouseInfoDiscount();
        }
        return discount;
    }

    public void setDiscount(HouseInfoDiscount discount) {
        this.discount = discount;
    }

    public HouseInfoKft getKft() {
        if (kft == null) {
            kft = new HouseInfoKft();
        }
        return kft;
    }

    public void setKft(HouseInfoKft kft) {
        this.kft = kft;
    }

    public HouseInfoWii getWii() {
        if (wii == null) {
            wii = new HouseInfoWii();
        }
        return wii;
    }

    public void setWii(HouseInfoWii wii) {
        this.wii = wii;
    }

    public HouseInfoNews getNews() {
        if (news == null) {
            news = new HouseInfoNews();
        }
        return news;
    }

    public void setNews(HouseInfoNews news) {
        this.news = news;
    }

    /**
     * Same live-list behaviour as getBaseinfo: a null field becomes an empty ArrayList that is
     * kept and returned.
     */
    public List<HouseInfoUnit> getHouseUnit() {
        if (houseUnit == null) {
            houseUnit = new ArrayList<HouseInfoUnit>();
        }
        return houseUnit;
    }

    public void setHouseUnit(List<HouseInfoUnit> houseUnit) {
        this.houseUnit = houseUnit;
    }

    public HouseInfoAgent getAgent() {
        if (agent == null) {
            agent = new HouseInfoAgent();
        }
        return agent;
    }

    public void setAgent(HouseInfoAgent agent) {
        this.agent = agent;
    }

    /**
     * No lazy default here, unlike the neighbouring getters, so a null return is possible.
     */
    public HouseWxArticleInfo getWxarticleinfo() {
        return wxarticleinfo;
    }

    public void setWxarticleinfo(HouseWxArticleInfo wxarticleinfo) {
        this.wxarticleinfo = wxarticleinfo;
    }

    /**
     * Creates its own HouseInfoHouseList, separate from the one getSurround creates, so filling
     * one list never affects the other.
     */
    public HouseInfoHouseList getSameprice() {
        if (sameprice == null) {
            sameprice = new HouseInfoHouseList();
        }
        return sameprice;
    }

    public void setSameprice(HouseInfoHouseList sameprice) {
        this.sameprice = sameprice;
    }

    public HouseInfoHouseList getSurround() {
        if (surround == null) {
            surround = new HouseInfoHouseList();
        }
        return surround;
    }

    public void setSurround(HouseInfoHouseList surround) {
        this.surround = surround;
    }
    
    /**
     * Defaults to a newly constructed IMGroupNet, so this getter relies on that class keeping an
     * accessible no-argument constructor.
     */
    public IMGroupNet getImgroup() {
        if (imgroup == null) {
            imgroup = new IMGroupNet();
        }
        return imgroup;
    }

    public void setImgroup(IMGroupNet imgroup) {
        this.imgroup = imgroup;
    }
    
    public String getCommentId() {
        return StringUtils.nullToEmpty(commentId);
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
    
    /**
     * Defaults to a new static nested HouseCommentInfo, which needs no enclosing HouseInfo
     * instance to be created.
     */
    public HouseCommentInfo getCommentInfo() {
        if (commentInfo == null) {
            commentInfo = new HouseCommentInfo();
        }
        return commentInfo;
    }

    public void setCommentInfo(HouseCommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    /**
     * Static nested, so it can be created and serialized on its own. It pairs an overall score
     * with a map of integer values per key.
     */
    public static class HouseCommentInfo implements Serializable{
        private static final long serialVersionUID = -1872102119388398465L;
        
        private String score;//楼盘得分
        private Map<String, Integer> num;//各维度得分

        /**
         * Uses StringUtils.nullToZero, not the nullToEmpty used by HouseInfoComment.getScore, so
         * the two score getters can give different results for an unset score.
         */
        public String getScore() {
            return StringUtils.nullToZero(score);
        }

        public void setScore(String score) {
            this.score = score;
        }

        /**
         * Returns the live map, creating an empty HashMap when none is set. Values are boxed
         * Integers, so get on an absent key returns null, and unboxing that to int throws
         * NullPointerException.
         */
        public Map<String, Integer> getNum() {
            if (num == null) {
                num = new HashMap<String, Integer>();
            }
            return num;
        }

        public void setNum(Map<String, Integer> num) {
            this.num = num;
        }
        
        
    }
}
