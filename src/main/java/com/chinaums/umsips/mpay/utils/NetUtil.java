/*
 * Sends HTTP GET or JSON POST requests with HttpURLConnection and hands the outcome to a
 * ConnectionListener that the caller sets. A 200 response passes its body stream to
 * connectSuccess; any other code is logged and triggers connectFailed. setConnectionListener must
 * be called before a request for either callback to run. The stream and connection are closed in
 * finally as soon as the callback returns, so the listener must read all it needs inside the call.
 * Some exceptions are logged and swallowed, while other IOExceptions, such as timeouts, reach the
 * caller.
 */
package com.chinaums.umsips.mpay.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetUtil {
	public interface ConnectionListener  {
		public Object connectSuccess(InputStream is) throws IOException;
		public Object connectFailed();
	}
	
	/**
	 * Null until setConnectionListener is called; with null, requests still run but their results
	 * are dropped.
	 */
	private ConnectionListener mConnectionListener = null;
	
	public NetUtil() {
	}
	
	/**
	 * The listener's return value is discarded here. Only MalformedURLException is caught, so an
	 * unknown host or a timeout propagates.
	 */
	public void getRequestWithHttpURLConnection(String urlString) throws IOException{
		URL url = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		
		try {
			url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8" );
			// Only the connect phase is limited, to 60000 ms; reading keeps HttpURLConnection's
			// default.
			connection.setConnectTimeout(60000);
			
			int code = connection.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK){
				inputStream = connection.getInputStream();
				if(mConnectionListener != null){
					mConnectionListener.connectSuccess(inputStream);
				}
			}else{
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
						FileTools.getFileName(), FileTools.getLineNumber(),
						"NetUtil getRequestWithHttpURLConnection error"+" code:"+code+" msg:"+connection.getResponseMessage());
				if(mConnectionListener != null){
					mConnectionListener.connectFailed();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"NetUtil getRequestWithHttpURLConnection error "+ "MalformedURLException e:"+e.getMessage());
		}finally{
			if(inputStream != null){
				inputStream.close();
			}
			if(connection != null){
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Returns whatever the listener's callback returns, or null when no listener is set or a
	 * caught exception occurs; a null result is also logged.
	 */
	public Object postRequestWithHttpURLConnection(String urlString,String headerParams, String messageParams) throws IOException{
		URL url = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {
			url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			// Authorization is added only when headerParams is non-empty, so a blank header value
			// leaves the request without it.
			if(!StringUtil.isEmptyString(headerParams)){
				connection.addRequestProperty("Authorization", headerParams);
			}
			connection.addRequestProperty("X-Version", "1");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8" );
			connection.setConnectTimeout(60000);
			
			// Headers must be set before connect, because setting request properties on a
			// connected HttpURLConnection throws IllegalStateException.
			connection.connect();
			
			// The body is written as UTF-8 bytes to match the charset declared in Content-Type. A
			// null messageParams throws NullPointerException, which is not caught.
			byte[] messageBytes = messageParams.getBytes("UTF-8");
			
			outputStream = connection.getOutputStream();
			outputStream.write(messageBytes);
			outputStream.flush();
			outputStream.close();
			
			//Get HTTP Response
			int code = connection.getResponseCode();
			// Only 200 counts as success, so codes such as 201 or 204 take the failure branch.
			if(code == HttpURLConnection.HTTP_OK){
				inputStream = connection.getInputStream();
				if(mConnectionListener != null){
					return mConnectionListener.connectSuccess(inputStream);
				}
			}else{
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
						FileTools.getFileName(), FileTools.getLineNumber(),
						"NetUtil postRequestWithHttpURLConnection error"+" code:"+code+" msg:"+connection.getResponseMessage());
				if(mConnectionListener != null){
					return mConnectionListener.connectFailed();
				}
			}
		} catch (MalformedURLException eio) {
			eio.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"NetUtil postRequestWithHttpURLConnection error "+"MalformedURLException e:"+eio.getMessage());
		}catch(ProtocolException e){
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"NetUtil postRequestWithHttpURLConnection error "+" e:"+e.getMessage());
		}catch(UnknownHostException uhe){
			uhe.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"NetUtil postRequestWithHttpURLConnection error "+" e:"+uhe.getMessage());
		}finally{
			if(inputStream != null){
				inputStream.close();
			}
			if(connection != null){
				connection.disconnect();
			}
		}
		// Reached when no listener is set or an exception was caught, since both branches return
		// early only through the listener.
		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
				FileTools.getFileName(), FileTools.getLineNumber(),
				"NetUtil postRequestWithHttpURLConnection error "+" return  null.");
		return null;
	}
	
	
	public void setConnectionListener(ConnectionListener connectionListener){
		mConnectionListener = connectionListener;
	}
}
