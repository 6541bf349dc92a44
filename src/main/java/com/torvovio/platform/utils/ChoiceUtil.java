/*
 * Converts fixed Chinese display labels into the string codes sent for type, salary range and time
 * range. Unmatched type or salary labels give "", while any unmatched time label, null included,
 * gives "3". Comparing literal.equals(text) keeps null input from throwing.
 */
package com.torvovio.platform.utils;

public class ChoiceUtil {
	
	public static String getTpye(String text) {
		if("汽车吊".equals(text)){
			 text = "0";
		}else if("履带吊".equals(text)){
			 text = "1";
		}else{
			text = "";
		}
		return text;
	}
	
	public static String getSalary(String text) {
		if("1000元以下".equals(text)){
			 text = "0";
		}else if("1000元~2000元".equals(text)){
			 text = "1";
		}else if("2000元~3000元".equals(text)){
			 text = "2";
		}else if("3000元~4000元".equals(text)){
			 text = "3";
		}else if("4000元~5000元".equals(text)){
			 text = "4";
		}else if("5000元以上".equals(text)){
			 text = "5";
		}else{
			text = "";
		}
		return text;
	}

	public static String getTime(String text) {
		if("一周内".equals(text)){
			 text = "1";
		}else if("一个月内".equals(text)){
			 text = "2";
		}else{
			text = "3";
		}
		return text;
	}
	
}
