/*
 * Exercises LBStat end to end against a StatServer on a free local port: each test sets up the
 * host app, calls init and one event method, then takes the next queued event and checks its type,
 * token and fields.
 */
package com.zalrania.stat;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.zalrania.stat.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.StatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LBStatTest {
	
	private StatServer server;
	private String domain;
	private Application app;
	
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reads for the domain.
		server = new StatServer(0, "YOUR_STAT_KEY");
		domain = "127.0.0.1:" + server.getPort();
		app = HostApp.install("2.1", 1001, "store", "web", domain);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// LBStat 的状态是静态的, 在同一个 Robolectric 沙箱里会留到下一个测试
		Field context = LBStat.class.getDeclaredField("context");
		context.setAccessible(true);
		// Cleared so init runs again here; a second init is otherwise ignored, as
		// secondInitIsIgnored checks.
		context.set(null, null);
		// Stored appid or domain would override the values given to init, as
		// preferencesWinOverGivenValues shows.
		SPUtils.removeAll(app, "lbstat");
	}
	
	@After
	public void tearDown() {
		server.stop();
	}
	
	private Map<String, String> nextEvent(String type) throws InterruptedException {
		// Waits up to 10 seconds for the server to queue an event; null means none arrived in
		// time.
		Map<String, String> event = server.events.poll(10, TimeUnit.SECONDS);
		assertNotNull("no event reached the server", event);
		assertEquals(type, event.get("type"));
		// The server sets valid to "true" only when its own MD5 token, built with its key, matches
		// the one sent.
		assertEquals("true", event.get("valid"));
		return event;
	}
	
	/** 事件中这些字段的值, 以空格分隔 */
	private static String fields(Map<String, String> event, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(' ').append(event.get(name));
		}
		// substring(1) drops the leading space; a null field shows as "null".
		return sb.substring(1);
	}
	
	@Test
	public void initFromMetaDataThenStart() throws Exception {
		LBStat.init(app);
		LBStat.start();
		// 1001, store and web come from the meta-data, 2.1 from versionName and a1b2c3 from
		// ANDROID_ID.
		assertEquals("1001 store 2.1 web a1b2c3", fields(nextEvent("startup"), "app", "alias", "version", "from", "sn"));
	}
	
	@Test
	public void initWithValuesThenActive() throws Exception {
		LBStat.init(app, "7", "shop", "ad", domain);
		LBStat.active();
		assertEquals("7 shop 2.1 ad a1b2c3", fields(nextEvent("active"), "app", "alias", "version", "from", "sn"));
	}
	
	@Test
	public void slashInBase64SurvivesEncryption() throws Exception {
		LBStat.init(app, "7", "广告", "ad", domain);	// 这次的 Base64 中有 '/'
		LBStat.active();
		assertEquals("广告", nextEvent("active").get("alias"));
	}
	
	@Test
	public void pay() throws Exception {
		LBStat.init(app);
		LBStat.pay("alipay", "NO123", true, "vip", 12.5f, "month");
		assertEquals("alipay NO123 true vip 12.5 month", fields(nextEvent("pay"), "payment_channel", "payment_order",
				"payment_status", "payment_type", "payment_sum", "payment_tags"));
	}
	
	@Test
	public void clickByIntAndString() throws Exception {
		LBStat.init(app);
		LBStat.click(2131230720);
		assertEquals("2131230720", nextEvent("hits").get("ctrl_id"));
		LBStat.click("btn_buy");
		assertEquals("btn_buy", nextEvent("hits").get("ctrl_id"));
	}
	
	@Test
	public void collectEncodesBothFields() throws Exception {
		LBStat.init(app);
		LBStat.collect("search term", "天气&x=1");
		// Values reach the queue still encoded: the space as '+', the UTF-8 bytes of 天气, '&' and
		// '=' as %XX, so '&' cannot split a field.
		assertEquals("search+term %E5%A4%A9%E6%B0%94%26x%3D1", fields(nextEvent("collect"), "collect_type", "collect_content"));
	}
	
	@Test
	public void preferencesWinOverGivenValues() throws Exception {
		SPUtils.putString(app, "lbstat", "appid", "9");
		SPUtils.putString(app, "lbstat", "domain", domain);
		// Port 1 is unreachable, so an event arriving shows the stored domain was used, while
		// alias shop still comes from the argument.
		LBStat.init(app, "7", "shop", "ad", "127.0.0.1:1");
		LBStat.start();
		assertEquals("9 shop", fields(nextEvent("startup"), "app", "alias"));
	}
	
	@Test
	public void brokenAndroidIdFallsBackToSerial() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL42");
		LBStat.init(app);
		LBStat.start();
		assertEquals("SERIAL42", nextEvent("startup").get("sn"));
	}
	
	@Test
	public void secondInitIsIgnored() throws Exception {
		LBStat.init(app, "1", "shop", "ad", domain);
		// Appid 2 and port 1 would show if this call took effect.
		LBStat.init(app, "2", "shop", "ad", "127.0.0.1:1");
		LBStat.start();
		assertEquals("1", nextEvent("startup").get("app"));
	}
	
	@Test
	public void wrongKeyFailsTokenCheck() throws Exception {
		// Restarts with another key: the event still arrives, but its token fails the check.
		server.stop();
		server = new StatServer(0, "OTHER_KEY");
		LBStat.init(app, "1", "shop", "ad", "127.0.0.1:" + server.getPort());
		LBStat.start();
		assertEquals("false", server.events.poll(10, TimeUnit.SECONDS).get("valid"));
	}
	
}
