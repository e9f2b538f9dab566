/*
 * Root is the top of a virtualization inventory tree. It holds a set of clusters, a set of hosts
 * not attached to any cluster, and scan metadata. Its add and remove methods keep each child's
 * parent link in step with the sets through setParentNoTrigger, which only assigns the field.
 * Host.setParent reaches the raw host set through getHostsNoTrigger. deepEquals pairs up children
 * after sorting them, and rebuild re-inserts them so hash sets match their current field values.
 */
package com.ibm.license.mgmt.util.vmmanager.model;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Root extends ModelObject {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	protected final Set<Cluster> clusters = new HashSet<Cluster>();

	protected final Set<Host> hosts = new HashSet<Host>();

	private Date scanDate;
	
	private boolean processedPartially = false;
	
	public Date getScanDate() {
		return scanDate;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}
	
	public boolean isProcessedPartially() {
		return processedPartially;
	}

	public void setProcessedPartially(boolean value) {
		this.processedPartially = value;
	}


	/**
	 * The return value only reports whether the set changed; the cluster's parent link is set
	 * either way.
	 */
	public boolean add(Cluster cluster) {

		boolean ret = clusters.add(cluster);
		cluster.setParentNoTrigger(this);
		return ret;
	}

	public boolean remove(Cluster cluster) {

		boolean ret = clusters.remove(cluster);

		if (ret) {
			cluster.setParentNoTrigger(null);
		}

		return ret;
	}

	public Set<Cluster> getClusters() {
		return Collections.unmodifiableSet(clusters);
	}

	/**
	 * The prevParent != this guard matters: calling remove on this same Root would drop the host
	 * that was just added and null its parent.
	 */
	public boolean add(Host host) {

		boolean ret = hosts.add(host);

		ModelObject prevParent = host.getParent();
		if (prevParent != null && prevParent != this) {
			if (prevParent instanceof Cluster) {
				((Cluster) prevParent).remove(host);
			} else if (prevParent instanceof Root) {
				((Root) prevParent).remove(host);
			}
		}

		host.setParentNoTrigger(this);
		return ret;
	}

	/**
	 * The parent is cleared only when the host was really in this set, so a host held elsewhere
	 * keeps its parent.
	 */
	public boolean remove(Host host) {

		boolean ret = hosts.remove(host);

		if (ret) {
			host.setParentNoTrigger(null);
		}

		return ret;
	}

	public Set<Host> getHosts() {
		return Collections.unmodifiableSet(hosts);
	}

	@Override
	public List<? extends ModelObject> getChildren() {

		List<ModelObject> children = new ArrayList<ModelObject>(clusters);
		children.addAll(hosts);

		return children;
	}

	/**
	 * Throws unsupported operation exception
	 */
	@Override
	public void setParent(ModelObject parent) {
		// Root has no parent, so this always throws.
		throw new UnsupportedOperationException(
				"Root object does not support setting parent");
	}

	public boolean deepEquals(Object obj) {

		if (!equals(obj)) {
			return false;
		}

		Root that = (Root) obj;

		// TreeSet sorts by compareTo, first by type and then by extId, so the two iterators walk
		// matching elements side by side.
		Set<Cluster> thatClusters = new TreeSet<Cluster>(that.getClusters());
		Set<Cluster> thisClusters = new TreeSet<Cluster>(this.getClusters());

		// Sizes are checked first because the loop below stops at the end of the shorter set.
		if (thisClusters.size() != thatClusters.size()) {
			return false;
		}

		Iterator<Cluster> thisClusterIter = thisClusters.iterator();
		Iterator<Cluster> thatClusterIter = thatClusters.iterator();
		while (thisClusterIter.hasNext() && thatClusterIter.hasNext()) {

			Cluster thisCluster = thisClusterIter.next();
			Cluster thatCluster = thatClusterIter.next();

			if (!thisCluster.deepEquals(thatCluster)) {
				return false;
			}
		}

		Set<Host> thatHosts = new TreeSet<Host>(that.getHosts());
		Set<Host> thisHosts = new TreeSet<Host>(this.getHosts());

		if (thisHosts.size() != thatHosts.size()) {
			return false;
		}

		Iterator<Host> thisHostIter = thisHosts.iterator();
		Iterator<Host> thatHostIter = thatHosts.iterator();
		while (thisHostIter.hasNext() && thatHostIter.hasNext()) {

			Host thisHost = thisHostIter.next();
			Host thatHost = thatHostIter.next();

			if (!thisHost.deepEquals(thatHost)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof Root)) {
			return false;
		}

		return super.equals(obj);
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append(String.format("[%s]\n", this.getClass().getSimpleName()));

		for (Cluster cluster : clusters) {
			builder.append(String.format("%s\n", cluster));
		}

		builder.append("Hosts not attached to cluster:\n");
		for (Host host : hosts) {
			builder.append(String.format("%s\n", host));
		}

		builder.append("Decomissionings:\n");

		return builder.toString();
	}

	Set<Cluster> getClustersNoTrigger() {
		return clusters;
	}

	/**
	 * This is the live set, not a view, so Host.setParent can change it without triggering add or
	 * remove.
	 */
	Set<Host> getHostsNoTrigger() {
		return hosts;
	}

	/**
	 * Rebuilds the the set of hosts and set of clusters by creation of new and
	 * distinct set objects and adding objects to it only. This is necessary
	 * since equal objects should have the same hash, if possible.
	 * 
	 */
	public void rebuild() {

		// The copy is taken before clear(). Re-adding each cluster stores it under the hash of its
		// current fields.
		Set<Cluster> clusters = new HashSet<Cluster>(getClusters());
		this.clusters.clear();

		for (Cluster cluster : clusters) {
			cluster.rebuild();
			add(cluster);
		}

		Set<Host> hosts = new HashSet<Host>(getHosts());
		this.hosts.clear();

		for (Host host : hosts) {
			// Only hosts whose parent is still this Root are added back. setParent(null) calls
			// remove, which finds nothing because the set was cleared, and then nulls the parent
			// before add reattaches the host.
			if (host.getParent() == this) {
				host.rebuild();
				host.setParent(null);
				add(host);
			}
		}
	}
}
