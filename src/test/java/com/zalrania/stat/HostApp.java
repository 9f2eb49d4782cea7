/*
 * Sets up the Robolectric application as the library's host: its package versionName and a fresh
 * meta-data bundle holding the four LBSW_ values.
 */
package com.zalrania.stat;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * 扮演调用本库的应用: 在 Robolectric 中设置它的 versionName 和 AndroidManifest.xml 的 meta-data
 */
class HostApp {
	
	static Application install(String versionName, int appid, String alias, String from, String domain) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = versionName;
		Bundle metaData = new Bundle();
		// Utils.getMetaData turns this number back into a string with toString.
		metaData.putInt("LBSW_APPID", appid);	// 全是数字的 meta-data 在 Android 中是数字
		metaData.putString("LBSW_ALIAS", alias);
		metaData.putString("LBSW_FROM", from);
		metaData.putString("LBSW_DOMAIN", domain);
		// Replaces the whole bundle, so no earlier meta-data remains.
		info.applicationInfo.metaData = metaData;
		return app;
	}
	
}
