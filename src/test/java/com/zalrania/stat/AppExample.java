/*
 * Calls init, start, click, collect, pay and active once each, as a host app would, against the
 * domain in the stat.domain system property.
 */
package com.zalrania.stat;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/**
 * 示例: 像一个应用那样使用 LBStat, 把五种事件发给 stubs/StatServer.java (见 README 的 "Run the example")
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
	
	@Test
	public void run() throws InterruptedException {
		Application app = HostApp.install("1.0.3", 20481, "huawei", "appstore", System.getProperty("stat.domain", "127.0.0.1:8080"));
		// Threads alive before init are recorded so only threads started later are awaited.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		LBStat.init(app);
		LBStat.start();
		LBStat.click(2131230721);
		LBStat.collect("search", "北京 天气");
		LBStat.pay("alipay", "NO20261216001", true, "vip", 30f, "month");
		LBStat.active();
		// 等请求都发完
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon()) {
				// At most 10 seconds per thread, so a dead server cannot block forever.
				thread.join(10000);
			}
		}
	}
	
}
