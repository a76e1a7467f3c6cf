package net.synero.hainan.ftf.util;

/**
 * 首页、菜单栏的链接列表
 * 
 */
public class UrlSet {

	/** 检测更新的URL地址 */
	public static String UPDATE_CHECK_URL = "http://update.example/PDA/PDAUpdateWebService/AppUpDate/H_SampleApp/update.aspx";

	// -------------------气象预报 菜单------------------------

	/** 天气预报 */
	public static final String URL_XQZS = "http://mobile.example/m/";

	/** 旅游气象 */
	public static final String URL_LYQX = "http://info.example/WeiXin/tourism-weather.html";

	/** 彩虹图集 */
	public static final String URL_JYGB = "http://info.example/WeiXin/rainbow-weather.html";

	/** 预警信息 */
	public static final String URL_YJXX = "http://info.example/WeiXin/warning.html";

	// -------------------实时信息 菜单------------------------
	/** 雨情信息 */
	public static final String URL_YQXX = "http://info.example/WeiXin/rainfall_regime.html";

	/** 水情信息 */
	public static final String URL_SQXX = "http://info.example/weixin/WaterDetails.html";

	/** 卫星云图 */
	public static final String URL_WXYT = "http://info.example/WeiXin/satellite-cloudPic.html";

	/** 雷达图 */
	public static final String URL_LDT = "http://info.example/WeiXin/weather-radar.html";

	/** 台风路径 */
	public static final String URL_TFLJ = "http://mobile.example/phone/release/wap.html";

	// -------------------防汛资讯 菜单------------------------
	/** 防灾知识 */
	public static final String URL_FZZS = "http://info.example/WeiXin/prevention_knowledge.html";

	/** 信访投诉 */
	public static final String URL_ZJYJ = "http://info.example/WeiXin/complaints_box.html";

	/** 服务热线 */
	public static final String URL_FWZX = "http://info.example/WeiXin/contactUs.html";

	/** 关于我们 */
	public static final String URL_GYWM = "http://info.example/WeiXin/aboutUs.html";

}
