/*
 * An immutable name and file pair; ApacheHttpUtil turns each one into a multipart FilePart.
 */
package org.synero.android.util.model;

import java.io.File;

/**
 * 上传的文件参数：名称和文件
 */
public class FileNamePair {
	private String name;
	private File value;

	public FileNamePair(String name, File value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public File getValue() {
		return value;
	}
}
