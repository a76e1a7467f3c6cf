/*
 * Getter and setter bean shaped like the update-check JSON response, with a status and message at
 * the top level and a nested RESULTBean holding the version code, name, note and download URL.
 * Each leaf value is held as a String.
 */
package org.synero.android.updateapp2;

/**
 * "STATU":"1",
		"MSG":"检查更新操作成功",
		"RESULT": {
		    "MSG":"版本更新",
		    "VERSIONCODE":"2",		//版本号
		    "VERSIONNAME":"v1.0.1",
		    "UPDATEURL":"http://host.example/app.apk",	//下载地址
		}

 */
@SuppressWarnings("unused")
public class ResultDataBody {

	/**
	 * MSG : 检查更新操作成功
	 * RESULT : {"MSG":"版本更新0","UPDATEURL":"http://","VERSIONCODE":"77","VERSIONNAME":"v0.2.1"}
	 * STATU : 1
	 */

	private String MSG;
	/**
	 * Stays null until setRESULT is called, so callers of getRESULT should check for null.
	 */
	private RESULTBean RESULT;
	/**
	 * Kept as text, e.g. "1" in the sample, not as a number.
	 */
	private String STATU;

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String MSG) {
		this.MSG = MSG;
	}

	public RESULTBean getRESULT() {
		return RESULT;
	}

	public void setRESULT(RESULTBean RESULT) {
		this.RESULT = RESULT;
	}

	public String getSTATU() {
		return STATU;
	}

	public void setSTATU(String STATU) {
		this.STATU = STATU;
	}

	/**
	 * Static, so it can be created without an outer ResultDataBody instance.
	 */
	public static class RESULTBean {
		/**
		 * MSG : 版本更新0
		 * UPDATEURL : http://
		 * VERSIONCODE : 77
		 * VERSIONNAME : v0.2.1
		 */

		private String MSG;
		private String UPDATEURL;
		/**
		 * A String here, unlike VersionModel's int, so "77" must be parsed before any numeric
		 * comparison.
		 */
		private String VERSIONCODE;
		private String VERSIONNAME;

		public String getMSG() {
			return MSG;
		}

		public void setMSG(String MSG) {
			this.MSG = MSG;
		}

		public String getVERSIONCODE() {
			return VERSIONCODE;
		}

		public void setVERSIONCODE(String VERSIONCODE) {
			this.VERSIONCODE = VERSIONCODE;
		}

		public String getVERSIONNAME() {
			return VERSIONNAME;
		}

		public void setVERSIONNAME(String VERSIONNAME) {
			this.VERSIONNAME = VERSIONNAME;
		}

		public String getUPDATEURL() {
			return UPDATEURL;
		}

		public void setUPDATEURL(String UPDATEURL) {
			this.UPDATEURL = UPDATEURL;
		}
	}
}
