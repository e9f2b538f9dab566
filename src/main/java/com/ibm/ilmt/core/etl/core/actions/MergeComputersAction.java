/*
 * An ETL step that merges collected computer data into persistent tables and then links Kubernetes
 * cluster computers to node records. doAction runs the DAO insert and merge, clears Solaris
 * partial VM rows for deleted computers, then calls mergeKubernetesComputers. That method creates
 * a node once per computer and tags the computer with the k8s_cluster OS name, so later runs only
 * keep the node name in step with the hostname.
 */
package com.ibm.ilmt.core.etl.core.actions;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.KubernetesComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.dao.hwinventory.IBMComputerHwDAO;
import com.ibm.ilmt.core.dao.hwinventory.NodeDAO;
import com.ibm.ilmt.core.dao.hwinventory.SolarisPartialVMDAO;

import java.util.List;

public class MergeComputersAction extends AbstractAction {
    public static final String CLASSNAME = MergeComputersAction.class.getName();

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public MergeComputersAction() {
        setIsolation(1);
    }

    @Override
    protected void doAction() throws IBMSlmException {
        final String METHOD = "doAction"; //$NON-NLS-1$

        LT.enter(CLASSNAME, METHOD);

        IBMComputerHwDAO computerHwDAO = DAOFactory
                .getOrCreate(IBMComputerHwDAO.class);
        
        // The return codes of the insert and merge are only logged; nothing here branches on them.
        int ret = computerHwDAO.insertNewRowsFromComputersPersistent();
        LT.debug("return code of insertNewRowsFromComputersPersistent is " + ret);
        
        ret = computerHwDAO.mergeComputersData();
        LT.debug("return code of mergeComputersData is " + ret);
        
        SolarisPartialVMDAO solarisPartialVMDAO = DAOFactory
                .getOrCreate(SolarisPartialVMDAO.class);
        solarisPartialVMDAO.deleteForDeletedComputers();

        mergeKubernetesComputers();

        LT.exit(CLASSNAME, METHOD);
    }

    public void mergeKubernetesComputers() throws IBMSlmException {
        List<KubernetesComputerHwBO> icpComputers = KubernetesComputerHwBO.findKubernetesIcp();
        for (KubernetesComputerHwBO icpComputer : icpComputers) {
            NodeBO nodeBO = new NodeBO();
            // A computer counts as mapped only if it has a nonzero node oid and its full OS name
            // is exactly k8s_cluster. For example, nodeOid 5 with a null OS name takes the else
            // branch and gets a new node. A null node oid throws NullPointerException on
            // longValue.
            if (icpComputer.getNodeOid().longValue() != 0L
                    && icpComputer.getOsNameFull() != null && icpComputer.getOsNameFull().equals("k8s_cluster")) {
                nodeBO.load(icpComputer.getNodeOid());
                // this node was already mapped at a previous cycle
                if (!nodeBO.getName().equals(icpComputer.getHostname())) {
                    nodeBO.setName(icpComputer.getHostname());
                    nodeBO.save();
                }
            } else {
                // this node was not yet mapped, create a new node
                nodeBO.setName(icpComputer.getHostname());
                nodeBO.setCreationTime(icpComputer.getCreationTime());
                nodeBO.setPluginTime(icpComputer.getCreationTime());
                nodeBO.setTypeId(NodeDAO.NodeType.KUBERNETES_ICP.getId());
                nodeBO.setHash(EncryptionUtils.generateHash(nodeBO.getNodePart()));
                // The node is saved before its oid is copied to the computer. The computer's OS
                // name is then set to k8s_cluster, so the next run takes the mapped branch for it.
                nodeBO.save();
                icpComputer.setNodeOid(nodeBO.getOid());
                icpComputer.setOsNameFull("k8s_cluster");
                icpComputer.save();
            }
        } // for
    }
}
