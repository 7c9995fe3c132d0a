/*
 * Turns transaction data into receipt text files, and exchanges print data with a device reached
 * through ComDo's RS232 send and receive calls. For wallet (MPay) payments, WriteTradelogMPay
 * appends each request/response pair to a trade log as a JSON record ending in '|'. CheckTradelog
 * searches that log, DetailsMPay replays it into one receipt per record, and SettleMPay totals it
 * into a settlement receipt. Receipts come from a template read line by line up to a line starting
 * with "##": the GetPrintOneLine* methods replace each %-marked numeric code with a value, and
 * lines rendered as "#" are dropped. For device-driven printing, the Parse* methods split
 * FS-delimited replies into PrintBean fields that GetPrintOneLine reads, while
 * ParseSettleInformation_sha256 writes hash-checked chunks straight into receipt.txt.
 */
package com.chinaums.mis.Print;

import android.annotation.SuppressLint;
import android.util.Log;

import com.chinaums.mis.bank.BankDAO;
import com.chinaums.mis.bank.FileTools;
import com.chinaums.mis.bean.AllBean;
import com.chinaums.mis.bean.AllBeanMPay;
import com.chinaums.mis.bean.RequestPojo;
import com.chinaums.mis.bean.SettleBeanMPay;
import com.chinaums.mis.bean.TransCfxMPay;
import com.chinaums.mis.configProperties.LoadPropertiesFile;
import com.chinaums.umsips.com.ComDo;
import com.chinaums.umsips.mpay.entity.ResponsePojoInter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no per-call state beyond the log tag, the separator byte and the shared timeout, so one
 * instance can serve every call. Failures mostly come back as negative return codes or as
 * PrintBean flags, and the codes differ from method to method.
 */
@SuppressLint("SimpleDateFormat")
public class MisPrint {

	private String TAG = "MisPrint";
	/**
	 * Static, so a change affects every instance; it is passed unchanged as the wait argument of
	 * each ComDo.RecvFromRs232 call in this class.
	 */
	static int  Timeout = 6000;// 接收收据打印数据超时时间

	/**
	 * Delimiter byte: outgoing commands put it between fields, and the ParsePrintByteToArrayString
	 * methods treat the bytes between two successive occurrences as one field and skip everything
	 * before the first occurrence.
	 */
	private byte FS = 0x1c;

	/**
	 * Returns the zero-based index of the first log record that has type "00", the same request
	 * amount as req, and the same second '&'-separated item in req's memo and in the record's
	 * response memo. Otherwise it returns a negative code: -1 no log file, -3 a record parsed to
	 * null, -4 no match, -5, -6 or -7 for open, read or other failures.
	 */
	public int CheckTradelog(String workPath, String tradelogMpayPath,RequestPojo req ) {
		File tradelogFile = new File(tradelogMpayPath);
		BufferedReader br = null;
		String str = "";
		StringBuilder builder = new StringBuilder();
		AllBeanMPay allBeanMPay = new AllBeanMPay();
		Gson gson = new Gson();
		// Checked before opening, so a missing log gives -1 rather than the -5 from the
		// FileNotFoundException handler.
		if (!tradelogFile.exists()) {
			return -1;// 不存在交易日志
		}
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(tradelogFile)));
			// Lines are joined with no separator; WriteTradelogMPay ends every record with "|"
			// before its line break, so the joined text reads "rec|rec|" and the split below still
			// yields one element per record.
			while ((str = br.readLine()) != null) {
				builder.append(str);
				str = "";
			}
			// 1.读取完，写入内存
			// 2.以"|"分隔获取json
			String tradelogsStr = builder.toString();
			// 3.根据分隔条，区分json
			String[] tradelogs = tradelogsStr.split("\\|");
			// split drops the empty string after the final '|', so two records give length 2; an
			// empty file gives one empty element, which Gson parses to null, giving -3.
			int tradelogsLen = tradelogs.length;
			
			System.out.println("tradelogsLen:"+tradelogsLen);
			for (int i = 0; i < tradelogsLen; i++) {
				System.out.println("i:"+i);
				allBeanMPay = gson.fromJson(tradelogs[i], AllBeanMPay.class);
				if (allBeanMPay == null) {
					return -3;// json解析结果为空
				}
				// A memo with no '&' makes split("&")[1] throw ArrayIndexOutOfBoundsException, and
				// a null memo or amount throws NullPointerException; both are caught below as -7.
				if ("00".equals(allBeanMPay.getTransType()) && req.getAmount().equals(allBeanMPay.getAmountRequest()) && req.getTransMemo().split("&")[1].equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
					return i;
				}
			}
			return -4;//没有匹配得到之前的交易
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -5;// 日志打开失败
		} catch (IOException e) {
			e.printStackTrace();
			return -6;// 日志读写错误
		} catch (Exception e) {
			e.printStackTrace();
			return -7;// 解析异常
		}finally{
			// A return inside finally replaces the try block's result, so a close failure reports
			// -8 even after a match was found.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -8;// 输入流关闭错误
			}
		}
	}

	
	/**
	 * 按交易日志逐笔打印明细
	 */
	public int DetailsMPay(String workPath, String tradelogMpayPath,String styleMPayPath,String desFilePath,Properties mpayProp, TransCfxMPay transCfxMPay) {
		// Renders every log record, in file order, into the receipt at desFilePath by rebuilding
		// it as a request and a response and calling PrintTransInformationMPay; each record's text
		// is appended, so the output grows by one receipt per record.
		File tradelogFile = new File(tradelogMpayPath);
		BufferedReader br = null;
		String str = "";
		StringBuilder builder = new StringBuilder();
		AllBeanMPay allBeanMPay = new AllBeanMPay();
		Gson gson = new Gson();
		// One req and one resp serve all records; the setters below overwrite every field that
		// GetPrintOneLineMPay reads, so each receipt reflects only its own record as long as that
		// setter list stays complete.
		RequestPojo req = new RequestPojo();
		ResponsePojoInter resp = new ResponsePojoInter();
		if (!tradelogFile.exists()) {
			return -1;// 不存在交易日志
		}
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(tradelogFile)));
			while ((str = br.readLine()) != null) {
				builder.append(str);
				str = "";
			}
			// 1.读取完，写入内存
			// 2.以"|"分隔获取json
			String tradelogsStr = builder.toString();
			// 3.根据分隔条，区分json
			String[] tradelogs = tradelogsStr.split("\\|");
			int tradelogsLen = tradelogs.length;
			
			System.out.println("tradelogsLen:"+tradelogsLen);
			for (int i = 0; i < tradelogsLen; i++) {
				System.out.println("i:"+i);
				// Gson throws JsonSyntaxException on a malformed record, which ends the run with
				// -4 after the earlier records have already been printed.
				allBeanMPay = gson.fromJson(tradelogs[i], AllBeanMPay.class);
				if (allBeanMPay == null) {
					return -3;// json解析结果为空
				}
				//1.装载请求报文
				req.setOperId(allBeanMPay.getOperId());
				req.setPosId(allBeanMPay.getPosId());
				req.setAmount(allBeanMPay.getAmountRequest());
				req.setTransType(allBeanMPay.getTransType());
				req.setTransMemo(allBeanMPay.getTransMemoRequest());
				//2.装载响应信息
				resp.setRspCode(allBeanMPay.getRspCode());
				resp.setRspChin(allBeanMPay.getRspChin());
				resp.setTraceNO(allBeanMPay.getTraceNO());
				resp.setRefNO(allBeanMPay.getRefNO());
				resp.setSettleDate(allBeanMPay.getSettleDate());
				resp.setMerchId(allBeanMPay.getMerchId());
				resp.setTermId(allBeanMPay.getTermId());
				resp.setTransDate(allBeanMPay.getTransDate());
				resp.setTransTime(allBeanMPay.getTransTime());
				resp.setAuthNO(allBeanMPay.getAuthNO());
				resp.setTransMemo(allBeanMPay.getTransMemoResponse());
				// The receipt's return code is ignored, so a template failure on one record does
				// not stop the loop, and the method still returns 0.
				PrintTransInformationMPay(workPath, styleMPayPath, desFilePath, resp, req, mpayProp, transCfxMPay);
			}
			// These codes differ from CheckTradelog's: -1 covers both a missing log and an open
			// failure, -2 read errors, -3 a null record, -4 any other exception such as malformed
			// JSON, and -5 a close failure.
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;// 日志打开失败
		} catch (IOException e) {
			e.printStackTrace();
			return -2;// 日志读写错误
		} catch (Exception e) {
			e.printStackTrace();
			return -4;// 解析异常
		}finally{
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -5;// 输入流关闭错误
			}
		}
	}
	
	
	/**
	 * Tallies the log into counts and amounts per wallet bucket (alipay*, wxpay*, ylsm*, other*)
	 * and per kind (sale, void, refund), then prints one settlement receipt through
	 * PrintTransInformationMPaySettle and returns that call's code.
	 */
	public int SettleMPay(String workPath, String tradelogMpayPath,String styleMPayPath,String desFilePath,Properties mpayProp, TransCfxMPay transCfxMPay) {
		
		// 支付宝交易
		int alipaySaleCount = 0;// 支付宝消费笔数
		int alipayVoidCount = 0;// 支付宝消费撤销笔数
		int alipayRefundCount = 0;// 支付宝消费退货笔数
		// Amounts are sums of the logged request amounts in hundredths, because
		// getAmountPrintFormat later divides them by 100 for printing.
		long alipaySaleAmount = 0;// 支付宝消费金额
		long alipayVoidAmount = 0;// 支付宝消费撤销金额
		long alipayRefundAmount = 0;// 支付宝消费退货金额

		// 微信交易
		int wxpaySaleCount = 0;// 微信消费笔数
		int wxpayVoidCount = 0;// 微信消费撤销笔数
		int wxpayRefundCount = 0;// 微信消费退货笔数
		long wxpaySaleAmount = 0;// 微信消费金额
		long wxpayVoidAmount = 0;// 微信消费撤销金额
		long wxpayRefundAmount = 0;// 微信消费退货金额

		// 银联扫码
		int ylsmSaleCount = 0;
		int ylsmVoidCount = 0;
		int ylsmRefundCount = 0;
		long ylsmSaleAmount = 0;
		long ylsmVoidAmount = 0;
		long ylsmRefundAmount = 0;

		// 其它原有交易
		int otherSaleCount = 0;
		int otherVoidCount = 0;
		int otherRefundCount = 0;
		long otherSaleAmount = 0;
		long otherVoidAmount = 0;
		long otherRefundAmount = 0;

		// 总计
		int saleCount = 0;
		int voidCount = 0;
		int refundCount = 0;
		int totalCount = 0;
		long saleAmount = 0;
		long voidAmount = 0;
		long refundAmount = 0;
		long totalAmount = 0;

		File tradelogFile = new File(tradelogMpayPath);
		BufferedReader br = null;
		String str = "";
		StringBuilder builder = new StringBuilder();
		AllBeanMPay allBeanMPay = new AllBeanMPay();
		Gson gson = new Gson();
		SettleBeanMPay settleBeanMPay = new SettleBeanMPay();
		if (!tradelogFile.exists()) {
			return -1;// 不存在交易日志
		}
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(tradelogFile)));
			while ((str = br.readLine()) != null) {
				builder.append(str);
				str = "";
			}
			// 1.读取完，写入内存
			// 2.以"|"分隔获取json
			String tradelogsStr = builder.toString();
			// 3.根据分隔条，区分json
			String[] tradelogs = tradelogsStr.split("\\|");
			int tradelogsLen = tradelogs.length;
			
			System.out.println("tradelogsLen:"+tradelogsLen);
			for (int i = 0; i < tradelogsLen; i++) {
				System.out.println("i:"+i);
				// A malformed record throws before anything is printed, so no partial settlement
				// receipt is written.
				allBeanMPay = gson.fromJson(tradelogs[i], AllBeanMPay.class);
				if (allBeanMPay == null) {
					return -3;// json错误
				}
				// Types "00" and "12" both count as sales, "01" as voids and "03" as refunds; a
				// record of any other type is skipped and changes no total.
				if ("00".equals(allBeanMPay.getTransType()) || "12".equals(allBeanMPay.getTransType())) {
					// For sales the wallet name is response memo field 5, while for completions,
					// voids and refunds it is field 1.
					int wallet = "12".equals(allBeanMPay.getTransType()) ? 1 : 5;
					// The wallet is matched on the exact Chinese name in the chosen memo item; any
					// other name, including an empty item, falls into the other* bucket.
					if ("支付宝钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[wallet])) {
						alipaySaleCount++;
						// Long.parseLong throws NumberFormatException on a blank or non-numeric
						// amount, which the Exception handler turns into -4 with no receipt
						// printed.
						alipaySaleAmount = alipaySaleAmount + Long.parseLong(allBeanMPay.getAmountRequest()) ;
					}else if("微信钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[wallet])) {
						wxpaySaleCount++;
						wxpaySaleAmount = wxpaySaleAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}else if ("银联钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[wallet])||"银联二维码".equals(allBeanMPay.getTransMemoResponse().split("&")[wallet])) {
						ylsmSaleCount++;
						ylsmSaleAmount = ylsmSaleAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}else{
						otherSaleCount++;
						otherSaleAmount = otherSaleAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}
				}else if("01".equals(allBeanMPay.getTransType())) {
					if ("支付宝钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
						alipayVoidCount++;
						alipayVoidAmount = alipayVoidAmount + Long.parseLong(allBeanMPay.getAmountRequest()) ;
					}else if("微信钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
						wxpayVoidCount++;
						wxpayVoidAmount = wxpayVoidAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}else if ("银联钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[1])||"银联二维码".equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
						ylsmVoidCount++;
						ylsmVoidAmount = ylsmVoidAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}else{
						otherVoidCount++;
						otherVoidAmount = otherVoidAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}
				}else if("03".equals(allBeanMPay.getTransType())) {
					if ("支付宝钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
						alipayRefundCount++;
						alipayRefundAmount = alipayRefundAmount + Long.parseLong(allBeanMPay.getAmountRequest()) ;
					}else if("微信钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
						wxpayRefundCount++;
						wxpayRefundAmount = wxpayRefundAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}else if ("银联钱包".equals(allBeanMPay.getTransMemoResponse().split("&")[1])||"银联二维码".equals(allBeanMPay.getTransMemoResponse().split("&")[1])) {
						ylsmRefundCount++;
						ylsmRefundAmount = ylsmRefundAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}else{
						otherRefundCount++;
						otherRefundAmount = otherRefundAmount + Long.parseLong(allBeanMPay.getAmountRequest());
					}
				}
			}
			
			// 1.合计
			saleCount = alipaySaleCount + wxpaySaleCount + ylsmSaleCount+otherSaleCount;
			saleAmount = alipaySaleAmount + wxpaySaleAmount + ylsmSaleAmount+otherSaleAmount;
			voidCount = alipayVoidCount + wxpayVoidCount + ylsmVoidCount+otherVoidCount;
			voidAmount = alipayVoidAmount + wxpayVoidAmount + ylsmVoidAmount+otherVoidAmount;
			refundCount = alipayRefundCount + wxpayRefundCount + ylsmRefundCount+otherRefundCount;
			refundAmount = alipayRefundAmount + wxpayRefundAmount + ylsmRefundAmount +otherRefundAmount;
			totalCount = saleCount + voidCount + refundCount;
			// The net amount subtracts voids and refunds from sales, while the count adds all
			// three. For example, sales of 100 and 250 plus one void of 100 give totalCount 3 and
			// totalAmount 250.
			totalAmount = saleAmount - voidAmount - refundAmount;
			// 2.装载对应的每个字段结算小票信息
			settleBeanMPay.setAlipaySaleCount(String.valueOf(alipaySaleCount));
			settleBeanMPay.setAlipaySaleAmount(String.valueOf(alipaySaleAmount));
			settleBeanMPay.setAlipayVoidCount(String.valueOf(alipayVoidCount));
			settleBeanMPay.setAlipayVoidAmount(String.valueOf(alipayVoidAmount));
			settleBeanMPay.setAlipayRefundCount(String.valueOf(alipayRefundCount));
			settleBeanMPay.setAlipayRefundAmount(String.valueOf(alipayRefundAmount));

			settleBeanMPay.setWxpaySaleCount(String.valueOf(wxpaySaleCount));
			settleBeanMPay.setWxpaySaleAmount(String.valueOf(wxpaySaleAmount));
			settleBeanMPay.setWxpayVoidCount(String.valueOf(wxpayVoidCount));
			settleBeanMPay.setWxpayVoidAmount(String.valueOf(wxpayVoidAmount));
			settleBeanMPay.setWxpayRefundCount(String.valueOf(wxpayRefundCount));
			settleBeanMPay.setWxpayRefundAmount(String.valueOf(wxpayRefundAmount));

			settleBeanMPay.setYlsmSaleCount(String.valueOf(ylsmSaleCount));
			settleBeanMPay.setYlsmSaleAmount(String.valueOf(ylsmSaleAmount));
			settleBeanMPay.setYlsmVoidCount(String.valueOf(ylsmVoidCount));
			settleBeanMPay.setYlsmVoidAmount(String.valueOf(ylsmVoidAmount));
			settleBeanMPay.setYlsmRefundCount(String.valueOf(ylsmRefundCount));
			settleBeanMPay.setYlsmRefundAmount(String.valueOf(ylsmRefundAmount));
			
			settleBeanMPay.setOtherSaleCount(String.valueOf(otherSaleCount));
			settleBeanMPay.setOtherSaleAmount(String.valueOf(otherSaleAmount));
			settleBeanMPay.setOtherVoidCount(String.valueOf(otherVoidCount));
			settleBeanMPay.setOtherVoidAmount(String.valueOf(otherVoidAmount));
			settleBeanMPay.setOtherRefundCount(String.valueOf(otherRefundCount));
			settleBeanMPay.setOtherRefundAmount(String.valueOf(otherRefundAmount));
			
			settleBeanMPay.setSaleCount(String.valueOf(saleCount));
			settleBeanMPay.setSaleAmount(String.valueOf(saleAmount));
			settleBeanMPay.setVoidCount(String.valueOf(voidCount));
			settleBeanMPay.setVoidAmount(String.valueOf(voidAmount));
			settleBeanMPay.setRefundCount(String.valueOf(refundCount));
			settleBeanMPay.setRefundAmount(String.valueOf(refundAmount));
			settleBeanMPay.setTotalCount(String.valueOf(totalCount));
			settleBeanMPay.setTotalAmount(String.valueOf(totalAmount));
			
			
			// Passes the template step's codes straight through: 0 on success, -9 on a rendering
			// exception, -8 if closing a stream fails.
			return PrintTransInformationMPaySettle(workPath, styleMPayPath, desFilePath, settleBeanMPay, mpayProp, transCfxMPay);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;// 日志打开失败
		} catch (IOException e) {
			e.printStackTrace();
			return -2;// 日志读写错误
		} catch (Exception e) {
			e.printStackTrace();
			return -4;// 解析异常
		}finally{
			// Because this return sits in finally, -5 from a close failure overrides even the
			// receipt's return value.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -5;// 输入流关闭错误
			}
		}
	}
	/**
	 * Appends one JSON record for a finished transaction to the log at desFilePath, in the layout
	 * that CheckTradelog, DetailsMPay and SettleMPay read back. Returns 0, -1 on a write error, or
	 * -2 if closing fails, which replaces the 0.
	 */
	public int WriteTradelogMPay(String workPath, String desFilePath,ResponsePojoInter resp,RequestPojo req,Properties mpayProp, TransCfxMPay transCfxMPay) {
		File Desfile = new File(desFilePath);
		FileWriter fw = null;
		Gson gson = new Gson();
		try {
			if (!Desfile.exists())
				Desfile.createNewFile();
			// Append mode keeps earlier records, and each call adds exactly one.
			fw = new FileWriter(Desfile, true);

			String tradelogStr = "";
			AllBeanMPay allBeanMPay = new AllBeanMPay();
			//1.请求报文
			allBeanMPay.setOperId(req.getOperId());
			allBeanMPay.setPosId(req.getPosId());
			allBeanMPay.setAmountRequest(req.getAmount());
			allBeanMPay.setTransType(req.getTransType());
			allBeanMPay.setTransMemoRequest(req.getTransMemo());
			//2.响应报文
			allBeanMPay.setRspCode(resp.getRspCode());
			allBeanMPay.setRspChin(resp.getRspChin());
			allBeanMPay.setTraceNO(resp.getTraceNO());
			allBeanMPay.setRefNO(resp.getRefNO());
			allBeanMPay.setSettleDate(resp.getSettleDate());
			// The merchant and terminal ids come from the configuration object rather than the
			// response, so the logged values follow the configuration at write time.
			allBeanMPay.setMerchId(transCfxMPay.getMerchID());
			allBeanMPay.setTermId(transCfxMPay.getTermID());
			allBeanMPay.setTransDate(resp.getTransDate());
			allBeanMPay.setTransTime(resp.getTransTime());
			allBeanMPay.setAuthNO(resp.getAuthNO());
			allBeanMPay.setTransMemoResponse(resp.getTransMemo());
			// The trailing '|' written next is the separator the readers split on after readLine
			// has removed the "\r\n", so a logged value must not contain '|'.
			tradelogStr = gson.toJson(allBeanMPay);
			// 1.json
			// 2.以"|"分隔
			fw.append(tradelogStr + "|" + "\r\n");
			return 0;// 日志写入成功
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("WriteTradelogMPay IOException ");
			return -1;// 日志写入失败
		}finally{
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("WriteTradelogMPay fw close IOException ");
				return -2;// 关闭流失败
			}
		}
	}
	
	/**
	 * 结算打印
	 * 
	 * @param OriginFilePath
	 * @param DesFilepath
	 * @param settleBeanMPay
	 * @param mpayProp
	 * @return
	 * @throws FileNotFoundException
	 */
	public int PrintTransInformationMPaySettle(String workPath, String OriginFilePath, String DesFilepath, SettleBeanMPay settleBeanMPay,Properties mpayProp,TransCfxMPay transCfxMPay)
			throws FileNotFoundException {
		// Renders the template at OriginFilePath line by line through GetPrintOneLineMPaySettle
		// and appends the result to DesFilepath in a single write at the end. A failure on any
		// line therefore leaves the destination untouched apart from creating it.
		File Desfile = new File(DesFilepath);

		BufferedReader br = null;
		FileWriter fw = null;
		try {
			if (!Desfile.exists())
				Desfile.createNewFile();
			fw = new FileWriter(DesFilepath, true);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(OriginFilePath)));

			String data = null;
			String oneLineStr = "";
			String DataToPrint = "";
			while (true) {
				// The template must contain a line starting with "##". Without one, readLine
				// returns null at end of file, startsWith throws, and the method returns -9 with
				// nothing written.
				data = br.readLine();
				// 遇到##行代表 模板结束
				if (data.startsWith("##")) {
					break;
				}
				System.out.println("data:" + data);
				oneLineStr = GetPrintOneLineMPaySettle(workPath,data, settleBeanMPay, mpayProp,transCfxMPay);
				// A rendered line that trims to "#" is dropped entirely; every other line,
				// including an empty one, is kept and ends in "\r\n".
				if ("#".equals((oneLineStr.trim())))
					System.out.println("oneLineStr is #");
				else {
					DataToPrint = DataToPrint + oneLineStr + "\r\n";
				}
				data = "";
			}
			fw.append(DataToPrint);// 将处理完后的字符串数据，追加到文件中(DataToPrint字符串中是已经按照行列拼装好的最终要显示或打印的数据)
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("PrintTransInformationMPaySettle Exception");
			return -9;
		}finally{
			// A close failure returns -8 and overrides either 0 or -9.
			try {
				if (br != null)
					br.close();
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("PrintTransInformationMPaySettle IOException");
				return -8;
			}
		}
	}
	
	/**
	 * 打印、重打印
	 * 
	 * @param OriginFilePath
	 * @param DesFilepath
	 * @param resp
	 * @param req 
	 * @param mpayProp
	 * @return
	 * @throws FileNotFoundException
	 */
	public int PrintTransInformationMPay(String workPath, String OriginFilePath, String DesFilepath, ResponsePojoInter resp, RequestPojo req,Properties mpayProp,TransCfxMPay transCfxMPay)
			throws FileNotFoundException {
		// Uses the same template loop as the settlement variant, fed by one request/response pair
		// through GetPrintOneLineMPay; every failure, including a close error, is reported as -1.
		File Desfile = new File(DesFilepath);

		BufferedReader br = null;
		FileWriter fw = null;
		try {
			if (!Desfile.exists())
				Desfile.createNewFile();
			fw = new FileWriter(DesFilepath, true);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(OriginFilePath)));

			String data = null;
			String oneLineStr = "";
			String DataToPrint = "";
			while (true) {
				data = br.readLine();
				// 遇到##行代表 模板结束
				if (data.startsWith("##")) {
					break;
				}
				System.out.println("data:" + data);
				oneLineStr = GetPrintOneLineMPay(workPath,data, resp, req, mpayProp,transCfxMPay);
				// Substitution returns "#" to suppress a line when a field does not apply to the
				// transaction type, for example codes 70 to 72.
				if ("#".equals((oneLineStr.trim())))
					System.out.println("oneLineStr is #");
				else {
					DataToPrint = DataToPrint + oneLineStr + "\r\n";
				}
				data = "";
			}
			fw.append(DataToPrint);// 将处理完后的字符串数据，追加到文件中(DataToPrint字符串中是已经按照行列拼装好的最终要显示或打印的数据)
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("PrintTransInformationMPay Exception");
			return -1;
		}finally{
			try {
				if (br != null)
					br.close();
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("PrintTransInformationMPay IOException");
				return -1;
			}
		}
	}
	
	

	/**
	 * Expands one template line. The text is cut at '%' into up to four pieces; each piece made
	 * only of digits is replaced by the value for that code, and other pieces are kept as literal
	 * text. The non-blank pieces are then joined, each followed by a space. For example, "商户号：%2%"
	 * splits into ["商户号：", "2"], so the result is "商户号： " followed by the merchant id and a space.
	 */
	public String GetPrintOneLineMPaySettle(String workPath, String modelLine, SettleBeanMPay settleBeanMPay, Properties mpayProp,TransCfxMPay transCfxMPay)
			throws Exception {
		String[] temp = modelLine.split("%");// 将传递过来的一行切分出三个字符串
		String[] arrayLine = new String[4];// 将传递过来的一行，切分为三个字符串
		arrayLine[0] = temp[0];// 第一个为第一个%前面的字符串。用于判断是否是对应的打印字符串
		int tmpcnt = 0;
		// With two or more '%', the middle piece is split on single spaces and its first and third
		// tokens are used, so it needs at least three tokens; "A%1 x 2%B" gives the pieces A, 1, 2
		// and B. With fewer tokens, ArrayIndexOutOfBoundsException is thrown, which the caller
		// turns into -9.
		if (temp.length > 2) { // 刚好被切分开,前面的%和后面的%都有
			String[] tmp1 = temp[1].split(" ");// 下标1为中间字符串的前半部分是控制数字
			arrayLine[1] = tmp1[0];
			arrayLine[2] = tmp1[2];// 空格后面的为需要填充的空格数目
			arrayLine[3] = temp[2];
		} else {
			if (temp.length == 2) {// 该判断表明前面只有半个%了
				arrayLine[1] = temp[1];// 下标1为中间字符串的前半部分是控制数字
				arrayLine[2] = "";// 空格后面的为需要填充的空格数目
				arrayLine[3] = "";
			} else {// 没有%，直接返回原行
				// A line with no '%' is returned as is, and still goes through the caller's "#"
				// check, so a template line holding just "#" is dropped.
				if (modelLine != null) {
					return modelLine;
				} else {
					return "";
				}
			}
		}
		StringBuffer RetMSG = new StringBuffer("");
		for (int i = 0; i < arrayLine.length; i++) {
			// Pieces are trimmed first, so " 31 " still counts as a code, while a piece that mixes
			// digits and text stays literal.
			arrayLine[i] = arrayLine[i].trim();
			if (!arrayLine[i].equals("")) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(arrayLine[i]);// 正则判断是否是数字组成的字符串
				if (isNum.matches()) {// 是数字组成的字符串
					// getNumFromStr returns the whole piece here because it is all digits; a code
					// too long for an int makes parseInt throw NumberFormatException, and the
					// receipt ends with -9.
					int index = Integer.parseInt(getNumFromStr(arrayLine[i]));
					System.out.println("打印对应的 数字是[" + index + "]");
					// Cleared before the switch, so an unknown code prints nothing rather than its
					// digits.
					arrayLine[i] = "";// 需要打印的太小票显示项目
					switch (index) {
					case 1:// 收单机构
						arrayLine[i] = transCfxMPay.getMerchName();
						break;
					case 2:// 商户号
						arrayLine[i] =transCfxMPay.getMerchID(); 
						break;
					case 3:// 终端号
						arrayLine[i] = transCfxMPay.getTermID();
						break;
					case 4:// 打印日期时间
						// Settlement receipts print the current device time, not a time taken from
						// the log.
						java.util.Date date=new Date();//获得系统时间.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
						arrayLine[i]= simpleDateFormat.format(date);//格式化
						System.out.println("formated date time:" + arrayLine[i]);
						break;
					case 31:// 消费总金额
						// Amount codes go through getAmountPrintFormat, so "35000" prints as
						// "350.00"; count codes print the stored decimal string unchanged.
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getSaleAmount());
						break;
					case 32:// 消费笔数
						arrayLine[i] = settleBeanMPay.getSaleCount();
						break;
					case 33:// 消费撤销总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getVoidAmount());
						break;
					case 34:// 消费撤销笔数
						arrayLine[i] = settleBeanMPay.getVoidCount();
						break;
					case 35:// 退货总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getRefundAmount());
						break;
					case 36:// 退货笔数
						arrayLine[i] = settleBeanMPay.getRefundCount();
						break;
					case 37:// 消费总计金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getTotalAmount());
						break;
					case 38:// 消费总计笔数
						arrayLine[i] =settleBeanMPay.getTotalCount(); 
						break;
						
					case 39:// 支付宝钱包消费总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getAlipaySaleAmount());
						break;
					case 40:// 支付宝钱包消费笔数
						arrayLine[i] = settleBeanMPay.getAlipaySaleCount();
						break;
					case 41:// 支付宝钱包消费撤销总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getAlipayVoidAmount());
						break;
					case 42:// 支付宝钱包消费撤销笔数
						arrayLine[i] = settleBeanMPay.getAlipayVoidCount();
						break;
					case 43:// 支付宝钱包消费退货总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getAlipayRefundAmount());
						break;
					case 44:// 支付宝钱包消费退货笔数
						arrayLine[i] = settleBeanMPay.getAlipayRefundCount();
						break;
						
					case 45:// 微信钱包消费总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getWxpaySaleAmount());
						break;
					case 46:// 微信钱包消费笔数
						arrayLine[i] = settleBeanMPay.getWxpaySaleCount();
						break;
					case 47:// 微信钱包消费撤销总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getWxpayVoidAmount());
						break;
					case 48:// 微信钱包消费撤销笔数
						arrayLine[i] = settleBeanMPay.getWxpayVoidCount();
						break;
					case 49:// 微信钱包消费退货总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getWxpayRefundAmount());
						break;
					case 50:// 微信钱包消费退货笔数
						arrayLine[i] = settleBeanMPay.getWxpayRefundCount();
						break;
						
					case 51:// 银联扫码消费总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getYlsmSaleAmount());
						break;
					case 52:// 银联扫码消费笔数
						arrayLine[i] = settleBeanMPay.getYlsmSaleCount();
						break;
					case 53:// 银联扫码消费撤销总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getYlsmVoidAmount());
						break;
					case 54:// 银联扫码消费撤销笔数
						arrayLine[i] = settleBeanMPay.getYlsmVoidCount();
						break;
					case 55:// 银联扫码消费退货总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getYlsmRefundAmount());
						break;
					case 56:// 银联扫码消费退货笔数
						arrayLine[i] = settleBeanMPay.getYlsmRefundCount();
						break;
					case 57:// 其他消费总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getOtherSaleAmount());
						break;
					case 58:// 其他消费笔数
						arrayLine[i] = settleBeanMPay.getOtherSaleCount();
						break;
					case 59:// 其他消费撤销总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getOtherVoidAmount());
						break;
					case 60:// 其他消费撤销笔数
						arrayLine[i] = settleBeanMPay.getOtherVoidCount();
						break;
					case 61:// 其他消费退货总金额
						arrayLine[i] = getAmountPrintFormat(settleBeanMPay.getOtherRefundAmount());
						break;
					case 62:// 其他消费退货笔数
						arrayLine[i] = settleBeanMPay.getOtherRefundCount();
						break;
					default:
						arrayLine[i] = "";

					}
				}
			}
			// Only non-blank pieces are kept, each followed by one space, so a line whose codes
			// all resolve to empty shrinks to its literal text alone.
			if (!arrayLine[i].trim().equals("")) {
				RetMSG.append(arrayLine[i] + " ");
			}
		}
		return RetMSG.toString();
	}
	/**
	 * Uses the same piece parsing as GetPrintOneLineMPaySettle, but codes are filled from one
	 * request/response pair, and several depend on req.getTransType(). For type "02", the third
	 * '&' item of the response memo acts as a status that picks values from further memo items.
	 * Codes 70, 71 and 72 can return "#" so that the caller drops the whole line.
	 */
	public String GetPrintOneLineMPay(String workPath, String modelLine, ResponsePojoInter resp, RequestPojo req,Properties mpayProp,TransCfxMPay transCfxMPay)
			throws Exception {
		String[] temp = modelLine.split("%");// 将传递过来的一行切分出三个字符串
		String[] arrayLine = new String[4];// 将传递过来的一行，切分为三个字符串
		arrayLine[0] = temp[0];// 第一个为第一个%前面的字符串。用于判断是否是对应的打印字符串
		int tmpcnt = 0;
		if (temp.length > 2) { // 刚好被切分开,前面的%和后面的%都有
			String[] tmp1 = temp[1].split(" ");// 下标1为中间字符串的前半部分是控制数字
			arrayLine[1] = tmp1[0];
			arrayLine[2] = tmp1[2];// 空格后面的为需要填充的空格数目
			arrayLine[3] = temp[2];
		} else {
			if (temp.length == 2) {// 该判断表明前面只有半个%了
				arrayLine[1] = temp[1];// 下标1为中间字符串的前半部分是控制数字
				arrayLine[2] = "";// 空格后面的为需要填充的空格数目
				arrayLine[3] = "";
			} else {// 没有%，直接返回原行
				if (modelLine != null) {
					return modelLine;
				} else {
					return "";
				}
			}
		}
		StringBuffer RetMSG = new StringBuffer("");
		for (int i = 0; i < arrayLine.length; i++) {
			arrayLine[i] = arrayLine[i].trim();
			if (!arrayLine[i].equals("")) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(arrayLine[i]);// 正则判断是否是数字组成的字符串
				if (isNum.matches()) {// 是数字组成的字符串
					int index = Integer.parseInt(getNumFromStr(arrayLine[i]));
					System.out.println("打印对应的 数字是[" + index + "]");
					arrayLine[i] = "";// 需要打印的太小票显示项目
					switch (index) {
					case 1:// 收单机构
						arrayLine[i] = transCfxMPay.getMerchName();
						break;
					case 2:// 商户号
						arrayLine[i] = transCfxMPay.getMerchID();
						break;
					case 3:// 终端号
						arrayLine[i] = transCfxMPay.getTermID();
						break;
					case 4:// 打印日期时间
						// Logs the raw response date and time before the printed value is built,
						// so a later parse failure can be traced.
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "date:" + resp.getTransDate() + ";time:" + resp.getTransTime());
						Calendar c = Calendar.getInstance();
						c.setTime(new Date());
						String year = new StringBuilder(String.valueOf(c.get(Calendar.YEAR))).toString();
						// The year comes from the device clock, because the response carries only
						// month, day and time: a four-character transDate (MMdd) plus a
						// six-character transTime (HHmmss) completes the 14 digits that format as
						// yyyy-MM-dd HH:mm:ss.
						String strTmpDate = year + resp.getTransDate() + resp.getTransTime();
						// 重打印且原交易成功或已撤销时，取原交易时间
						if (req.getTransType().equals("02")&&(resp.getTransMemo().split("&")[2].equals("0")||resp.getTransMemo().split("&")[2].equals("2"))) {
							// In this case memo item 1 must begin with a full 14-digit
							// yyyyMMddHHmmss value.
							strTmpDate = resp.getTransMemo().split("&")[1];
						}

						try {
							// A string shorter than 14 characters, or a date that does not parse,
							// is caught here and leaves the field blank instead of failing the
							// receipt.
							strTmpDate = strTmpDate.substring(0, 14);
							System.out.println("strTmpDate:" + strTmpDate);
							SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
							SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = dateFormat1.parse(strTmpDate);
							String datestr = dateFormat2.format(date);
							arrayLine[i] = datestr;
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println("formated date time:" + arrayLine[i]);
						break;
					// Codes that only break leave the already cleared piece empty, so they print
					// nothing.
					case 5:// 不再使用
						break;
					case 6:// 不再使用
						break;
					case 7:// 不再使用
						break;
					case 8:// 交易类型
						System.out.println("pre transType:[" + req.getTransType() + "]");
						// Looks up the property key "0" followed by the type, so type "01" reads
						// key "001"; a missing key yields null.
						arrayLine[i] = getTransTypeName(req.getTransType(), mpayProp);
						System.out.println("done transtype:[" + arrayLine[i] + "]");
						break;
					case 9:// 不再使用
						break;
					case 10:// 流水号
						arrayLine[i] = resp.getTraceNO();
						// For type "02" with status "0", the trace and reference numbers come from
						// memo items 6 and 7 instead of the response fields.
						if(req.getTransType().equals("02")&&resp.getTransMemo().split("&")[2].equals("0")){
							arrayLine[i] = resp.getTransMemo().split("&")[6];
						}
						System.out.println("10 TraceNO:" + arrayLine[i]);
						break;
					case 13:// 操作员号
						arrayLine[i] = req.getOperId();
						break;
					case 14:// 金额
						// Types "01", "03" and "11" print with a leading minus, so "1500" prints
						// as "-15.00". Type "02" prints memo item 8 only when the status is "0" or
						// "2", and is blank otherwise.
						if (req.getTransType().equals("01") || req.getTransType().equals("03") || req.getTransType().equals("11")) {
							arrayLine[i] = "-"+getAmountPrintFormat(req.getAmount());
						} else if(req.getTransType().equals("12")){
							arrayLine[i] = getAmountPrintFormat(req.getAmount());
						} else if(req.getTransType().equals("02")){
							if(resp.getTransMemo().split("&")[2].equals("0")||resp.getTransMemo().split("&")[2].equals("2")){
								arrayLine[i] = getAmountPrintFormat(resp.getTransMemo().split("&")[8]);
							}else{
								arrayLine[i] = "";
							}
						} else {
							arrayLine[i] = getAmountPrintFormat(req.getAmount());
						}
						System.out.println("14 amount:" + arrayLine[i]);
						break;
					case 11:// 参考号
						arrayLine[i] = resp.getRefNO();
						if(req.getTransType().equals("02")&&resp.getTransMemo().split("&")[2].equals("0")){
							arrayLine[i] = resp.getTransMemo().split("&")[7];
						}
						System.out.println("11 RefNO:" + arrayLine[i]);
						break;
					case 12:// 授权号
						arrayLine[i] = resp.getAuthNO();
						System.out.println("12 AuthNO:" + arrayLine[i]);
						break;
					case 18:// 不再使用
						break;
					case 23:// POS号
						arrayLine[i] = req.getPosId();
						break;
					case 24:// 清算日期
						arrayLine[i] = resp.getSettleDate();
						break;
					case 25:// 不再使用
						break;
					case 15:
						arrayLine[i] = "";
						break;
					case 70:// 支付串码
						if (req.getTransType().equals("00") || req.getTransType().equals("10")) {
							// Types "00" and "10" print request memo item 1. Type "02" prints
							// response item 4 only for status "0" and otherwise keeps the line
							// with just its label. Every other type drops the line.
							arrayLine[i] = "支付串码：" + req.getTransMemo().split("&")[1];
						} else if (req.getTransType().equals("02")) {
							if (resp.getTransMemo().split("&")[2].equals("0")) {
								arrayLine[i] = "支付串码：" + resp.getTransMemo().split("&")[4];
							}
						} else {
							return "#";
						}
						System.out.println("70 payCode:" + arrayLine[i]);
						break;
					case 71:// 银商订单号
						// The order number from response memo item 1 exists only for types "00"
						// and "10"; for every other type the line is dropped.
						if (req.getTransType().equals("00") || req.getTransType().equals("10")) {
							arrayLine[i] = "银商订单号：" + resp.getTransMemo().split("&")[1];
						} else {
							return "#";
						}
						System.out.println("71 orderNo:" + arrayLine[i]);
						break;
					case 72:// 订单备注和原交易状态
						String orgRspStr = "";
						if (req.getTransType().equals("00") || req.getTransType().equals("10")) {
							String[] memo = resp.getTransMemo().split("&");
							// Items 3 to 6 that are null, blank or the text "null" become a single
							// space so the " ; " separators still line up. The memo needs at least
							// seven items, or the indexing throws.
							if(memo[5]==null || memo[5].trim().length()==0 || memo[5].equals("null"))
								memo[5]=" ";
							if(memo[3]==null || memo[3].trim().length()==0 || memo[3].equals("null"))
								memo[3]=" ";
							if(memo[4]==null || memo[4].trim().length()==0 || memo[4].equals("null"))
								memo[4]=" ";
							if(memo[6]==null || memo[6].trim().length()==0 || memo[6].equals("null"))
								memo[6]=" ";
							arrayLine[i] = memo[5]+" ; "+ memo[4] +" ; "+ memo[6] +" ; "+ memo[3] ;
						} else if (req.getTransType().equals("02")) {
							String[] memo = resp.getTransMemo().split("&");
							// The status digit in item 2 selects the prefix text. Status "0" also
							// adds a second line built from items 13 and 12, so a status-0 memo
							// needs at least 14 items. Any status outside 0 to 4 is shown as
							// failed.
							if (memo[2].equals("0")) {
								orgRspStr = "原交易成功！" + memo[3];
								orgRspStr = orgRspStr + "\r\n" + memo[13] + " ; " + memo[12];
							} else if (memo[2].equals("1")) {
								orgRspStr = "原交易超时！" + memo[3];
							} else if (memo[2].equals("2")) {
								orgRspStr = "原交易已撤销！" + memo[3];
							} else if (memo[2].equals("3")) {
								orgRspStr = "原交易已退货！" + memo[3];
							} else if (memo[2].equals("4")) {
								orgRspStr = "原交易已冲正！" + memo[3];
							} else {
								orgRspStr = "原交易失败！" + memo[3];
							}
							arrayLine[i] = orgRspStr;
						} else {
							return "#";
						}
						System.out.println("72 memo:" + arrayLine[i]);
						break;
					case 20://是否重打印
						// The banner appears only for type "02"; for other types the piece is
						// blank, so only any literal text on the line remains.
						if ("02".equals(req.getTransType())) {
							arrayLine[i] = "*****重打印*****";
						} else {
							arrayLine[i] = "";
						}
						break;
					case 21:// 不再使用
						break;
					case 19:// 不再使用
						break;
					case 22:// 不再使用
						break;
					default:
						arrayLine[i] = "";

					}
				}
			}
			if (!arrayLine[i].trim().equals("")) {
				RetMSG.append(arrayLine[i] + " ");
			}
		}
		return RetMSG.toString();
	}
	
	/**
	 * 打印、重打印
	 *
	 * @param OriginFilePath
	 * @param DesFilepath
	 * @param printBean
	 * @param req
	 * @param ppt
	 * @return
	 * @throws FileNotFoundException
	 */
	public int PrintTransInformation(String workPath, String OriginFilePath, String DesFilepath, PrintBean printBean,
	                                 RequestPojo req, Properties ppt) throws FileNotFoundException {
		// Counterpart of PrintTransInformationMPay for device-driven printing: it renders the
		// template with GetPrintOneLine from a PrintBean filled by one of the Parse* methods, and
		// appends the text to DesFilepath. Returns 0, or -1 on any exception.
		File Desfile = new File(DesFilepath);
		try {
			if (!Desfile.exists())
				Desfile.createNewFile();
			FileWriter fos = new FileWriter(DesFilepath, true);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(OriginFilePath)));
			String data = null;
			String oneLineStr = "";
			String DataToPrint = "";
			while (true) {
				data = br.readLine();
				// An exception on any line, such as a date that does not parse for code 4, aborts
				// the whole receipt before anything is appended.
				if (data.startsWith("##")) {
					break;
				}
				System.out.println("data=" + data);
				oneLineStr = GetPrintOneLine(workPath, data, printBean, req, ppt);
				if ((oneLineStr.trim().equals("#"))) {
					Log.d(TAG, "GetPrintOneLine is #");
				} else {
					DataToPrint = DataToPrint + oneLineStr + "\r\n";
				}
				data = "";
			}
			fos.append(DataToPrint);// 将处理完后的字符串数据，追加到文件中(DataToPrint字符串中是已经按照行列拼装好的最终要显示或打印的数据)
			fos.close();

			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * 字节数组转换成十六进制字符串
	 *
	 * @param src
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {

		// Returns null for a null or empty array; otherwise it returns two lowercase hex digits
		// per byte, adding a leading zero where needed, so {0x0A, (byte)0xFF} gives "0aff". In
		// this class it is used only to log outgoing commands.
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns negative bytes into 128 to 255, so toHexString never
			// produces the eight-digit form of a negative int.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 解析打印指令返回数据
	 *
	 * @param Recv
	 * @return
	 */
	public PrintBean ParseRePrintInformation(byte[] Recv) {
		// Maps an already received reply onto a PrintBean using the same field positions as
		// ParsePrintInformation, with no serial exchange. Field k of the reply, counted from 1
		// after the first FS, lands at list index k+1 because two placeholder entries come first.
		PrintBean bean = new PrintBean();
		// The list always begins with the two placeholders, so a reply with no FS gives a bean
		// whose fields all keep their defaults.
		ArrayList<String> rs = ParsePrintByteToArrayString(Recv);
		if (rs.size() == 0) {
			bean.setIS_ParseOK(false);
			return bean;
		}
		int iFieldNo = 0;
		while (true) {
			Log.i(TAG, "rs.size()[" + rs.size() + "] iFieldNo [" + iFieldNo + "]");
			// Index 0 is never read, and index 1 holds the fixed placeholder, which no case
			// handles; an empty field is skipped and the bean keeps its existing value.
			iFieldNo++;
			if (iFieldNo >= rs.size()) {
				break;
			}
			String sBuf = rs.get(iFieldNo);
			System.out.println("rs item[" + sBuf + "]");
			if (sBuf != null && sBuf.length() > 0) {
				switch (iFieldNo)
				{
					case 2: // 商户号
						bean.setResF042(sBuf);
						break;
					case 3: // 终端号
						bean.setResF041(sBuf);
						break;
					case 4: // 商户名称
						bean.setResF043(sBuf);
						break;
					case 6:
						bean.setResF044(sBuf);
						break;
					case 7:
						// Prepends this field to the value stored by case 6, so F044 becomes the
						// field-7 text followed by the field-6 text. This relies on case 6 running
						// first, which the increasing field order ensures.
						sBuf = sBuf + bean.getResF044();
						bean.setResF044(sBuf);
						break;
					case 9: // 卡号
						bean.setResF002(sBuf);
						break;
					case 11: // 交易类型
						bean.setResF000(sBuf);
						break;
					case 12:
						bean.setResF014(sBuf);
						break;
					case 13:
						bean.setResF060(sBuf);
						break;
					case 14: // 流水号
						bean.setResF011(sBuf);
						break;
					case 15: // 交易日期 - 时间
						// Splits one combined MMddHHmmss-style value: the first four characters go
						// to F013 and the rest to F012, which GetPrintOneLine code 4 joins back
						// after the current year. A value shorter than four characters throws.
						bean.setResF013(sBuf.substring(0, 4));
						bean.setResF012(sBuf.substring(4));
						break;
					case 16: // 授权码
						bean.setResF038(sBuf);
						break;
					case 17: // 交易参考号
						bean.setResF037(sBuf);
						break;
					case 18: // 交易金额
						bean.setResF004(sBuf);
						break;
					case 19: // 小费
						bean.setTip(sBuf);
						break;
					case 20: // 累计金额
						bean.setAll_amt(sBuf);
						break;
					case 21: // 总金额
						bean.setTotal_amt(sBuf);
						break;
					case 22:
						bean.setResF063(sBuf);
						bean.setLenF063(3);
						break;
					case 23: // IC
						bean.setIC(sBuf);
						break;
					case 24: // TVR
						bean.setTVR(sBuf);
						break;
					case 25: // TSI
						bean.setTSI(sBuf);
						break;
					case 26: // AID
						bean.setAID(sBuf);
						break;
					case 27: // ATC
						bean.setATC(sBuf);
						break;
					case 28: // ApplLabel
						bean.setApplLabel(sBuf);
						break;
					case 29: // ApplName
						bean.setApplName(sBuf);
						break;
					case 30: // TAC
						bean.setTAC(sBuf);
						break;
					case 31: // 脱机交易金额
						bean.setOff_amt(sBuf);
						break;
					case 32: // 脱机标志
						// Only the first character is kept. A flag of "1" is reset to "0" when the
						// transaction type from field 11 is "01", "02" or "03", which needs field
						// 11 to have been present.
						bean.setOfflineflag(String.valueOf(sBuf.charAt(0)));
						if ("1".equals(bean.getOfflineflag())
								&& (bean.getResF000().equals("01") || bean.getResF000().equals("03") || bean.getResF000().equals("02"))) {
							bean.setOfflineflag("0");
						}
						break;
					case 33: // 冲正模式
						bean.setMode(String.valueOf(sBuf.charAt(0)));
						break;
					case 34: // 打印自定义
						if (sBuf.length() > 0) {
							bean.setMemo(sBuf);
						}
						Log.d(TAG, "memo:" + bean.getMemo());
						break;
					case 35: // 打印自定义
						if (sBuf.length() > 0) {
							bean.setMemo2(sBuf);
						}
						Log.d(TAG, "memo2:" + bean.getMemo2());
						break;
					case 36:
						if (sBuf.length() > 0) {
							bean.setResF998(sBuf);
						}
						break;
					case 37: // 批次号
						if (sBuf.length() > 0) {
							bean.setResF999(sBuf);
						}
						break;
					case 38:
						if (sBuf.length() > 0) {
							bean.setResF997(sBuf);
						}
						break;
					case 39:
						if (sBuf.length() > 0) {
							bean.setResF015(sBuf);
						}
						break;
					case 40: // 不可预知数
						if (sBuf.length() > 0) {
							bean.setUnpr_No(sBuf);
						}
						break;
					case 41: // AIP
						if (sBuf.length() > 0) {
							bean.setAIP(sBuf);
						}
						break;
					case 42: // 终端性能
						if (sBuf.length() > 0) {
							bean.setTerm_Capa(sBuf);
						}
						break;
					case 43: // IAD
						if (sBuf.length() > 0) {
							bean.setIAD(sBuf);
						}
						break;
					case 44: // CSN
						if (sBuf.length() > 0) {
							bean.setCSN(sBuf);
						}
						break;
					case 45: // CVMR
						if (sBuf.length() > 0) {
							bean.setCVMR(sBuf);
						}
						break;
					default:
						break;
				}
			}
		}
		return bean;
	}

	public PrintBean ParsePrintInformation(String workPath,String CmdStrType, int com1,ComDo comdo, String Pack_ID, byte Pack_Type, AllBean allBean, String curseq) throws UnsupportedEncodingException {
		// Builds a print command, pings the device, sends the command, waits for one reply and
		// parses it into a PrintBean using the same field positions as ParseRePrintInformation.
		// Cases 6 and 7 also keep the two bank codes separately. Failures are reported through the
		// bean: a failed ping sets the ping flag to 0 and parse to false, no reply sets parse to
		// false, and a rejection reply sets Tran_OK to false with a code and text.
		String HeadStr = "";
		String CmdStr = "";
		byte Pack_Path = 0x03;
		// The header is the byte 0x03, the packet type byte, and Pack_ID right-aligned and cut to
		// six characters; for example, Pack_ID "12" becomes "    12", giving eight characters in
		// all.
		HeadStr = String.format("%c%c%6.6s", Pack_Path, Pack_Type, Pack_ID);

		// All three command codes share one layout: the code, then FS before the merchant id, the
		// terminal id, two empty fields and a last value, then a closing FS. "69" sends curseq as
		// the last value, and "61" and "66" send MEMO1. Any other code leaves CmdStr empty.
		if("69".equals(CmdStrType)){
			CmdStr = String.format("%s%s%c%s%c%s%c%s%c%s%c%s%c", HeadStr, "69", FS, allBean.getMchtId(), FS, allBean.getTermId(), FS, "", FS, "", FS, curseq, FS );
		}else if("61".equals(CmdStrType)){
			CmdStr = String.format("%s%s%c%s%c%s%c%s%c%s%c%s%c", HeadStr, "61", FS, allBean.getMchtId(), FS, allBean.getTermId(), FS,"",  FS, "", FS , allBean.getMEMO1(), FS);
		}else if("66".equals(CmdStrType)) {
			CmdStr = String.format("%s%s%c%s%c%s%c%s%c%s%c%s%c", HeadStr, "66", FS, allBean.getMchtId(), FS, allBean.getTermId(), FS, "",  FS, "", FS , allBean.getMEMO1(), FS);

		}
		Log.i(TAG, "向pos机 发送打印指令 :" + bytesToHexString(CmdStr.getBytes()));

		PrintBean bean = new PrintBean();

		//		打印的阻塞接收
		int iRet = 0;
		try {
			// A non-zero ping result stops here before anything is sent; the settlement methods
			// below carry on instead.
			iRet = comdo.Ping_EMVPos(workPath, Pack_Type, com1, Pack_ID);
			if (iRet != 0) {
				bean.setPing_EMVPOS(0);
				bean.setIS_ParseOK(false);
				return bean;
			}else{
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),"Ping com succ Before send 69！");
				Log.e(TAG, "解析打印信息前的ping  串口成功！");

			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			try {
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),"Ping com error Before send 69! ");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.e(TAG, "解析打印信息前的 ping 串口失败");
			bean.setPing_EMVPOS(0);
			bean.setIS_ParseOK(false);
			return bean;
		}

		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), " Send  to pos data");
		FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), CmdStr.getBytes(), 2);
		// getBytes uses the platform default charset, so non-ASCII merchant or memo text is sent
		// in that encoding.
		comdo.SendToRS232(CmdStr.getBytes(),CmdStr.getBytes().length,com1);// write CmdStr to com1

		// Waits using the shared Timeout; a null result is treated as no reply.
		byte[] ParsePrintInfo = comdo.RecvFromRs232(com1, Timeout);

		FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), ParsePrintInfo, 1);
		if (ParsePrintInfo == null) {
			bean.setIS_ParseOK(false);
			return bean;
		}
		
		// Index 8 is the first byte after an eight-byte prefix, the same length as the header
		// sent. When it is 0x15, the reply carries a response code and text instead of print
		// fields. A reply shorter than nine bytes throws ArrayIndexOutOfBoundsException out of
		// this method.
		if (ParsePrintInfo[8] == 0x15) {
			bean.setTran_OK(false);// 从java层控制操作步骤
			bean.setRes_Code(ComDo.GetField(ParsePrintInfo, 2, 0));
			bean.setRes_Chin(ComDo.GetField(ParsePrintInfo, 3, 1));
			return bean;
		}

		ArrayList<String> rs = ParsePrintByteToArrayString(ParsePrintInfo);
		if (rs.size() == 0) {
			bean.setIS_ParseOK(false);
			return bean;
		}
		int iFieldNo = 0;
		while (true) {
			Log.i(TAG, "rs.size()[" + rs.size() + "] iFieldNo [" + iFieldNo + "]");
			iFieldNo++;
			if (iFieldNo >= rs.size()) {
				break;
			}
			String sBuf = rs.get(iFieldNo);
			System.out.println("rs item[" + sBuf + "]");
			if (sBuf != null && sBuf.length() > 0) {
				switch (iFieldNo)
				{
					case 2: // 商户号
						bean.setResF042(sBuf);
						break;
					case 3: // 终端号
						bean.setResF041(sBuf);
						break;
					case 4: // 商户名称
						bean.setResF043(sBuf);
						break;
					case 6: // 收单行代码
						if (sBuf == null)
							sBuf = "";
						// Field 6 is stored in ShDan_Code and also as the initial F044, which case
						// 7 then extends.
						bean.setShDan_Code(sBuf);
						bean.setResF044(sBuf);
						break;
					case 7: // 发卡行代码，不足4位补空格
						if (sBuf == null)
							sBuf = "";
						// Field 7 is right-padded with spaces to four characters, so "12" becomes
						// "12  ", and then placed in front of field 6 in F044. F044 thus begins
						// with this four-character code, which is what GetPrintOneLine codes 5 and
						// 21 read.
						if(sBuf.length()<4){
							for(int i = sBuf.length();i<4;i++){
								sBuf = sBuf+" ";
							}
							bean.setFaCardH_Code(sBuf);
						}else{
							bean.setFaCardH_Code(sBuf);
						}
						sBuf = sBuf + bean.getResF044();
						bean.setResF044(sBuf);
						break;
					case 9: // 卡号
						bean.setResF002(sBuf);
						break;
					case 11: // 交易类型
						bean.setResF000(sBuf);
						break;
					case 12:
						bean.setResF014(sBuf);
						break;
					case 13:
						bean.setResF060(sBuf);
						break;
					case 14: // 流水号
						bean.setResF011(sBuf);
						break;
					case 15: // 交易日期 - 时间
						bean.setResF013(sBuf.substring(0, 4));
						bean.setResF012(sBuf.substring(4));
						break;
					case 16: // 授权码
						bean.setResF038(sBuf);
						break;
					case 17: // 交易参考号
						bean.setResF037(sBuf);
						break;
					case 18: // 交易金额
						bean.setResF004(sBuf);
						break;
					case 19: // 小费
						bean.setTip(sBuf);
						break;
					case 20: // 累计金额
						bean.setAll_amt(sBuf);
						break;
					case 21: // 总金额
						bean.setTotal_amt(sBuf);
						break;
					case 22:
						bean.setResF063(sBuf);
						bean.setLenF063(3);
						break;
					case 23: // IC
						bean.setIC(sBuf);
						break;
					case 24: // TVR
						bean.setTVR(sBuf);
						break;
					case 25: // TSI
						bean.setTSI(sBuf);
						break;
					case 26: // AID
						bean.setAID(sBuf);
						break;
					case 27: // ATC
						bean.setATC(sBuf);
						break;
					case 28: // ApplLabel
						bean.setApplLabel(sBuf);
						break;
					case 29: // ApplName
						bean.setApplName(sBuf);
						break;
					case 30: // TAC
						bean.setTAC(sBuf);
						break;
					case 31: // 脱机交易金额
						bean.setOff_amt(sBuf);
						break;
					case 32: // 脱机标志
						bean.setOfflineflag(String.valueOf(sBuf.charAt(0)));
						if ("1".equals(bean.getOfflineflag())
								&& (bean.getResF000().equals("01") || bean.getResF000().equals("03") || bean.getResF000().equals("02"))) {
							bean.setOfflineflag("0");
						}
						break;
					case 33: // 冲正模式
						bean.setMode(String.valueOf(sBuf.charAt(0)));
						break;
					case 34: // 打印自定义
						if (sBuf.length() > 0) {
							bean.setMemo(sBuf);
						}
						Log.d(TAG, "memo:" + bean.getMemo());
						break;
					case 35: // 打印自定义
						if (sBuf.length() > 0) {
							bean.setMemo2(sBuf);
						}
						Log.d(TAG, "memo2:" + bean.getMemo2());
						break;
					case 36:
						if (sBuf.length() > 0) {
							bean.setResF998(sBuf);
						}
						break;
					case 37: // 批次号
						if (sBuf.length() > 0) {
							bean.setResF999(sBuf);
						}
						break;
					case 38:
						if (sBuf.length() > 0) {
							bean.setResF997(sBuf);
						}
						break;
					case 39:
						if (sBuf.length() > 0) {
							bean.setResF015(sBuf);
						}
						break;
					case 40: // 不可预知数
						if (sBuf.length() > 0) {
							bean.setUnpr_No(sBuf);
						}
						break;
					case 41: // AIP
						if (sBuf.length() > 0) {
							bean.setAIP(sBuf);
						}
						break;
					case 42: // 终端性能
						if (sBuf.length() > 0) {
							bean.setTerm_Capa(sBuf);
						}
						break;
					case 43: // IAD
						if (sBuf.length() > 0) {
							bean.setIAD(sBuf);
						}
						break;
					case 44: // 序列号
						if (sBuf.length() > 0) {
							bean.setCSN(sBuf);
						}
						break;
					case 45: // CVMR
						if (sBuf.length() > 0) {
							bean.setCVMR(sBuf);
						}
						break;
					default:
						break;
				}
			}
		}
		return bean;
	}

	public ArrayList<String> ParsePrintByteToArrayString(byte[] PrintInfo) {
		// Splits a reply into text fields. Bytes before the first FS are skipped, each run between
		// two successive FS bytes becomes one string, and two placeholders, " " and "69", come
		// first so the fields start at index 2. For example, header, FS, "A", FS, FS, "B", FS
		// yields [" ", "69", "A", "", "B"]; bytes after the last FS are not returned.
		ArrayList<String> Rs = new ArrayList<String>();
		int LeftIndex = 0;
		int RightIndex = 0;
		Boolean Is_CN = false;
		int num = 0;
		Boolean ISFirst_FS = false;
		String temp = "";
		Rs.add(" ");// 第一行预留字段
		Rs.add("69");// 第二行预留字段
		for (int index = 0; index < PrintInfo.length; index++) {
			// Any byte with the high bit set since the previous field (including the header bytes,
			// for the first field) switches that field's decoding from UTF-8 to GB2312; the flag
			// is cleared after every field.
			if (PrintInfo[index] < 0) {
				Is_CN = true;
			}
			// num counts the FS bytes seen. This test runs before the first-FS test so that the
			// first FS is counted once, by the next block; in the reverse order, the first FS
			// would also be treated as a field end.
			if ((PrintInfo[index] == FS) & (num > 0)) {
				num++;
			}
			if ((PrintInfo[index] == FS) & (num == 0)) {
				System.out.println("First FS i:" + index);
				LeftIndex = index + 1;
				RightIndex = index + 1;
				num++;
				ISFirst_FS = true;
			}
			// From the second FS on, the field ends one byte before this FS, and LeftIndex then
			// moves to the byte just after it.
			if ((PrintInfo[index] == FS) & ISFirst_FS & (num > 1)) {
				RightIndex = index - 1;
				if (RightIndex >= LeftIndex) {
					byte[] Str_TEMP = new byte[RightIndex - LeftIndex + 1];
					System.out.println("LeftIndex:" + LeftIndex + " RightIndex:" + RightIndex);
					for (int j = LeftIndex; j <= RightIndex; j++) {
						Str_TEMP[j - LeftIndex] = PrintInfo[j];
					}

					try {
						if ((RightIndex >= LeftIndex) & (!Is_CN)) {
							temp = new String(Str_TEMP, "UTF-8");
						}else if (RightIndex < LeftIndex) {
							temp = "";
						}else {
							temp = new String(Str_TEMP, "GB2312");
						}
					} catch (UnsupportedEncodingException e)
					{
						Log.e(TAG, "解析的域中存在溢出的情况");
						e.printStackTrace();
						// An unsupported charset makes the whole result null instead of a partial
						// list.
						return null;
					}
					Is_CN = false;
					Rs.add(temp);
					// Stops early when the field just read began at one of the last two positions
					// of the array.
					if (LeftIndex + 1 < PrintInfo.length - 1) {
						LeftIndex = RightIndex + 2;
					} else {
						return Rs;
					}
				}else{
					Is_CN = false;
					Rs.add("");
					if (LeftIndex + 1 < PrintInfo.length - 1)
						LeftIndex = RightIndex + 2;
					else
						return Rs;
				}
			}
		}
		return Rs;

	}

	public ArrayList<byte[]> ParsePrintByteToArrayString_sha256(byte[] PrintInfo) {
		// Splits the same way as ParsePrintByteToArrayString but keeps each field as raw bytes, so
		// the payload hashed in ParseSettleInformation_sha256 is exactly what arrived; the
		// placeholders are still added, so field 1 sits at index 2.
		ArrayList<byte[]> Rs = new ArrayList<byte[]>();
		int LeftIndex = 0;
		int RightIndex = 0;
		Boolean Is_CN = false;
		int num = 0;
		Boolean ISFirst_FS = false;
		String temp = "";

		Rs.add(" ".getBytes());// 第一行预留字段
		Rs.add("69".getBytes());// 第二行预留字段
		for (int index = 0; index < PrintInfo.length; index++) {
			if (PrintInfo[index] < 0) {
				Is_CN = true;
			}
			if ((PrintInfo[index] == FS) & (num > 0)) {
				num++;
			}
			if ((PrintInfo[index] == FS) & (num == 0)) {
				System.out.println("First FS i:" + index);
				LeftIndex = index + 1;
				RightIndex = index + 1;
				num++;
				ISFirst_FS = true;
			}
			if ((PrintInfo[index] == FS) & ISFirst_FS & (num > 1)) {
				RightIndex = index - 1;
				if (RightIndex > LeftIndex) {

					byte[] Str_TEMP = new byte[RightIndex - LeftIndex + 1];
					System.out.println("LeftIndex:" + LeftIndex + " RightIndex:" + RightIndex);
					for (int j = LeftIndex; j <= RightIndex; j++) {
						Str_TEMP[j - LeftIndex] = PrintInfo[j];
					}
					Is_CN = false;
					Rs.add(Str_TEMP);
					if (LeftIndex + 1 < PrintInfo.length - 1) {
						LeftIndex = RightIndex + 2;
					} else {
						return Rs;
					}
				} else {
					Is_CN = false;
					Rs.add("".getBytes());
					if (LeftIndex + 1 < PrintInfo.length - 1)
						LeftIndex = RightIndex + 2;
					else
						return Rs;
				}
			}
		}
		return Rs;

	}

	public int ParseSettleInformation_sha256(String workPath,String CmdStr, int com1,ComDo comdo, String Pack_ID, byte Pack_Type) throws UnsupportedEncodingException {
		// Fetches a settlement receipt from the device in numbered, hashed chunks and appends it
		// as text to workPath/receipt.txt. Returns 0 on success or a negative code: -1 for a ping
		// exception or no reply to a command, -2 for no reply after a 0x07 exchange, -3 for a 0x15
		// reply or a file write error, and -5 for a hash mismatch.
		Log.i(TAG, "向pos机 发送全民惠结算打印指令 :" + bytesToHexString(CmdStr.getBytes()));

		int iRet = 0;
		int iCounter = 0;
		int iTrace = 0;
		String trace = "";
		String hashStr = "";
		String DesFilepath = null;
		String DesFilepath1 = null;
		String inCmdStr = "";

		DesFilepath =  workPath+ "/receipt.txt";

		FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 receipt path:" + DesFilepath);

		//		打印的阻塞接收
		try {
			// A non-zero ping result only skips the success log, and the exchange continues; an
			// exception closes the port and returns -1.
			iRet = comdo.Ping_EMVPos(workPath, Pack_Type, com1, Pack_ID);
			if (iRet == 0) {
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 ping  succ！");
				Log.e(TAG, "全民惠解析打印信息前的ping  串口成功！");
			}
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			try {
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 ping error");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.e(TAG, "全民惠解析打印信息前的 ping 串口失败");
			comdo.CloseCom(com1);
			return -1;
		}
		byte[] SettlePrintInfo;// 接收pos机的指令、参数信息
		// Starts at 4096 bytes and grows with Arrays.copyOf whenever a chunk would not fit.
		byte[] temp = new byte[4096];
		byte[] ResultPrintInfo;
		int tempLen = 0;
		do {
			iCounter++;
			FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 SendToRS232");
			// Each pass resends the same CmdStr. A chunk with an unexpected trace number is
			// discarded by continue, which comes straight back here and asks again.
			comdo.SendToRS232(CmdStr.getBytes(), CmdStr.getBytes().length, com1);
			FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), CmdStr.getBytes(), 2);
			SettlePrintInfo = comdo.RecvFromRs232(com1, Timeout);
			if(SettlePrintInfo == null){  
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 The Count [" + iCounter + "] Pack recv error.");
				return -1;
			}
			FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), SettlePrintInfo, 1);
			// While the reply starts with 0x07, the method answers with a nine-character packet
			// (character code 8, the packet type, the six-character id, character code 6) and
			// waits again, so any number of such replies can come before the data.
			while(SettlePrintInfo[0] == 0x07)
			{
				inCmdStr = String.format("%c%c%6.6s%c",8,Pack_Type,Pack_ID,6);	
				comdo.SendToRS232(inCmdStr.getBytes(), inCmdStr.getBytes().length, com1);
				SettlePrintInfo = comdo.RecvFromRs232(com1, Timeout);
				if(SettlePrintInfo == null){  
					FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 0x07 The Count [" + iCounter + "] Pack recv error.");
					return -2;
				}
			}
			if(SettlePrintInfo[0] == 0x15){  
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 0x15 The Count [" + iCounter + "] Pack recv error.");
				return -3;
			}
			ArrayList<byte[]> rs = ParsePrintByteToArrayString_sha256(SettlePrintInfo);
			if (rs.size() == 0) {
				return -4;
			}

			// Field 1 is the chunk's sequence number and must be exactly one more than the last
			// accepted one, starting from 1. Integer.parseInt on non-digits throws
			// NumberFormatException out of the method.
			trace = new String(rs.get(2));
			FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256  Pack trace:" + trace);
			if(Integer.parseInt(trace) != iTrace + 1){
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256  Pack trace error.");
				continue;
			}
			iTrace = Integer.parseInt(trace);

			hashStr = new String(rs.get(3));
			FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 The trace[" + trace + "]pack Hash:" + hashStr);

			ResultPrintInfo = rs.get(4);
			FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 The trace[" + trace + "]pack Encrypt:" + Sha256Hex(ResultPrintInfo));
			// Field 2 carries the hash and field 3 the payload. The comparison is case-sensitive,
			// so the device's hex must be uppercase to match Sha256Hex.
			if(!hashStr.equals(Sha256Hex(ResultPrintInfo))){
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 The trace[" + trace + "]pack hash not Equal.");
				return -5;
			}
			// A payload of "END", or of any three bytes, ends the transfer and is not added to the
			// receipt.
			if ((new String(ResultPrintInfo)).equals("END")||ResultPrintInfo.length==3) {
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 The trace[" + trace + "]pack recv end.");
				break;
			} else {
				// Grows the buffer only when needed: after 4000 bytes, a 200-byte chunk resizes it
				// to 4200 and copies the chunk into positions 4000 to 4199.
				temp = Arrays.copyOf(temp, Math.max(temp.length, tempLen + ResultPrintInfo.length));
				for (int i = 0; i < ResultPrintInfo.length; i++) {
					temp[tempLen + i] = ResultPrintInfo[i];
				}
				tempLen += ResultPrintInfo.length;
			}
		} while (true);
		// 末尾追加切纸标记
		byte[] temp2 = new byte[]{ '\n','\n','c','u','t','p','a','p','e','r','\n'};
		int tlen = temp2.length;
		temp = Arrays.copyOf(temp, Math.max(temp.length, tempLen + tlen));
		for (int i =0;i<tlen;i++) {
			temp[tempLen + i] = temp2[i];
		}
		tempLen += tlen;
		// Copies only the tempLen bytes in use, so the unused tail of the buffer is not written.
		ResultPrintInfo = new byte[tempLen];
		for (int i = 0; i < tempLen; i++) {
			ResultPrintInfo[i] = temp[i];
		}
		OutputStreamWriter osw = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(DesFilepath,true), "utf-8");
			// The joined bytes are decoded once as GBK and written as UTF-8 after any earlier
			// content; decoding the whole receipt at once means a multi-byte character split
			// across two chunks still comes out whole.
			osw.write(new String(ResultPrintInfo, "GBK"));
			osw.flush();
			osw.close();
		} catch (IOException e){
			Log.i(TAG, "open file IOException");
			FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256 write error！");
			e.printStackTrace();
			return -3;
		}

		FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation_sha256  End！");
		return 0;
	}

	public PrintBean ParseSettleInformation(String workPath,String CmdStr, int com1,ComDo comdo, String Pack_ID, byte Pack_Type) throws UnsupportedEncodingException {
		// Sends a settlement command built by the caller, waits for one reply, and maps its fields
		// onto the bean's settlement totals. Indexes 8 to 18 fill the first group and 19 to 29 the
		// W_-prefixed group, which GetPrintOneLine codes 31 to 36 and 41 to 46 read. Only a ping
		// exception sets the ping flag to 0 and closes the port.
		Log.i(TAG, "向pos机 发送结算打印指令 :" + bytesToHexString(CmdStr.getBytes()));

		PrintBean bean = new PrintBean();
		int iRet = 0;
		//		打印的阻塞接收
		try {
			iRet = comdo.Ping_EMVPos(workPath, Pack_Type, com1, Pack_ID);
			if (iRet == 0) {
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation ping succ！");
				Log.e(TAG, "解析打印信息前的ping  串口成功！");
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			try {
				FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation ping error！");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.e(TAG, "解析打印信息前的 ping 串口失败");
			bean.setPing_EMVPOS(0);
			comdo.CloseCom(com1);
			return bean;
		}

		FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation SendToRS232！");
		comdo.SendToRS232(CmdStr.getBytes(),CmdStr.getBytes().length,com1);// write CmdStr to com1
		FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), CmdStr.getBytes(), 2);
		byte[] SettlePrintInfo = comdo.RecvFromRs232(com1, Timeout);
		FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), SettlePrintInfo, 1);
		// A missing reply and a null field list both end with IS_ParseOK set to false.
		ArrayList<String> rs = SettlePrintInfo == null ? null : ParsePrintByteToArrayString(SettlePrintInfo);
		if (rs == null || rs.size() == 0) {
			bean.setIS_ParseOK(false);
			FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"ParseSettleInformation ParsePrintByteToArrayString Error！");
			return bean;
		}
		Log.i(TAG, "rs.size[" + rs.size() + "]");
		int iFieldNo = 0;
		while (true) {
			Log.i(TAG, "iFieldNo [" + iFieldNo + "]");
			iFieldNo++;
			if (iFieldNo >= rs.size()) {
				break;
			}
			String sBuf = rs.get(iFieldNo);
			System.out.println("rs item[" + sBuf + "]");
			if (sBuf != null && sBuf.length() > 0) {
				switch (iFieldNo)
				{
					case 2: // 商户号
						bean.setResF042(sBuf);
						break;
					case 3: // 终端号
						bean.setResF041(sBuf);
						break;
					case 4: // 商户名称
						bean.setResF043(sBuf);
						break;
					case 6:
						bean.setResF060(sBuf);
						break;
					case 7: // 交易时间
						// The same value is stored as both F013 and F012 here, unlike the
						// four-character split done by the print parsers.
						bean.setResF013(sBuf);
						bean.setResF012(sBuf);
						break;
					case 8://金融标记
						bean.setFlag(sBuf);
						break;
					case 9://消费笔数
						FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"Settle Sale Count[" + sBuf + "]");
						bean.setCountPURCHASE(sBuf);
						break;
					case 10://消费总金额
						bean.setAmtPURCHASE(sBuf);
						FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"Settle Sale Amount[" + sBuf + "]");
						break;
					case 11://退货笔数
						bean.setCountREFUND(sBuf);
						break;
					case 12://退货总金额
						bean.setAmtREFUND(sBuf);
						break;
					case 13:
						bean.setCountPreAuthEnd(sBuf);
						break;
					case 14:
						bean.setAmtPreAuthEnd(sBuf);
						break;
					case 15:
						bean.setCountPreAuthEndOff(sBuf);
						break;
					case 16:
						bean.setAmtPreAuthEndOff(sBuf);
						break;
					case 17:
						bean.setCountSETTLE_OFFLINE(sBuf);
						break;
					case 18:
						bean.setAmtSETTLE_OFFLINE(sBuf);
						break;
					case 19://金融标记
						bean.setW_flag(sBuf);
						break;
					case 20://消费笔数
						bean.setW_CountPURCHASE(sBuf);
						break;
					case 21://消费总金额
						bean.setW_AmtPURCHASE(sBuf);
						break;
					case 22://退货笔数
						bean.setW_CountREFUND(sBuf);
						break;
					case 23://退货总金额
						bean.setW_AmtREFUND(sBuf);
						break;
					case 24:
						bean.setW_CountPreAuthEnd(sBuf);
						break;
					case 25:
						bean.setW_AmtPreAuthEnd(sBuf);
						break;
					case 26:
						bean.setW_CountPreAuthEndOff(sBuf);
						break;
					case 27:
						bean.setW_AmtPreAuthEndOff(sBuf);
						break;
					case 28:
						bean.setW_CountSETTLE_OFFLINE(sBuf);
						break;
					case 29:
						bean.setW_AmtSETTLE_OFFLINE(sBuf);
						break;
					default:
						break;
				}
			}
		}
		return bean;
	}

	public String GetPrintOneLine(String workPath, String modelline, PrintBean bean, RequestPojo req, Properties ppt) throws Exception {
		// Expands one template line from a PrintBean plus the request's type and cashier memo,
		// using the same '%' piece layout as GetPrintOneLineMPaySettle. Unlike the MPay variants,
		// pieces are not trimmed, and a numeric piece with no matching case keeps its digits. Any
		// piece starting with "20" makes the whole line come back empty, which the caller prints
		// as a blank line.
		String tranType = req.getTransType();
		String[] temp = modelline.split("%");
		System.out.println("GetPrintOneLine 模板的行 信息是/" + modelline);
		String[] arrayLine = new String[4];
		arrayLine[0] = temp[0];
		int tmpcnt = 0;
		if (temp.length > 2) {
			String[] tmp1 = temp[1].split(" ");
			arrayLine[1] = tmp1[0];
			arrayLine[2] = tmp1[2];
			arrayLine[3] = temp[2];
		} else {
			if (temp.length == 2) // 该判断表明前面只有半个%了
			{
				arrayLine[1] = temp[1];
				arrayLine[2] = "";
				arrayLine[3] = "";
			} else {
				if (modelline != null)
					return modelline;
				else
					return "";
			}
		}

		StringBuffer RetMSG = new StringBuffer("");

		for (int i = 0; i < arrayLine.length; i++) {
			if (!arrayLine[i].equals("")) {
				if(arrayLine[i].startsWith("20")){
					System.out.println("=========================================");
					return "";
				}
				System.out.println("arryaline[" + i + "]=" + arrayLine[i]);
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(arrayLine[i]);
				if (isNum.matches()) {
					int index = Integer.parseInt(getNumFromStr(arrayLine[i]));
					System.out.println("打印对应的 数字是[" + index + "]");
					switch (index) {
						case 1: // 商户名称
							arrayLine[i] = bean.getResF043();
							if(bean.getResF043() == null || bean.getResF043().equals("")){
								arrayLine[i] = "";
							}
							break;
						case 2: // 商户号
							arrayLine[i] = bean.getResF042();
							break;
						case 3: // 终端号
							arrayLine[i] = bean.getResF041();
							break;
						case 4: // 打印日期时间
							System.out.println("F012" + bean.getResF012());
							System.out.println("F013" + bean.getResF013());
							FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine getResF012：" + bean.getResF012() + " getResF013:" + bean.getResF013());
							Calendar c = Calendar.getInstance();
							c.setTime(new Date());
							String year = new StringBuilder(String.valueOf(c.get(Calendar.YEAR))).toString();
							// F013 plus F012 must give at least ten characters (MMdd then HHmmss)
							// for the 14-character cut; otherwise substring or parse throws, and
							// PrintTransInformation returns -1.
							String strTmpDate = year + bean.getResF013() + bean.getResF012();
							strTmpDate = strTmpDate.substring(0, 14);
							System.out.println("strTmpDate:" + strTmpDate);

							DateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
							DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

							Date date = dateFormat1.parse(strTmpDate);
							String datestr = dateFormat2.format(date);

							arrayLine[i] = datestr;
							System.out.println("整理完毕时间日期" + arrayLine[i]);

							break;
						case 5:// 发卡行代码
							FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine getResF044：" + bean.getResF044() + " tranType:" + tranType);
							// Only types "00" and "62" print this value: the first four characters
							// of F044 followed by "0000", so an F044 starting with "ABCD" prints
							// "ABCD0000".
							if (tranType.equals("00") || tranType.equals("62")) {
								if (bean.getResF044() != null && bean.getResF044().length() > 3) {
									arrayLine[i] = bean.getResF044().substring(0, 4) + "0000" ;
								} else {
									arrayLine[i] = "";
								}
							} else {
								arrayLine[i] = "";
							}
							break;
						case 6:// 卡号（屏蔽）
							System.out.println("卡号6交易类型[" + tranType + "]");
							// Masks F002 inside the bean itself, so any later code on the same
							// receipt that reads F002 also sees the masked number.
							CheckCardNoShield(bean);
							arrayLine[i] = bean.getResF002();
							break;
						case 7:
							arrayLine[i] = bean.getResF014();
							break;
						case 8:// 交易类型
							FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine tranType：" + tranType);
							if("06".equals(tranType)){
								// For type "06", the name comes from key "P" plus the type the
								// reply carried in field 11, instead of key "0" plus the request
								// type.
								arrayLine[i] = getTransTypeName(bean.getResF000(),ppt,1);
							}
							else
								arrayLine[i] = getTransTypeName(tranType, ppt);
							FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine transName：" + arrayLine[i]);
							break;
						case 9:
							arrayLine[i] = bean.getResF060();
							break;
						case 10:// 流水号
							arrayLine[i] = bean.getResF011();
							break;
						case 11:// 参考号
							arrayLine[i] = bean.getResF037();
							break;
						case 12:// 授权号
							arrayLine[i] = bean.getResF038();
							break;
						case 13:// 批次号
							arrayLine[i] = bean.getResF999();
							break;
						case 14:// 金额
							// The minus sign follows the reply's type in F000 ("02" or "03"), not
							// the request type.
							if (bean.getResF000().equals("02") || bean.getResF000().equals("03")) {
								arrayLine[i] = "-" + getAmountPrintFormat(bean.getResF004());
							} else {
								arrayLine[i] = getAmountPrintFormat(bean.getResF004());
							}
							break;
						case 15:// 备注，';'换成换行
							FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine getMemo：" + bean.getMemo());
							// Turns ';' into line breaks so the memo prints over several lines;
							// the scan stops at a NUL or once all but the last character have been
							// checked.
							if (bean.getMemo().length() > 0) {
								char[] strTmp = bean.getMemo().toCharArray();
								int cnt = 0;
								while(strTmp[cnt]!='\0'){
									if(strTmp[cnt]==';'){
										strTmp[cnt]='\n';
									}
									cnt++;
									if(cnt>strTmp.length-2){
										break;
									}
								}
								arrayLine[i] = new String(strTmp);
								FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine getMemo：" + new String(strTmp));
							} else {
								arrayLine[i] = "";
							}
							break;
						case 16:// 商家备注
							// With no cashier memo, the whole line is dropped.
							if(req.getErpMemo() == null || req.getErpMemo().trim().equals("")){
								return "#";
							}
							arrayLine[i] = "收银备注信息：" + req.getErpMemo();
							break;
						case 18:
							if (bean.getResF000().equals("02") || bean.getResF000().equals("03")) {
								arrayLine[i] = bean.getResF061();
							}
							break;
						case 20: // 是否已重打
							if ("06".equals(tranType)) {
								arrayLine[i] = "重打印";
							} else {
								arrayLine[i] = "";
							}
							break;
						case 21:// 发卡行
							if (!tranType.equals("00") && !tranType.equals("62")) {
								arrayLine[i] = "";
							} else if (bean.getResF044() != null && bean.getResF044().length() > 3) {
								String bankCodeStr = bean.getResF044().substring(0, 4);
								arrayLine[i] = doGetBankName(bankCodeStr);
								FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine BankName：" + arrayLine[i]);
							} else {
								arrayLine[i] = "";
							}
							break;
						case 22:
							arrayLine[i] = bean.getResF063();
							break;
						case 23:
							arrayLine[i] = bean.getResF998();
							break;
						case 24:
							arrayLine[i] = "";
							break;
						case 25:// 收单行
							if (!tranType.equals("00") && !tranType.equals("62")) {
								arrayLine[i] = "";
							} else if (bean.getResF044() != null && bean.getResF044().trim().length() >= 8) {
								arrayLine[i] = doGetBankName(bean.getResF044().substring(8));
							} else {
								arrayLine[i] = "";
							}
							FileTools.WriteLog_MSG(workPath,FileTools.getFileName(),FileTools.getLineNumber(),"GetPrintOneLine accpBankName：" + arrayLine[i]);
							break;
						case 31:// 消费总金额
							arrayLine[i] = getAmountPrintFormat(bean.getAmtPURCHASE());
							break;
						case 32:// 消费总笔数
							arrayLine[i] = bean.getCountPURCHASE();
							break;
						case 33:// 退货总金额
							if(bean.getCountREFUND()!=null){
								tmpcnt = Integer.valueOf(bean.getCountREFUND());
							}else{
								tmpcnt = 0;
							}
							// The refund amount prints as "0" when the count is missing or zero,
							// and is formatted otherwise; count "2" with amount "3000" prints
							// "30.00".
							if(tmpcnt == 0){
								arrayLine[i] = "0";
							}else if(tmpcnt > 0){
								arrayLine[i] = getAmountPrintFormat(bean.getAmtREFUND());
							}
							break;
						case 34:// 退货总笔数
							if(bean.getCountREFUND()!=null){
								tmpcnt = Integer.valueOf(bean.getCountREFUND());
							}else{
								tmpcnt = 0;
							}
							if(tmpcnt >= 0){
								arrayLine[i] = String.valueOf(tmpcnt);
							}
							break;
						case 35:// 总金额
							// Net is purchase minus refund, and a negative result is formatted
							// from its absolute value with a '-' in front, so 1000 - 2500 gives
							// "-15.00". Both amounts must be digit strings here.
							tmpcnt = Integer.valueOf(bean.getAmtPURCHASE()) - Integer.valueOf(bean.getAmtREFUND());
							if (tmpcnt >= 0) {
								arrayLine[i] = getAmountPrintFormat(tmpcnt+"");
							} else {
								arrayLine[i] = "-" + getAmountPrintFormat(-tmpcnt+"");
							}
							break;
						case 36:// 总笔数
							int PURN = 0;
							int REFN = 0;
							if(bean.getCountPURCHASE()!=null)
							{
								PURN = Integer.valueOf(bean.getCountPURCHASE());
							}
							if(bean.getCountREFUND()!=null)
							{
								REFN = Integer.valueOf(bean.getCountREFUND());
							}
							// A missing count is treated as 0, so the total is the purchase count
							// plus the refund count.
							arrayLine[i] = PURN + REFN+"";
							break;
						case 41:// 微信消费总金额
							if(bean.getW_CountPURCHASE()==null){
								arrayLine[i] = "";
							}
							else{
								tmpcnt = Integer.valueOf(bean.getW_CountPURCHASE());
								if (tmpcnt > 0) {
									arrayLine[i] = getAmountPrintFormat(bean.getW_AmtPURCHASE());
								} else {
									arrayLine[i] = "0";
								}
							}
							break;
						case 42:// 微信消费总笔数
							if(bean.getW_CountPURCHASE()==null || bean.getW_CountPURCHASE().equals("")){
								arrayLine[i] = "";
							}
							else{
								tmpcnt = Integer.valueOf(bean.getW_CountPURCHASE());
								arrayLine[i] = tmpcnt+"";
							}
							break;
						case 43:// 微信退货总金额
							if(bean.getW_CountREFUND()==null || bean.getW_CountREFUND().equals("")){
								arrayLine[i] = "";
							}
							else{
								tmpcnt = Integer.valueOf(bean.getW_CountREFUND());
								if (tmpcnt > 0) {
									arrayLine[i] = getAmountPrintFormat(bean.getW_AmtREFUND());
								}
							}
							break;
						case 44:// 微信退货总笔数
							if(bean.getW_CountREFUND()==null || bean.getW_CountREFUND().equals("")){
								arrayLine[i] = "";
							}
							else{
								tmpcnt = Integer.valueOf(bean.getW_CountREFUND());
								if (tmpcnt > 0) {
									arrayLine[i] = tmpcnt+"";
								}
							}
							break;
						case 45:// 微信总金额
							if(bean.getW_AmtPURCHASE()==null || bean.getW_AmtPURCHASE().equals("")){
								arrayLine[i] = "";
							}
							else{
								if(bean.getW_AmtREFUND()==null || bean.getW_AmtREFUND().equals("")){
									arrayLine[i] = "";
								}
								// The net amount prints only when both amounts are at least 100:
								// 5000 and 1200 give "38.00", while 5000 and 50 leave the piece
								// blank.
								if(Integer.valueOf(bean.getW_AmtPURCHASE())<100){
									arrayLine[i] = "";
								}else if(Integer.valueOf(bean.getW_AmtREFUND())<100){
									arrayLine[i] = "";
								}else{
									tmpcnt = Integer.valueOf(bean.getW_AmtPURCHASE()) - Integer.valueOf(bean.getW_AmtREFUND());
									if (tmpcnt > 0) {
										arrayLine[i] = getAmountPrintFormat(tmpcnt+"");
									} else {
										arrayLine[i] = "-" + getAmountPrintFormat(-tmpcnt+"");
									}
								}
							}
							break;
						case 46:// 微信总笔数
							if(bean.getW_AmtPURCHASE()==null || bean.getW_CountREFUND()==null){
								arrayLine[i] = "";
							}
							else{
								// The sum of the two wallet counts; both must parse as integers.
								arrayLine[i] = Integer.valueOf(bean.getW_CountPURCHASE()) + Integer.valueOf(bean.getW_CountREFUND()) + "";
							}
							break;
						case 50:
							// Codes 50 to 58 and 100 to 105 each put a fixed prefix before one
							// bean value, and drop the line when that value is null or blank.
							if (bean.getIC() == null || bean.getIC().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "ARQC:" + bean.getIC();
							}
							break;
						case 51:
							if (bean.getTVR() == null || bean.getTVR().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "TVR:" + bean.getTVR();
							}
							break;
						case 52:
							if (bean.getTSI() == null || bean.getTSI().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "TSI:" + bean.getTSI();
							}
							break;
						case 53:
							if (bean.getAID() == null || bean.getAID().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "AID:" + bean.getAID();
							}
							break;
						case 54:
							if (bean.getATC() == null || bean.getATC().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "ATC:" + bean.getATC();
							}
							break;
						case 55:
							if (bean.getApplLabel() == null || bean.getApplLabel().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "APPLAB:" + bean.getApplLabel();
							}
							break;
						case 56:
							if (bean.getApplName() == null || bean.getApplName().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "APPNAME:" + bean.getApplName();
							}
							break;
						case 57:
							if (bean.getTAC() == null || bean.getTAC().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "TAC:" + bean.getTAC();
							}
							break;
						case 58:
							if (bean.getOff_amt() == null || bean.getOff_amt().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "IC余额:" + getAmountPrintFormat(bean.getOff_amt());
							}
							break;
						case 100:
							if (bean.getUnpr_No() == null || bean.getUnpr_No().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "UNPR_NO:" + bean.getUnpr_No();
							}
							break;
						case 101:
							if (bean.getAIP() == null || bean.getAIP().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "AIP:" + bean.getAIP();
							}
							break;
						case 102:
							if (bean.getTerm_Capa() == null || bean.getTerm_Capa().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "TERM_CAPA:" + bean.getTerm_Capa();
							}
							break;
						case 103:
							if (bean.getIAD() == null || bean.getIAD().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "IAD:" + bean.getIAD();
							}
							break;
						case 104:
							if (bean.getCSN() == null || bean.getCSN().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "CSN:" + bean.getCSN();
							}
							break;
						case 105:
							if (bean.getCVMR() == null || bean.getCVMR().trim().equals("")) {
								return "#";
							}else {
								arrayLine[i] = "CVMR:" + bean.getCVMR();
							}
							break;
						default:
							break;
					}
				}
			}
			// This check handles null, so a case that stores null just prints nothing.
			if (arrayLine[i] == null || arrayLine[i].trim().equals("")) {
				Log.d(TAG, "arrayLine[" + i + "] is blank");
			} else {
				RetMSG.append(arrayLine[i] + " ");
			}
		}
		return RetMSG.toString();
	}

	// 根据发卡方机构标识码返回发卡行名称
	public static String doGetBankName(String str) {
		// A value shorter than four characters is returned unchanged. Otherwise the first four
		// characters select the key "BANKCODE_" plus those characters in BankName.properties, and
		// a missing key returns the whole input, so "1234xyz" with no such key returns "1234xyz".
		// The properties file is loaded again on every call.
		if (str.length() < 4){
			return str;
		}
		
		LoadPropertiesFile ProperiesFactory = new LoadPropertiesFile();
		Properties BankProperties = ProperiesFactory.loadUmsips("umsips", "BankName.properties");
		
		String bankname = BankProperties.getProperty("BANKCODE_" + str.substring(0,4));
		if (BankProperties.getProperty("BANKCODE_" + str.substring(0,4))==null)
		{
			bankname=str;
		}
		else
		{
			bankname=BankProperties.getProperty("BANKCODE_" + str.substring(0,4));
		}
		
		return bankname;
	}

	// 过滤敏感信息
	public void CheckCardNoShield(PrintBean bean) {
		// Masks the card number stored in the bean in place through getStarCard, passing at most
		// 19 as the length; an empty number is left as is.
		String offFlag = bean.getOfflineflag();
		int lenF002 = bean.getResF002().length();
		if (lenF002 > 0) {
			lenF002 = lenF002 > 19 ? 19 : lenF002;
			bean.setResF002(getStarCard(bean.getResF002(), lenF002));
		}
	}

	public String getAmountPrintFormat(String amout) {
		// Converts an integer amount in hundredths to a two-decimal string, so "1234" becomes
		// "12.34" and "5" becomes "0.05". Text that already has a '.' and the empty string are
		// returned unchanged. A value beyond the int range throws NumberFormatException, and null
		// throws NullPointerException at contains.
		System.out.println("Amount[" + amout + "]");
		if (!amout.contains(".") && !amout.equals("")) {
			int fen = Integer.valueOf(amout);
			double yuan = fen / 100d;
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			String formatAmount = decimalFormat.format(yuan);
			return formatAmount;
		}
		return amout;
	}

	public String getTransTypeName(String tranType, Properties ppt) throws Exception {

		// Looks up the key "0" followed by the type, so "03" reads "003"; returns null when the
		// key is absent.
		return ppt.getProperty("0" + tranType);
	}
	
	public String getTransTypeName(String tranType, Properties ppt, int mode) throws Exception {

		// mode is not read; this overload only changes the key prefix to "P", so "01" reads "P01".
		return ppt.getProperty("P" + tranType);
	}

	public String getStarCard(String str, int cardLen) {
		// Lengths 11 to 19 are masked: positions 6 to cardLen-5 become '*' (character code 42),
		// keeping the first six and last four characters, so "1234567890123456" becomes
		// "123456******3456". Other lengths come back unchanged.
		char[] strTemp = str.toCharArray();
		if (cardLen < 11) {
			return str;
		} else if (cardLen > 19) {
			return str;
		}

		for (int i = 0; i < cardLen; i++) {
			if (i > 5 && i < cardLen - 4) {
				strTemp[i] = 42;
			}
		}
		str = new String(strTemp);
		return str;
	}

	public String getNumFromStr(String strLine) {
		// Returns the last non-empty run of digits, so "a12b345" gives "345" and a string without
		// digits gives ""; the callers pass all-digit pieces and get the whole piece back.
		String result = "";
		String regex = "\\d*"; // 设置正则规则
		Pattern pattern = Pattern.compile(regex); // 编译正则表达式
		Matcher matcher = pattern.matcher(strLine);
		while (matcher.find()) {
			if (!"".equals(matcher.group())) {
				result = matcher.group();
			}
		}
		return result;
	}

	public static String Sha256Hex(byte[] packBts) {
		// Returns the SHA-256 digest as uppercase hex through BankDAO.bytesToHexString, or null if
		// hashing throws; ParseSettleInformation_sha256 compares the result case-sensitively with
		// the hash the device sends.
		MessageDigest md = null;

		String strDes = null;

		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(packBts);
			strDes = BankDAO.bytesToHexString(md.digest());// bytes[] ->hex string

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strDes.toUpperCase();
	}
	
	
}
