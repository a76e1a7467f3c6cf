/*
 * Builds a configuration with ConfigBuilder when the application process starts and passes it to
 * ActivityMonitor.init before any activity is created.
 */
package net.synero.hainan.ftf.app;

import vendor.core.monitor.base.ActivityMonitor;

import android.app.Application;

import config.ConfigBuilder;

public class JApplication extends Application {

	@Override
	public void onCreate() {
		// 程序创建的时候执行
		super.onCreate();
		// 添加自定义的配置
		ConfigBuilder configBuilder = new ConfigBuilder();
		// 初始化参数
		ActivityMonitor.init(configBuilder.build());
	}
}
