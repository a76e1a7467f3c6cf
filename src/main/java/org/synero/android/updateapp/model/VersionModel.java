/*
 * Holds one update-check result; Jackson skips unknown JSON properties, and hasNew starts false
 * until set.
 */
package org.synero.android.updateapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 结果模型
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionModel {
	public boolean hasNew = false;//是否有新版本
	public String MSG; //更新信息
	public String VERSIONNAME; //版本名
	public int VERSIONCODE; //版本号
	public String UPDATEURL; //下载地址
}
