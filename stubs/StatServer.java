/*
 * 统计服务器的替身 (stand-in): 真正的统计服务器属于库的作者, 这里拿不到.
 * 它在 127.0.0.1 上接收 LBStat 的 GET /count.do?sc=…, 解开 sc (LBStat.encrypt 的逆过程),
 * 用密钥校验 token, 每个事件打印一行并回答 200; 解不开的 sc 回答 400.
 * 运行: java stubs/StatServer.java <端口> <密钥>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatServer {
	
	/** 收到的事件: 各字段, 以及 token 是否成立 (键 valid) */
	public final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();
	
	private final HttpServer server;
	private final String key;
	
	/**
	 * 在 127.0.0.1 上启动
	 * @param port 端口, 0 表示任意空闲端口
	 * @param key 与 LBStat 相同的密钥
	 */
	public StatServer(int port, String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/count.do", this::handle);
		server.start();
	}
	
	public int getPort() {
		return server.getAddress().getPort();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> event;
		try {
			event = decode(exchange.getRequestURI().getRawQuery());
		} catch (RuntimeException e) {
			System.out.println("bad sc: " + exchange.getRequestURI());
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		String token = md5(event.get("app") + event.get("alias") + event.get("version") + event.get("from")
				+ event.get("sn") + event.get("time") + event.get("rnd") + key);
		event.put("valid", String.valueOf(token.equals(event.get("token"))));
		System.out.println(event.get("type") + " " + event);
		events.add(event);
		byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
	
	/**
	 * 解开查询串 sc=…: URL 解码, 每个字符移回, 反转, Base64 解码, 再拆成字段.
	 */
	static Map<String, String> decode(String rawQuery) {
		if (rawQuery == null || !rawQuery.startsWith("sc=")) {
			throw new IllegalArgumentException("no sc");
		}
		char[] chars = URLDecoder.decode(rawQuery.substring(3), StandardCharsets.UTF_8).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 'a') {
				chars[i] = 'Z';
			} else if (chars[i] == '0') {
				chars[i] = 'z';
			} else if (chars[i] == 'A') {
				chars[i] = '9';
			} else if (chars[i] != '=' && chars[i] != '/') {
				chars[i]--;
			}
		}
		String query = new String(Base64.getDecoder().decode(new StringBuilder(new String(chars)).reverse().toString()), StandardCharsets.UTF_8);
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : query.split("&")) {
			String[] field = pair.split("=", 2);
			fields.put(field[0], field.length > 1 ? field[1] : "");
		}
		return fields;
	}
	
	private static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static void main(String[] args) throws IOException {
		new StatServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("listening on 127.0.0.1:" + args[0]);
	}
	
}
