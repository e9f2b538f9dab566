package com.ibm.license.mgmt.util.vmmanager.model;

import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Cluster extends ModelObject {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String CLUSTER_ID_NULL_OR_EMPTY = "CLUSTER_ID_NULL_OR_EMPTY";
	
	private String name;
	
	private final Set<Host> hosts = new HashSet<Host>();
	
	/*-------------------------------------------------
	 * Model object methods
	 *-------------------------------------------------
	 */

	/**
	 * @return unmodifiable set of hosts belonging to the cluster
	 * 
	 */
	public Set<Host> getHosts() {
		return Collections.unmodifiableSet(hosts);
	}
	
	/**
	 * Adds a host to the cluster
	 * @param host a host to add
	 * @return <code>true</code> when set of hosts changed
	 */
	public boolean add(Host host) {
		boolean ret = hosts.add(host);
		
		//delete the host from previous location
		ModelObject prevParent = host.getParent();
		if(prevParent != null && prevParent != this) {
			if(prevParent instanceof Cluster) {
				((Cluster)prevParent).remove(host);
			}
			else if(prevParent instanceof Root){
				((Root)prevParent).remove(host);
			}
		}
		
		//set the cluster as a new parent to the given child
		host.setParentNoTrigger(this);
		
		return ret;
	}
	
	/**
	 * Removes the given host from this cluster
	 * @param host a host to remove
	 * @return <code>true</code> when set of hosts changed
	 */
	public boolean remove(Host host) {
		boolean ret = hosts.remove(host);
		
		// The parent is cleared only when the host was actually a member, so a foreign host keeps
		// its parent.
		if(ret) {
			host.setParent(null);
		}
		
		return ret;
	}

	/**
	 * Get the parent of this cluster
	 */
	@Override
	public Root getParent() {
		return (Root) super.getParent();
	}

	/**
	 * Sets the parent of this cluster
	 */
	@Override
	public void setParent(ModelObject parent) {
		// Any non-null parent that is not a Root fails with a ClassCastException.
		Root root = (Root) parent;
		
		// A null parent when already detached does nothing.
		if(parent == null && this.parent != null) {
			(getParent()).getClustersNoTrigger().remove(this);
			setParentNoTrigger(null);
			return;
		}
		
		if(root != null) {
			// Update this clusters parent.
			setParentNoTrigger(root);
			
			// Update cluster on parent.
			root.add(this);
		}
	}

	/**
	 * @return list of children
	 */
	@Override
	public List<? extends ModelObject> getChildren() {
		// Returns a copy, so changes to the list do not affect the cluster.
		List<ModelObject> children = new ArrayList<ModelObject>(hosts);
		return children;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(String.format("\t[%s] extId=%s, name=%s, type=%s\n", 
				this.getClass().getSimpleName(), 
				this.getExtId(), this.getName(), this.getType()));
		for(final Host h : hosts) {
			builder.append(String.format("%s\n",  h));
		}
		
		return builder.toString();
	}
	
	/**
	 * Checks if the two objects are equal from its property perspective. This method
	 * assumes that child nodes are complete for the current instance.
	 * 
	 * @param obj
	 * @return true if equal, false otherwise
	 */
	public boolean deepEquals(Object obj) 
	{
		// First check is if this is equal..
		if (!this.equals(obj)) 
		{
			return false;
		}
		
		Cluster that = (Cluster)obj;
		// Both sides are sorted so that hosts are compared pairwise in the same order; hosts that
		// compare as equal collapse into one entry.
		Set<Host> thatHosts = new TreeSet<Host>(that.getHosts());
		Set<Host> thisHosts = new TreeSet<Host>(this.getHosts()); 
		
		if (thisHosts.size() != thatHosts.size())
		{
			return false;
		}
		else
		{
			Iterator<Host> thisIter = thisHosts.iterator();
			Iterator<Host> thatIter = thatHosts.iterator();
			while (thisIter.hasNext()&&thatIter.hasNext()) 
			{
				Host thisHost = thisIter.next();
				Host thatHost = thatIter.next();
				
				if (!thisHost.deepEquals(thatHost))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public int hashCode() 
	{
		// Only the name is hashed, which stays consistent with equals since equal clusters need
		// equal names.
		return (this.getName() == null) ? 0 : this.getName().hashCode();
	}
	
	@Override
	public boolean equals(Object that) 
	{
		if (!(that instanceof Cluster)) 
		{
			return false;
		}
		return super.equals(that) 
				&& EqualsUtil.areEqual(this.getName(), ((Cluster) that).getName());
	}
	
	/*-------------------------------------------------
	 * Package access methods
	 *-------------------------------------------------
	 */
	
	/*
	 * Returns the backing set of hosts, without any wrapping
	 */
	Set<Host> getHostsNoTrigger() {
		// Changes made through this set skip the parent bookkeeping done by add and remove.
		return hosts;
	}
	
	/*-------------------------------------------------
	 * Cluster class methods
	 *-------------------------------------------------
	 */
	
	/**
	 * Returns the short name for the Cluster
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the short name for the Cluster
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Rebuilds this object by: 
	 * - recursively rebuilding hosts
	 * - replacing hosts' parent by this cluster 
	 */
	public void rebuild() {
		// A copy is taken first because getHosts returns a view of the same set, which the clear
		// below would empty.
		Set<Host> hosts = new HashSet<Host>(getHosts());
		this.hosts.clear();
		
		for(final Host h : hosts) {
			// Hosts are rebuilt before being re-added, so each lands in the hash bucket for its
			// current state.
			h.rebuild();
			h.setParent(null);
			this.add(h);
		}
	}
	
}
