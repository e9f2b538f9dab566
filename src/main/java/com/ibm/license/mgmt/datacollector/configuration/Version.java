/*
 * Carries a tool version and build number as two mutable strings, alongside two string constants
 * named for those same values.
 */
package com.ibm.license.mgmt.datacollector.configuration;

public class Version {
	
	public static final String VERSION = "VMMAN_Tool_Version";
	public static final String BUILD_NUMBER = "Build_Version";
	
	private String versions;
	private String buildNumber;
	
	/**
	 * Reads the field versions; the accessor names drop the trailing s.
	 */
	public String getVersion() {
		return versions;
	}
	public void setVersion(String versions) {
		this.versions = versions;
	}
	public String getBuildNumber() {
		return buildNumber;
	}
	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}
	
	
}
