// Stand-in for the management host's framework: one operation of a command-line tool: its run, its output and its result (3000 success, 3001 failure).
package com.lorsaza.management.clu.operation;

import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.client.SessionObject;

public abstract class Operation {
	public static final int SUCCESS = 3000;
	/** Messages by key; there is no catalogue, a message is its key and its arguments. */
	public final UserLogMessages msgFormat = new UserLogMessages();
	private final OperationExceptionHandler exceptionHandler;
	private int result = SUCCESS;
	private String resultMessage;

	protected Operation(OperationExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	public abstract void run(SessionObject session) throws Exception;

	public OperationExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public void setResult(int result) {
		setResult(result, null);
	}

	public void setResult(int result, String message) {
		this.result = result;
		this.resultMessage = message;
	}

	public int getResult() {
		return result;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void print(String s) {
		System.out.print(s);
	}

	public void println(String s) {
		System.out.println(s);
	}

	public void printInNewLine(String s) {
		System.out.println();
		System.out.print(s);
	}
}
