/*
 * Stand-in for the MPay scan-code gateway (a server that is not to be had here). It serves the
 * paths the library posts to on loopback, checks each request's OPEN-BODY-SIG signature with its
 * own appid and appkey (401 when wrong), keeps its orders in memory and answers each call from the
 * request and those orders. The wallet comes from the pay code: 10-15 WeChat, 25-30 Alipay,
 * 62 UnionPay.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request to the loopback server is counted, read as UTF-8 and checked by signed, which
 * recomputes an HMAC-SHA256 over appId, the header's Timestamp and Nonce and the hex SHA-256 of
 * the body. A request that passes is parsed as a flat string map and dispatched by answer on the
 * last path segment, and unknown segments get 404. answer is synchronized, so one request at a
 * time changes the orders map and the serial counter that numbers order ids, trace, reference and
 * authorization codes. pay stores an Order, refunds, voids and completions change its status, and
 * query finds it by order id or merchant order id; result and done build every 200 reply.
 */
public class MPayGateway implements Closeable {
	public static final String ALIPAY = "支付宝钱包";
	public static final String WECHAT = "微信钱包";
	public static final String UNIONPAY = "银联二维码";
	private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final String appId;
	private final String appKey;
	private final HttpServer server;
	private final Gson gson = new Gson();
	private final AtomicInteger calls = new AtomicInteger();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private int serial;

	private static class Order {
		String orderId, merchantOrderId, payCode, wallet, time, trace, ref, auth;
		long amount, refunded;
		boolean preauth;
		/** 0 paid, 2 voided, 3 refunded, 5 completed */
		String status = "0";
	}

	public MPayGateway(String appId, String appKey) throws IOException {
		this.appId = appId;
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** How many requests reached the gateway. */
	public int calls() {
		return calls.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		calls.incrementAndGet();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			body = out.toString(StandardCharsets.UTF_8);
		}
		if (!signed(exchange.getRequestHeaders().getFirst("Authorization"), body)) {
			reply(exchange, 401, "{\"errCode\":\"401\",\"errInfo\":\"签名错误\"}");
			return;
		}
		Map<String, String> request = gson.fromJson(body, new TypeToken<Map<String, String>>() {
		}.getType());
		Map<String, String> answer = answer(exchange.getRequestURI().getPath(), request);
		if (answer == null) {
			reply(exchange, 404, "{}");
			return;
		}
		reply(exchange, 200, gson.toJson(answer));
	}

	private boolean signed(String header, String body) {
		if (header == null || !header.startsWith("OPEN-BODY-SIG ")) {
			return false;
		}
		Map<String, String> auth = new HashMap<String, String>();
		Matcher m = PAIR.matcher(header);
		while (m.find()) {
			auth.put(m.group(1), m.group(2));
		}
		try {
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8))) {
				hash.append(String.format("%02x", b & 0xFF));
			}
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
			String content = appId + auth.get("Timestamp") + auth.get("Nonce") + hash;
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.US_ASCII)));
			return appId.equals(auth.get("AppId")) && expected.equals(auth.get("Signature"));
		} catch (Exception e) {
			return false;
		}
	}

	private synchronized Map<String, String> answer(String path, Map<String, String> req) {
		String call = path.substring(path.lastIndexOf('/') + 1);
		switch (call) {
		case "pay":
		case "preauthorize":
			return pay(req, "preauthorize".equals(call));
		case "activeterminal":
			return result("00", "激活成功");
		case "query":
			return query(req);
		case "voidpayment":
		case "refund": {
			Order o = orders.get(req.get("originalOrderId"));
			if (o == null || o.preauth || !"0".equals(o.status)) {
				return result("25", "原交易不存在或状态不符");
			}
			long amount = "refund".equals(call) ? Long.parseLong(req.get("transactionAmount")) : o.amount;
			if (amount > o.amount - o.refunded) {
				return result("13", "退货金额超限");
			}
			if ("refund".equals(call)) {
				o.refunded += amount;
				o.status = o.refunded == o.amount ? "3" : "0";
			} else {
				o.status = "2";
			}
			return done(o, amount);
		}
		case "voidauthorization":
		case "completeauthorization": {
			Order o = null;
			for (Order each : orders.values()) {
				if (each.preauth && each.auth.equals(req.get("authorizationCode"))
						&& each.time.substring(4, 8).equals(req.get("originalTransactionDate"))) {
					o = each;
				}
			}
			long amount = o == null ? 0 : Long.parseLong(req.get("transactionAmount"));
			if (o == null || !"0".equals(o.status) || amount > o.amount) {
				return result("25", "原预授权不存在或状态不符");
			}
			o.status = "voidauthorization".equals(call) ? "2" : "5";
			return done(o, amount);
		}
		default:
			return null;
		}
	}

	private Map<String, String> pay(Map<String, String> req, boolean preauth) {
		String payCode = req.get("payCode");
		String wallet = wallet(payCode);
		if (wallet == null) {
			return result("01", "无效的付款码");
		}
		Order o = new Order();
		o.orderId = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%08d", ++serial);
		o.merchantOrderId = req.get("merchantOrderId");
		o.payCode = payCode;
		o.wallet = wallet;
		o.amount = Long.parseLong(req.get("transactionAmount"));
		o.preauth = preauth;
		o.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		o.trace = String.format("%06d", serial);
		o.ref = String.format("%012d", 200000 + serial);
		o.auth = String.format("%06d", 700000 + serial);
		orders.put(o.orderId, o);
		Map<String, String> res = done(o, o.amount);
		res.put("orderId", o.orderId);
		res.put("thirdPartyBuyerUserName", "buyer" + payCode.substring(payCode.length() - 4));
		res.put("authorizationCode", preauth ? o.auth : "");
		return res;
	}

	private Map<String, String> query(Map<String, String> req) {
		Order o = orders.get(req.get("originalOrderId"));
		for (Order each : orders.values()) {
			if (o == null && each.merchantOrderId.equals(req.get("merchantOrderId"))) {
				o = each;
			}
		}
		if (o == null) {
			return result("25", "订单不存在");
		}
		String[] desc = { "交易成功", "交易超时", "已撤销", "已退货", "已冲正", "已完成" };
		Map<String, String> res = done(o, o.amount);
		res.put("originalTransactionTime", o.time);
		res.put("queryResCode", o.status);
		res.put("queryResDesc", desc[Integer.parseInt(o.status)]);
		res.put("originalPayCode", o.payCode);
		res.put("originalBatchNo", "000001");
		res.put("originalSystemTraceNum", o.trace);
		res.put("origialRetrievalRefNum", o.ref);
		res.put("originalTransactionAmount", String.valueOf(o.amount));
		res.put("refundAmonunt", String.valueOf(o.refunded));
		return res;
	}

	private static String wallet(String payCode) {
		if (payCode == null || payCode.length() < 6 || !payCode.matches("\\d+")) {
			return null;
		}
		int prefix = Integer.parseInt(payCode.substring(0, 2));
		if (prefix >= 10 && prefix <= 15) {
			return WECHAT;
		}
		if (prefix >= 25 && prefix <= 30) {
			return ALIPAY;
		}
		return prefix == 62 ? UNIONPAY : null;
	}

	/** A successful answer about order o, timed now. */
	private Map<String, String> done(Order o, long amount) {
		Date now = new Date();
		Map<String, String> res = result("00", "交易成功");
		res.put("amount", String.valueOf(amount));
		res.put("actualTransactionAmount", String.valueOf(amount));
		res.put("marketingAllianceDiscountInstruction", "无");
		res.put("thirdPartyDiscountInstruction", "无");
		res.put("thirdPartyName", o.wallet);
		res.put("retrievalRefNum", o.ref);
		res.put("settlementDate", new SimpleDateFormat("MMdd").format(now));
		res.put("transactionDate", new SimpleDateFormat("MMdd").format(now));
		res.put("transactionTime", new SimpleDateFormat("HHmmss").format(now));
		return res;
	}

	private static Map<String, String> result(String code, String info) {
		Map<String, String> res = new LinkedHashMap<String, String>();
		res.put("errCode", code);
		res.put("errInfo", info);
		return res;
	}

	private static void reply(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
