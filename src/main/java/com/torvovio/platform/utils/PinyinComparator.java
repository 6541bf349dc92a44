/*
 * Orders friends by their sort letter string. "@" sorts before every other value and "#" after,
 * and all remaining values use String.compareTo. For example "@" against "#" returns -1, and "B"
 * against "A" is positive.
 */
package com.torvovio.platform.utils;

import com.torvovio.platform.bean.FriendBean;

import java.util.Comparator;

/**
 * 排序
 * 
 */
public class PinyinComparator implements Comparator<FriendBean> {

	@Override
	public int compare(FriendBean o1, FriendBean o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if ("@".equals(o1.getSortLetters()) || "#".equals(o2.getSortLetters())) {
			return -1;
		} else if ("#".equals(o1.getSortLetters()) || "@".equals(o2.getSortLetters())) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
