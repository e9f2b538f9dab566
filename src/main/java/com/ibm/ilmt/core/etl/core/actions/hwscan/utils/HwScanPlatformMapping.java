/*
 * Maps a platform name string to the hardware-scan handler class for that platform and creates a
 * new handler instance on request. The static map is filled once when the class loads, and lookups
 * match the exact, case-sensitive key. An unmapped platform is logged and answered with null. Any
 * reflective failure while creating the handler is logged and rethrown as IBMSlmException with
 * message code CODDB3013E.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.etl.core.actions.hwscan.AbstractHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.AixHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.HpHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.I5HwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.PLinuxHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.SolarisSparcHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.SolarisX86HwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.WindowsHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.XLinuxHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.ZLinuxHwScan;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class HwScanPlatformMapping {

	public static final String COPYRIGHT = Copyright.COPYRIGHT; 

	/**
	 * Keys must match exactly, so "windows" or "AIX " finds nothing and HashMap.get returns null;
	 * the shown code changes the map only in the static block below.
	 */
	private static Map<String, Class<? extends AbstractHwScan>> platformsToClass = new HashMap<String, Class<? extends AbstractHwScan>>();
	static {
		platformsToClass.put("Windows", WindowsHwScan.class);
		platformsToClass.put("Solaris_x86", SolarisX86HwScan.class);
		platformsToClass.put("Solaris_SPARC", SolarisSparcHwScan.class);
		platformsToClass.put("HPUX", HpHwScan.class);
		platformsToClass.put("Linux_PPC", PLinuxHwScan.class);
		platformsToClass.put("Linux_390", ZLinuxHwScan.class);
		platformsToClass.put("Linux_x86", XLinuxHwScan.class);
		platformsToClass.put("AIX", AixHwScan.class);
		platformsToClass.put("i5/OS", I5HwScan.class);
	}

	/**
	 * Each call builds a new handler through the class's public no-argument constructor, so
	 * callers never share handler state. A null platform also yields null, because the map holds
	 * no null key.
	 */
	public static AbstractHwScan getClassToHandleRequest(String platform) throws IBMSlmException {
		String METHOD = "getClassToHandleRequest";
		LT.enter("HwScanPlatformMapping", METHOD +  "( " + platform + " )");

		Class<? extends AbstractHwScan> clazz = platformsToClass.get(platform);
		
		AbstractHwScan handler = null;
		if (clazz == null) {
			LT.error("HwScanPlatformMapping::" + METHOD + " platform not mapped");
			// Callers must check for null here, and the exit trace is skipped on this path.
			return null;
		} else {		
			try {
				// The cast is needed because getConstructor on a wildcard class type returns a
				// wildcard constructor type.
				@SuppressWarnings("unchecked")
				Constructor<AbstractHwScan> constructor = (Constructor<AbstractHwScan>) clazz
						.getConstructor();
				// newInstance either returns an object or throws, so handler is non-null after
				// this line. Exceptions thrown by the handler's own constructor arrive wrapped in
				// InvocationTargetException.
				handler = constructor.newInstance();
			} catch (IllegalAccessException e) {
				// Every reflective failure maps to the same message code, so the specific cause
				// survives only in the log entry.
				LT.error("HwScanPlatformMapping::" + METHOD, e);
				throw new IBMSlmException("CODDB3013E");
			} catch (InstantiationException e) {
				LT.error("HwScanPlatformMapping::" + METHOD, e);
				throw new IBMSlmException("CODDB3013E");
			} catch (SecurityException e) {
				LT.error("HwScanPlatformMapping::" + METHOD, e);
				throw new IBMSlmException("CODDB3013E");
			} catch (NoSuchMethodException e) {
				LT.error("HwScanPlatformMapping::" + METHOD, e);
				throw new IBMSlmException("CODDB3013E");
			} catch (IllegalArgumentException e) {
				LT.error("HwScanPlatformMapping::" + METHOD, e);
				throw new IBMSlmException("CODDB3013E");
			} catch (InvocationTargetException e) {
				LT.error("HwScanPlatformMapping::" + METHOD, e);
				throw new IBMSlmException("CODDB3013E");
			}
		}
		// handler.getClass() is safe here because the null case returned earlier.
		LT.exit("HwScanPlatformMapping", METHOD + " " + handler.getClass());
		return handler;
	}

}
