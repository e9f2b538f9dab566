package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO.AgentVmRelVO;
import com.ibm.ilmt.core.dao.hwinventory.IBMComputerHwDAO;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO.VMVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Business Object for the record in table Computer. This is the object where the hardware data for a computer
 * is stored.
 */
public class ComputerHwBO extends BO
{

	@Override
	public String toString()
	{
		return (this.vo == null) ? "null" : this.vo.toString();
	}

	protected IBMComputerHwDAO.ComputerHwVO vo = null;

	public ComputerHwBO()
	{
		vo = new IBMComputerHwDAO.ComputerHwVO();
	}

	public ComputerHwBO(IBMComputerHwDAO.ComputerHwVO hwVo)
	{
		this.vo = hwVo;
	}

	public void save() throws IBMSlmException
	{
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		computerHwDAO.save(vo, vo.getOid());
	}
	
	public static void updateLastManagedUpdate(Set<Long> agentIds, Date date) throws IBMSlmException
	{
		DAOFactory.getOrCreate(IBMComputerHwDAO.class).updateLastManagedUpdate(agentIds, date);
	}

	/**
	 * This search is based on PK
	 * 
	 * @param computerOid
	 * @throws IBMSlmException
	 */
	public ComputerHwBO findByID(long computerOid) throws IBMSlmException
	{
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		IBMComputerHwDAO.ComputerHwVO resultVo = (IBMComputerHwDAO.ComputerHwVO) computerHwDAO.load(computerOid);
		if (resultVo != null)
		{
			return new ComputerHwBO(resultVo);
		}
		return null;

	}
	
	/**
	 * This search is based on PK
	 * This loads the vo with all fields filled - notably also UUID.
	 * 
	 * This should be used only when required, otherwise load() should be used
	 * @param computerOid
	 * @throws IBMSlmException
	 */
	public static ComputerHwBO findByIDWithUUID(long computerOid) throws IBMSlmException
	{
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		IBMComputerHwDAO.ComputerHwVO resultVo = computerHwDAO.findByIDWithUUID(computerOid);
		if (resultVo != null)
		{
			return new ComputerHwBO(resultVo);
		}
		return null;

	}

	/**
	 * This search is based on PK
	 * 
	 * @param computerOid
	 * @throws IBMSlmException
	 */
	public static ComputerHwBO findByIDStatic(long computerOid) throws IBMSlmException
	{
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		IBMComputerHwDAO.ComputerHwVO resultVo = (IBMComputerHwDAO.ComputerHwVO) computerHwDAO.load(computerOid);
		if (resultVo != null)
		{
			return new ComputerHwBO(resultVo);
		}
		return null;

	}

	/**
	 * Find the vTech-physical host of the node represented by the <code>nodeId</code>. There can be at most one vTech-physical host returned. The
	 * vTech-physical host is identified by isVtechHost().
	 * 
	 * @param nodeId node id
	 * @return the vTech-physical host
	 * @throws IBMSlmException if an exception occurs
	 */
	public static ComputerHwBO findVTechPhysicalHostByNodeId(long nodeId) throws IBMSlmException
	{
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		IBMComputerHwDAO.ComputerHwVO vo = computerHwDAO.findVTechPhysicalHostByNodeId(nodeId);
		if (vo != null)
		{
			return new ComputerHwBO(vo);
		}
		return null;
	}

	/**
	 * Finds one of the potential vTech-physical host based on hostname, serial number and hardware model.
	 * 
	 * @param hostname           fqdn of the computer
	 * @param serialNumber       serial number of the computer
	 * @param hardwareModel      hardware model of the computer
	 * @return one of the potential vTech-physical host, null if any of the parameter is null
	 * @throws IBMSlmException if an exception occurs
	 */
	public static ComputerHwBO findPotentialVTechPhysicalHostComputer(String hostname, String serialNumber, String hardwareModel)
			throws IBMSlmException
	{
		if (hostname == null || serialNumber == null || hardwareModel == null)
			return null;

		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		IBMComputerHwDAO.ComputerHwVO vo = computerHwDAO.findPotentialVTechPhysicalHostComputer(hostname, serialNumber, hardwareModel);
		if (vo != null)
		{
			return new ComputerHwBO(vo);
		}
		return null;
	}

	public Date getLastSeen()
	{
		return vo.getLastSeen();
	}

	public void setLastSeen(Date lastSeen)
	{
		vo.setLastSeen(lastSeen);
	}

	public Date getCreationTime()
	{
		return vo.getCreationTime();
	}

	public void setCreationTime(Date creationTime)
	{
		vo.setCreationTime(creationTime);
	}

	public Long getOid()
	{
		return vo.getOid();
	}

	public Long getNodeOid()
	{
		return vo.getNodeId();
	}

	public String getOsNameFull()
	{
		return vo.getOsNameFull();
	}

	public boolean isDsdEnabled()
	{
		return vo.isDsdEnabled();
	}

	public void setComputerOid(long oid)
	{
		vo.setComputerId(oid);
	}

	public void setNodeOid(long oid)
	{
		vo.setNodeId(oid);
	}

	public void setOsNameFull(String osName)
	{
		vo.setOsNameFull(subsrt(osName, 254));
	}

	public void setDsdEnabled(boolean isDsd)
	{
		vo.setDsdEnabled(isDsd);
	}

	/**
	 * Detach VM(AgentVMRel) from IBMComputer if last managed update is lower than given boundary date.
	 * 
	 * <p>
	 * This operation detach Computer from VM, by setting endTime field for current AgentVMRel(in Computer)
	 * and creating new AgentVMRel to a fake VM on a fake node
	 * 
	 * @return Number of changes
	 * @throws IBMSlmException if an error occurs
	 */
	public int detachComputersWithManagedUpdateLowerThan(Timestamp boundaryDate, Timestamp currentDate) throws IBMSlmException
	{
		IBMComputerHwDAO computerHwDAO = DAOFactory.getOrCreate(IBMComputerHwDAO.class);
		AgentVmRelDAO agentVmRelDAO = DAOFactory.getOrCreate(AgentVmRelDAO.class);
		VMDAO vmDAO = DAOFactory.getOrCreate(VMDAO.class);

		int result = 0;
		List<IBMComputerHwDAO.ComputerHwVO> computerToBeDetached = computerHwDAO.findAllWithManagedUpdateLowerThan(boundaryDate, false);
		for (IBMComputerHwDAO.ComputerHwVO vo : computerToBeDetached)
		{
			// For single computer, find current VM relation
			AgentVmRelVO agtVMRelCurrent = agentVmRelDAO.getAgtVmRelAtTime(vo.getComputerId(), currentDate);
			if (agtVMRelCurrent != null) 
			{
				VMVO vmCurrect = (VMVO) vmDAO.load(agtVMRelCurrent.getVmOid());
				if (!vmCurrect.getLayerName().startsWith("TLM_VM_")) 
				{
					String FakeSerialNumber = "TLM_VM_" + vmCurrect.getLayerName();

					NodeBO newNode = NodeBO.findByName(FakeSerialNumber);
					
					if (newNode == null) 
					{
						//create new node related with new VM and Agent -> CN
						newNode = createX86NewFakeNode(currentDate, FakeSerialNumber);
					}
					
					//get vmbo for node, if empty then create new VMBO and related with newly created node
					List<VMBO> layers = VMBO.findByNameAndType(FakeSerialNumber, VMType.NODE);
					VMBO newVM;
					if (layers.isEmpty()) 
					{
						newVM = createNewFakeVM(FakeSerialNumber, newNode);
					} else 
					{
						newVM = layers.get(0);
					}
	
					// now set end date as current date of last vm relation
					agentVmRelDAO.updateEndTime(vo.getComputerId(), agtVMRelCurrent.getVmOid(), currentDate);
		
					// create relation Node -> CN
					AgentVmRelVO agtVmRelVO = new AgentVmRelVO(vo.getComputerId(), newVM.getOid(), currentDate, DBUtility.GMT_MAX_END_TIMESTAMP);
					agentVmRelDAO.insert(agtVmRelVO);
	
					// Finally update node associated with detached computer to fake node
					vo.setNodeId(newNode.getOid());
					
					result++;
					result += runDetachComputersOptionalProcessing(vmCurrect,newVM,currentDate,newNode);
				}
			}
			
			vo.setLastManagedUpdate(null);
			
			computerHwDAO.save(vo, vo.getOid());
		}

		return result;
	}

	/**
	 * Extra processing during running of Detach computer - can be overridden in subclasses.
	 * 
	 * The default implementation does nothing.
	 * @return number of additional changes
	 * @throws IBMSlmException
	 */
	protected int runDetachComputersOptionalProcessing(VMVO vmCurrect, VMBO newVM, Timestamp currentDate, NodeBO node) throws IBMSlmException {
		return 0;
	}
	
	
	protected static VMBO createNewFakeVM(String layerName, NodeBO node) throws IBMSlmException
	{
		VMBO newVM = new VMBO();
		newVM.setDepth((short) 0);
		newVM.setLayerName(layerName);
		newVM.setNodeOid(node.getOid());
		newVM.setRun(false);
		newVM.setType(VMType.NODE);
		List<VMBO> layers = new ArrayList<VMBO>();
		layers.add(newVM);
		VMBO.calculateLayerHashes(layers, node);
		VMBO.insertHostLayerOnly(newVM);
		return newVM;
	}
	
	
	protected static NodeBO createX86NewFakeNode(Timestamp creationTime, String serialNumber) throws IBMSlmException
	{
		NodeBO newNode = new NodeBO();
		newNode.setHardwareManufacturer("-");
		newNode.setHardwareModel("-");
		newNode.setHardwareManufacturer("-");
		newNode.setName(serialNumber);
		newNode.setTag(serialNumber);
		newNode.setPlatform("x86");
		newNode.setCreationTime(creationTime);
		newNode.setHash(EncryptionUtils.generateHash(newNode.getNodePart()));
		newNode.save();
		return newNode;
	}

	public void setLastManagedUpdate(Date lastManagedUpdate)
	{
		vo.setLastManagedUpdate(lastManagedUpdate);
	}

	public Date getLastManagedUpdate()
	{
		return vo.getLastManagedUpdate();
	}

 	public boolean isManagedByManager()
	{
		return vo.getLastManagedUpdate() != null;
	}
 	
 	public boolean isVTechHost()
 	{
 		return vo.isVTechHost();	
 	}
 	
 	public void setVTechHost(boolean vtechHost)
 	{
 		vo.setVTechHost(vtechHost);
 	}
 	
 	public String getUuid()
 	{
 		return vo.getUuid();
	}
 	
}
