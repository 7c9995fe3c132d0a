/*
 * Sends each payment-gateway operation as one signed HTTP POST and returns the reply body as text.
 * Every public operation builds a fresh parameter map through terminal, which puts in the merchant
 * and terminal codes. It then adds only the keys that operation needs and hands the map to post.
 * post turns the map into the body, signs that body with the inherited appId and appKey, sends it,
 * and logs the reply. umsSecure and umsSecureComplement reuse the bodies of umsPay and
 * umsSecureVoid, so they differ from those calls only in the url the caller passes.
 */
package com.chinaums.umsips.mpay.bscanc;

import com.chinaums.umsips.mpay.utils.AccessHelperUtil;
import com.chinaums.umsips.mpay.utils.FileTools;
import com.chinaums.umsips.mpay.utils.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The gateway calls: each one posts its parameters, under their own names, as a signed JSON body
 * and gives the reply text, or null when the gateway can't be reached or refuses.
 */
public class BscanCDaoImpl extends BscanCDao {

	/**
	 * Created lazily by getInstance; no constructor here stops other code from making more
	 * instances.
	 */
	private static BscanCDaoImpl instance = null;

	/**
	 * Synchronized so that two threads calling it for the first time cannot each create and keep a
	 * different instance.
	 */
	public static synchronized BscanCDaoImpl getInstance() {
		if (instance == null) {
			instance = new BscanCDaoImpl();
		}
		return instance;
	}

	/**
	 * Returns a new map on each call, so keys added by one operation never carry over into the
	 * next request.
	 */
	private static HashMap<String, String> terminal(String merchantCode, String terminalCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("merchantCode", merchantCode);
		params.put("terminalCode", terminalCode);
		return params;
	}

	/**
	 * Body from generateMessageParams, Authorization header with AppId, Timestamp, Nonce and the
	 * signature of the body, then one POST.
	 */
	private String post(String url, HashMap<String, String> params) {
		// The body is serialized once and this same string is both signed and sent; serializing it
		// again could give a different string and the signature would no longer match the body.
		String body = AccessHelperUtil.generateMessageParams(params);
		// The timestamp and nonce go into both the header and the signature, so each is generated
		// once per request and reused.
		String timestamp = AccessHelperUtil.getTimeSharp();
		String nonce = AccessHelperUtil.getSysNO();
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("AppId=", appId);
		header.put("Timestamp=", timestamp);
		header.put("Nonce=", nonce);
		header.put("Signature=", AccessHelperUtil.getSignatureContent(appId, appKey, body, timestamp, nonce));
		// A new NetUtil and listener for every request, so no listener or connection state is
		// shared between calls or threads.
		NetUtil netUtil = new NetUtil();
		netUtil.setConnectionListener(new NetUtil.ConnectionListener() {
			@Override
			public Object connectSuccess(InputStream is) throws IOException {
				// Collects every chunk before decoding, so a multi-byte UTF-8 character split
				// across two 4096-byte reads is still decoded correctly.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return out.toString("UTF-8");
			}

			@Override
			public Object connectFailed() {
				// A failed connection comes back from postRequestWithHttpURLConnection as null, so
				// the cast below yields null rather than throwing.
				return null;
			}
		});
		try {
			String reply = (String) netUtil.postRequestWithHttpURLConnection(url,
					AccessHelperUtil.generateHeaderParams(header), body);
			// Logs the reply even when it is null, so refused or unreachable calls leave a
			// "reply:null" line.
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(), FileTools.getLineNumber(),
					"reply:" + reply);
			return reply;
		} catch (IOException e) {
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(), FileTools.getLineNumber(),
					"post IOException e:" + e.getMessage());
			return null;
		}
	}

	@Override
	protected String umsPay(String url, String merchantCode, String terminalCode, String transactionAmount,
			String transactionCurrencyCode, String merchantOrderId, String merchantRemark, String payMode,
			String payCode) {
		HashMap<String, String> params = terminal(merchantCode, terminalCode);
		params.put("transactionAmount", transactionAmount);
		params.put("transactionCurrencyCode", transactionCurrencyCode);
		params.put("merchantOrderId", merchantOrderId);
		params.put("merchantRemark", merchantRemark);
		params.put("payMode", payMode);
		params.put("payCode", payCode);
		return post(url, params);
	}

	@Override
	protected String umsPayReverse(String url, String merchantCode, String terminalCode, String merchantOrderId,
			String originalOrderId, String transactionAmount) {
		HashMap<String, String> params = terminal(merchantCode, terminalCode);
		params.put("merchantOrderId", merchantOrderId);
		params.put("originalOrderId", originalOrderId);
		params.put("transactionAmount", transactionAmount);
		return post(url, params);
	}

	@Override
	protected String umsPayVoid(String url, String merchantCode, String terminalCode, String originalOrderId) {
		HashMap<String, String> params = terminal(merchantCode, terminalCode);
		params.put("originalOrderId", originalOrderId);
		return post(url, params);
	}

	@Override
	protected String umsRefund(String url, String merchantCode, String terminalCode, String originalOrderId,
			String refundRequestId, String transactionAmount) {
		HashMap<String, String> params = terminal(merchantCode, terminalCode);
		params.put("originalOrderId", originalOrderId);
		params.put("refundRequestId", refundRequestId);
		params.put("transactionAmount", transactionAmount);
		return post(url, params);
	}

	@Override
	protected String umsPayStatus(String url, String merchantCode, String terminalCode, String merchantOrderId,
			String originalOrderId) {
		HashMap<String, String> params = terminal(merchantCode, terminalCode);
		params.put("merchantOrderId", merchantOrderId);
		params.put("originalOrderId", originalOrderId);
		return post(url, params);
	}

	@Override
	protected String accessMPayData(String url, String merchantCode, String terminalCode) {
		return post(url, terminal(merchantCode, terminalCode));
	}

	@Override
	protected String umsSecure(String url, String merchantCode, String terminalCode, String transactionAmount,
			String transactionCurrencyCode, String merchantOrderId, String merchantRemark, String payMode,
			String payCode) {
		// Same parameter set as umsPay; only the url supplied by the caller tells the two
		// operations apart.
		return umsPay(url, merchantCode, terminalCode, transactionAmount, transactionCurrencyCode, merchantOrderId,
				merchantRemark, payMode, payCode);
	}

	@Override
	protected String umsSecureVoid(String url, String merchantCode, String terminalCode, String transactionAmount,
			String transactionCurrencyCode, String authorizationCode, String originalTransactionDate,
			String originalSystemTraceNum) {
		HashMap<String, String> params = terminal(merchantCode, terminalCode);
		params.put("transactionAmount", transactionAmount);
		params.put("transactionCurrencyCode", transactionCurrencyCode);
		params.put("authorizationCode", authorizationCode);
		params.put("originalTransactionDate", originalTransactionDate);
		params.put("originalSystemTraceNum", originalSystemTraceNum);
		return post(url, params);
	}

	@Override
	protected String umsSecureComplement(String url, String merchantCode, String terminalCode,
			String transactionAmount, String transactionCurrencyCode, String authorizationCode,
			String originalTransactionDate, String originalSystemTraceNum) {
		// Sends the same fields as umsSecureVoid; the caller's url alone selects the operation.
		return umsSecureVoid(url, merchantCode, terminalCode, transactionAmount, transactionCurrencyCode,
				authorizationCode, originalTransactionDate, originalSystemTraceNum);
	}
}
