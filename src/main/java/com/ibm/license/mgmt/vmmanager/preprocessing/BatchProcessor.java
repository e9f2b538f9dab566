/*
 * Combines several preprocessors into one traversal of vmManager data. Children are registered
 * with add; preprocess hands each of them the root and then runs the inherited traversal, which
 * calls this class's cluster, host and guest hooks. Each hook forwards the item to the children in
 * the order they were added, and the first child that returns false hides that item from the
 * children after it. Only the children's hook methods and preprocessFinished are called, not their
 * own preprocess overrides.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The BatchProcessor allows to apply multiple <code>AbstractPreprocessor</code> on vmManager data.
 */
public class BatchProcessor extends AbstractPreprocessor
{
  private List<AbstractPreprocessor> processors = new ArrayList<>();

  @Override
  public void preprocess(Root root)
  {
    for (AbstractPreprocessor processor : processors) {
      // Children such as DeleteDisconnectedHosts call root.remove, so each one needs the root
      // before the traversal reaches it.
      processor.setRoot(root);
    }
    super.preprocess(root);
  }

  public void add(AbstractPreprocessor processor)
  {
    this.processors.add(processor);
  }

  @Override
  protected boolean processCluster(Cluster cluster)  {
    for (AbstractPreprocessor processor : processors) {
      if (!processor.processCluster(cluster)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected boolean processHost(Host host, Cluster parentCluster)  {
    for (AbstractPreprocessor processor : processors) {
      if (!processor.processHost(host, parentCluster)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected boolean processGuest(Guest guest, Host parentHost, Cluster parentCluster)  {
    for (AbstractPreprocessor processor : processors) {
      if (!processor.processGuest(guest, parentHost, parentCluster)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void preprocessFinished()
  {
    for (AbstractPreprocessor processor : processors) {
      processor.preprocessFinished();
    }
  }
}
