/*
 * Collects counters, flags and duplicate identifiers found while preprocessing VM manager data,
 * and renders them as text for reporting. Preprocessors record duplicated guest UUIDs, duplicated
 * host UUIDs and guest hostnames grouped by a shared key through the add methods. The is...
 * methods report whether anything was recorded, and the get... methods format the collections
 * through printSet and printMap. The constructor creates every collection, so none is null
 * afterwards.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Details of preprocessing performed on VM manager input.
 */
public class PreprocessingDetails {
	
	/**
	 * Boxed counter starting at 0; only increaseNumberOfHostWithoutSerialNumber changes it, and
	 * nothing resets it.
	 */
	private Integer numberOfHostWithoutSerialNumber = 0;
	
	private boolean processedPartially;

	/**
	 * A set, so recording the same UUID twice keeps it once; HashSet order is unspecified, so the
	 * printed order may vary.
	 */
	private Set<String> duplicatedGuestUUIDs;
	
	//guest hostnames grouped by the duplicated UUID they share
	private Map<String, ArrayList<String>> duplicatedGuestHostnames;
	
	/**
	 * duplicatedHostUUIDs, declared further down, is also created here, so all three collections
	 * exist before any add or print call.
	 */
	public PreprocessingDetails(){
		processedPartially = false;
		duplicatedGuestUUIDs = new HashSet<String>();
		duplicatedGuestHostnames = new HashMap<String, ArrayList<String>>();
		duplicatedHostUUIDs = new HashSet<String>();
	}

	public boolean isProcessedPartially(){
		return processedPartially;
	}
	
	public void setProcessedPartially(boolean value){
		this.processedPartially = value;
	}
	
	public void increaseNumberOfHostWithoutSerialNumber(){
		numberOfHostWithoutSerialNumber ++;
	}
	
	public Integer getNumberOfHostWithoutSerialNumber() {
		return numberOfHostWithoutSerialNumber;
	}

	public boolean isDuplicatedGuestUUIDs() {
		return !duplicatedGuestUUIDs.isEmpty();
	}

	public boolean isDuplicatedGuestHostnames() {
		return !duplicatedGuestHostnames.isEmpty();
	}
	
	/**
	 * Finds the list for the key, creating it on first use; the put stores a new list and is
	 * harmless for an existing one. Repeats are kept, e.g. adding "a", "b", "a" under key K gives
	 * [a, b, a].
	 */
	public void addDuplicatedGuestHostnames(String logicalProcessorKey, String guestHostname){
		ArrayList<String> hostnamesList = duplicatedGuestHostnames.get(logicalProcessorKey);
		if (hostnamesList == null){
			hostnamesList = new ArrayList<String>();
		}
		hostnamesList.add(guestHostname);
		duplicatedGuestHostnames.put(logicalProcessorKey, hostnamesList);
	}
	
	public void addDuplicatedGuestUUID(String guestUUID){
		duplicatedGuestUUIDs.add(guestUUID);
	}

	/**
	 * The result starts with a line separator even when nothing was recorded.
	 */
	public String getDuplicatedGuestHostnames() {
		return printMap(duplicatedGuestHostnames);
	}
	
	public String getDuplicatedGuestUUIDs() {
		return printSet(duplicatedGuestUUIDs);
	}
	
	private Set<String> duplicatedHostUUIDs;
	
	public boolean isDuplicatedHostUUIDs() {
		return !duplicatedHostUUIDs.isEmpty();
	}

	public void addDuplicatedHostUUID(String hostUUID){
		this.duplicatedHostUUIDs.add(hostUUID);
	}

	public String getDuplicatedHostUUIDs() {
		return printSet(duplicatedHostUUIDs);
	}

	/**
	 * Only the two UUID sets appear; the hostname map, the partial flag and the counter are left
	 * out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PreprocessingDetails [duplicatedGuestUUIDs=");
		builder.append(duplicatedGuestUUIDs);
		builder.append(", duplicatedHostUUIDs=");
		builder.append(duplicatedHostUUIDs);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Joins elements with ", ", e.g. {u1, u2} gives "u1, u2"; an empty set gives an empty string.
	 * The counter only suppresses the separator before the first element.
	 */
	private String printSet(Set<String> uuids){
		StringBuilder sb = new StringBuilder();
		sb.append("");
		if (uuids.size()>0)
		{
			int i=0;
			for (String uuid : uuids) {
				if (i > 0)
				{
					sb.append(", ");
				}
				sb.append(uuid);
				i++;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Produces a line separator, then one "!!DUPLICATES!!" line per key with its list in ArrayList
	 * form such as "[g1, g2]", then a closing request to fix the guests; an empty map yields only
	 * the leading separator.
	 */
	private String printMap(Map<String, ArrayList<String>> hostnames){
		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(System.getProperty("line.separator"));
		if (hostnames.size()>0)
		{
			int i=0;
			for (String uuid : hostnames.keySet()) {
				if (i>0)
				{
					sb.append(System.getProperty("line.separator"));
				}
				sb.append("!!DUPLICATES!! The following guests have UUID set to ");
				sb.append(uuid);
				sb.append(": ");
				sb.append(hostnames.get(uuid));
				i++;
			}
			sb.append(System.getProperty("line.separator"));
			sb.append("Please correct the configuration of the above guests, making sure that each guest has a unique UUID.");
		}
		return sb.toString();
	}

}
