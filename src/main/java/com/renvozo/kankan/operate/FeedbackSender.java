/*
 * Sends user feedback. The phone name and message are GBK-encoded for the URL, placed with the app
 * version into a feedback URL, and the URL is passed to NetworkUtils.postForm.
 */
package com.renvozo.kankan.operate;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.ShareState;
import com.renvozo.kankan.web.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发送反馈意见
 * 
 */
final public class FeedbackSender {
	
	/*------------------- methods --------------------*/
	public static boolean sendFeedback(String cellphoneName, String questionInfo) {
		String cellphoneNameG = "";
		String questionInfoG = "";
		// If the encoding is unsupported, both values stay empty and are sent that way.
		try {
			cellphoneNameG = URLEncoder.encode(cellphoneName, "GBK");
			questionInfoG = URLEncoder.encode(questionInfo, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); //格式不支持
		}
		String val = buildFeedbackUrl(cellphoneNameG, questionInfoG);
		String  mLog=  "val=" + val;
		DebugLog.markBegin();
		//发送反馈信息
		String sReturn = NetworkUtils.postForm(val);
		mLog= "SendMsgAdvice\r\nn" + sReturn;
		DebugLog.markBegin();
		// Returns true whatever postForm returned.
		return true;
	}
	
	private static String buildFeedbackUrl(String cellphoneName, String questionInfo) {
		String cellphoneNameG = "";
		String questionInfoG = "";
		try {
			cellphoneNameG = new String(cellphoneName.getBytes(), "gb2312");
			questionInfoG = new String(questionInfo.getBytes(), "gb2312");
		} catch (UnsupportedEncodingException e) {
			DebugLog.logException(e); //格式不支持
		}
		
		String s1= "http://data.example/feedback.php?software=kkandroid&nickname=" + "&version=";
		String s2=  ShareState.softVersion;
		String s3=  "&contact=" + cellphoneNameG;
		String s4= "&message=" + questionInfoG;
		String val = s1+s2+s3+s4;
		
		return val;
	}
}
