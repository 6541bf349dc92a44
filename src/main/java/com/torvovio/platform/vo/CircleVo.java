/*
 * Serializable value object for one entry, holding user, date, praise and reply fields plus a list
 * of PostFileBean items, each reached through a plain getter and setter pair. Every scalar is a
 * String, so values such as praise or replaynumber must be parsed by whoever reads them if a
 * number is needed. Any field left unset stays null.
 */
package com.torvovio.platform.vo;

import com.torvovio.platform.bean.PostFileBean;

import java.io.Serializable;
import java.util.List;

public class CircleVo implements Serializable {
    /**
     * Fixed version id: a serialized form is only read back if the class still declares this same
     * value.
     */
    private static final long serialVersionUID = 7460784724547866632L;
    private String post_id;
    private String createuserid;
    private String userd;
    private String createdate;
    private String username;
    private String userheadimgurl;
    private String praise;
    private String praisestate;
    private String replaynumber;
    private String contentl;
    /**
     * This is null until set, and the getter returns this same list, so edits made through it
     * change this object.
     */
    private List<PostFileBean> postfilelist;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public String getUserd() {
        return userd;
    }

    public void setUserd(String userd) {
        this.userd = userd;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserheadimgurl() {
        return userheadimgurl;
    }

    public void setUserheadimgurl(String userheadimgurl) {
        this.userheadimgurl = userheadimgurl;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    public String getReplaynumber() {
        return replaynumber;
    }

    public void setReplaynumber(String replaynumber) {
        this.replaynumber = replaynumber;
    }

    public String getContentl() {
        return contentl;
    }

    public void setContentl(String contentl) {
        this.contentl = contentl;
    }

    public List<PostFileBean> getPostfilelist() {
        return postfilelist;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setPostfilelist(List<PostFileBean> postfilelist) {
        this.postfilelist = postfilelist;
    }
}
