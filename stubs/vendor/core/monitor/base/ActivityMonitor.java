/*
 * Stand-in for the entry point of an outside activity-monitor SDK that no registry serves.
 * init keeps the configuration it is given and monitors nothing.
 */
package vendor.core.monitor.base;

import config.ConfigBuilder;

public class ActivityMonitor {
	private static ConfigBuilder config;

	public static void init(ConfigBuilder configuration) {
		config = configuration;
	}
}
