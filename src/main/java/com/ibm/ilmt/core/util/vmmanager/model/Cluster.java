/*
 * A named group of Host objects in a model tree whose parent is a Root, with the parent and child
 * links kept in step from both sides. Adding a host first takes it away from any earlier Cluster
 * or Root parent and then points it at this cluster. Removing a host, or giving the cluster a null
 * parent, clears the link on both sides. Plain equality uses the name and the parent's check,
 * while deepEquals also compares every host in sorted order. rebuild rebuilds each host and adds
 * it back.
 */
package com.ibm.ilmt.core.util.vmmanager.model;

import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;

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

    public Cluster() {
    }

    public Set<Host> getHosts() {
        return Collections.unmodifiableSet(hosts);
    }

    public boolean add(Host host) {

        // ret is false when an equal host is already in the set, but the parent is still moved to
        // this cluster below.
        boolean ret = hosts.add(host);
        ModelObject prevParent = host.getParent();

        // Skipping the current parent stops a re-add from taking the host back out of this set.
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

    public boolean remove(Host host) {
        boolean ret = hosts.remove(host);
        // A host's parent is cleared only if it really was a member, so removing a host that is
        // not in the set leaves its parent alone.
        if (ret) {
            host.setParent(null);
        }

        return ret;
    }

    @Override
    public Root getParent() {
        return (Root) super.getParent();
    }

    @Override
    public void setParent(ModelObject parent) {
        // A parent that is not null and not a Root throws ClassCastException here.
        Root root = (Root) parent;

        // Detaching edits the root's cluster collection directly and returns early. If both the
        // old and new parent are null, nothing changes.
        if ((parent == null) && (this.parent != null)) {
            getParent().getClustersNoTrigger().remove(this);
            setParentNoTrigger(null);
            return;
        }

        if (root != null) {
            setParentNoTrigger(root);
            root.add(this);
        }
    }

    @Override
    public List<? extends ModelObject> getChildren() {
        // Returns a copy, so changing the list never changes the hosts set.
        List<ModelObject> children = new ArrayList<ModelObject>(hosts);
        return children;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append(String.format("\t[%s] extId=%s, name=%s, type=%s\n", this.getClass().getSimpleName(), this.getExtId(),
                this.getName(), this.getType()));

        for (Host host : hosts) {
            builder.append(String.format("%s\n", host));
        }

        return builder.toString();
    }

    public boolean deepEquals(Object obj) {
        if (!equals(obj)) {
            return false;
        }

        Cluster that = (Cluster) obj;

        // compare cluster hosts collections
        Set<Host> thatHosts = new TreeSet<Host>(that.getHosts());
        // Sorting both sets into TreeSets needs Host to be Comparable, and it lines the hosts up
        // so they can be compared pair by pair.
        Set<Host> thisHosts = new TreeSet<Host>(this.getHosts());

        if (thisHosts.size() != thatHosts.size()) {
            return false;
        }

        // compare the sorted host collections
        Iterator<Host> thisIter = thisHosts.iterator();
        Iterator<Host> thatIter = thatHosts.iterator();
        while (thisIter.hasNext() && thatIter.hasNext()) {
            Host thisHost = thisIter.next();
            Host thatHost = thatIter.next();

            if (!thisHost.deepEquals(thatHost)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, which fits equals, since equal clusters must have equal names.
        return this.getName() == null ? 0 : this.getName().hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof Cluster)) {
            return false;
        }
        return super.equals(that) && EqualsUtil.areEqual(this.getName(), ((Cluster) that).getName());
    }

    // Package private
    Set<Host> getHostsNoTrigger() {
        // Hands out the live set, so changes made through it skip the parent bookkeeping.
        return hosts;
    }

    // GETTERS ,SETTERS & AUX METHODS

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void rebuild() {
        // The hosts are copied before clear because add changes this.hosts inside the loop.
        Set<Host> hosts = new HashSet<Host>(getHosts());
        this.hosts.clear();

        for (Host host : hosts) {
            host.rebuild();
            // Clearing the parent first makes add skip its detach step.
            host.setParent(null);
            add(host);
        }
    }
}
