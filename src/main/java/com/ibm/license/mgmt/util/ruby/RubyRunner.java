/*
 * Invokes Ruby methods from Java through the single JRuby global runtime in __ruby__, which every
 * call shares. The class-based methods resolve a class or module by path and convert each Java
 * argument with JavaUtil. They then call the method on that class in the runtime's current thread
 * context. runBooleanMethod instead calls a method on a given Ruby object. The methods differ in
 * what they return and whether failures reach the caller.
 */
package com.ibm.license.mgmt.util.ruby;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.Arrays;

import org.jruby.Ruby;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.javasupport.JavaUtil;
import org.jruby.runtime.Helpers;
import org.jruby.runtime.builtin.IRubyObject;

public class RubyRunner {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = RubyRunner.class.getName();

	private static final Ruby __ruby__ = Ruby.getGlobalRuntime();

	public static String runStringMethod(String className, String methodName) {
		final String METHOD = "runStringMethod(String className, String methodName)";
		LT.entry(CLASSNAME, METHOD);
		RubyModule rclass = __ruby__.getClassFromPath(className);

		// An unknown class or a Ruby exception is not caught here and propagates to the caller.
		String result = Helpers.invoke(__ruby__.getCurrentContext(), rclass, methodName).asJavaString();
		LT.exit(CLASSNAME, METHOD);
		return result;
	}

	/**
	 * Returns true when the call completes without throwing; the Ruby return value is ignored.
	 */
	public static boolean runMethod(String className, String methodName, Object... params) {
		final String METHOD = "runMethod(String className, String methodName, Object... params)";
		boolean result = false;
		try{
			LT.entry(CLASSNAME, METHOD);
			RubyModule rclass = __ruby__.getClassFromPath(className);
			if (params.length > 0) {
				IRubyObject[] rubyParams = new IRubyObject[params.length];
				for (int i = 0; i < params.length; i++) {
					rubyParams[i] = JavaUtil.convertJavaToRuby(__ruby__, params[i]);
				}
				Helpers.invoke(__ruby__.getCurrentContext(), rclass, methodName, rubyParams);
			} else {
				Helpers.invoke(__ruby__.getCurrentContext(), rclass, methodName).isTrue();
			}
			result=true;
		} catch (Throwable e) {
			LT.warning(CLASSNAME, METHOD, "Some problem occured during " + className + ":" + methodName + " method invocation with params " + Arrays.toString(params));
			LT.debug("runMethodWithStatus failed with exception: ",e);
		}
		LT.exit(CLASSNAME, METHOD);
		return result;
	}
	
	/**
	 * Returns the Ruby truthiness of the result, so any value other than nil or false gives true;
	 * a thrown failure gives false.
	 */
	public static boolean runMethodWithStatus(String className, String methodName, Object... params) {
		final String METHOD = "runMethod(String className, String methodName, Object... params)";
		boolean result = false;
		try{
			LT.entry(CLASSNAME, METHOD);
			RubyModule rclass = __ruby__.getClassFromPath(className);
			if (params.length > 0) {
				IRubyObject[] rubyParams = new IRubyObject[params.length];
				for (int i = 0; i < params.length; i++) {
					rubyParams[i] = JavaUtil.convertJavaToRuby(__ruby__, params[i]);
				}
				result = Helpers.invoke(__ruby__.getCurrentContext(), rclass, methodName, rubyParams).isTrue();
			} else {
				result = Helpers.invoke(__ruby__.getCurrentContext(), rclass, methodName).isTrue();
			}
		} catch (Throwable e) {
			LT.warning(CLASSNAME, METHOD, "Some problem occured during " + className + ":" + methodName + " method invocation with params " + Arrays.toString(params));
			LT.debug("runMethodWithStatus failed with exception: ",e);
		}
		LT.exit(CLASSNAME, METHOD);
		return result;
	}
	
	/**
	 * Unlike the methods above, this calls an existing instance, and exceptions are not caught.
	 */
	public static boolean runBooleanMethod(RubyObject context, String methodName) {
		final String METHOD = "runBooleanMethod(RubyObject context, String methodName)";
		LT.entry(CLASSNAME, METHOD);
		boolean result = context.callMethod(__ruby__.getCurrentContext(), methodName).isTrue();
		LT.exit(CLASSNAME, METHOD);
		return result;
	}

}
