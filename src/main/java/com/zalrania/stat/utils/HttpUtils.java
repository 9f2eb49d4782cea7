/*
 * Runs an HTTP GET on a new thread and reports to a Callback on that same thread: onSucceed with
 * the whole body read as UTF-8, or onFailure with the exception.
 */
package com.zalrania.stat.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 */
public class HttpUtils {
	
	/**
	 * 请求回调
	 * @param <T> 返回数据的类型
	 */
	public interface Callback<T> {
		
		/**
		 * 请求成功
		 * @param data 返回的数据
		 */
		void onSucceed(T data);
		
		/**
		 * 请求失败
		 * @param e 异常
		 */
		void onFailure(Exception e);
		
	}
	
	private HttpUtils() {
		
	}
	
	/**
	 * 在子线程中发送 GET 请求, 获取返回的字符串
	 * @param url 请求地址
	 * @param callback 回调, 在子线程中调用
	 */
	public static void getString(final String url, final Callback<String> callback) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String data;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
						data = out.toString("UTF-8");
					} finally {
						// Runs whether reading succeeds or fails, and before either callback.
						conn.disconnect();
					}
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				}
				// Called outside the try, so an exception thrown by onSucceed is not passed to
				// onFailure and ends the thread.
				callback.onSucceed(data);
			}
			
		}).start();
	}
	
}
