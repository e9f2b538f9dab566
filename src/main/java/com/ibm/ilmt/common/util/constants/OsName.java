/*
 * Defines operating system and sub-platform names in three spellings, the agent-style names, the
 * lowercase hyphenated command line names and the plugin names, plus private lookup tables that
 * translate between them. The class is abstract and has only static members, so it cannot be
 * instantiated directly. Every table is a plain HashMap filled in a static block when the class is
 * first initialised, keyed by the exact name strings. Lookups are therefore case sensitive, and a
 * name missing from a table has no entry there.
 */
package com.ibm.ilmt.common.util.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform names here are kept as plain strings, and none of the tables include i5/OS.
 */
public abstract class OsName {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final String WINDOWS = "Windows";
    public static final String I5OS = "i5/OS";
    public static final String LINUX = "Linux";
    public static final String AIX = "AIX";
    public static final String HPUX = "HPUX";

    public static final String SOLARIS = "Solaris";

    /**
     * Solaris SPARC exists as one name and as separate 32- and 64-bit names; the agent table folds
     * the two into the single name.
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

    // Command Line Integration
    public static final String CLI_AIX = "aix";
    /**
     * Each CLI name has one entry in stdasCliPlatformMapping; for example sun-sparc gives
     * Solaris_SPARC and win gives Windows.
     */
    public static final String CLI_SOLARIS_X86 = "sun-x86";
    public static final String CLI_SOLARIS_SPARC = "sun-sparc";
    public static final String CLI_HPUX_PARISC = "hp-parisc";
    public static final String CLI_HPUX_IA64 = "hp-itanium";
    public static final String CLI_LINUX_X86 = "linux-x86";
    public static final String CLI_LINUX_PPC = "linux-ppc";
    public static final String CLI_LINUX_390 = "linux-390";
    public static final String CLI_WINDOWS = "win";

    /*
     * Plugin platforms: AIX, Solaris, HPUX, Linux, Windows
     */
    public static final String PLUGIN_AIX = "AIX";
    /**
     * The plugin names use the same strings as the plain platform names, so the plugin table
     * yields the same values as stdasPlatformMapping for every key.
     */
    public static final String PLUGIN_SOLARIS = "Solaris";
    public static final String PLUGIN_HPUX = "HPUX";
    public static final String PLUGIN_LINUX = "Linux";
    public static final String PLUGIN_WINDOWS = "Windows";

    // sub-platform --> platform
    private static final Map<String, String> platformMapping = new HashMap<String, String>();
    static {
        // This table keys Solaris SPARC by its 32- and 64-bit names and has no entries for AIX,
        // Windows or the single SPARC name, so those give no platform here.
        platformMapping.put(SOLARIS_X86, SOLARIS);
        platformMapping.put(SOLARIS_SPARC32, SOLARIS);
        platformMapping.put(SOLARIS_SPARC64, SOLARIS);
        platformMapping.put(HPUX_PARISC, HPUX);
        platformMapping.put(HPUX_IA64, HPUX);
        platformMapping.put(LINUX_X86, LINUX);
        platformMapping.put(LINUX_PPC, LINUX);
        platformMapping.put(LINUX_390, LINUX);
    }

    /**
     * Unlike platformMapping, this table uses the single SPARC name and maps AIX and Windows to
     * themselves; for example Linux_PPC gives Linux and AIX gives AIX.
     */
    private static final Map<String, String> stdasPlatformMapping = new HashMap<String, String>();
    static {
        stdasPlatformMapping.put(SOLARIS_X86, SOLARIS);
        stdasPlatformMapping.put(SOLARIS_SPARC, SOLARIS);
        stdasPlatformMapping.put(HPUX_PARISC, HPUX);
        stdasPlatformMapping.put(HPUX_IA64, HPUX);
        stdasPlatformMapping.put(LINUX_X86, LINUX);
        stdasPlatformMapping.put(LINUX_PPC, LINUX);
        stdasPlatformMapping.put(LINUX_390, LINUX);
        stdasPlatformMapping.put(AIX, AIX);
        stdasPlatformMapping.put(WINDOWS, WINDOWS);
    }

    // same purpose as stdasPlatformMapping but for plugin installs
    private static final Map<String, String> stdasPluginPlatformMapping = new HashMap<String, String>();
    static {
        stdasPluginPlatformMapping.put(SOLARIS_X86, PLUGIN_SOLARIS);
        stdasPluginPlatformMapping.put(SOLARIS_SPARC, PLUGIN_SOLARIS);
        stdasPluginPlatformMapping.put(HPUX_PARISC, PLUGIN_HPUX);
        stdasPluginPlatformMapping.put(HPUX_IA64, PLUGIN_HPUX);
        stdasPluginPlatformMapping.put(LINUX_X86, PLUGIN_LINUX);
        stdasPluginPlatformMapping.put(LINUX_PPC, PLUGIN_LINUX);
        stdasPluginPlatformMapping.put(LINUX_390, PLUGIN_LINUX);
        stdasPluginPlatformMapping.put(AIX, PLUGIN_AIX);
        stdasPluginPlatformMapping.put(WINDOWS, PLUGIN_WINDOWS);
    }

    // CLI platform-->Agent platform
    private static final Map<String, String> stdasCliPlatformMapping = new HashMap<String, String>();
    static {
        // Traced through two tables, hp-itanium gives HPUX_IA64 here, and HPUX_IA64 is a key of
        // stdasPlatformMapping that gives HPUX.
        stdasCliPlatformMapping.put(CLI_SOLARIS_X86, SOLARIS_X86);
        stdasCliPlatformMapping.put(CLI_SOLARIS_SPARC, SOLARIS_SPARC);
        stdasCliPlatformMapping.put(CLI_HPUX_PARISC, HPUX_PARISC);
        stdasCliPlatformMapping.put(CLI_HPUX_IA64, HPUX_IA64);
        stdasCliPlatformMapping.put(CLI_LINUX_X86, LINUX_X86);
        stdasCliPlatformMapping.put(CLI_LINUX_PPC, LINUX_PPC);
        stdasCliPlatformMapping.put(CLI_LINUX_390, LINUX_390);
        stdasCliPlatformMapping.put(CLI_AIX, AIX);
        stdasCliPlatformMapping.put(CLI_WINDOWS, WINDOWS);
    }

    // Agent platform-->STDAS platform
    private static final Map<String, String> stdasAgentPlatformMapping = new HashMap<String, String>();
    static {
        // Only the Solaris SPARC names change here: Solaris_SPARC32 and Solaris_SPARC64 both
        // become Solaris_SPARC, and every other key maps to itself.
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
}
