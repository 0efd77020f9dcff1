// Stand-in for the management host's framework: the errors and warnings of a configuration check.
package com.lorsaza.management.common.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValidationResult {
	private final List<String> errors = new ArrayList<String>();
	private final List<String> warnings = new ArrayList<String>();
	private String result = "SUCCESS";

	public void addError(String error) {
		errors.add(error);
	}

	public void addErrors(String[] more) {
		errors.addAll(Arrays.asList(more));
	}

	public void addWarning(String warning) {
		warnings.add(warning);
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public String[] getErrors() {
		return errors.toArray(new String[0]);
	}

	public String[] getWarnings() {
		return warnings.toArray(new String[0]);
	}
}
