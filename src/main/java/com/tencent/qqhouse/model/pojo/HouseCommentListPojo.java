/*
 * Adds an InnerData payload to the BaseResponse fields. InnerData holds int total and more flags,
 * a float score, a list of HouseComment entries and a Num pair of counts. getData returns null
 * when no payload is set, while inside InnerData the list and num getters create their objects on
 * first read.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HouseCommentListPojo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 8829770984036996172L;

    private InnerData data;

    /**
     * Returned raw; unlike getList and getNum inside InnerData, this getter does not create an
     * empty object.
     */
    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * Primitive fields read 0 or 0.0 when unset.
     */
    public static class InnerData implements Serializable {

        private static final long serialVersionUID = -5700983509309704265L;

        private int total;

        /**
         * An int rather than a boolean, so callers compare it against a value; nothing here limits
         * it to 0 or 1.
         */
        private int more;

        private float score;

        private List<HouseComment> list;

        private Num num;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getMore() {
            return more;
        }

        public void setMore(int more) {
            this.more = more;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        /**
         * Stores a new Num when the field is null; both of its counts then read 0.
         */
        public Num getNum() {
            if (num == null) {
                num = new Num();
            }
            return num;
        }

        public void setNum(Num num) {
            this.num = num;
        }

        /**
         * Creates and stores an empty ArrayList when the field is null, so iterating the result is
         * safe even without a payload list.
         */
        public List<HouseComment> getList() {
            if (list == null) {
                list = new ArrayList<HouseComment>();
            }
            return list;
        }

        public void setList(List<HouseComment> list) {
            this.list = list;
        }
    }

    /**
     * Two int counts, both 0 until set.
     */
    public static class Num implements Serializable {

        private static final long serialVersionUID = -8213365946245733716L;

        private int totalAll;

        private int totalBest;

        public int getTotalAll() {
            return totalAll;
        }

        public void setTotalAll(int totalAll) {
            this.totalAll = totalAll;
        }

        public int getTotalBest() {
            return totalBest;
        }

        public void setTotalBest(int totalBest) {
            this.totalBest = totalBest;
        }
    }
}
