/*
 * Stand-in for the configuration builder of an outside activity-monitor SDK that no registry
 * serves. It holds no settings: build() hands itself to ActivityMonitor.init.
 */
package config;

public class ConfigBuilder {

	public ConfigBuilder build() {
		return this;
	}
}
