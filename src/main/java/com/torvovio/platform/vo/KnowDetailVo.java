/*
 * Groups detail data: an InfoRecord of read, reply and praise strings, a share URL string and a
 * list of knowDetailBean entries, each reached through a getter and setter. Unlike the two other
 * value classes here, it does not implement Serializable.
 */
package com.torvovio.platform.vo;

import com.torvovio.platform.bean.knowDetailBean;

import java.util.List;

public class KnowDetailVo {

    private InfoRecord infoRecord;
    private String shareurl;
    private List<knowDetailBean> datalist;

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public List<knowDetailBean> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<knowDetailBean> datalist) {
        this.datalist = datalist;
    }

    public InfoRecord getInfoRecord() {
        return infoRecord;
    }

    public void setInfoRecord(InfoRecord infoRecord) {
        this.infoRecord = infoRecord;
    }

    /**
     * This is a non-static inner class, so an InfoRecord can only be created through an enclosing
     * KnowDetailVo instance, as in outer.new InfoRecord(). All four values are Strings and stay
     * null until set.
     */
    public class InfoRecord {
        private String readnumber;
        private String replaynumber;
        private String praiseresult;
        private String countPraise;

        public String getReadnumber() {
            return readnumber;
        }

        public void setReadnumber(String readnumber) {
            this.readnumber = readnumber;
        }

        public String getReplaynumber() {
            return replaynumber;
        }

        public void setReplaynumber(String replaynumber) {
            this.replaynumber = replaynumber;
        }

        public String getPraiseresult() {
            return praiseresult;
        }

        public void setPraiseresult(String praiseresult) {
            this.praiseresult = praiseresult;
        }

        public String getCountPraise() {
            return countPraise;
        }

        public void setCountPraise(String countPraise) {
            this.countPraise = countPraise;
        }
    }
}
