/*
 * Static helpers that send HTTP GET and POST requests with Apache Commons HttpClient, save a
 * response body to a file, and rewrite or split URL strings. Each *ToBody method builds a fresh
 * HttpClient, escapes the URL with validateUrl, runs the request, reads the whole response through
 * readStream in the given charset and releases the connection in finally. The plain methodGet and
 * methodPost overloads reduce that ResultBody to its text or NODATA. Failures are not thrown but
 * stored as STATU_ERROR plus the exception text, and no state is shared between calls.
 */
package org.synero.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.synero.android.util.model.FileNamePair;
import org.synero.android.util.model.ResultBody;
import org.synero.android.util.model.StringNamePair;

public class ApacheHttpUtil {

	public static final String STATU_SUCCESS = "success";
	/**
	 * Returned by methodGet and methodPost for any status other than 200, including requests that
	 * threw.
	 */
	public static final String NODATA = "NODATA";
	/**
	 * Status stored in ResultBody when the request throws instead of returning an HTTP code; being
	 * negative, it cannot equal a real status code.
	 */
	public static final int STATU_ERROR = -99;

	/**
	 * Returns the body text only for status 200; any other status, or an exception (state
	 * STATU_ERROR), yields NODATA, so callers cannot tell the two apart.
	 */
	public static String methodGet(String serviceUrl, String encoding) {
		ResultBody body = methodGetToBody(serviceUrl, encoding);
		return body.state == HttpStatus.SC_OK ? body.result.toString() : NODATA;
	}

	public static String methodGet(String serviceUrl) {
		return methodGet(serviceUrl, "utf-8");
	}

	public static String methodPost(String serviceUrl, String encoding,
			ArrayList<StringNamePair> pairs) {
		// An empty file list makes methodPostToBody send a plain form body rather than multipart.
		return methodPost(serviceUrl, encoding, pairs, new ArrayList<FileNamePair>());
	}

	public static String methodPost(String serviceUrl, ArrayList<StringNamePair> pairs) {
		return methodPost(serviceUrl, "utf-8", pairs);
	}

	public static String methodPost(String serviceUrl, String encoding,
			ArrayList<StringNamePair> values, ArrayList<FileNamePair> files) {
		ResultBody body = methodPostToBody(serviceUrl, encoding, values, files);
		return body.state == HttpStatus.SC_OK ? body.result.toString() : NODATA;
	}
	
	/**
	 * Percent-encodes, one char at a time, only the characters isChinese accepts and copies the
	 * rest unchanged; e.g. "a中b" with "utf-8" gives "a%E4%B8%ADb". With an unsupported charset
	 * name those chars are copied unencoded.
	 */
	public static String encodeUrl(String url, String enc)
	{
		StringBuffer sb = new StringBuffer();
		int len = url.length();
		for (int i = 0; i < len; i ++)
		{
			try
			{
				sb.append(isChinese(url.charAt(i))
						? URLEncoder.encode(url.substring(i, i+1), enc)
						: url.charAt(i));
			}
			catch ( UnsupportedEncodingException e )
			{
				sb.append(url.charAt(i));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Matches by Unicode block, so besides CJK ideographs it also accepts general punctuation such
	 * as curly quotes, CJK punctuation and full-width forms.
	 */
	public static boolean isChinese(char c)
	{
	    Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
	    return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
	      || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	      || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
	      || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
	      || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
	      || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
	
	public static ResultBody methodGetToBody(String serviceUrl, String encoding) {
		LogUtils.d("ApacheHttpUtil", "methodGetToBody serviceUrl=" + serviceUrl);
		ResultBody body = new ResultBody();
		GetMethod getMethod = null;
		try {
			HttpClient httpClient = new HttpClient();
			// The URL is escaped first so characters such as spaces are not sent raw.
			getMethod = new GetMethod(validateUrl(serviceUrl));

			// Sets the charset for the request content; the same encoding also decodes the
			// response in readStream.
			getMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, encoding);
			int statusCode = httpClient.executeMethod(getMethod);
			// The status is stored before reading, so a non-200 response still carries its body
			// text in the result.
			body.state = statusCode;
			// 读取服务器返回的数据
			String returnstr =  readStream(getMethod.getResponseBodyAsStream(), encoding);
			body.addResult(returnstr);
		} catch (Exception e) {
			body.state = STATU_ERROR;
			body.error = e.toString();
		} finally {
			// 释放链接
			if (getMethod != null)
				getMethod.releaseConnection();
		}
		return body;
	}

	public static ResultBody methodGetToBody(String serviceUrl) {
		return methodGetToBody(serviceUrl, "utf-8");
	}

	public static ResultBody methodPostToBody(String serviceUrl, String encoding,
			ArrayList<StringNamePair> values, ArrayList<FileNamePair> files) {
		LogUtils.d("ApacheHttpUtil", "methodPostToBody serviceUrl=" + serviceUrl);
		ResultBody body = new ResultBody();
		PostMethod postMethod = null;
		try {
			HttpClient httpClient = new HttpClient();
			postMethod = new PostMethod(validateUrl(serviceUrl));

			postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, encoding);
			// Both lists must be non-null; a null list throws here and is reported as STATU_ERROR.
			int values_length = values.size();
			// With at least one file the request is multipart, string fields first in order, then
			// files; e.g. 2 values and 1 file give StringParts in parts[0..1] and a FilePart in
			// parts[2].
			if (files.size() != 0) {
				// FilePart: 用来上传文件的类,files是要上传的文件
				Part[] parts = new Part[values.size() + files.size()];
				for (int i = 0; i < values_length; i++) {
					parts[i] = new StringPart(values.get(i).getName(), values.get(i).getValue(),
							encoding);
				}
				// i walks the slots after the strings while f indexes files from 0, so both reach
				// their end together.
				for (int i = values_length, f = 0; i < parts.length; i++, f++) {
					parts[i] = new FilePart(files.get(f).getName(), files.get(f).getValue());
				}
				MultipartRequestEntity mre = new MultipartRequestEntity(parts,
						postMethod.getParams());
				postMethod.setRequestEntity(mre);
			} else {
				// Without files the fields go as an ordinary form body; an empty values list sends
				// an empty form.
				NameValuePair[] parametersBody = new NameValuePair[values_length];
				for (int i = 0; i < values_length; i++) {
					parametersBody[i] = new NameValuePair(values.get(i).getName(), values.get(i)
							.getValue());
				}
				postMethod.setRequestBody(parametersBody);
			}
			int statusCode = httpClient.executeMethod(postMethod);
			body.state = statusCode;
			// 读取服务器返回的数据
			String returnstr =  readStream(postMethod.getResponseBodyAsStream(), encoding);
			body.addResult(returnstr);
		} catch (Exception e) {
			body.state = STATU_ERROR;
			body.error = e.toString();
		} finally {
			// 释放链接
			if (postMethod != null)
				postMethod.releaseConnection();
		}

		return body;
	}

	public static ResultBody methodPostToBody(String serviceUrl, String encoding,
			ArrayList<StringNamePair> pairs) {
		return methodPostToBody(serviceUrl, encoding, pairs, new ArrayList<FileNamePair>());
	}

	public static ResultBody methodPostToBody(String serviceUrl, ArrayList<StringNamePair> pairs) {
		return methodPostToBody(serviceUrl, "utf-8", pairs);
	}

	/**
	 * Opens and closes a TCP connection with a 2000 ms timeout and sends no HTTP request; any
	 * failure, including an unresolvable host, returns false.
	 */
	public static boolean isReachable(String host, int port) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 2000);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Downloads only when savepath does not exist or overwrite is true, otherwise returns true
	 * with no network access. Any method other than "post" issues a GET. Returns false on a
	 * non-200 status or any exception.
	 */
	private static boolean downloadGetOrPostFile(String method, String savepath, String fileurl,
			boolean overwrite) {
		boolean isOk = true;
		File file = new File(savepath);
		if (!file.exists() || overwrite) {
			// Deleting first means that with overwrite a failed download leaves no old file
			// behind.
			file.delete();
			HttpClient client = new HttpClient();
			fileurl = validateUrl(fileurl);
			HttpMethod httpMethod = "post".equals(method) ? new PostMethod(fileurl)
					: new GetMethod(fileurl);
			try {
				// Creates missing parent directories so the FileOutputStream can be opened.
				file.getAbsoluteFile().getParentFile().mkdirs();
				if (client.executeMethod(httpMethod) != HttpStatus.SC_OK) {
					isOk = false;
				} else {
					// The whole body is held in memory and written in one call.
					byte[] t = httpMethod.getResponseBody();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					try {
						fileOutputStream.write(t);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				isOk = false;
			} catch (IOException e) {
				e.printStackTrace();
				// 不留下写了一半的文件，下次不覆盖时也会重新下载
				file.delete();
				isOk = false;
			} catch (Exception e) {
				e.printStackTrace();
				isOk = false;
			} finally {
				// Runs on every path once the method exists, errors included, so the connection is
				// always released.
				httpMethod.releaseConnection();
			}
		}
		return isOk;
	}

	public static boolean downloadPostFile(String savepath, String fileurl, boolean overwrite) {
		return downloadGetOrPostFile("post", savepath, fileurl, overwrite);
	}

	public static boolean downloadGetFile(String savepath, String fileurl, boolean overwrite) {
		return downloadGetOrPostFile("get", savepath, fileurl, overwrite);
	}
	
	/**
	 * Replaces each listed character with its escape in one pass, a space becoming "+"; e.g. "a
	 * b|c" becomes "a+b%7Cc". Percent signs are untouched, so an already encoded URL is not
	 * encoded twice.
	 */
	public static String validateUrl(String url)
	{
		String[] chars = new String[]{
			" ", "\"", "<", ">", "[", "\\", 
		    "]", "^", "`", "{", "|", "}"};
		String[] urlencodes = new String[]{
			"+",  "%22",  "%3C",  "%3E",  "%5B",  "%5C", 
			"%5D", "%5E",  "%60", "%7B", "%7C", "%7D"};
		return StringUtils.replaceEach(url, chars, urlencodes);
	}
	

	/**
	 * Splits the text after the first "?" on "&" and each piece on "="; e.g. "x?a=1&b" gives {a=1,
	 * b=""}. Values are not decoded, text after a second "=" is dropped, a repeated key keeps its
	 * last value, and a URL without "?" gives an empty map.
	 */
	public Map<String, String> getUrlParams(String url) {
		int paramsIndex = url.indexOf("?");
		Map<String, String> queryStringMap = new HashMap<String, String>();
		if (paramsIndex != -1) {
			String[] queryStringSplit = url.substring(paramsIndex + 1, url.length()).split("&");
			for (String s : queryStringSplit) {
				String[] queryStringParam = s.split("=");
				if (queryStringParam.length >= 2) {
					queryStringMap.put(queryStringParam[0], queryStringParam[1]);
				} else {
					queryStringMap.put(queryStringParam[0], "");
				}
			}
			return queryStringMap;
		} else
			return queryStringMap;
	}
	
	/**
	 * Reads to the end in 1 KB chunks and decodes all bytes at once, so a multi-byte character
	 * split across chunks still decodes correctly; the stream is closed here.
	 */
	private static String readStream(InputStream inStream, String charset) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return new String(outStream.toByteArray(), charset);
	}
	
	public static String getFileName(String url){
		int paramix = url.indexOf("?");
		int ix = url.lastIndexOf("/", paramix < 0 ? url.length() : paramix);
		String s = "";
		if(ix > 0){
			if(paramix < 0)
				paramix = url.length();
			s = url.substring(ix + 1, paramix);
		}
		return s;
	}

}
