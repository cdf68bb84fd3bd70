/*
 * Sends HTTP GET requests over HttpURLConnection with 10 s connect and 20 s read timeouts, and
 * returns the response as text or bytes, or null on a non-200 code or any exception. It also
 * downloads to a ".dsdl" temporary file, resuming from that file's length with a Range header.
 * Downloads follow redirects under one shared hop counter and report progress, the server ETag and
 * failures through an HttpRecListener. Query strings are built from name/value pairs, with the
 * values URL-encoded.
 */
package com.fendedex.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class HttpUtils {
private final static Logger logger = LoggerFactory.getLogger(HttpUtils.class);
	
	/**
	 * Appends encodeData after "?" only when it is non-empty, and returns the body decoded as
	 * UTF-8 for a 200 response.
	 */
	public static String sendHttpRequestByGet(String url, String encodeData){  
		HttpURLConnection conn = null;
		try {
			if (encodeData != null && encodeData.length() > 0) {
				url += "?" + encodeData;
			}
			logger.debug(url);
			URL myURL = new URL(url);  
			conn = (HttpURLConnection) myURL.openConnection();  
			conn.setConnectTimeout(10 * 1000);  
			conn.setReadTimeout(20 * 1000);  
			if (conn.getResponseCode() == 200) {  
				String strRespone = HttpUtils.read(conn.getInputStream(), "UTF-8");
				logger.debug(strRespone);
				return strRespone;
			} else{	
				return null;
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
			return null; 
		} finally {
			if (conn != null) {  
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();  
					return null; 
				}
				}
		}
	}
	
	/**
	 * A false first attempt means a partial temporary file no longer matches the server's ETag, so
	 * the download is retried once with a null etag, which deletes that file and starts from zero.
	 * Both attempts share one counter, so redirects are counted across them.
	 */
	public static void receiveHttpFile(String url, String dir, String saveFile, String etag, HttpRecListener listener) {
		AtomicInteger count = new AtomicInteger();count.set(0);
		boolean flag = receiveHttpFileEtag(url, dir, saveFile, etag, listener, count);
		if (!flag) {
			logger.warn("etag fail delete etag:{}", etag);
			receiveHttpFileEtag(url, dir, saveFile, null, listener, count);
		}
	}
	
	/**
	 * A false result comes only from a failed etag check on a resumed download, possibly passed up
	 * from a redirected call; errors, bad status codes and too many redirects all end in true.
	 */
	private static boolean receiveHttpFileEtag(String url, String dir, String saveFile, String etag, HttpRecListener listener, AtomicInteger count) {
		logger.info("file size start load");  
		File path = new File(dir);
		if (!path.exists()) {
			path.mkdirs();
		}
		if (!path.isDirectory()) {
			listener.failCallback(new RuntimeException("file exist"));
		}
		// This temporary file's existing length decides where the download resumes.
		File file = new File(dir, saveFile + ".dsdl");
		logger.info("file size download file to:{}", file);
		HttpURLConnection conn = null;  
	    RandomAccessFile raf = null;  
	    InputStream in = null;
		try {
			logger.debug(url);
			// With no etag to check a leftover partial file against, the file is deleted and the
			// download starts from zero.
			if (file.exists() && etag == null) {
				file.delete();
				etag = null;
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			raf = new RandomAccessFile(file, "rw");  
			URL myURL = new URL(url);
			// recSize is the number of bytes already on disk: for example, 4096 leftover bytes
			// make the request send "bytes=4096-", and writing continues at offset 4096.
			long recSize = raf.length();  
			if (listener != null) {
				listener.receive(0, 0, HttpRecListener.STATUS_CONNECT, false);
			}
			conn = (HttpURLConnection) myURL.openConnection();  
		    conn.setConnectTimeout(10 * 1000);  
		    conn.setReadTimeout(20 * 1000);
			if(recSize > 0){  
				raf.seek(raf.length());  
			    conn.setRequestProperty("RANGE", "bytes=" + recSize + "-");
			    logger.info("file size restart with size:{}", recSize);
			}
			// Reading a header sends the request, so the Range property must already be set.
			String serverEtag = conn.getHeaderField("ETag");
			if (listener != null && StringUtils.hasLength(serverEtag)) {
				listener.fileStatus(serverEtag);
			}
			int responeCode = conn.getResponseCode();
			// The Location header is resolved against the current URL, so relative locations work,
			// and this response's ETag is passed on as the expected etag. Up to 8 hops are
			// followed, and the ninth returns true without downloading.
			if (responeCode == 301 || responeCode == 302 || responeCode == 303 || responeCode == 307 ) {
				int value = count.incrementAndGet();
				if (value > 8) {
					return true;
				}
				String location = conn.getHeaderField("Location");
				java.net.URI uri = new java.net.URI(url);
				String newUri = uri.resolve(location).toString();
				boolean result = receiveHttpFileEtag(newUri, dir, saveFile, serverEtag, listener, count);
				// If the redirected resume fails its etag check, the original URL is tried again
				// with no etag, which restarts the file.
				if (!result) {
					result = receiveHttpFileEtag(url, dir, saveFile, null, listener, count);
				}
				return result;
			}
			else if (responeCode != 200 && responeCode != 206) {
				logger.warn("file size respone code is error:{}", responeCode);
				if (listener != null) {
					listener.failCallback(new RuntimeException());
				}
				return true;
			}
			// A resume is kept only when no etag was expected or the expected one equals the
			// server's; false tells the caller to restart.
			if (recSize > 0) {
				boolean checkStatus = false;
				if (serverEtag == etag) {
					checkStatus = true;
				}
				else if (etag != null) {
					if (etag.equals(serverEtag)) {
						checkStatus = true;
					}
				}
				else {
					checkStatus = true;
				}
				if (!checkStatus) {
					return false;
				}
				if (responeCode == 200) {
					// the server sent the whole file: start it afresh
					raf.setLength(0);
					recSize = 0;
				}
			}
			// The total is the remaining length plus the bytes already held: 4096 on disk plus a
			// Content-Length of 6000 gives 10096. getContentLength returns -1 when the length is
			// unknown.
			long size = conn.getContentLength() + recSize;
			logger.info("file size:{} header:{}", size, conn.getHeaderFields());
			in = conn.getInputStream();  
		    byte[] buffer = new byte[8192];  
		    int length = 0; // 每次读取到的数据长度   
		    // Each chunk of up to 8192 bytes is appended and reported with status READ and finish
		    // false.
		    while ((length = in.read(buffer)) != -1) {  
		    	raf.write(buffer, 0, length);
		    	recSize += length;
		    	if (listener != null) {
					listener.receive(recSize, size, HttpRecListener.STATUS_READ, false);
				}
		    }
		    // Completion is reported twice with status WRITE: before the rename with finish false,
		    // then after it with finish true. An existing target file is deleted first so that the
		    // rename can take its name.
		    if (listener != null) {
		    	logger.info("file size success:{} size is:{}", raf.length(), size);
		    	listener.receive(recSize, size, HttpRecListener.STATUS_WRITE, false);
		    	//将文件重命名
		    	File targetFile = new File(dir, saveFile);
		    	if (targetFile.exists()) {
					targetFile.delete();
				}
		    	file.renameTo(targetFile);
				listener.receive(recSize, size, HttpRecListener.STATUS_WRITE, true);
			}
		    return true;
		} catch (Exception e) {
			logger.warn("Exception", e);
			if (listener != null) {
				listener.failCallback(e);
			}
		} finally {
			// The stream, connection and file are closed in that order, and a failure while
			// closing is only logged.
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}
		return true;
	}
	
	/**
	 * Returns the raw body bytes with no query appended, or null for a non-200 code or any
	 * exception.
	 */
	public static byte[] sendHttpRequestByGetBytes(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			logger.debug(url);
			URL myURL = new URL(url);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setConnectTimeout(10 * 1000);  
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() == 200) {
				in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int length = 0; // 每次读取到的数据长度   
				while ((length = in.read(buffer)) != -1) { 
					out.write(buffer, 0, length);
				}
				return out.toByteArray();
			}
		} catch (Exception e) {
			logger.warn("Exception" , e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				logger.warn("Exception" , e);
			}
		}
		return null;
	}
	
	 /**
	  * The stream is read to its end before decoding, so a multibyte character split across two
	  * buffer reads still decodes correctly.
	  */
	 private static String read(InputStream in, String encode) throws IOException {
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	byte[] buffer = new byte[8192];  
	        int length = 0; // 每次读取到的数据长度   
	        while ((length = in.read(buffer)) != -1) {  
	        	out.write(buffer, 0, length);
	        }
	    	return new String(out.toByteArray(), encode);
	    }

	/**
	 * The encoding exception from mapToParamStr is caught here and yields null.
	 */
	public static String sendHttpRequestByGet(String url, List<BasicNameValuePair> params) {
		logger.info("url:{}", url);
		try {
			return HttpUtils.sendHttpRequestByGet(url, mapToParamStr(params));
		} catch (Exception e) {
			logger.warn("fail to req url:{}", url);
			logger.warn("Exception", e);
		}
		return null;
	}

	/**
	 * Pairs with a blank name or value are skipped, and only values are URL-encoded as UTF-8:
	 * [(a,"x y"),(b,"")] gives "a=x+y".
	 */
	public static String mapToParamStr(List<BasicNameValuePair> map) throws UnsupportedEncodingException {
		if (map == null || map.size() == 0) {
			return "";
		}
		logger.debug(String.valueOf(map));
		StringBuffer sb = new StringBuffer();
			for (BasicNameValuePair tmp : map) {
				if (!StringUtils.hasText(tmp.getName()) || !StringUtils.hasText(tmp.getValue())) {
					continue;
				}
				sb.append("&").append(tmp.getName()).append("=").append(URLEncoder.encode(tmp.getValue(), "UTF-8"));
			}

		// Every pair is prefixed with "&", so the first character is dropped; the result is empty
		// when every pair was skipped.
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * Reads the stream to its end without closing it.
	 */
	public static byte[] inputStreamToBytes(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length = 0; // 每次读取到的数据长度
		while ((length = input.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}
}
