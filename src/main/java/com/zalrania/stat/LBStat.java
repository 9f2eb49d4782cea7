/*
 * Collects app identity once in init, keeps it in static fields, and sends usage events (startup,
 * active, pay, click, collect) as HTTP GETs to count.do on the configured domain. Each event
 * builds a query string through getSC, which signs the shared fields with getToken. Any
 * event-specific parameters are appended, encrypt scrambles the whole string, and the result
 * travels in a single sc parameter. Identity values come first from the lbstat preferences via
 * SPUtils, then from manifest meta-data or from arguments. init must run before any event call,
 * since every URL and token reads the fields it sets.
 */
package com.zalrania.stat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.SPUtils;
import com.zalrania.stat.utils.Utils;

import java.util.UUID;

/**
 * 统计类
 */
public class LBStat {
	
	/**
	 * Set only by the five-argument init; isInit treats a non-null value as the initialized flag.
	 */
	private static Context context;		//上下文
	
	/**
	 * Holds ANDROID_ID or, as a fallback, Build.SERIAL; it is sent with every event and also feeds
	 * the token.
	 */
	private static String sn;					//设备序列号
	private static String appid;				//应用ID
	private static String from;				//从哪里下载应用
	private static String version;				//当前应用的版本号
	private static String alias;				//渠道
	private static String domain;				//域名
	
	/**
	 * Appended last to the token input and never sent itself.
	 */
	private static final String KEY = "YOUR_STAT_KEY";	//密钥
	
	/**
	 * All members are static, so no instances are made.
	 */
	private LBStat() {
		
	}
	
	/**
	 * 是否初始化过
	 * @return 初始化后返回 true, 否则返回 false
	 */
	private static boolean isInit() {
		return context != null;
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 */
	public static void init(Context context) {
		// Later calls stop here, so the first successful init wins and values from any later call
		// are ignored.
		if (isInit()) return;
		// Each field is read from the lbstat preferences first and falls back to Utils.getMetaData
		// under the matching LBSW_ key only when the stored value is empty.
		String appid = SPUtils.getString(context, "lbstat", "appid");
		if (Utils.isEmpty(appid)) {
			appid = Utils.getMetaData(context, "LBSW_APPID");
		}
		String alias = SPUtils.getString(context, "lbstat", "alias");
		if (Utils.isEmpty(alias)) {
			alias = Utils.getMetaData(context, "LBSW_ALIAS");
		}
		String from = SPUtils.getString(context, "lbstat", "from");
		if (Utils.isEmpty(from)) {
			from = Utils.getMetaData(context, "LBSW_FROM");
		}
		String domain = SPUtils.getString(context, "lbstat", "domain");
		if (Utils.isEmpty(domain)) {
			domain = Utils.getMetaData(context, "LBSW_DOMAIN");
		}
		// The five-argument init reads the preferences again, so a stored value still wins over
		// anything passed here.
		init(context, appid, alias, from, domain);
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 * @param appid 应用ID
	 * @param alias 渠道
	 * @param from 从哪里下载应用
	 * @param domain 域名
	 */
	public static void init(Context context, String appid, String alias, String from, String domain) {
		if (isInit()) return;
		// Keeps the application context so the static field does not hold on to an Activity or
		// other shorter-lived context.
		LBStat.context = context.getApplicationContext();
		// A stored preference takes precedence for each field; the argument is used only when the
		// stored value is empty.
		LBStat.appid = SPUtils.getString(context, "lbstat", "appid");
		if (Utils.isEmpty(LBStat.appid)) {
			LBStat.appid = appid;
		}
		LBStat.alias = SPUtils.getString(context, "lbstat", "alias");
		if (Utils.isEmpty(LBStat.alias)) {
			LBStat.alias = alias;
		}
		LBStat.from = SPUtils.getString(context, "lbstat", "from");
		if (Utils.isEmpty(LBStat.from)) {
			LBStat.from = from;
		}
		LBStat.domain = SPUtils.getString(context, "lbstat", "domain");
		if (Utils.isEmpty(LBStat.domain)) {
			LBStat.domain = domain;
		}
		LBStat.version = Utils.getVersionName(context);
		LBStat.sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID, or one equal to this fixed value, is replaced by Build.SERIAL.
		if (Utils.isEmpty(LBStat.sn) || LBStat.sn.equals("9774d56d682e549c")) {
			LBStat.sn = Build.SERIAL;
		}
	}
	
	/**
	 * 启动行为
	 */
	public static void start() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append(domain);
		sb.append("/count.do?");
		sb.append("sc=");
		sb.append(encrypt(getSC("startup")));
		// Both callbacks are empty, so the response and any failure are discarded and the event is
		// not retried.
		HttpUtils.getString(sb.toString(), new HttpUtils.Callback<String>() {

			@Override
			public void onSucceed(String data) {
				
			}

			@Override
			public void onFailure(Exception e) {
				
			}
			
		});
	}
	
	/**
	 * 活跃行为
	 */
	public static void active() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append(domain);
		sb.append("/count.do?");
		sb.append("sc=");
		sb.append(encrypt(getSC("active")));
		HttpUtils.getString(sb.toString(), new HttpUtils.Callback<String>() {

			@Override
			public void onSucceed(String data) {
				
			}

			@Override
			public void onFailure(Exception e) {
				
			}
			
		});
	}

	/**
	 * 支付行为
	 * @param payChannel 支付渠道
	 * @param payOrder 支付订单
	 * @param isSucceed 是否成功
	 * @param payType 支付类型
	 * @param paySum 支付金额
	 * @param payTags 支付标签
	 */
	public static void pay(String payChannel, String payOrder, boolean isSucceed, String payType, float paySum, String payTags) {
		// Payment fields are URL-encoded one by one and joined to getSC's output before the whole
		// string is encrypted, so they reach the server only inside sc. For example, isSucceed
		// true and paySum 9.9f append payment_status=true and payment_sum=9.9.
		StringBuilder sb = new StringBuilder(getSC("pay"));
		sb.append("&payment_channel=");
		sb.append(Utils.urlEncode(payChannel));
		sb.append("&payment_order=");
		sb.append(Utils.urlEncode(payOrder));
		sb.append("&payment_status=");
		sb.append(isSucceed);
		sb.append("&payment_type=");
		sb.append(Utils.urlEncode(payType));
		sb.append("&payment_sum=");
		sb.append(paySum);
		sb.append("&payment_tags=");
		sb.append(Utils.urlEncode(payTags));
		String url = "http://" + domain + "/count.do?sc=" + encrypt(sb.toString());
		HttpUtils.getString(url, new HttpUtils.Callback<String>() {

			@Override
			public void onSucceed(String data) {
				
			}

			@Override
			public void onFailure(Exception e) {
				
			}
			
		});
	}
	
	/**
	 * 点击行为
	 * @param ctrlId 点击控件的ID
	 */
	public static void click(int ctrlId) {
		// An int ID becomes its decimal text (42 gives "42") and goes through the String overload.
		click(ctrlId + "");
	}
	
	/**
	 * 点击行为
	 * @param ctrlId 点击控件的ID
	 */
	public static void click(String ctrlId) {
		// Same pattern as pay: type hits plus an encoded ctrl_id, all encrypted into sc.
		String url = "http://" + domain + "/count.do?sc=" + encrypt(getSC("hits") + "&ctrl_id=" + Utils.urlEncode(ctrlId));
		HttpUtils.getString(url, new HttpUtils.Callback<String>() {
			
			@Override
			public void onSucceed(String data) {
				
			}
			
			@Override
			public void onFailure(Exception e) {
				
			}
			
		});
	}
	
	/**
	 * 收集行为
	 * @param collectType 收集类型
	 * @param collectContent 收集内容
	 */
	public static void collect(String collectType, String collectContent) {
		// Type and content are URL-encoded separately before being added to the collect query and
		// encrypted.
		String url = "http://" + domain + "/count.do?sc=" + encrypt(getSC("collect") + "&collect_type=" + Utils.urlEncode(collectType) + "&collect_content=" + Utils.urlEncode(collectContent));
		HttpUtils.getString(url, new HttpUtils.Callback<String>() {

			@Override
			public void onSucceed(String data) {
				
			}

			@Override
			public void onFailure(Exception e) {
				
			}
			
		});
	}
	
	/**
	 * 获取S, C字段的值
	 * @param type 当前行为
	 * @return 当前行为的 S, C字段的值
	 */
	private static String getSC(String type) {
		StringBuilder sb = new StringBuilder();
		// Whole seconds, e.g. 12345678 ms becomes 12345.
		long time = System.currentTimeMillis() / 1000;
		// A fresh UUID per event makes each token differ even within the same second.
		String rnd = UUID.randomUUID().toString();
		// The shared fields are appended without URL encoding; they travel inside sc, which
		// encrypt encodes as a whole.
		sb.append("app=");
		sb.append(appid);
		sb.append("&alias=");
		sb.append(alias);
		sb.append("&version=");
		sb.append(version);
		sb.append("&from=");
		sb.append(from);
		sb.append("&sn=");
		sb.append(sn);
		sb.append("&time=");
		sb.append(time);
		sb.append("&rnd=");
		sb.append(rnd);
		sb.append("&token=");
		// The token is computed from the same time and rnd that are sent alongside it.
		sb.append(getToken(time, rnd));
		sb.append("&type=");
		sb.append(type);
		return sb.toString();
	}
	
	/**
	 * 获取Token
	 * @param time 当前时间戳
	 * @param rnd 当前随机码
	 * @return token
	 */
	private static String getToken(long time, String rnd) {
		// Joins the fields with no separators in a fixed order ending with KEY and hashes the
		// result with Utils.getMD5; reordering these appends changes every token.
		StringBuilder sb = new StringBuilder();
		sb.append(appid);
		sb.append(alias);
		sb.append(version);
		sb.append(from);
		sb.append(sn);
		sb.append(time);
		sb.append(rnd);
		sb.append(KEY);
		return Utils.getMD5(sb.toString());
	}
	
	
	/**
	 * 加密
	 * @param str 需要加密的字符串
	 * @return 加密后的字符串
	 */
	private static String encrypt(String str) {
		// The string goes through Utils.getBase64 and then Utils.reverse before the character
		// shift.
		str = Utils.getBase64(str);
		str = Utils.reverse(str);
		char[] chars = str.toCharArray();
		// Each character moves to the next code point, with the wraps Z to a, z to 0 and 9 to A,
		// while = and / stay unchanged; for example =Zz9A+ becomes =a0AB, because + is bumped to a
		// comma.
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 'Z') {
				chars[i] = 'a';
			} else if (chars[i] == 'z') {
				chars[i] = '0';
			} else if (chars[i] == '9') {
				chars[i] = 'A';
			} else if (chars[i] == '=' || chars[i] == '/') {
				continue;
			} else {
				chars[i] ++;
			}
		}
		str = new String(chars);
		// URL-encoded because the result is placed straight into the query string.
		return Utils.urlEncode(str);
	}

}
