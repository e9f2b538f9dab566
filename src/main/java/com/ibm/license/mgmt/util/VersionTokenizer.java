package com.ibm.license.mgmt.util;

import java.util.StringTokenizer;

/**
 * Class to tokenize a Version string separated with dots into major minor etc.
 * and compare two instances.
 */
public class VersionTokenizer {

	/**
	 * Major version integer value
	 */
	private int majorVersion = 0;
	
	/**
	 * Minor version value
	 */
	private int minorVersion = 0;
	
	/**
	 * Maintenance level value of the version
	 */
	private int maintLevel = 0;
	
	/**
	 * Value of the update version
	 */
	private int updateVersion = 0;
	
	/**
	 * true if a parsing error occurred
	 */
	private boolean error = false;

	/**
	 * Constructor.
	 * 
	 * @param version string to tokenize
	 */
	public VersionTokenizer(String version) {
		StringTokenizer st = new StringTokenizer(version, ".");

		if (st.countTokens() == 1) {
			while (st.hasMoreTokens()) {
				try {
					majorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					majorVersion = 0;
					setError(true);
				}
			}
		}
		if (st.countTokens() == 2) {
			while (st.hasMoreTokens()) {
				try {
					majorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					majorVersion = 0;
					setError(true);
				}

				try {
					minorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					minorVersion = 0;
					setError(true);
				}
			}
		}
		if (st.countTokens() == 3) {
			while (st.hasMoreTokens()) {
				try {
					majorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					majorVersion = 0;
					setError(true);
				}

				try {
					minorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					minorVersion = 0;
					setError(true);
				}

				try {
					maintLevel = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					maintLevel = 0;
					setError(true);
				}
			}
		}
		if (st.countTokens() == 4) {
			while (st.hasMoreTokens()) {
				try {
					majorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					majorVersion = 0;
					setError(true);
				}

				try {
					minorVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					minorVersion = 0;
					setError(true);
				}

				try {
					maintLevel = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					maintLevel = 0;
					setError(true);
				}
				try {
					updateVersion = Integer.valueOf(st.nextToken());
				}
				catch (NumberFormatException e) {
					updateVersion = 0;
					setError(true);
				}
			}
		}
	}

	/**
	 * Lower of
	 * 
	 * @param rightTokenizedVersion
	 *            the one to compare with
	 * @return true if current instance is lower than the argument
	 */
	public boolean isLowerThan(VersionTokenizer rightTokenizedVersion) {
		long thisVersion = majorVersion * 1000000000L + minorVersion * 1000000L
				+ maintLevel * 1000L + updateVersion;
		long rightVersion = rightTokenizedVersion.getMajorVersion()
				* 1000000000L + rightTokenizedVersion.getMinorVersion()
				* 1000000L + rightTokenizedVersion.getMaintLevel() * 1000L
				+ rightTokenizedVersion.getUpdateVersion();
		return (thisVersion < rightVersion);
	}

	/**
	 * Local equals
	 * 
	 * @param o
	 *            other o to compare with.
	 * @return true if current instance is equal to the argument
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof VersionTokenizer) {
			VersionTokenizer ver = (VersionTokenizer) o;
			return (majorVersion == ver.majorVersion)
					&& (minorVersion == ver.minorVersion)
					&& (maintLevel == ver.maintLevel)
					&& (updateVersion == ver.updateVersion);
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Local hashCode.
	 * 
	 * @return Local hashCode.
	 */
	@Override
	public int hashCode() {
		assert false : "hashCode not designed";
		return 42; // any arbitrary constant will do
	}

	/**
	 * @return Returns the maintlevel.
	 */
	public int getMaintLevel() {
		return maintLevel;
	}

	/**
	 * @return Returns the major version.
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * @return Returns the minor version.
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * @return Returns the update version
	 */
	public int getUpdateVersion() {
		return updateVersion;
	}

	/**
	 * @param maintLevel
	 *            The maintlevel to set.
	 */
	public void setMaintLevel(int maintLevel) {
		this.maintLevel = maintLevel;
	}

	/**
	 * @param majorVersion
	 *            The major version to set.
	 */
	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	/**
	 * @param minorVersion
	 *            The minor version to set.
	 */
	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	/**
	 * @param updateVersion
	 *            The update version to set.
	 */
	public void setUpdateVersion(int updateVersion) {
		this.updateVersion = updateVersion;
	}

	/**
	 * @param error
	 *            true if a parsing error occurred.
	 */
	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * Return true if a parsing error occurred.
	 * 
	 * @return true if a parsing error occurred.
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * Returns the version as major.minor.maint.update
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(this.majorVersion);
        buf.append('.');
		buf.append(this.minorVersion);
        buf.append('.');
		buf.append(this.maintLevel);
        buf.append('.');
		buf.append(this.updateVersion);
		return buf.toString();
	} //end method
}
