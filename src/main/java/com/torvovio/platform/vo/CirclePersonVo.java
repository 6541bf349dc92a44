/*
 * Serializable holder that pairs an attention String with a list of CircleVo entries. Both fields
 * start null, and the setters store whatever reference they are given.
 */
package com.torvovio.platform.vo;

import java.io.Serializable;
import java.util.List;

public class CirclePersonVo implements Serializable {
    private static final long serialVersionUID = 7460784724547866632L;
    private String attention;
    /**
     * The list is stored as given and is not copied.
     */
    private List<CircleVo> datalist;

    public List<CircleVo> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<CircleVo> datalist) {
        this.datalist = datalist;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }
}
