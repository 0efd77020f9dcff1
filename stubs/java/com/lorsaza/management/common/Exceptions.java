// Stand-in for the management host's framework: helpers that read exception chains.
package com.lorsaza.management.common;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

public class Exceptions {
	/** The innermost cause, looking through the JMX wrappers too. */
	public static Throwable getRoot(Throwable t) {
		while (true) {
			Throwable next = t.getCause();
			if (t instanceof MBeanException)
				next = ((MBeanException) t).getTargetException();
			else if (t instanceof ReflectionException)
				next = ((ReflectionException) t).getTargetException();
			else if (t instanceof RuntimeMBeanException)
				next = ((RuntimeMBeanException) t).getTargetException();
			else if (t instanceof RuntimeOperationsException)
				next = ((RuntimeOperationsException) t).getTargetException();
			if (next == null || next == t)
				return t;
			t = next;
		}
	}

	public static String getRootMessage(Throwable t) {
		Throwable root = getRoot(t);
		return root.getMessage() != null ? root.getMessage() : root.toString();
	}

	/** The exception with its stack trace, or only its chain of messages. */
	public static String getExceptionDumpString(Throwable t, boolean shortForm) {
		if (shortForm) {
			StringBuilder sb = new StringBuilder(t.toString());
			for (Throwable c = t.getCause(); c != null && c != t; t = c, c = c.getCause())
				sb.append(" caused by ").append(c);
			return sb.toString();
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
