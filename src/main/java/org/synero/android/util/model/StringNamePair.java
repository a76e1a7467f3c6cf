/*
 * An immutable text name and value; ApacheHttpUtil sends it as a form pair or a multipart
 * StringPart.
 */
package org.synero.android.util.model;

/**
 * 提交的文本参数：名称和值
 */
public class StringNamePair {
	private String name;
	private String value;

	public StringNamePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
