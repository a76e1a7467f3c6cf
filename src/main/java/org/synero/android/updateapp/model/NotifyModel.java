package org.synero.android.updateapp.model;

/**
 * 用以设置通知显示的模型类
 *
 */
public class NotifyModel {
	public int icon;//通知显示的图标
	public String updateTitle; //标题
	public String action; //当前动作

}
