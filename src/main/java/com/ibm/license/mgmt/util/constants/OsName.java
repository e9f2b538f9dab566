/*
 * Defines the platform names used across the licensing code in several forms: generic families,
 * architecture-specific names, short CLI tokens and plugin names. The static maps filled when the
 * class loads translate between these forms, and the lookup methods read those maps or the fixed
 * arrays. For example, getStdasCliPlatform turns a CLI token into a specific name, and
 * getStdasBasePlatform then folds that name into its family. Lookups are case-sensitive; only
 * isUnix compares case-insensitively.
 */
package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formal list of OS names for the whole licensing solution.
 *
 */

public abstract class OsName {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Generic family names, which are the values getAllMatchingPlatforms and isASupersetOf reason
	 * about.
	 */
	public static final String UNIX = "Unix";
	public static final String WINDOWS = "Windows";
	public static final String OS_400 = "OS/400";
	public static final String I5OS = "i5/OS";
	public static final String JVM = "JVM";
	
	public static final String LINUX = "Linux";
	public static final String AIX = "AIX";
	public static final String HPUX = "HPUX";
	public static final String SOLARIS = "Solaris";
	
	/**
	 * Architecture-specific names that the maps below fold into families.
	 */
	public static final String SOLARIS_X86 = "Solaris_x86";
	public static final String SOLARIS_SPARC = "Solaris_SPARC";
	public static final String SOLARIS_SPARC32 = "Solaris_SPARC32";
	public static final String SOLARIS_SPARC64 = "Solaris_SPARC64";
	public static final String HPUX_PARISC = "HPUX_PARISC";
	public static final String HPUX_IA64 = "HPUX_IA64";
	public static final String LINUX_X86 = "Linux_x86";
	public static final String LINUX_PPC = "Linux_PPC";
	public static final String LINUX_390 = "Linux_390";
	
	/**
	 * Short tokens that stdasCliPlatformMapping translates into specific names; CLI_ALL has no
	 * entry there, so getStdasCliPlatform returns null for it.
	 */
	public static final String CLI_AIX = "aix";
	public static final String CLI_SOLARIS_X86 = "sun-x86";
	public static final String CLI_SOLARIS_SPARC = "sun-sparc";
	public static final String CLI_HPUX_PARISC = "hp-parisc";
	public static final String CLI_HPUX_IA64 = "hp-itanium";
	public static final String CLI_LINUX_X86 = "linux-x86";
	public static final String CLI_LINUX_PPC = "linux-ppc";
	public static final String CLI_LINUX_390 = "linux-390";
	public static final String CLI_WINDOWS = "win";
	public static final String CLI_ALL = "all";
	
	public static final String PLUGIN_AIX = AIX;
	public static final String PLUGIN_SOLARIS = SOLARIS;
	public static final String PLUGIN_HPUX = HPUX;
	public static final String PLUGIN_LINUX = LINUX;
	public static final String PLUGIN_WINDOWS = WINDOWS;
	
	/**
	 * Considered non generic (not containing both 32bit and 64bit versions)
	 */
	private static final String[] STDAS_OS_NAME = {
		AIX,
		SOLARIS_X86,
		SOLARIS_SPARC,
		HPUX_PARISC,
		HPUX_IA64,
		LINUX_X86,
		LINUX_PPC,
		LINUX_390,
		WINDOWS
	};

	/**
	 * Holds the distinct target values of stdasPlatformMapping.
	 */
	private static final String[] STDAS_BASE_OS_NAME = {
		SOLARIS,
		HPUX,
		LINUX,
		AIX,
		WINDOWS
	};
	
	/**
	 * Index i here must pair with index i of OS_NAME_SHOW, because toShow looks up the display
	 * string by position.
	 */
	private static final String[] OS_NAME = {
		WINDOWS,
		LINUX,
		AIX,
		HPUX,
		SOLARIS,
		I5OS,
		JVM
	};

	public static final String[] ALL_CONCRETE_OS_NAMES = { LINUX, AIX, HPUX, SOLARIS, WINDOWS, I5OS };
	public static final String[] UNIX_OS_NAMES = { LINUX, AIX, HPUX, SOLARIS };

	private static final List<String> UNIX_OS_NAMES_LIST = Arrays.asList(UNIX_OS_NAMES);
	
	private static final String UNIX_SHOW = "UNIX";
	private static final String WINDOWS_SHOW = "Windows";
	private static final String OS_400_SHOW = "OS/400";
	private static final String I5OS_SHOW = "i5/OS";
	private static final String JVM_SHOW = "JVM";
	private static final String LINUX_SHOW = "Linux";
	private static final String AIX_SHOW = "AIX";
	private static final String HPUX_SHOW = "HPUX";
	private static final String SOLARIS_SHOW = "Solaris";
	private static final String[] OS_NAME_SHOW = {
		WINDOWS_SHOW, // per ogni Windows
		LINUX_SHOW,
		AIX_SHOW,
		HPUX_SHOW,
		SOLARIS_SHOW,
		I5OS_SHOW,
		JVM_SHOW, // per ogni JVM
		UNIX_SHOW, // per ogni Unix
		OS_400_SHOW // per ogni OS/400
	};

	/**
	 * platformMapping splits Solaris SPARC into 32- and 64-bit keys, while the stdas maps use the
	 * single SOLARIS_SPARC key.
	 */
	private static final Map<String,String> platformMapping = new HashMap<String,String>();
	private static final Map<String,String> stdasPlatformMapping = new HashMap<String,String>();
	private static final Map<String,String> stdasPluginPlatformMapping = new HashMap<String,String>();
	private static final Map<String,String> stdasCliPlatformMapping = new HashMap<String,String>();
	private static final Map<String,String> stdasAgentPlatformMapping = new HashMap<String,String>();	
	
	static {
		platformMapping.put(SOLARIS_X86, "Solaris");
		platformMapping.put(SOLARIS_SPARC32, "Solaris");
		platformMapping.put(SOLARIS_SPARC64, "Solaris");
		platformMapping.put(HPUX_PARISC, "HPUX");
		platformMapping.put(HPUX_IA64, "HPUX");
		platformMapping.put(LINUX_X86, "Linux");
		platformMapping.put(LINUX_PPC, "Linux");
		platformMapping.put(LINUX_390, "Linux");
		
		stdasPlatformMapping.put(SOLARIS_X86,  SOLARIS);
		stdasPlatformMapping.put(SOLARIS_SPARC, SOLARIS);
		stdasPlatformMapping.put(HPUX_PARISC,   HPUX);
		stdasPlatformMapping.put(HPUX_IA64,     HPUX);
		stdasPlatformMapping.put(LINUX_X86,     LINUX);
		stdasPlatformMapping.put(LINUX_PPC,     LINUX);
		stdasPlatformMapping.put(LINUX_390,     LINUX);
		stdasPlatformMapping.put(AIX,           AIX);
		stdasPlatformMapping.put(WINDOWS,       WINDOWS);

		stdasPluginPlatformMapping.put(SOLARIS_X86,  SOLARIS);
		stdasPluginPlatformMapping.put(SOLARIS_SPARC, SOLARIS);
		stdasPluginPlatformMapping.put(HPUX_PARISC,   HPUX);
		stdasPluginPlatformMapping.put(HPUX_IA64,     HPUX);
		stdasPluginPlatformMapping.put(LINUX_X86,     LINUX);
		stdasPluginPlatformMapping.put(LINUX_PPC,     LINUX);
		stdasPluginPlatformMapping.put(LINUX_390,     LINUX);
		stdasPluginPlatformMapping.put(AIX,           AIX);
		stdasPluginPlatformMapping.put(WINDOWS,       WINDOWS);
		
		stdasCliPlatformMapping.put(CLI_SOLARIS_X86, SOLARIS_X86);
		stdasCliPlatformMapping.put(CLI_SOLARIS_SPARC, SOLARIS_SPARC);
		stdasCliPlatformMapping.put(CLI_HPUX_PARISC, HPUX_PARISC);
		stdasCliPlatformMapping.put(CLI_HPUX_IA64, HPUX_IA64);
		stdasCliPlatformMapping.put(CLI_LINUX_X86, LINUX_X86);
		stdasCliPlatformMapping.put(CLI_LINUX_PPC, LINUX_PPC);
		stdasCliPlatformMapping.put(CLI_LINUX_390, LINUX_390);
		stdasCliPlatformMapping.put(CLI_AIX, AIX);
		stdasCliPlatformMapping.put(CLI_WINDOWS, WINDOWS);
		
		// The agent map keeps the architecture but merges the two SPARC widths, so
		// "Solaris_SPARC64" becomes "Solaris_SPARC".
		stdasAgentPlatformMapping.put(SOLARIS_X86, SOLARIS_X86);
		stdasAgentPlatformMapping.put(SOLARIS_SPARC32, SOLARIS_SPARC);
		stdasAgentPlatformMapping.put(SOLARIS_SPARC64, SOLARIS_SPARC);
		stdasAgentPlatformMapping.put(HPUX_PARISC, HPUX_PARISC);
		stdasAgentPlatformMapping.put(HPUX_IA64, HPUX_IA64);
		stdasAgentPlatformMapping.put(LINUX_X86, LINUX_X86);
		stdasAgentPlatformMapping.put(LINUX_PPC, LINUX_PPC);
		stdasAgentPlatformMapping.put(LINUX_390, LINUX_390);
		stdasAgentPlatformMapping.put(AIX, AIX);
		stdasAgentPlatformMapping.put(WINDOWS, WINDOWS);
	}
	
	/**
	 * 
	 * @param platform
	 * @return List containing the generic platform plus all the matching platforms (and allJVM)
	 */
	public static List<String> getAllMatchingPlatforms(String platform) {
		
		// JVM matches every family and Unix matches the four Unix families; both lists begin with
		// JVM.
		if (JVM.equals(platform)){
			return Arrays.asList(JVM, UNIX, WINDOWS, I5OS, LINUX, AIX, HPUX, SOLARIS);
		} else if (UNIX.equals(platform)) {
			return Arrays.asList(JVM, UNIX, LINUX, AIX, HPUX, SOLARIS);
		} else if (isASupersetOf(UNIX, platform)) {
			return Arrays.asList(JVM, UNIX, platform);
		} else {
			return Arrays.asList(JVM, platform);
		}
	}

	/**
	 * Generic Unix and JVM signatures map to all concrete Unix platforms,
	 * any other signature platform maps to itself.
	 */
	public static List<String> getAllMatchingPlatformsForFsScanInfo(String signaturePlatformName) {
		
		// A null name takes the else branch and gives a one-element list holding null.
		if (UNIX.equals(signaturePlatformName) || JVM.equals(signaturePlatformName)) {
			return Arrays.asList(LINUX, AIX, HPUX, SOLARIS);
		} else {
			return Arrays.asList(signaturePlatformName);
		}
	}

	public static String toShow(String osName) {
		if (osName == null) {
			return null;
		}
		// A blank input returns its trimmed form instead of throwing.
		if (osName.trim().length() == 0) {
			return osName.trim();
		}
		// Only the first OS_NAME.length display strings can be reached. Any name outside OS_NAME,
		// such as "Unix" or "Linux_x86", ends in IllegalArgumentException.
		for (int i = 0; i < OS_NAME.length; i++) {
			if (osName.equals(OS_NAME[i])) {
				return OS_NAME_SHOW[i];
			}
		}
		throw new IllegalArgumentException("osName " + osName + " not allowed.");
	}

	
    public static String replaceOS400(String osName){
    	// Rewrites only an exact "OS/400" to "i5/OS"; a null input throws NullPointerException.
    	if (osName.equals (OS_400)){
    		osName = I5OS;
    	}
    	return osName;
    }
    
    public static String []  getPlatforms(){
    	return OS_NAME; 
    }
 
    public static String[] getStdasPlatforms(){
    	return STDAS_OS_NAME;
    }
 
    public static String[] getStdasBasePlatforms(){
    	return STDAS_BASE_OS_NAME;
    }
    
    public static String getStdasBasePlatform(String platform){
    	// Returns null for any name that is not an stdas key, including generic names such as
    	// "Linux".
    	return stdasPlatformMapping.get(platform);
    }
	public static List<String> getAllStdasPlatforms() {
		// Copies into a new ArrayList on each call, so the caller gets a list it can change.
		List<String> listOfPlatforms = new ArrayList<String>();
		for (int i = 0; i < STDAS_OS_NAME.length; i++) {
			listOfPlatforms.add(STDAS_OS_NAME[i]);
		}
		return listOfPlatforms;
	}
    
    public static String getStdasCliPlatform(String platform){
    	// Example: "linux-390" maps to "Linux_390".
    	return stdasCliPlatformMapping.get(platform);
    }
 
    public static String getStdasPluginPlatform(String platform){
    	return stdasPluginPlatformMapping.get(platform);
    }

    public static String getStdasAgentPlatform(String platform){
    	return stdasAgentPlatformMapping.get(platform);
    }

	public static boolean isUnix(String platform) {
		// Every value except "Windows" (in any case) and "win" counts as Unix, so "JVM" and
		// "i5/OS" return true; a null input throws NullPointerException.
		return !platform.equalsIgnoreCase(WINDOWS) && !platform.equals(CLI_WINDOWS);
	}

	/**
	 * Verifies if the candidate OS Name is contained in the more generic OS names
	 */
	public static boolean isASupersetOf(String osNameFather, String osNameChild) {
		// A null on either side gives false, and equal names count as a superset of each other.
		if ((osNameFather != null) && (osNameChild != null)) {
			if (osNameFather.equals(osNameChild)) {
				return true;
			}
			// Only Unix has children here, so isASupersetOf("Unix", "Linux") is true while
			// isASupersetOf("Linux", "Linux_x86") is false.
			if (osNameFather.equals(UNIX)) {
				return UNIX_OS_NAMES_LIST.contains(osNameChild);
			}
		}
		return false;
	}
	
	/**
	 * for now only two level of platforms we have
	 * @param specificPlatform
	 * @return generic platform_name for specific platform or the platform itself if general
	 */
	public static String getGeneralPlatform(String specificPlatform) {
		// Example: "Linux_PPC" gives "Linux"; "AIX" has no entry and comes back unchanged.
		String platform = platformMapping.get(specificPlatform);
		return platform!=null?platform:specificPlatform; 
	}
}
