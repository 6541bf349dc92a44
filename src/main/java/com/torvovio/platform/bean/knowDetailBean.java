package com.torvovio.platform.bean;

/**
 * Element type of KnowDetailVo.datalist. No code reads its members, so it has none.
 */
public class knowDetailBean {
}
