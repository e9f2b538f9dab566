/*
 * Supplies display labels for UI values, looked up by short keys, with a built-in English table as
 * the fallback. getInstance first asks ResourceBundle.getBundle for the "displayNamesBundle"
 * family in the requested locale. Only if that lookup fails does it return an instance of this
 * class, backed by the pairs in contents. The static helpers resolve one key or a batch of keys
 * through that same lookup. A key missing from the chosen bundle becomes a caller default, the key
 * itself or null, depending on the overload. No state is kept between calls, so every helper call
 * does its own bundle lookup.
 */
package com.ibm.license.mgmt.util.message.nls;

import com.ibm.license.mgmt.util.constants.DisplayNames;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class DisplayNamesBundle extends ListResourceBundle
    implements DisplayNames
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * Family name passed to ResourceBundle.getBundle, which searches locale-specific variants by
     * suffix, for example displayNamesBundle_fr_CA, then displayNamesBundle_fr, before falling
     * back to the base name.
     */
    private static final String BASE_NAME = "displayNamesBundle";
    
    // Default display names, used when no localized bundle is found
    private Object[][] contents = {
          {"action", "Action"},
          {"explanation", "Explanation"},
          {"barChart", "Bar"},
          {"disksCapacityType", "Disks"},
          {"memoryCapacityType", "Memory"},
          {"processorsConfiguredCapacityType", "Processors Configured"},
          {"processorsOnlineCapacityType", "Processors Online"},
          {"userCapacityType", "User"},
          {"zEventChart", "Event"},
          {"inUse", "In Use"},
          {"license", "License"},
          {"lineChart", "Line"},
          {"hwm_one_hour", "1 hour"},
          {"hwm_three_hour", "3 hours"},
          {"hwm_six_hour", "6 hours"},
          {"hwm_one_day", "1 day"},
          {"oneMonth", "30 days"},
          {"aStepChart", "Step"},
          {"time", "Time"},
          {"deletedLicenseDescription", "Deleted"},
          {"agent", "Agent"},
          {"vm", "VM"},
          {"lpar", "LPAR"},
          {"sharedPool", "Shared Pool"},
          {"node", "Node"},
          {"allNodes", "All nodes"},
          {"nodesWithAgents", "Nodes with deployed agents"},
          {"nodesNoAgents", "Nodes without deployed agents"},
          {"undefined", "Undefined"},
          {"mappingStatusMapped", "Mapped"},
          {"mappingStatusUnmapped", "Unmapped"},
          {"mappingStatusAutomaticMapping", "Automatic Mappings"},
          {"monthsJanuary", "January"},
          {"monthsFebruary", "February"},
          {"monthsMarch", "March"},
          {"monthsApril", "April"},
          {"monthsMay", "May"},
          {"monthsJune", "June"},
          {"monthsJuly", "July"},
          {"monthsAugust", "August"},
          {"monthsSeptember", "September"},
          {"monthsOctober", "October"},
          {"monthsNovember", "November"},
          {"monthsDecember", "December"},
          {"oneMonth", "One month"},
          {"twoMonths", "Two months"},
          {"threeMonths", "Three months"},
          {"license", "License"},
          {"hardStop", "Hard Stop"},
          {"highWaterMark", "High Water Mark"},
          {"hwm_au", "HWM/AU"},
          {"lower", "lower"},
          {"yes", "Yes"},
          {"no", "No"},
          {"productTypeComplex", "productTypeComplex"},
          {"productTypeSimple", "productTypeSimple"},
          
          {"superAdministratorRole", "Super Administrator"},
          {"administratorRole", "Administrator"},
          {"procurementManagerRole", "Procurement Manager"},
          {"softwareResourceManagerRole", "Software Resources Manager"},
          {"licenseAdministratorRole", "License Administrator"},
          {"systemResourceManagerRole", "System Resources Manager"},
          {"procurementLicensingManagerRole", "Procurement Licensing Manager"},
          {"undefinedRole", "Undefined"},
          {"licenseTypeUsageConcurrentSession", "Usage Concurrent Session" },
          {"licenseTypeUsageConcurrentNodelock", "Usage Concurrent Nodelock" },
          {"licenseTypeIplaSubCapacity", "Usage IPLA Sub-Capacity" },
          {"licenseTypeUsageIplaFullCapacity", "Usage IPLA Full-Capacity" },
          {"licenseTypeInstallInstance", "Install Instance" },
          {"licenseTypeInstallIplaSubCapacity", "Install IPLA Sub-Capacity" },
          {"licenseTypeInstallIplaFullCapacity", "Install IPLA Full-Capacity" },
          {"unitTypeUser", "User"},
          {"unitTypeMemory", "Memory"},
          {"unitTypeProcessors", "Processors"},
          {"unitTypeDisks", "Disks"},
          {"unitTypeValueUnits", "Processor Value Units"},
          
          {"session", "Session"},
          {"sessions", "Sessions"},
          {"sessionsUnlicensed", "Unlicensed Sessions"},
          {"sessionsLicensed", "Licensed Sessions"},
          
          {"serverActiveStatus", "Active"},
          {"serverInactiveStatus", "Not active"},
          
          {"allAgents", "All Agents"},
          {"allProcFamily", "All"},
          {"allAllowedUsers", "All"},
          {"allContractStatus", "All Contract Status"},
          {"allContractTypes", "All Contract Types"},
          {"allDivisions", "All Divisions"},
          {"allLicenseTypes", "All License Types"},
          {"allPlatforms", "All Platforms"},
          {"allProducts", "All Products"},
          {"allPurchaseTypes", "All Purchase Types"},
          {"allTargetTypes", "All Target Types"},
          {"allThresholdUnitTypes", "All Threshold Unit Types"},
          {"allUnitTypes", "All Unit Types"},
          {"allUsers", "All Users"},
          {"allVendors", "All Vendors"},
          {"allServers", "All Servers"},
          
          {"enforcementLevelHigh", "Enforcement High"},
          {"enforcementLevelLow", "Enforcement Low"},
          {"enforcementLevelNever", "Enforcement Never"},
          {"registrationIdCorrupted", "Corrupted"},
          {"targetTypeOrganization", "Organization"},
          {"targetTypeDivision", "Division"},
          {"targetTypeNode", "Node"},
          {"targetTypeAgent", "Agent"},
          {"productComponentLevel", "Product"},
          {"versionComponentLevel", "Version"},
          {"releaseComponentLevel", "Release"},
          {"xmlExportFile", "FILE"},
          {"xmlExportZipFile", "FILE [zip]"},
          {"hardStopEnabled", "Enabled"},
          {"hardStopDisabled", "Disabled"},
          {"agentStatusActive", "Active"},
          {"agentStatusInactive", "Inactive"},
          {"agentStatusUnknown", "Unknown"},
          {"enabled","Enabled"},
          {"disabled", "Disabled"},
          {"unknownCustomer", "Unknown"},
          {"unknownDivision", "Unknown"},
          {"unknownServer","Unknown"},
          {"unknownVendor", "Unknown"},
          {"unknownVersion", "Unknown"},
          {"unknownAgent", "Unknown"},
          {"once", "Once"},
          {"days", "Days"},
          {"weeks", "Weeks"},
          {"months", "Months"},
          {"notAvailable", "Not available"},
          {"notApplicable", "Not applicable"},
          {"notInstalled", "Not installed"},
          {"specificLink", "Specific"},
          {"genericLink", "Generic"},
          {"multipleInstances", "Multiple instances"},
          {"managedComponent", "Managed Component"},
          
          {"relationshipTypePartof", "Part of"},
          {"agentStatusTopologyPending","pending"},
          {"notCalculated", "Not Calculated"},
          
          {"relationshipTypeManaged", "Managed Component"},
          {"ibmReportTest", "ibmReportTest"},
          {"ibmReportProduction", "ibmReportProduction"},
          {"serverDefinedMapping", "Server default rule"},
          
          {"advancedGuiVisualization", "Advanced"},
          {"baseGuiVisualization", "Base"},
          
          {"unmappedComponent", "Unmapped Components"},
          {"aligned", "Aligned"},
          {"notAligned", "Not Aligned"},

          {"severityLow", "Low"},
          {"severityMedium", "Medium"},
          {"severityCritical", "Critical"}
    };
    /**
     * Private, so the only way to get the built-in table is through getInstance when the localized
     * lookup fails.
     */
    private DisplayNamesBundle()
    {
    }

    /**
     * Uses each key as its own default, so a key the bundle lacks maps to itself; for example, a
     * missing key "foo" yields the property foo=foo.
     */
    public static final Properties createPropertiesFromBundle( Locale locale, String[] keys)
    {
        return createPropertiesFromBundle( locale, keys, keys);
    }

    /**
     * Keys and defaults are paired by index, so defaultValues[i] is the fallback for keys[i]. The
     * length check runs before any bundle lookup. Null arrays fail at the length check with a
     * NullPointerException rather than the IllegalArgumentException.
     */
    public static final Properties createPropertiesFromBundle( Locale locale, String[] keys, String[] defaultValues)
    {
        if (keys.length != defaultValues.length)
        {
            throw new IllegalArgumentException("Error. Number of keys and default values must be the same.");
        }
        Properties p = new Properties();
        // The bundle is resolved once for the whole batch, so every key is read from the same
        // bundle.
        ResourceBundle rb = DisplayNamesBundle.getInstance( locale);
        for (int i = 0; i < keys.length; i++) 
        {
            try
            {
                // getString also searches parent bundles of the resolved locale chain before
                // throwing MissingResourceException.
                p.setProperty(keys[i], rb.getString(keys[i]));
            }
            catch (MissingResourceException mre)
            {
                // A null default reaches Properties.setProperty, which throws NullPointerException
                // because Properties does not accept null values.
                p.setProperty(keys[i], defaultValues[i]);
            }
        }
        return p;
    }

    public static final String getBaseName()
    {
        return DisplayNamesBundle.BASE_NAME;
    }

    /**
     * Called by ListResourceBundle the first time a key is looked up. It returns the shared
     * contents array, not a copy.
     */
    protected Object[][] getContents() 
    {
        return this.contents;
    }

    /**
     * Never returns null. If no bundle in the family can be found for the locale or the default
     * locale, the built-in English table is returned instead, so callers only see
     * MissingResourceException later, from getString on an absent key.
     */
    public static final ResourceBundle getInstance(Locale locale)
    {
        try
        {
            // getBundle falls back through the locale chain and the JVM default locale before it
            // throws.
            return ResourceBundle.getBundle( DisplayNamesBundle.getBaseName(),
                                             locale);
        }
        catch (MissingResourceException mre)
        {
            return new DisplayNamesBundle();
        }
    }
    
	/**
	 * Returns null when the key is absent from the resolved bundle, so callers must handle a null
	 * result.
	 */
	public static final String getStringFromBundle(Locale locale, String key) {
		return DisplayNamesBundle.getStringFromBundle(locale, key, null);
	}

	/**
	 * getInstance already absorbs a missing bundle, so in practice the catch below only handles a
	 * key absent from the resolved bundle. That case yields defaultValue, which may itself be
	 * null.
	 */
	public static final String getStringFromBundle(Locale locale, String key,
			String defaultValue) {
		try {
			ResourceBundle rb = DisplayNamesBundle.getInstance(locale);
			return rb.getString(key);
		} catch (MissingResourceException mre) {
			return defaultValue;
		}
	}
    
}
