// Stand-in for the management host's framework: a bean that takes part in the host's configuration cycle.
package com.lorsaza.management.common.configuration;

public interface ConfigurationParticipant {
	void getConfigurationKeys(CompleteConfiguration cfg);

	void getConfiguration(CompleteConfiguration cfg);

	ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot);

	void applyConfiguration(CompleteConfiguration cfg, boolean isBoot);

	void postAllApply(CompleteConfiguration cfg);
}
