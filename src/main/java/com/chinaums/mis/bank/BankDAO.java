/*
 * Runs payment transactions for an Android host in two ways. The first bankall overload handles
 * memos that start with "07": it checks the request, decodes app credentials, appends a service
 * path to a configured base URL and calls BscanCDao, or settles and lists details locally from a
 * trade log. On success it logs the trade and prints a receipt. The second overload builds a
 * field-separated command from property files and sends it to a PIN pad over a serial port, then
 * relays each pad packet to a host over a plain socket, the ConnectManager channel or a
 * certificate socket, until the pad ends with ACK, NAK or silence. Both overloads keep per-call
 * state in instance fields (packet header, command string, app-type flags, the after-print flag)
 * and in static timeouts, so one instance should run one transaction at a time. A callback must be
 * registered with getCallBack before any card transaction, because the serial loop calls it
 * directly.
 */
package com.chinaums.mis.bank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.chinaums.connectapi.ConnectManager;
import com.chinaums.connectapi.OnDataTransListener;
import com.chinaums.mis.Print.MisPrint;
import com.chinaums.mis.Print.PrintBean;
import com.chinaums.mis.bean.AllBean;
import com.chinaums.mis.bean.RequestPojo;
import com.chinaums.mis.bean.ResponsePojo;
import com.chinaums.mis.bean.TransCfx;
import com.chinaums.mis.bean.TransCfxMPay;
import com.chinaums.mis.configProperties.LoadPropertiesFile;
import com.chinaums.mis.utils.BigNum;
import com.chinaums.mis.utils.CopyPemToSDcard;
import com.chinaums.mis.utils.CopyPropToSDcard;
import com.chinaums.mis.utils.Tools;
import com.chinaums.umsips.SN.CheckAPP;
import com.chinaums.umsips.SocketDo.SocketDo;
import com.chinaums.umsips.com.ComDo;
import com.chinaums.umsips.com.ContextCom;
import com.chinaums.umsips.mpay.bscanc.BscanCDao;
import com.chinaums.umsips.mpay.bscanc.BscanCDaoImpl;
import com.chinaums.umsips.mpay.entity.MPayBean;
import com.chinaums.umsips.mpay.entity.RequestPojoInter;
import com.chinaums.umsips.mpay.entity.ResponsePojoInter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class BankDAO {

	/* 初始化字段 */
	private byte FS = 0x1c;
	private byte STX = 0x2;
	private byte ETX = 0x3;
	/**
	 * ACK and NAK are compared with byte 8 of each pad packet, the first byte after the 8-byte
	 * header, to spot the end of a transaction; ACK is also the only data byte in the reply sent
	 * for a path-07 notice.
	 */
	private byte ACK = 0x6;
	private byte NAK = 0x15;
	/**
	 * First header byte of every frame sent to the pad: 0x03 for a command, 0x08 for a notice
	 * acknowledgement, 0x06 for a relayed host reply.
	 */
	private byte Pack_Path;
	/**
	 * Second header byte, taken from the app-type configuration for the memo's first field and
	 * echoed in every frame of the transaction.
	 */
	private byte Pack_Type;
	/**
	 * Starts as the 8-character header (path, type, six-character Pack_ID); the serial overload
	 * then appends the POS transaction code and an FS separator.
	 */
	private String HeadStr = "";
	/**
	 * Six time digits (HHmmss) of the call's timestamp; the pad echoes them in bytes 2-7, and any
	 * packet with a different value is skipped.
	 */
	private String Pack_ID = "";
	@SuppressWarnings("unused")
	private String POSTransType;
	/**
	 * Five zero bytes; a configured TPDU equal to this means "keep the TPDU the pad sent".
	 */
	static byte[] TPDU_00 = new byte[5];
	/**
	 * A pad TPDU of five 0x20 bytes is kept as is rather than replaced by the configured one, and
	 * flagTPDU_20 is set.
	 */
	static byte[] TPDU_20 = {0x20, 0x20, 0x20, 0x20, 0x20};
	/**
	 * Shared result holder, reused for the request check, the initTransCfx result, the ping result
	 * and received lengths.
	 */
	private int iRet;
	private int pin;
	/**
	 * Static, and only ever set to 1 in this class, so once a pad sends the 0x20 TPDU the
	 * certificate-socket path logs "authentication packet" text for the rest of the process.
	 */
	static int flagTPDU_20 = 0;
	/* 给返回值定义一个别名 */
	private ResponsePojo response;
	/**
	 * Current wait passed to RecvFromRs232; it is switched between ComTimeOut_Long and
	 * ComTimeOut_Short as the exchange goes on.
	 */
	static int ComTimeOut = 90;
	/**
	 * Default of 60000 for socket and SSL calls; the serial overload overwrites it from
	 * AppType.properties on every call, and because it is static the new value applies to all
	 * instances.
	 */
	static int SocketTimeOut = 60 * 1000;
	/**
	 * Used for the first wait after the command is sent; every later wait in the loop uses
	 * ComTimeOut_Short. Both are reloaded from AppType.properties per call.
	 */
	static int ComTimeOut_Long = 120;
	static int ComTimeOut_Short = 60;
	/**
	 * Frame written to the serial port; it is rebuilt for the notice acknowledgement and for the
	 * settlement print command.
	 */
	private String CMDStr = "";
	@SuppressWarnings("unused")
	private String CNeed;
	/**
	 * Set through getCallBack; receives card prompts and pad notices and is handed to each
	 * BackCallThread.
	 */
	private ICallBack mCallBack = null;
	/**
	 * Kept so the ConnectManager channel can be initialised with it on the SSL path.
	 */
	Context context;

	private static final String TAG = "BankDAO";

	private String FileName_AppType = "AppType.properties";

	private LoadPropertiesFile ProperiesFactory = new LoadPropertiesFile();

	private String apptype = "";

	/**
	 * Set for memo app type "05", which builds the returned memo as "05&discount&flag"; isUnOrMa
	 * is set for "02" or "03", which builds "type&discount". Both are reset at the start of each
	 * serial call.
	 */
	private boolean isQMH = false;
	private boolean isUnOrMa = false;

	/**
	 * Reset to 0 when a serial transaction starts and set to 1 as soon as the pad's ACK arrives,
	 * before printing; BankCancel refuses to cancel while it is 1.
	 */
	private int bankafterflag = 0; // 1表示界面已经打印的标记，不允许撤销

	/**
	 * Written into the first log line of each bankall call.
	 */
	private static final String VERSION = "MIS_1.7_20180919"; // MIS版本号

	private String responseStr;
	/**
	 * 14-digit timestamp followed by six random digits, handed to AllBean and to the print-record
	 * queries.
	 */
	private String curseq;
	
	// 公网通信相关
	public static final String SSl_PEM = "miscert.pem"; // 证书名称
	private int SSLresult;
	private String SSLStrResult;
	private byte[] SSLdata;
	 /**
	  * Stores whatever the SSL channel reports; the serial loop polls DataTransListener_SSLresult
	  * until it leaves -1.
	  */
	 class SSLRecv implements OnDataTransListener { 
	        /**
	         * -1 means no result has arrived yet; the polling loop relies on the channel never
	         * reporting -1 itself.
	         */
	        public int DataTransListener_SSLresult=-1;
	        public String DataTransListener_SSLStrResult;
	        public byte[] DataTransListener_SSLdata;
	        @Override
	        public void onResult(int result, String strResult, byte[] data) {
	            // All three values are replaced together, so after the poll the data and text
	            // belong to the same result code.
	            DataTransListener_SSLresult=result;
	            DataTransListener_SSLStrResult=strResult;
	            DataTransListener_SSLdata=data;
	        }
	    }

	/**
	 * Reads two characters per byte, the first as the high nibble, e.g. "1F2A" gives {0x1F, 0x2A}.
	 * An odd trailing character is dropped. Only uppercase digits are recognised: a lowercase or
	 * non-hex character maps to -1, so "a1" becomes 0xF1.
	 */
	public static byte[] hexStringToByte(String hex) {
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			// OR-ing the shifted high nibble with the low nibble builds each byte; with -1 from
			// toByte the sign bits fill the high nibble.
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));

		}
		return result;
	}

	/**
	 * Position of the character in the uppercase hex alphabet, or -1 when it is absent.
	 */
	private static byte toByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Hands the context to ContextCom before anything else, so the serial classes can reach it,
	 * and keeps it for the SSL channel.
	 */
	public BankDAO(Context context) {
		super();
		ContextCom.setContext(context);

		this.context = context;
	}
	
    /**
     * Lowercase hex, two characters per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff"; null or empty
     * input returns null rather than "". Used for logs and for storing a pad TPDU back into
     * AllBean.
     */
    public static String bytesToHexString(byte[] src){     
        StringBuilder stringBuilder = new StringBuilder("");     
        if (src == null || src.length <= 0) {     
            return null;     
        }     
        for (int i = 0; i < src.length; i++) {     
            // Masking turns negative bytes into 0-255, so 0xFF prints as "ff" and not as a
            // sign-extended int.
            int v = src[i] & 0xFF;     
            String hv = Integer.toHexString(v);     
            // Single-digit values get a leading zero, so 0x0A becomes "0a" and every byte takes
            // exactly two characters.
            if (hv.length() < 2) {     
                stringBuilder.append(0);     
            }     
            stringBuilder.append(hv);     
        }     
        return stringBuilder.toString();     
    }

	/**
	 * Payment through the HTTP service. Returns E5 without storage, E1/E2/E3 for bad input or
	 * credentials, E6 for an unknown type and E7 when the service returns nothing; settlement
	 * ("04") and details ("08") never reach the network. Other types build an MPayBean with the
	 * decoded credentials and the chosen URL, call bankallInter, and on "00" save the trade, print
	 * and copy the reply into the response.
	 */
	@SuppressLint("NewApi")
	public ResponsePojo bankall(TransCfxMPay transCfxMPay, RequestPojo request) throws UnsupportedEncodingException {

		/*** mpay相关 Begin ***/
		// 配置文件
		String FileName_mpayProp = "mpay.properties"; // 文件名称
		// Set only for type "06", which is sent as a query ("02") and then has its response
		// rebuilt from the returned memo.
		boolean isRePrint = false;
		// 交易url
		String url_pay = "/v2/poslink/transaction/pay";
		// Each path is appended to the base URL from transCfxMPay, so the base must not already
		// end in a service path.
		String url_void = "/v2/poslink/transaction/voidpayment";
		String url_query = "/v2/poslink/transaction/query";
		String url_refund = "/v2/poslink/transaction/refund";
		String url_activeMerch = "/v1/poslink/transaction/activeterminal";
		String url_secure = "/v1/poslink/transaction/preauthorization/preauthorize";
		String url_securecomplete = "/v1/poslink/transaction/preauthorization/completeauthorization";
		String url_securevoid = "/v1/poslink/transaction/preauthorization/voidauthorization";
		/*** mpay相关 End ***/

		/* 给返回值定义一个别名 */
		response = new ResponsePojo();
		MisPrint misPrint = new MisPrint();
		isRePrint = false;
		/*** mpay精简通信打印打印 Begin ***/

		/* 返回值 */
		int iRet = 0;
		// A null path means no storage is available; nothing else can run because logs, templates,
		// the trade log and receipts all live under it.
		String workPath = FileTools.getSdcardDir(); // 获取sdcard路径
		if (workPath == null) { // 判断sdcard是否存在
			Log.i(TAG, "sdcard不存在");
			response.setRspCode("E5");
			response.setRspChin("sdcard不存在");
			return response;
		}
		// Every later file (tradelogmpay.txt, receipt.txt, PrintStyle templates) is resolved under
		// this umsips directory.
		workPath += "/umsips/"; // 设置mis工作目录
		File file = new File(workPath); // 根据工作目录生成文件
		if (!file.exists()) { // 判断文件是否不存在
			file.mkdirs(); // 创建目录，如果没有改目录，创建对应的目录
		}
		/*** mpay相关 Begin ***/
		file = new File(workPath + "/PrintStyle/");
		// Receipt templates are copied into this subdirectory below, so it must exist first.
		if (!file.exists()) { // 判断文件是否不存在
			file.mkdirs(); // 创建目录，如果没有改目录，创建对应的目录
		}
		/*** mpay相关 Begin ***/

		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"[" + VERSION + "] bankall nodev postong begin,workPath:" + workPath);

		/* 检查request各字段 */
		if (request == null || Tools.CheckRequstIsRule(request) != 0) {
			// A null request, or any nonzero code from Tools.CheckRequstIsRule, ends the call with
			// E1.
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"bankall nodev postong request error.");
			response.setRspCode("E1");
			response.setRspChin("交易请求数据异常");
			return response;
		}
		/* 判断应用名称是否合规 */
		if (request.getTransMemo().split("&")[0] == null || request.getTransMemo().split("&")[0].isEmpty()
				|| !request.getTransMemo().split("&")[0].equals("07")) {
			// The first &-separated memo field must be exactly "07" for this overload: "07&..."
			// passes, while "05&..." or an empty memo returns E2.
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"bankall nodev postong TransMemo error.");
			response.setRspCode("E2");
			response.setRspChin("交易附加域异常");
			return response;
		}

		// A null config, or any nonzero code from the config check, returns E3 before the
		// credentials are decoded.
		if (transCfxMPay == null || Tools.checkTransCfxMPayIsRule(transCfxMPay) != 0) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"bankall nodev postong transCfxMPay error.");
			response.setRspCode("E3");
			response.setRspChin("交易请求参数异常");
			return response;
		}

		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"bankall nodev postong request :" + request.toString());
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"bankall nodev postong transCfxMPay :" + transCfxMPay.toString());

		/* 拷贝配置文件 */
		CopyPropToSDcard copyPropToSDcard = new CopyPropToSDcard();
		// The details, settlement and EMV receipt templates are copied to storage on every call;
		// the print routines read them from there.
		copyPropToSDcard.copyPropToSD("Style_receipt_details_mpay.txt",
				workPath + "/PrintStyle/Style_receipt_details_mpay.txt");
		copyPropToSDcard.copyPropToSD("Style_receipt_settle_mpay.txt",
				workPath + "/PrintStyle/Style_receipt_settle_mpay.txt");
		copyPropToSDcard.copyPropToSD("Style_receipt_emv_mpay.txt",
				workPath + "/PrintStyle/Style_receipt_emv_mpay.txt");
		// Loaded from the umsips folder and passed to every print and trade-log routine below.
		Properties mpayProperties = ProperiesFactory.load("umsips", FileName_mpayProp);

		/* 加载poscfxmpay */
		String mchtId = transCfxMPay.getMerchID();
		String termId = transCfxMPay.getTermID();
		// Always empty for this overload; it is only carried into MPayBean.
		String authSN = "";
		// Base address; the branch chosen below appends the service path to it.
		String url_mpay = transCfxMPay.getUrlMPay(); // 传送地址

		String appid = transCfxMPay.getAppidEncrypted();
		String appkey = transCfxMPay.getAppkeyEncrypted();
		CheckAPP checkAPP = new CheckAPP();
		// Both values are decoded through CheckAPP; an empty result for either stops the call with
		// E3 before any request is sent.
		appid = checkAPP.Get_APP(appid);
		appkey = checkAPP.Get_APP(appkey);
		if ("".equals(appid) || "".equals(appkey)) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"bankall nodev postong appid or  appkey error.");
			response.setRspCode("E3");
			response.setRspChin("appid or  appkey error.");
			return response;
		}

		/* 获取MPAY的扫码接口对象 */
		BscanCDao mBscanDao = BscanCDaoImpl.getInstance();
		// Dispatch on the request type: "05" activate, "00" sale, "01" void, "06" reprint, "02"
		// query, "03" refund, "04" settle, "08" details, "10"/"11"/"12" pre-authorisation,
		// pre-authorisation void and completion; anything else returns E6.
		if ("05".equals(request.getTransType())) { // 激活
			url_mpay += url_activeMerch;
		} else if ("00".equals(request.getTransType())) { // 消费
			url_mpay += url_pay;
		} else if ("01".equals(request.getTransType())) { // 撤销
			// A void first has to pass the trade-log check; a negative result returns ER with that
			// code, e.g. "[-2]", and no request is sent.
			iRet = misPrint.CheckTradelog(workPath, workPath + "/tradelogmpay.txt", request);
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "CheckTradelog iRet="+iRet);
			if (iRet < 0) {
				response.setRspCode("ER");
				response.setRspChin("撤销校验流水失败，请重试[" + iRet + "]");
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
						"response=" + response.toString());
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
						"------END------\r\n\r\n\r\n");
				/* 返回结果 */
				return response;
			}
			url_mpay += url_void;
		} else if ("06".equals(request.getTransType())) { // 重打印，内部使用查询，打印获取的流水
			// The type is rewritten to "02" before RequestPojoInter is built, so the service sees
			// a plain query and later checks treat the call as "02".
			url_mpay += url_query;
			request.setTransType("02");
			isRePrint = true;
		} else if ("02".equals(request.getTransType())) { // 查询
			url_mpay += url_query;
		} else if ("03".equals(request.getTransType())) { // 退货
			url_mpay += url_refund;
		} else if ("04".equals(request.getTransType())) { // 结算
			// Settlement is worked out and printed from the local trade log; on 0 the trade log is
			// deleted so the next batch starts empty, and any other result is returned as ER with
			// its code.
			iRet = misPrint.SettleMPay(workPath, workPath + "/tradelogmpay.txt",
					workPath + "/PrintStyle/Style_receipt_settle_mpay.txt", workPath + "/receipt.txt", mpayProperties,
					transCfxMPay);
			// 打印结算
			if (iRet == 0) {
				response.setRspCode("00");
				response.setRspChin("结算成功，删除流水文件。");
				/* 结算后删除其流水文件 */
				File fileTradelogmpay = new File(workPath + "/tradelogmpay.txt");
				if (file.exists()) {
					fileTradelogmpay.delete();
				}
			} else {
				response.setRspCode("ER");
				response.setRspChin("结算失败，请重试[" + iRet + "]");
			}
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"response=" + response.toString());
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"------END------\r\n\r\n\r\n");
			/* 返回结果 */
			return response;
		} else if ("08".equals(request.getTransType())) { // 明细
			// 打印明细
			iRet = misPrint.DetailsMPay(workPath, workPath + "/tradelogmpay.txt",
					workPath + "/PrintStyle/Style_receipt_details_mpay.txt", workPath + "/receipt.txt", mpayProperties,
					transCfxMPay);
			// Details are printed from the trade log the same way, but the log is kept.
			if (iRet == 0) {
				response.setRspCode("00");
				response.setRspChin("明细生成成功。");
			} else {
				response.setRspCode("ER");
				response.setRspChin("明细生成失败，请重试[" + iRet + "]");
			}
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"response=" + response.toString());
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"------END------\r\n\r\n\r\n");
			/* 返回结果 */
			return response;
		} else if ("10".equals(request.getTransType())) { // 预授权
			// Pre-authorisation, its void and its completion each map to their own path; only the
			// completion ("12") is written to the trade log later.
			url_mpay += url_secure;
		} else if ("11".equals(request.getTransType())) { // 预授权撤销
			url_mpay += url_securevoid;
		} else if ("12".equals(request.getTransType())) { // 预授权完成
			url_mpay += url_securecomplete;
		} else { // 其他
			// Unknown types are logged and rejected before an MPayBean is built.
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "transtype error");
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"------END------\r\n\r\n\r\n");
			response.setRspCode("E6");
			response.setRspChin("交易类型错误");
			return response;
		}

		// The decoded credentials, merchant and terminal IDs and the full URL go to bankallInter
		// together.
		MPayBean mpayBean = new MPayBean(appid, appkey, mchtId, termId, authSN, url_mpay);
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"mpayBean:" + mpayBean.toString());
		// Built after the type switch, so a reprint carries "02" here.
		RequestPojoInter requestInter = new RequestPojoInter(request.getOperId(), request.getPosId(),
				request.getTransType(), request.getAmount(), request.getTransMemo());
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"requestInter:" + requestInter.toString());
		// The only network call of this overload; all its I/O runs inside BscanCDao with the work
		// path for logging.
		ResponsePojoInter responseInter = mBscanDao.bankallInter(workPath, mpayBean, requestInter);
		// 处理结果
		if (responseInter == null) {
			// A null reply is mapped to E7, and nothing is logged to the trade file or printed.
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"bankallInter return null");
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"------END------\r\n\r\n\r\n");
			response.setRspCode("E7");
			response.setRspChin("交易失败");
			return response;
		} else {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"responseInter:" + responseInter.toString());

			// Only a "00" reply is saved or printed; any other code and message are passed through
			// unchanged.
			if ("00".equals(responseInter.getRspCode())) {
				/* 保存流水 */
				if ("00".equals(request.getTransType()) || "01".equals(request.getTransType())
						|| "03".equals(request.getTransType()) || "12".equals(request.getTransType())) {
					// Only sale, void, refund and pre-authorisation completion are saved, so
					// settlement and details cover just these types; queries and the other
					// pre-authorisation steps leave the log unchanged.
					misPrint.WriteTradelogMPay(workPath, workPath + "/tradelogmpay.txt", responseInter, request,
							mpayProperties, transCfxMPay);// 存储流水
				}
				/* 打印凭条 */
				if ("00".equals(request.getTransType()) || "01".equals(request.getTransType())
						|| "03".equals(request.getTransType()) || "02".equals(request.getTransType())
						|| "12".equals(request.getTransType()) || "10".equals(request.getTransType())
						|| "11".equals(request.getTransType())) {
					// A receipt is printed for all saved types plus query (which includes reprint)
					// and pre-authorisation and its void; a missing template is only logged and
					// the response still reports success.
					try {
						// 打印凭条
						misPrint.PrintTransInformationMPay(workPath, workPath + "/PrintStyle/Style_receipt_emv_mpay.txt",
								workPath + "/receipt.txt", responseInter, request, mpayProperties, transCfxMPay);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"PrintTransInformationMPay FileNotFoundException e:" + e.getMessage());
					}

				}
				// The amount comes from the request and the merchant and terminal IDs from the
				// local config; the other fields come from the service reply.
				response.setRspCode(responseInter.getRspCode());
				response.setRspChin(responseInter.getRspChin());
				response.setAmount(request.getAmount());
				response.setTraceNo(responseInter.getTraceNO());
				response.setRefNo(responseInter.getRefNO()); // 取系统参考号
				response.setSettleDate(responseInter.getSettleDate()); // 清算日期
				response.setMerchId(mchtId);
				response.setTermId(termId);
				response.setTradeDate(responseInter.getTransDate()); // 交易日期
				response.setTradeTime(responseInter.getTransTime()); // 交易时间
				response.setAuthNo(responseInter.getAuthNO());
				response.setTransMemo(responseInter.getTransMemo());
				/* 重打印流水时，附加域特殊处理 */
				if (isRePrint) {
					// The reprint memo needs at least 14 &-separated fields: index 1 a timestamp,
					// 2 a status, 3 a message, 6 a trace number, 7 a reference number and 10-13
					// extra data.
					String[] memo = responseInter.getTransMemo().split("&");
					// Status "0" rebuilds a success response from the memo; any other status
					// becomes a code prefixed with "0", e.g. "5" gives "05", with memo[3] as the
					// message.
					if (memo[2].equals("0")) {// 状态
						response.setRspCode("00");
						response.setRspChin(memo[3]);
						response.setAmount(request.getAmount());
						response.setTraceNo(memo[6]);
						response.setRefNo(memo[7]);
						response.setSettleDate("");
						response.setMerchId(mchtId);
						response.setTermId(termId);
						// Characters 4-7 of memo[1] become the trade date and 8-13 the trade time,
						// e.g. "ABCDEFGHIJKLMN" gives "EFGH" and "IJKLMN".
						response.setTradeDate(memo[1].substring(4, 8));// 交易日期
						response.setTradeTime(memo[1].substring(8, 14));// 交易时间
						response.setAuthNo("");
						// The returned memo is "07&" + the third field of the caller's own memo +
						// fields 10-13 of the reply, so the request memo needs at least three
						// fields here.
						response.setTransMemo("07&" + request.getTransMemo().split("&")[2] + "&" + memo[10] + "&"
								+ memo[11] + "&" + memo[12] + "&" + memo[13]);
					} else {
						response.setRspCode("0" + memo[2]);
						response.setRspChin(memo[3]);
					}
				}
			} else {
				// Failure codes from the service are passed through without saving or printing.
				response.setRspCode(responseInter.getRspCode());
				response.setRspChin(responseInter.getRspChin());
			}
		}

		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"response=" + response.toString());
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"------END------\r\n\r\n\r\n");
		/* 返回结果 */
		return response;
		/*** mpay精简通信打印打印 End ***/
	}

	/**
	 * Pays through a PIN pad on a serial port. The method checks the request, loads the packet
	 * type, timeouts and field lists from property files, builds "header + POS code + FS + fields,
	 * each followed by FS", and sends it. It then reads pad packets in a loop: notices are
	 * acknowledged, data packets are forwarded to the host and the reply goes back with path 06,
	 * and ACK or NAK ends the call. Reprint ("61") and test ("99") return early.
	 */
	@SuppressLint("NewApi")
	public ResponsePojo bankall(TransCfx poscfx, RequestPojo request) throws UnsupportedEncodingException, UnknownHostException {
		// Cleared first so a cancel is allowed until this transaction's ACK arrives.
		bankafterflag = 0;
		// 初始化日志变量
		String LOGMSG = "";
		// 初始化包ID
		String date = getDateTime();
		// Characters 8-13 of the yyyyMMddHHmmss timestamp, i.e. HHmmss, become the packet ID that
		// every pad reply must echo.
		Pack_ID = date.substring(8);
		Random ra = new Random();
		// The bound is the 10-digit MMddHHmmss part, which is always positive and below
		// Integer.MAX_VALUE, so it parses safely.
		int tempdata = ra.nextInt(Integer.parseInt(date.substring(4)));
		// %06d of a value below 100000 always starts with 0, e.g. 4321 gives "004321", so curseq
		// is the 14 timestamp digits plus "00" to "099999".
		curseq = String.format("%14.14s%06d", date, tempdata % 100000);

		/* 给返回值定义一个别名 */
		ResponsePojo response = new ResponsePojo();

		/* 返回值 */
		String workPath = FileTools.getSdcardDir(); // 获取sdcard路径
		// Storage is needed for logs, templates and the certificate, so without it the call ends
		// with E5 before the pad is touched.
		if (workPath == null) { // 判断sdcard是否存在
			Log.i(TAG, "sdcard不存在");
			response.setRspCode("E5");
			response.setRspChin("sdcard不存在");
			return response;
		}
		workPath += "/umsips/"; // 设置mis工作目录
		File file = new File(workPath); // 根据工作目录生成文件
		if (!file.exists()) { // 判断文件是否不存在
			file.mkdirs(); // 创建目录，如果没有改目录，创建对应的目录
		}
		/*** mpay相关 Begin ***/
		file = new File(workPath + "/PrintStyle/");
		if (!file.exists()) { // 判断文件是否不存在
			file.mkdirs(); // 创建目录，如果没有改目录，创建对应的目录
		}
		/*** mpay相关 Begin ***/

		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"[" + VERSION + "] bankall begin ,workPath:" + workPath);
		/* 1 检查request各字段 */
		iRet = Tools.CheckRequstIsRule(request);
		if (iRet != 0) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					" bankall CheckRequstIsRule error, iret:" + iRet);
			response.setRspCode("E1");
			response.setRspChin("交易请求数据异常");
			// Code -15 from the request check is reported as a memo error (E2); any other nonzero
			// code stays E1.
			if (iRet == -15) {
				response.setRspCode("E2");
				response.setRspChin("交易附加域异常");
			}
			return response;
		}
		// 判断应用名称是否合规
		if (request.getTransMemo().split("&")[0] == null || request.getTransMemo().split("&")[0].isEmpty()) {
			// Here any non-empty first memo field is accepted; it selects the app type below,
			// whereas the mpay overload insists on "07".
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					" bankall Requst memo error.");
			response.setRspCode("E2");
			response.setRspChin("交易附加域异常");
			return response;
		}

		/* 2 检查交易是否支持开通 */
		// 2.1 初始化PosCfx数据
		iRet = Tools.initTransCfx(poscfx);
		// The config is checked and completed by Tools.initTransCfx; a nonzero result returns E3
		// before any file is copied.
		if (iRet != 0) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					" bankall initTransCfx  error.");
			response.setRspCode("E3");
			response.setRspChin("基础数据异常");
			return response;
		}

		// 5 准备公网证书
		if (poscfx.getSsl_on().intValue() == 2) {
			// The certificate is copied only when Ssl_on is 2; the certificate-socket branch later
			// reads it from workPath + SSl_PEM.
			CopyPemToSDcard CopyPemtoSD = new CopyPemToSDcard();
			iRet = CopyPemtoSD.copyPemToSD(poscfx.getSsl_on(), workPath + SSl_PEM);
			if (iRet != 0) {
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
						" bankall SSl_PEM copyPemToSD  error.iret:" + iRet);
				response.setRspCode("E8");
				response.setRspChin("公网库证书写SDCard失败");
				return response;
			}
		}

		// 6 拷贝配置文件
		CopyPropToSDcard copyPropToSDcard = new CopyPropToSDcard();
		// Settlement and EMV receipt templates are refreshed on every call, before any print
		// routine can read them.
		copyPropToSDcard.copyPropToSD("Style_receipt_settle.txt", workPath + "/PrintStyle/Style_receipt_settle.txt");
		copyPropToSDcard.copyPropToSD("Style_receipt_emv.txt", workPath + "/PrintStyle/Style_receipt_emv.txt");

		// 7 读取AppType属性配置文件
		Properties File_AppTYPE = ProperiesFactory.loadUmsips("umsips", FileName_AppType);

		// 8 定义包头
		// 8.1 定义包类型
		apptype = Tools.ParseMemoByIndex(request.getTransMemo(), 0);
		// Both flags are instance fields, so they are reset before the memo type sets one of them
		// for this call.
		isQMH = false;
		isUnOrMa = false;
		if (apptype.equals("05")) {
			isQMH = true;
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "isQMH");
		} else if (apptype.equals("02") || apptype.equals("03")) {
			isUnOrMa = true;
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"isUnOrMa:" + apptype);
		}
		// The AppType entry for the memo type has the form "name&packtype"; an app type with no
		// entry throws before any I/O.
		String packtypeStr = File_AppTYPE.getProperty(apptype).split("&")[1];
		// Two digits are read as hex nibbles, e.g. "12" gives (1*16)+2 = 0x12; if the second
		// character is not a digit only the first is used, e.g. "3X" gives 3. The string needs at
		// least two characters.
		if (packtypeStr.charAt(1) <= '9' && packtypeStr.charAt(1) >= '0') {
			Pack_Type = (byte) ((packtypeStr.charAt(0) - 48) * 16 + packtypeStr.charAt(1) - 48);
		} else {
			Pack_Type = (byte) (packtypeStr.charAt(0) - 48);
		}
		// 8.2 定义包头
		Pack_Path = 0x03;// 包路径
		// %6.6s pads or cuts Pack_ID to exactly six characters, so the header is always 8
		// characters and the pad's echo sits in bytes 2-7.
		HeadStr = String.format("%c%c%6.6s", Pack_Path, Pack_Type, Pack_ID); // 初始化包头

		// 9 读取CNeed项和超时时间
		CNeed = File_AppTYPE.getProperty("CNeed");
		// Missing or non-numeric timeout entries throw NumberFormatException before the port is
		// opened.
		SocketTimeOut = Integer.parseInt(File_AppTYPE.getProperty("SocketTimeOut"));
		ComTimeOut_Long = Integer.parseInt(File_AppTYPE.getProperty("ComTimeOut_Long"));
		ComTimeOut_Short = Integer.parseInt(File_AppTYPE.getProperty("ComTimeOut_Short"));

		// 10 读取AppType路径文件信息，加载
		String AppTypeFile = File_AppTYPE.getProperty(apptype).split("&")[0] + ".properties";
		// The per-app file maps each request type to the name of the file that lists its fields.
		Properties AppTypeProperties = ProperiesFactory.loadUmsips("umsips/AppType", AppTypeFile);// 加载配置文件
		/* 11 加载交易对应配置文件 */
		String TransTypeFile = AppTypeProperties.getProperty(request.getTransType()) + ".properties";
		// The "_POS" file maps the request type to the POS command code that goes into the header
		// and later picks the reprint, prompt and print branches.
		String PosTransTypeFile = File_AppTYPE.getProperty(apptype).split("&")[0] + "_POS.properties";
		String AppFilePath = "umsips/TransType/" + File_AppTYPE.getProperty(apptype).split("&")[0];
		Properties TransTypeProperties = ProperiesFactory.loadUmsips(AppFilePath, TransTypeFile);// 加载交易对应配置文件
		Properties PosTransTypeProperties = ProperiesFactory.loadUmsips(AppFilePath, PosTransTypeFile);// 加载交易对应配置文件
		POSTransType = PosTransTypeProperties.getProperty(request.getTransType());

		// 12 组包包头
		HeadStr = String.format("%s%s%c", HeadStr, POSTransType, FS);

		// 13 组包头数据
		String[] SortStr = new String[100];
		// indexSort counts the keys in the field file, and the loop below uses that many positions
		// of SortStr, which holds at most 100 field names.
		int indexSort = 0;
		// AllBean field names must match the keys of the field file exactly, because values are
		// found by reflection on those names.
		AllBean allBean = new AllBean();
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"request:" + request.toString());
		allBean.setOperId(request.getOperId());
		allBean.setPosId(request.getPosId());
		allBean.setAmount(request.getAmount());
		allBean.setTransType(request.getTransType());
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"poscfx:" + poscfx.toString());
		allBean.setAuthSN(poscfx.getAuthSN());
		allBean.setBaudRate(poscfx.getBaudRate());
		allBean.setDevPath(poscfx.getDevPath());
		allBean.setIp(poscfx.getIp());
		allBean.setMchtId(poscfx.getMchtId());
		allBean.setPort(poscfx.getPort());
		allBean.setSsl_cert(poscfx.getSsl_cert());
		allBean.setSsl_on(poscfx.getSsl_on());
		allBean.setSsl_sn(poscfx.getSsl_sn());
		allBean.setTerm_info(poscfx.getTerm_info());
		allBean.setTermId(poscfx.getTermId());
		allBean.setTpdu(poscfx.getTpdu());
		// A missing connection mode falls back to 0 before ComDo is built from it.
		if (poscfx.getPosConnMode() != null && !poscfx.getPosConnMode().equals("")) {
			allBean.setPosConnMode(poscfx.getPosConnMode());
		} else {
			allBean.setPosConnMode(0);
		}
		allBean.setCurseq(curseq);
		// Memo fields 1-3 fill MEMO1-MEMO3 for memos of two to four fields; a memo with one field
		// or more than four fields sets none of them.
		String[] MEMO = request.getTransMemo().split("&");
		if (MEMO.length > 0) {
			switch (MEMO.length) {
			case 2:
				allBean.setMEMO1(MEMO[1]);
				break;
			case 3:
				allBean.setMEMO1(MEMO[1]);
				allBean.setMEMO2(MEMO[2]);
				break;
			case 4:
				allBean.setMEMO1(MEMO[1]);
				allBean.setMEMO2(MEMO[2]);
				allBean.setMEMO3(MEMO[3]);
				break;
			}
		}
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"allBean is done . [" + allBean.toString() + "]");
		
		// 打开密码键盘
		ComDo comdo = new ComDo(allBean.getPosConnMode());
		// -1 marks "no port"; every return after a successful open closes the port again.
		int com = -1;
		try {
			// Scans for the pad with the packet type and ID; -1 or a parse or encoding error
			// returns Y5 with nothing sent.
			com = comdo.autoFindEmvposCom(workPath, Pack_Type, Pack_ID, allBean.getDevPath(), allBean.getBaudRate());
			if (com == -1) {
				Log.e(TAG, "autoFindEmvposCom 串口失败");
				response.setRspCode("Y5");
				response.setRspChin("与密码键盘通讯失败 ");
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "rspCode=["
						+ response.getRspCode() + "]" + " rspChin=[" + response.getRspChin() + "]");
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
						"------End-----\r\n\r\n\r\n");
				return response;
			}
			Log.d(TAG, "打开的串口是：" + com);
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "open com:" + com);
		} catch (NumberFormatException | UnsupportedEncodingException e1) {
			Log.e(TAG, "autoFindEmvposCom  串口失败");
			response.setRspCode("Y5");
			response.setRspChin("与密码键盘通讯失败 ");
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(), "rspCode=["
					+ response.getRspCode() + "]" + " rspChin=[" + response.getRspChin() + "]");
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"------End-----\r\n\r\n\r\n");
			return response;
		}

		// 14 开始准备数据，发送指令
		// 14.1 测试连接交易直接返回
		if ("99".equals(request.getTransType())) {
			// A "99" request only proves the pad answered the port search; the port is closed and
			// "00" is returned before any frame is built.
			response.setRspCode("00");
			response.setRspChin("测试连接成功 ");
			comdo.CloseCom(com);
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"rspCode=[" + response.getRspCode() + "]" + " rspChin=[" + response.getRspChin() + "]");
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"------End-----\r\n\r\n\r\n");
			return response;
		}

		ArrayList<String> CmdArray = new ArrayList<String>();
		String Item = "";
		int index = 0;
		// FS as a one-character string, appended after every field.
		String FSStr = String.format("%c", FS);

		// 14.2 将properies的key值排序
		for (Object key : TransTypeProperties.keySet()) {
			// Each value has the form "something&n", where n is the field's 1-based position; the
			// key is stored at n-1. For example Amount "x&1" and OperId "x&2" put Amount first.
			// Positions must lie in 1..100; a gap leaves a null name, which matches no field and
			// gives an empty field, and a duplicate position overwrites the earlier key.
			index = Integer.parseInt(TransTypeProperties.get(key).toString().split("&")[1]);
			SortStr[index - 1] = key.toString();
			indexSort++;
		}
		// 14.3 依次加载各字段，并将key ,value 分别进行赋值，并将值取出放指定数组中（顺序添加）
		for (int j = 0; j < indexSort; j++) {
			Log.e(TAG, "Properties 文件 字段：" + SortStr[j]);
			Item = "";
			String Str_key = SortStr[j];
			try {
				// 14.3.1 获取AllBean所有字段
				Class cls_AllBean = Class.forName("com.chinaums.mis.bean.AllBean");
				// Private fields are made readable with setAccessible, and the key is matched
				// against each field name in turn.
				Field[] list = cls_AllBean.getDeclaredFields();
				Boolean Is_Exist = false;
				int i = 0;
				for (i = 0; i < list.length; i++) {
					list[i].setAccessible(true);
					if (list[i].getName().equals(Str_key)) {
						Log.e(TAG, "实例化 字段：" + Str_key);
						Is_Exist = true;
						// 14.3.2 如果有此字段，则取出属性值
						if (list[i].get(allBean) == null) {
							// A field that is named in the file but null in AllBean stops the call
							// with "05", and the port is closed.
							response.setRspCode("05");
							response.setRspChin("请求参数有误，请检查输入参数 ");
							comdo.CloseCom(com);
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"rspCode=[" + response.getRspCode() + "]" + " rspChin=[" + response.getRspChin() + "]");
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"------End-----\r\n\r\n\r\n");
							return response;
						} else {
							Item = list[i].get(allBean).toString();
							break;
						}
					}
				}
				// A key that names no AllBean field still adds an empty value, so the positions of
				// the following fields stay in place.
				if (Is_Exist) {
					// 14.3.3 将字段依次添加到数组中（按顺序排序）
					CmdArray.add(Item);
				} else {
					CmdArray.add("");
				}
				// Every field, including the last, is followed by FS, e.g. "0001" and "" give
				// "0001" FS FS.
				CmdArray.add(FSStr);
			} catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException e1) {
				// A reflection error is only printed, and that field and its separator are left
				// out of the frame.
				e1.printStackTrace();
			}
		}
		// 14.4 封装指令（包头+数据）
		CMDStr = HeadStr;
		// The frame is the header (path, type, ID, POS code, FS) followed by the fields in
		// position order.
		for (int i = 0; i < CmdArray.size(); i++) {
			Log.i(TAG, "CmdArray:" + CmdArray.get(i));
			CMDStr += CmdArray.get(i);
		}
		// Logged as hex because the frame contains control bytes.
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"CMDStr:" + bytesToHexString(CMDStr.getBytes()));
		Log.d(TAG, "指令构造成功！");
		Log.d(TAG, " 动态构造的指令是:" + bytesToHexString(CMDStr.getBytes()));

		// 14.5 指令封装成功，按交易类型发送交易指令
		if (POSTransType.equals("61")) {
			// POS code "61" is a reprint: ping the pad, send the frame, wait once with the short
			// timeout, then parse and print the returned record.
			try {
				this.iRet = comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID); // ping密码键盘
				// A failed ping returns Y5 with the port closed and no frame sent.
				if (iRet != 0) {
					Log.e(TAG, "打开串口失败！");
					response.setRspCode("Y5");
					response.setRspChin("与密码键盘通讯失败 ");
					comdo.CloseCom(com);
					FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
							"rspCode:[" + response.getRspCode() + "] rspChin:[" + response.getRspChin() + "]");
					FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
							"------End-----\r\n\r\n\r\n");
					return response;
				} else {
					comdo.SendToRS232(CMDStr.getBytes(), CMDStr.getBytes().length, com);
					// A single short wait; unlike the transaction loop this path reads one reply
					// only.
					ComTimeOut = ComTimeOut_Short; // 设置连接超时时间
					byte[] Recv = comdo.RecvFromRs232(com, ComTimeOut);
					Log.e(TAG, "打开串口成功！");
					// A null reply is not handled here; control falls through to the general path
					// below, which sends the same frame again and reads packets with the long
					// timeout.
					if (Recv != null) {
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"Reprint recv succ!");
						MisPrint misprint = new MisPrint();
						// The raw reply is parsed into a PrintBean, which fills both the receipt
						// and the response fields.
						PrintBean printBean = misprint.ParseRePrintInformation(Recv);// 解析指令
						try {
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"Reprint begin...");
							misprint.PrintTransInformation(workPath, workPath + "/PrintStyle/Style_receipt_emv.txt",
									workPath + "/receipt.txt", printBean, request, AppTypeProperties);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// A missing template turns the reprint into "08" and closes the port.
							response.setRspCode("08");
							response.setRspChin("重打印失败 ");
							comdo.CloseCom(com);
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"rspCode:[" + response.getRspCode() + "] rspChin:[" + response.getRspChin() + "]");
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"------End-----\r\n\r\n\r\n");
							return response;
						}
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"Reprint over!");
						// 返回指定的返回码
						response.setRspCode("00");
						response.setRspChin("重打印成功 ");
						response.setErpMemo(request.getErpMemo());
						response.setCardNo(printBean.getResF002()); // 卡号信息,F02
						response.setAmount(printBean.getResF004()); // 金额
						// The first four characters of the issuer code give the bank code and
						// name; a code shorter than four characters after trimming gives "0000"
						// and a blank name.
						if (printBean.getFaCardH_Code() != null && printBean.getFaCardH_Code().trim().length() > 3) {
							response.setBankCode(printBean.getFaCardH_Code().substring(0, 4)); // 发卡行行号
							response.setBankName(MisPrint.doGetBankName(printBean.getFaCardH_Code().substring(0, 4))); // 发卡行行名
						} else {
							response.setBankCode("0000"); // 发卡行行号
							response.setBankName(" "); // 发卡行行名
						}
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"BankCode:[" + response.getBankCode() + "]" + " ;BankName["
										+ response.getBankName() + "]");
						response.setTraceNo(printBean.getResF011()); // 获取pos流水号
						response.setBatchNo(printBean.getResF060()); // 批次号
						response.setRefNo(printBean.getResF037()); // 调单号
						response.setAuthNo(printBean.getResF038()); // 授权码
						response.setSettleDate(printBean.getResF015()); // 清算日期
						response.setMerchId(printBean.getResF042()); // 商户号
						response.setTermId(printBean.getResF041()); // 终端号
						response.setTradeDate(printBean.getResF013()); // 交易日期
						response.setTradeTime(printBean.getResF012()); // 交易时间
						if (isQMH) {
							// Discount = requested amount minus the amount the pad returned,
							// left-padded with zeros to 12 characters, e.g. a difference "100"
							// becomes "000000000100".
							String discountAmtStr = BigNum.bigNumSub(request.getAmount(), response.getAmount());
							discountAmtStr = "000000000000".substring(0, 12 - discountAmtStr.length())
									+ discountAmtStr;
							String jdjbzStr = "";
							// Only a memo2 starting with "14" carries the 2-character flag at
							// positions 62-63. A shorter memo2 leaves the flag empty.
							if (printBean.getMemo2().startsWith("14")) {
								try {
									jdjbzStr = printBean.getMemo2().substring(62, 64);
								} catch (Exception e1) {
									e1.printStackTrace();
									FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
											FileTools.getLineNumber(),
											"printBean.getMemo2().substring(62, 64) Exception e:"
													+ e1.getMessage());
								}
							}
							// 格式：app类型&优惠金额域&积点标志
							response.setTransMemo("05&" + discountAmtStr + "&" + jdjbzStr);

						} else if (isUnOrMa) {
							// Same 12-character discount as for type "05", but without the flag
							// field.
							String discountAmtStr = BigNum.bigNumSub(request.getAmount(), response.getAmount());
							discountAmtStr = "000000000000".substring(0, 12 - discountAmtStr.length())
									+ discountAmtStr;
							// 格式：app类型&优惠金额域
							response.setTransMemo(request.getTransMemo().split("&")[0] + "&" + discountAmtStr);
						} else {
							// For other app types the pad's memo2 is returned as the second memo
							// field.
							response.setTransMemo(request.getTransMemo().split("&")[0] + "&" + printBean.getMemo2()); // 将统计金额返回
						}

						// In print mode 1 command "61" is sent again with MEMO1 "000000"; the
						// parsed result does not change the response already built.
						if (poscfx.getPrintMode() != null && poscfx.getPrintMode() == 1) { // 判断是什么打印模式，如果是检查凭条，则需要进行再次交易。
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"Send 61！");
							allBean.setMEMO1("000000");
							printBean = misprint.ParsePrintInformation(workPath, "61", com, comdo, Pack_ID, Pack_Type,
									allBean, curseq);
						}
						// The port is closed before returning on every exit of the reprint branch.
						comdo.CloseCom(com);
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"------End-----\r\n\r\n\r\n");
						/* 返回结果 */
						return response;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "ping c串口失败");
				// An encoding error during the ping or send is reported as Y5, like a failed ping.
				response.setRspCode("Y5");
				response.setRspChin("与密码键盘通讯失败 ");
				comdo.CloseCom(com);
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
						"rspCode:[" + response.getRspCode() + "] rspChin:[" + response.getRspChin() + "]");
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
						"------End-----\r\n\r\n\r\n");
				return response;
			}
		}
		if (POSTransType.equals("62")) {
			// 打印模块的在后面，步骤一致，去掉提示即可
		}
		// 提示刷卡或插卡
		if (POSTransType.equals("01") || POSTransType.equals("02") || POSTransType.equals("03")
				|| POSTransType.equals("04")) {
			// POS codes "01" to "04" ask the user to swipe or insert a card before the frame goes
			// out; mCallBack must be set by then.
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"Tips swipe card...");
			mCallBack.getCallBack("01", "请刷卡或请插卡");
		}

		// In this file the last WriteLog_Data argument tags the direction: 1 data from the pad, 2
		// data to the pad, 3 data to the host, 4 data from the host.
		FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), CMDStr.getBytes(), 2);
		comdo.SendToRS232(CMDStr.getBytes(), CMDStr.getBytes().length, com); // 串口发送
		// The first wait uses the long timeout, because it covers the time the card and PIN take.
		ComTimeOut = ComTimeOut_Long; // 设置连接超时时间
		// Each pass reads one pad packet. A null or empty read ends the loop and returns Y5. Short
		// packets and foreign IDs are skipped, path 07 notices are acknowledged, ACK or NAK at
		// byte 8 returns, and any other packet is forwarded to the host with the reply sent back.
		while (true) {
			/* 定义接收到POS中心的缓冲 */
			byte[] RecMSGFromCenter;
			/* 定义接收到POS串口缓冲，包括扣费过程的通信 */
			byte[] ByteRecvStr = comdo.RecvFromRs232(com, ComTimeOut);
			// Only real packets are logged; a timeout shows up as the break below.
			if (ByteRecvStr != null) {
				FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(), ByteRecvStr,
						1);
			}

			Log.d(TAG, "超时时间是：" + ComTimeOut);
			Log.d(TAG, "while 接受报文是: " + bytesToHexString(ByteRecvStr));

			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
					"Timeout:" + ComTimeOut);
			// Silence for a whole timeout ends the transaction as a pad connection failure.
			if (ByteRecvStr == null || ByteRecvStr.length == 0) {
				break;
			} else {
				// The header alone is 8 bytes (path, type, six-byte ID), so anything shorter
				// cannot carry a status or data and is skipped.
				if (ByteRecvStr.length < 9) { // 长度不足包头，丢弃
					ComTimeOut = ComTimeOut_Short; // 设置连接超时时间
					FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
							"recv from pinpad packet length error, len:" + ByteRecvStr.length);
					continue;
				}
				this.iRet = ByteRecvStr.length; // 获取接收到的字节长度
				// Bytes 2-7 hold the echoed packet ID.
				byte[] PackID = new byte[6];
				for (int i = 0; i < 6; i++) {
					PackID[i] = ByteRecvStr[i + 2]; // 2~7是PACK_ID
				}
				String Str_PackID = "";
				try {
					// If decoding fails the ID stays empty, so the packet counts as foreign and is
					// skipped.
					Str_PackID = new String(PackID, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Packets from another exchange are ignored, and the next wait uses the short
				// timeout.
				if (!Str_PackID.equals(Pack_ID)) { // 包ID号不相同
					ComTimeOut = ComTimeOut_Short; // 设置连接超时时间
					FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
							"recv from pinpad Pack_ID error!My PACK_ID [" + Pack_ID + "],recv PACK_ID[" + Str_PackID
									+ "]");
					continue;
				} else {
					// Once a valid packet has arrived, every later wait uses the short timeout.
					ComTimeOut = ComTimeOut_Short; // 设置连接超时时间
					// Path 07 is a pad notice: field 2 is a code and field 3 a message passed to
					// the callback as "NN", then a 9-byte acknowledgement (path 08, type, ID, ACK)
					// is sent and the loop reads on.
					if (ByteRecvStr[0] == 0x07) { // Path为07则展示 提示信息 ，回07，再进入循环
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"recv 07");
						String noticeCode = ComDo.GetField(ByteRecvStr, 2, 0);
						String noticeMsg = ComDo.GetField(ByteRecvStr, 3, 1);
						mCallBack.getCallBack("NN", noticeMsg);
						FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								"recv 07 noticeCode:" + noticeCode + " noticeMsg:" + noticeMsg);
						Pack_Path = 0x08;
						CMDStr = String.format("%c%c%6.6s%c", Pack_Path, Pack_Type, Pack_ID, ACK);

						FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
								CMDStr.getBytes(), 2);
						comdo.SendToRS232(CMDStr.getBytes(), CMDStr.getBytes().length, com);
					} else {
						// Byte 8 is the first byte after the header; an ACK or NAK there is the
						// pad's final answer.
						if (ByteRecvStr[8] == ACK || ByteRecvStr[8] == NAK) { // 交易完成
							
							if (ByteRecvStr[8] == ACK) {// 确认
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
										"recv ack ,trans succ");
								response.setRspCode("00");
								response.setRspChin("交易成功");
								Log.i(TAG,"rspCode:[" + response.getRspCode() + "] rspChin:[" + response.getRspChin() + "]");
								// 增加打印模块
								if (response.getRspCode().equals("00")) {
									// Set before any printing, so a cancel is refused even if
									// printing or record retrieval fails later.
									bankafterflag = 1;
									MisPrint misprint = new MisPrint();
									PrintBean printBean = new PrintBean();
									// The POS code picks the after-ACK work: "52" settlement
									// print, the listed sale-type codes fetch the record and print
									// it, and any other code just returns "00".
									switch (POSTransType) {
									case "52": { // 结算
										/* 打印模块 */
										Log.i(TAG, "打印模块开始");
										// Settlement prints from a new command: path 03 header,
										// code "62", merchant ID, terminal ID and an empty field,
										// each followed by FS. App type "05" uses the sha256
										// parser and prints nothing here.
										Pack_Path = 0x03;
										HeadStr = String.format("%c%c%6.6s", Pack_Path, Pack_Type, Pack_ID);
										CMDStr = String.format("%s%s%c%s%c%s%c%s%c", HeadStr, "62", FS,
												allBean.getMchtId(), FS, allBean.getTermId(), FS, "", FS);
										if (isQMH) {
											misprint.ParseSettleInformation_sha256(workPath, CMDStr, com, comdo,Pack_ID, Pack_Type);
										} else {
											//  结算打印 
											printBean = misprint.ParseSettleInformation(workPath, CMDStr, com, comdo,Pack_ID, Pack_Type);
											try {
												// 打印凭条
												misprint.PrintTransInformation(workPath, workPath + "/PrintStyle/Style_receipt_settle.txt",workPath + "/receipt.txt", printBean, request, AppTypeProperties);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
												FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),FileTools.getLineNumber(),"misprint.PrintTransInformation FileNotFoundException e:"+ e.getMessage());
											}
										}
									}
										break;
									case "02":
									case "76":
									case "01":
									case "71":
									case "03":
									case "72":
									case "B4":
									case "B5":
									case "B6":
									case "B0":
									case "B1":
									case "B2":
									case "B3": {
										/* 打印模块 */
										Log.i(TAG, "打印模块开始");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "First send 69！");
										// The record query "69" is tried up to three times until
										// the parse succeeds; after that the record's own status
										// decides whether the trade is reported as done.
										printBean = misprint.ParsePrintInformation(workPath, "69", com, comdo,
												Pack_ID, Pack_Type, allBean, curseq);// 获取流水，注意批次
										if (!printBean.getIS_ParseOK()) {
											FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
													FileTools.getLineNumber(), "Second send 69！");
											printBean = misprint.ParsePrintInformation(workPath, "69", com,
													comdo, Pack_ID, Pack_Type, allBean, curseq);// 再获取一次流水
										}
										if (!printBean.getIS_ParseOK()) {
											FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
													FileTools.getLineNumber(), "Third send 69！");
											printBean = misprint.ParsePrintInformation(workPath, "69", com,
													comdo, Pack_ID, Pack_Type, allBean, curseq);// 再获取一次流水
										}
										// If the record says the trade failed, its code and
										// message replace "00" and the call returns without
										// printing.
										if (!printBean.getTran_OK()) { // 流水自检交易状态返回
											response.setRspCode(printBean.getRes_Code());
											response.setRspChin(printBean.getRes_Chin());
											comdo.CloseCom(com);
											FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
													FileTools.getLineNumber(),
													"printBean.getTran_OK() rspCode:[" + response.getRspCode() + "]"
															+ "rspChin:[" + response.getRspChin() + "]");
											FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
													FileTools.getLineNumber(), "---------End--------\r\n\r\n\r\n");
											return response;
										}

										// A missing template is only logged; the response is still
										// filled from the record.
										try {
											// 打印凭条
											misprint.PrintTransInformation(workPath,
													workPath + "/PrintStyle/Style_receipt_emv.txt",
													workPath + "/receipt.txt", printBean, request,
													AppTypeProperties);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
											FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
													FileTools.getLineNumber(),
													"misprint.PrintTransInformation FileNotFoundException e:"
															+ e.getMessage());
										}
										// The fields come from the parsed record (card, amount,
										// trace, batch, reference, auth, dates, merchant,
										// terminal), exactly as in the reprint branch.
										response.setErpMemo(request.getErpMemo());
										response.setCardNo(printBean.getResF002()); // 卡号信息,F02
										response.setAmount(printBean.getResF004()); // 金额
										if (printBean.getFaCardH_Code() != null
												&& printBean.getFaCardH_Code().trim().length() > 3) {
											response.setBankCode(printBean.getFaCardH_Code().substring(0, 4)); // 发卡行行号
											response.setBankName(
													MisPrint.doGetBankName(printBean.getFaCardH_Code().substring(0, 4))); // 发卡行行名
										} else {
											response.setBankCode("0000"); // 发卡行行号
											response.setBankName(" "); // 发卡行行名
										}
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(),
												"BankCode:[" + response.getBankCode() + "]" + " ;BankName["
														+ response.getBankName() + "]");
										response.setTraceNo(printBean.getResF011()); // 获取pos流水号
										response.setBatchNo(printBean.getResF060()); // 批次号
										response.setRefNo(printBean.getResF037()); // 调单号
										response.setAuthNo(printBean.getResF038()); // 授权码
										response.setSettleDate(printBean.getResF015()); // 清算日期
										response.setMerchId(printBean.getResF042()); // 商户号
										response.setTermId(printBean.getResF041()); // 终端号
										response.setTradeDate(printBean.getResF013()); // 交易日期
										response.setTradeTime(printBean.getResF012()); // 交易时间
										// The returned memo is built by the same rules as in the
										// reprint branch: "05&discount&flag", "type&discount" or
										// "type&memo2".
										if (isQMH) {
											String discountAmtStr = BigNum.bigNumSub(request.getAmount(),
													response.getAmount());
											discountAmtStr = "000000000000".substring(0,
													12 - discountAmtStr.length()) + discountAmtStr;
											String jdjbzStr = "";
											if (printBean.getMemo2().startsWith("14")) {
												try {
													jdjbzStr = printBean.getMemo2().substring(62, 64);
												} catch (Exception e1) {
													e1.printStackTrace();
													FileTools.WriteLog_MSG(workPath,
															FileTools.getFileName(), FileTools.getLineNumber(),
															"printBean.getMemo2().substring(62, 64) Exception e:"
																	+ e1.getMessage());
												}
											}
											// 格式：app类型&优惠金额域&积点标志
											response.setTransMemo("05&" + discountAmtStr + "&" + jdjbzStr);

										} else if (isUnOrMa) {
											String discountAmtStr = BigNum.bigNumSub(request.getAmount(),
													response.getAmount());
											discountAmtStr = "000000000000".substring(0,
													12 - discountAmtStr.length()) + discountAmtStr;
											// 格式：app类型&优惠金额域
											response.setTransMemo(
													request.getTransMemo().split("&")[0] + "&" + discountAmtStr);
										} else {
											response.setTransMemo(
													request.getTransMemo().split("&")[0] + "&" + printBean.getMemo2()); // 将统计金额返回
										}
										// The optional second "61" in print mode 1 happens after
										// the response is complete and does not change it.
										if (poscfx.getPrintMode() != null && poscfx.getPrintMode() == 1) { // 判断是什么打印模式，如果是检查凭条，则需要进行再次交易。
											FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
													FileTools.getLineNumber(), "Send 61！");
											allBean.setMEMO1("000000");
											printBean = misprint.ParsePrintInformation(workPath, "61", com, comdo,
													Pack_ID, Pack_Type, allBean, curseq);
										}
									}
										break;
									default:
										break;
									}
								}

								// Every ACK path closes the port before returning.
								comdo.CloseCom(com);
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), "response:" + response.toString());
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), "------End-----\r\n\r\n\r\n");
								return response;
							} else {
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), "recv nak ,trans error");
								// For NAK the pad's field 2 becomes the response code and field 3
								// the message.
								response.setRspCode(ComDo.GetField(ByteRecvStr, 2, 0));
								response.setRspChin(ComDo.GetField(ByteRecvStr, 3, 1));
								comdo.CloseCom(com);
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), "rspCode:[" + response.getRspCode() + "]"
												+ " rspChin:[" + response.getRspChin() + "]");
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), "------End-----\r\n\r\n\r\n");
								return response;
							}
						} else {
							// A packet to forward needs the 8-byte header plus a 5-byte TPDU (13
							// bytes); with Ssl_on 1 it also needs a 6-byte message header (19
							// bytes).
							int minRecvLen = (allBean.getSsl_on().intValue() == 1) ? 19 : 13;
							if (ByteRecvStr.length < minRecvLen) { // 报文长度不足，丢弃
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
										"recv from pinpad data length error, len:" + ByteRecvStr.length);
								continue;
							}
							// Configured TPDU as bytes; it must be uppercase hex to convert
							// exactly.
							byte[] Temp_TPDU = hexStringToByte(allBean.getTpdu()); // 配置的TPDU
							int HeadLen = 0;
							// CNeed "1" or "2" reserves 30 or 100 leading zero bytes in the
							// outgoing buffer; any other value reserves none.
							if (CNeed.equals("0")) {
								HeadLen = 0;
							} else if (CNeed.equals("1")) {
								HeadLen = 30;
							} else if (CNeed.equals("2")) {
								HeadLen = 100;
							}
							// Buffer = reserved bytes + packet without its 8-byte header; e.g. a
							// 40-byte packet with CNeed "1" gives 30 + 32 = 62 bytes, with the
							// TPDU at offset 30.
							byte[] ByteToSecter = new byte[HeadLen + ByteRecvStr.length - 8];
							for (int i = 0; i < ByteRecvStr.length - 8; i++) {
								ByteToSecter[i + HeadLen] = ByteRecvStr[i + 8];
							}
							/* 保存原始TPDU */
							if (!Arrays.equals(Temp_TPDU, TPDU_00)) { // 如果TPDU配置不为全"00"，则进行拷贝。
								byte[] tmpTPDU = new byte[5];
								for (int i = 0; i < 5; i++) { // 拷贝为传入参数POS端TPDU.
									tmpTPDU[i] = ByteToSecter[i + HeadLen];
								}
								if (!Arrays.equals(tmpTPDU, TPDU_20)) {
									for (int i = 0; i < 5; i++) {
										ByteToSecter[i + HeadLen] = Temp_TPDU[i];
									}
								} else {
									flagTPDU_20 = 1;
								}
							}
							/* SSLon为0时按原有流程走 */
							if (allBean.getSsl_on().intValue() == 0) {
								/* 直接发送包数据 */
								byte[] showlogbyte = new byte[ByteToSecter.length + 2];
								// Log copy with a 2-byte big-endian length in front, e.g. 300
								// bytes gives 0x01, 0x2C; the host receives ByteToSecter without
								// this prefix.
								for (int i = 0; i < ByteToSecter.length + 2; i++) {
									if (i == 0) {
										showlogbyte[i] = (byte) (ByteToSecter.length / 256);
									}
									if (i == 1) {
										showlogbyte[i] = (byte) (ByteToSecter.length % 256);
									}
									if (i > 1) {
										showlogbyte[i] = ByteToSecter[i - 2];
									}
								}
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), "Special line comm begin... ");
								FileTools.WriteLog_Data(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), showlogbyte, 3);
								// Plain socket exchange with the configured host, port and
								// SocketTimeOut.
								RecMSGFromCenter = new SocketDo().ReadAndWriteToPosServer(allBean.getIp(),
										allBean.getPort(), SocketTimeOut, ByteToSecter, workPath);
								showlogbyte = new byte[RecMSGFromCenter.length + 2];
								for (int i = 0; i < RecMSGFromCenter.length + 2; i++) {
									if (i == 0) {
										showlogbyte[i] = (byte) (RecMSGFromCenter.length / 256);
									}
									if (i == 1) {
										showlogbyte[i] = (byte) (RecMSGFromCenter.length % 256);
									}
									if (i > 1) {
										showlogbyte[i] = RecMSGFromCenter[i - 2];
									}
								}
								FileTools.WriteLog_Data(workPath, FileTools.getFileName(),
										FileTools.getLineNumber(), showlogbyte, 4);
								iRet = RecMSGFromCenter.length;

								// An empty host reply returns Y8; the pad is pinged and the port
								// closed first.
								if (iRet == 0) {
									response.setRspCode("Y8");
									response.setRspChin("专线通讯链路异常，请检查连接   ");
									try {
										comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
										comdo.CloseCom(com);
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "rspCode:[" + response.getRspCode() + "]"
														+ " rspChin:[" + response.getRspChin() + "]");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "------End-----\r\n\r\n\r\n");
										return response;
									} catch (UnsupportedEncodingException e) {
										// On an encoding error during the ping the pad is pinged
										// once more, and the call still returns Y8 with the port
										// closed.
										comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "rspCode:[" + response.getRspCode() + "]"
														+ " rspChin:[" + response.getRspChin() + "]");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "------End-----\r\n\r\n\r\n");
										comdo.CloseCom(com);
										e.printStackTrace();
										return response;
									}
								}
							
							} else if (allBean.getSsl_on() == 1) { // 公网交互走这边
								// This branch reads the raw packet again, so the CNeed bytes and
								// the TPDU replacement above do not apply to it.
								Log.d(TAG, "公网通信开始");
								FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
										"SSL line comm begin...");

								// 8-12：TPDU，13-18：消息头，19-：公网报文
								byte[] tempbyteheadmsg = new byte[6];
								byte[] tempTPDU = new byte[5];
								byte[] showlogbyte = new byte[ByteRecvStr.length - 8 + 2];
								String messageHeader = "";
								byte[] tempByteToSecter = new byte[ByteRecvStr.length - 19];

								for (int i = 0; i < 5; i++) {
									tempTPDU[i] = ByteRecvStr[i + 8];
								}

								// 保存原始TPDU
								if (Arrays.equals(hexStringToByte(allBean.getTpdu()), TPDU_00)) {
									allBean.setTpdu(bytesToHexString(tempTPDU));
								}

								// The six message-header bytes are handed to the channel as a hex
								// string rather than sent inside the payload.
								for (int i = 0; i < 6; i++) {
									tempbyteheadmsg[i] = ByteRecvStr[i + 13];
								}

								// 取出公网报文的真实部分
								for (int i = 0; i < ByteRecvStr.length - 19; i++) {
									tempByteToSecter[i] = ByteRecvStr[i + 19];
								}

								// 拷贝数据域
								for (int i = 0; i < ByteRecvStr.length - 8 + 2; i++) {
									if (i == 0) {
										showlogbyte[i] = (byte) ((ByteRecvStr.length - 8) / 256);
									}
									if (i == 1) {
										showlogbyte[i] = (byte) ((ByteRecvStr.length - 8) % 256);
									}
									if (i > 1) {
										showlogbyte[i] = ByteRecvStr[i + 6];
									}
								}
								// 收包回调函数
								SSLRecv sslRecv=new SSLRecv();
								Log.i(TAG, "公网 ip："+allBean.getIp());
								Log.i(TAG, "公网 port："+allBean.getPort());
								Log.i(TAG, "公网 tpdu："+allBean.getTpdu());
								messageHeader = bytesToHexString(tempbyteheadmsg);
								Log.i(TAG, "公网消息头 String："+messageHeader);
								// The shared channel is initialised again on every forwarded
								// packet with this transaction's address, TPDU, header, auth SN,
								// timeout and context.
								ConnectManager manager = ConnectManager.getConnectManager();
			                    manager.init(allBean.getIp(), allBean.getPort(), allBean.getTpdu(), messageHeader, allBean.getAuthSN(),"sp30",SocketTimeOut,context);
			                    Log.i(TAG, "发送前的信息"+bytesToHexString(tempByteToSecter));
			                    FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
										"Send to SSL ,TPDU:"+allBean.getTpdu() + ";HeadMsg:" + messageHeader);
								FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
										showlogbyte, 3);
								//发送公网报文
			                    manager.send(tempByteToSecter,sslRecv);
				                    
								//等待回调完成
				                    int CountN=30;
									// Polls once a second, at most 30 times, until the callback
									// has run; an interrupted sleep does not count down.
									while (sslRecv.DataTransListener_SSLresult==-1 & CountN>0 ) {
										try {
											Thread.sleep(1000);
											CountN--;
										} catch (InterruptedException e) {
											 e.printStackTrace();
											 FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
												"sslRecv.DataTransListener_SSLresult InterruptedException e:"+e.getMessage());
										}	
									}
									//超时处理
									if (CountN==0){
										// After 30 empty polls the call returns Y8; the pad is
										// pinged and the port closed.
										response.setRspCode("Y8");
										response.setRspChin("公网通讯链路异常，请检查连接");
										comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
										comdo.CloseCom(com);
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "rspCode:[" + response.getRspCode() + "] rspChin:["
														+ response.getRspChin() + "]");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
												"------End-----\r\n\r\n\r\n");
										return response;
									}
									//回调返回其他错误
									if (sslRecv.DataTransListener_SSLresult!=0){
									    // A nonzero callback result is returned as the response
									    // code in decimal text; 1034 gets its own message.
									    response.setRspCode(String.valueOf(sslRecv.DataTransListener_SSLresult));
										response.setRspChin("公网交易出现问题");
										comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
										comdo.CloseCom(com);
										if 	(sslRecv.DataTransListener_SSLresult==1034){
											response.setRspChin("电子现金余额不足");		
										}
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "rspCode:[" + response.getRspCode() + "] rspChin:["
														+ response.getRspChin() + "]");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
												"------End-----\r\n\r\n\r\n");
										return response;
									}
									
									// Fewer than two bytes leaves no payload after the two leading
									// bytes dropped below, so this is treated as a link failure.
									if (sslRecv.DataTransListener_SSLdata == null
											|| sslRecv.DataTransListener_SSLdata.length < 2) {
										response.setRspCode("Y8");
										response.setRspChin("公网通讯链路异常，请检查连接");
										comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
										comdo.CloseCom(com);
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "rspCode:[" + response.getRspCode() + "] rspChin:["
														+ response.getRspChin() + "]");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
												"------End-----\r\n\r\n\r\n");
										return response;
									}
									//回调成功处理
									Log.i(TAG, "公网加密结果String:"+sslRecv.DataTransListener_SSLStrResult);
									FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
										"SSL recv succ:[" + sslRecv.DataTransListener_SSLresult + "]");
									Log.i(TAG, "公网加密结果byte len:"+bytesToHexString(sslRecv.DataTransListener_SSLdata));
									FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
											sslRecv.DataTransListener_SSLdata,4);
									// The first two bytes of the callback data are dropped and the
									// rest is relayed to the pad.
									RecMSGFromCenter = new byte[sslRecv.DataTransListener_SSLdata.length - 2];
									for (int i = 0; i < sslRecv.DataTransListener_SSLdata.length - 2; i++) {
										RecMSGFromCenter[i] = sslRecv.DataTransListener_SSLdata[2 + i];
									}
									Log.i(TAG, "公网加密结果byte:"+bytesToHexString(RecMSGFromCenter));
								} else { // 硬加密通讯
									// Used for any Ssl_on other than 0 or 1; the certificate file
									// it reads is copied only when Ssl_on is 2.
									byte[] showLogByte = new byte[ByteToSecter.length + 2];
									for (int i = 0; i < ByteToSecter.length + 2; i++) {
										if (i == 0) {
											showLogByte[i] = (byte) (ByteToSecter.length / 256);
										}
										if (i == 1) {
											showLogByte[i] = (byte) (ByteToSecter.length % 256);
										}
										if (i > 1) {
											showLogByte[i] = ByteToSecter[i - 2];
										}
									}
									// The log text depends on the static flag that the 0x20 TPDU
									// sets.
									if (flagTPDU_20 == 1) {
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "硬加密通信开始，认证报文... ");
									} else {
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(), "硬加密通信开始，交易报文... ");
									}
									FileTools.WriteLog_Data(workPath, FileTools.getFileName(),
											FileTools.getLineNumber(), showLogByte, 3);
									// The buffer (reserved bytes, TPDU and payload) goes over the
									// certificate socket with SocketTimeOut.
									RecMSGFromCenter = new SocketDo().POSSsl_ReadWriteToSrv(allBean.getIp(),
											allBean.getPort(), workPath + SSl_PEM, ByteToSecter,
											SocketTimeOut);
									// A null reply returns Y8 after pinging the pad and closing
									// the port.
									if (RecMSGFromCenter == null) {
										response.setRspCode("Y8");
										response.setRspChin("硬加密通讯链路异常，请检查连接。");
										comdo.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
										comdo.CloseCom(com);
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(),
												"rspCode:[" + response.getRspCode() + "]rspChin:["
														+ response.getRspChin() + "]");
										FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
												FileTools.getLineNumber(),
												"---------End--------\r\n\r\n\r\n");
										return response;
									}
									showLogByte = new byte[RecMSGFromCenter.length + 2];
									for (int i = 0; i < RecMSGFromCenter.length + 2; i++) {
										if (i == 0) {
											showLogByte[i] = (byte) (RecMSGFromCenter.length / 256);
										}
										if (i == 1) {
											showLogByte[i] = (byte) (RecMSGFromCenter.length % 256);
										}
										if (i > 1) {
											showLogByte[i] = RecMSGFromCenter[i - 2];
										}
									}
									FileTools.WriteLog_Data(workPath, FileTools.getFileName(),
											FileTools.getLineNumber(), showLogByte, 4);
									iRet = RecMSGFromCenter.length;
								}
						
							// The host reply goes back to the pad behind a fresh 8-byte header
							// with path 06; the loop then waits for the pad's next packet, which
							// may be another request, a notice or the final ACK or NAK.
							Pack_Path = 0x06;
							HeadStr = String.format("%c%c%6.6s", Pack_Path, Pack_Type, Pack_ID);
							byte[] ToPosStr = new byte[HeadStr.getBytes().length + RecMSGFromCenter.length];
							for (int i = 0; i < ToPosStr.length; i++) {
								if (i >= HeadStr.getBytes().length) {
									ToPosStr[i] = RecMSGFromCenter[i - HeadStr.getBytes().length];
								} else {
									ToPosStr[i] = HeadStr.getBytes()[i];
								}
							}
							FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									"Path 06 send to pos data");
							FileTools.WriteLog_Data(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
									ToPosStr, 2);
							// This local hides the field of the same name; the send result is only
							// logged.
							int iRet = comdo.SendToRS232(ToPosStr, ToPosStr.length, com);
							Log.i(TAG, "发送结果" + iRet);
						}
					}
				}
			}
		}
		// Reached only when a read returns nothing: the pad went silent, so the result is Y5.
		response.setRspCode("Y5");
		response.setRspChin("密码键盘连接失败");
		comdo.CloseCom(com);
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"rspCode:[" + response.getRspCode() + "] rspChin:[" + response.getRspChin() + "]");
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(), FileTools.getLineNumber(),
				"------End-----\r\n\r\n\r\n");
		return response;
	}

	/**
	 * Native method whose flat parameters mirror the AllBean fields plus work path, packet type
	 * and ID, port, print mode, system date and a power flag.
	 */
	public native String Bank(String Dir_Path, int Type, String PackID, int Com, String Port, String Baud, String IP,
			String ServerPort, String TPDU, String sn, String MID, String TID, String TransType, String Amount,
			int ConnMode, int sslon, String MEMO1, String MEMO2, String MEMO3, String OperID, String PosID,
			String erpmemo, String curseq, int Print_Mode, String SSLsn, String term_info, String ssl_cert,
			String Syst_date, int Power);

	/**
	 * Returns -1 once an ACK has arrived in this instance's latest serial transaction; otherwise
	 * it asks the native side to cancel. The mpay overload never changes the flag.
	 */
	public int BankCancel() {
		if (bankafterflag == 1) {
			return -1;
		} else {
			return bankCancel();
		}
	}

	public native int bankCancel();

	/**
	 * Two-character type code: single digits get a leading zero, e.g. 5 gives "05", while 12 stays
	 * "12".
	 */
	public String ChangeTransTypeIntToStr(int TransType) {
		if (TransType < 10) {
			return "0" + TransType;
		} else {
			return TransType + "";
		}

	}

	/**
	 * Local time as 14 digits yyyyMMddHHmmss; a new formatter is created on each call, so no
	 * formatter is shared between threads.
	 */
	public static String getDateTime() {
		SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		return DateFormat.format(Calendar.getInstance().getTime());
	}

	/**
	 * Only stores the callback for prompts, notices and JNICallBack; it always returns 0.
	 */
	public int getCallBack(ICallBack callback) {
		this.mCallBack = callback;
		return 0;
	}

	/**
	 * Passes the state code and tip to the callback currently registered, on a new thread, so the
	 * caller never waits for the callback.
	 */
	public int JNICallBack(String StateCode, String StateTips) {
		BackCallThread thread = new BackCallThread(this.mCallBack, StateCode, StateTips);
		new Thread(thread).start();
		return 0;
	}

	static {

		// Both native libraries are loaded when the class is first used; if either is missing, an
		// UnsatisfiedLinkError stops class loading.
		System.loadLibrary("umsmis");
		System.loadLibrary("misssl");

	}

}
