// Stand-in for the management host's framework: the base of the host's dynamic MBeans; operations are dispatched by reflection.
package com.lorsaza.management.framework.jdmk;

import com.lorsaza.management.common.configuration.CompleteConfiguration;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;

public abstract class ExtendedMBean implements DynamicMBean, MBeanRegistration {
	protected MBeanAttributeInfo[] mBeanAttributes = new MBeanAttributeInfo[0];
	protected MBeanOperationInfo[] mBeanOperations = new MBeanOperationInfo[0];
	private MBeanInfo mBeanInfo;
	private MBeanServer mBeanServer;
	private ObjectName objectName;

	protected MBeanServer getMBeanServer() {
		return mBeanServer;
	}

	protected ObjectName getObjectName() {
		return objectName;
	}

	protected String getMBeanName() {
		return getClass().getSimpleName();
	}

	public void startMBean() {
	}

	public void stopMBean() {
	}

	public void postAllApply(CompleteConfiguration cfg) {
	}

	public void printInformation(PrintWriter out, boolean verbose) {
		out.println(getMBeanName() + " (" + objectName + ")");
	}

	/** Builds the MBeanInfo from mBeanAttributes and mBeanOperations. */
	protected void buildDynamicMBeanInfo() {
		mBeanInfo = new MBeanInfo(getClass().getName(), getMBeanName(), mBeanAttributes, null, mBeanOperations, null);
	}

	public synchronized MBeanInfo getMBeanInfo() {
		if (mBeanInfo == null)
			buildDynamicMBeanInfo();
		return mBeanInfo;
	}

	/** A hook called before an attribute is read. */
	protected void preGetAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
	}

	/** Reads the attribute through its public getter getX() or isX(). */
	public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
		String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String getter : new String[] { "get" + cap, "is" + cap, name }) {
			try {
				Method m = getClass().getMethod(getter);
				return call(m, new Object[0]);
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		throw new AttributeNotFoundException(name);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		String name = attribute.getName();
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : getClass().getMethods())
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				call(m, new Object[] { attribute.getValue() });
				return;
			}
		throw new AttributeNotFoundException(name);
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String name : names) {
			try {
				list.add(new Attribute(name, getAttribute(name)));
			} catch (Exception e) {
				// an attribute that can't be read is left out
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList set = new AttributeList();
		for (Attribute a : attributes.asList()) {
			try {
				setAttribute(a);
				set.add(a);
			} catch (Exception e) {
				// an attribute that can't be set is left out
			}
		}
		return set;
	}

	/**
	 * Calls the public method (static ones too) of that name and argument count. The signature,
	 * in JVM form ("[Ljava.lang.String;") or source form ("java.lang.String[]"), with primitive or
	 * wrapper names, chooses between overloads, and the arguments' types where it names none that
	 * fits; params and signature may be null.
	 */
	public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		Object[] args = params == null ? new Object[0] : params;
		List<Method> candidates = new ArrayList<Method>();
		for (Method m : getClass().getMethods())
			if (m.getName().equals(operation) && m.getParameterCount() == args.length)
				candidates.add(m);
		Method chosen = null;
		for (int pass = 0; pass < 2 && chosen == null; pass++)
			for (Method m : candidates)
				if ((pass == 1 || signature == null || signature.length != args.length || matchesSignature(m, signature))
						&& acceptsArguments(m, args)) {
					chosen = m;
					break;
				}
		if (chosen == null)
			throw new ReflectionException(new NoSuchMethodException(operation), "No operation " + operation + " with "
					+ args.length + " arguments on " + getMBeanName());
		return call(chosen, args);
	}

	private Object call(Method m, Object[] args) throws MBeanException, ReflectionException {
		try {
			m.setAccessible(true);
			return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : this, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Error)
				throw new RuntimeErrorException((Error) cause, cause.toString());
			throw new MBeanException((Exception) cause, String.valueOf(cause));
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new ReflectionException(new Exception(e), e.toString());
		}
	}

	private static boolean matchesSignature(Method m, String[] signature) {
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++)
			if (!normalize(signature[i]).equals(normalize(types[i].getName())))
				return false;
		return true;
	}

	private static boolean acceptsArguments(Method m, Object[] args) {
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null) {
				if (types[i].isPrimitive())
					return false;
			} else if (!box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/** One name for a type: JVM array form, primitives for their wrappers. */
	private static String normalize(String name) {
		String n = name.trim();
		int dims = 0;
		while (n.endsWith("[]")) {
			n = n.substring(0, n.length() - 2);
			dims++;
		}
		if (dims > 0) {
			String prim = java.util.Map.of("int", "I", "short", "S", "long", "J", "boolean", "Z", "byte", "B", "char", "C",
					"double", "D", "float", "F").get(n);
			n = "[".repeat(dims) + (prim != null ? prim : "L" + n + ";");
		}
		switch (n) {
		case "java.lang.Integer": return "int";
		case "java.lang.Short": return "short";
		case "java.lang.Long": return "long";
		case "java.lang.Boolean": return "boolean";
		case "java.lang.Byte": return "byte";
		case "java.lang.Character": return "char";
		case "java.lang.Double": return "double";
		case "java.lang.Float": return "float";
		default: return n;
		}
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive())
			return c;
		return java.lang.invoke.MethodType.methodType(c).wrap().returnType();
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
		mBeanServer = server;
		objectName = name;
		return name;
	}

	public void postRegister(Boolean done) {
	}

	public void preDeregister() throws Exception {
	}

	public void postDeregister() {
	}
}
