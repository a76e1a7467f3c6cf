/*
 * ApacheHttpUtil fills this in: the HTTP status, or -99 with the exception text.
 */
package org.synero.android.util.model;

/**
 * 请求结果：状态码、异常信息和返回的内容
 */
public class ResultBody {
	public int state;
	public String error;
	public StringBuffer result = new StringBuffer();

	public void addResult(String str) {
		result.append(str);
	}
}
