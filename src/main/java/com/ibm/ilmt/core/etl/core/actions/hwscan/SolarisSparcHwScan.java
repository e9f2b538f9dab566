package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.hwinventory.MeasureBO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;
import com.ibm.ilmt.core.bl.hwinventory.VMBO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.SolarisPartialVMDAO;
import com.ibm.ilmt.core.dao.hwinventory.SolarisZoneInfoDAO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.ComponentID;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.LogicalDomain;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.Lpar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hardware scan processing for Solaris on SPARC.
 * When a partial scan is uploaded, the partial scan is merged with
 * the information already stored on the DB.
 *
 */

public class SolarisSparcHwScan extends SolarisHwScan {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private static final String CLASSNAME = SolarisSparcHwScan.class.getSimpleName();
	
	@Override
	protected NodeBO getNodeInfo() throws IBMSlmException, ParseException{
		
		NodeBO node=super.getNodeInfo();
		Lpar lpar = hwResult.getLpar();
		ComponentID compID = hwResult.getComponentID();			
		String hwSerial = compID.getHwSerial();
		String nodeName = null;
		
		if(hwSerial != null && hwSerial.length() != 0){
			nodeName = hwSerial;
		}			
				
		if(computerHw.isDsdEnabled()){
			nodeName = node.getName() + "-" + lpar.getSerialNumber();
		}else if(nodeName != null && !nodeName.equals(lpar.getSerialNumber()) && isGlobalZone() && !isLdom()){
			nodeName += "-" + lpar.getSerialNumber();
		}else if(isNonGlobalZone()){
			nodeName =  lpar.getSerialNumber();
		}
		
		if(nodeName != null){
			node.setName(nodeName);
			
			String nodeHash=EncryptionUtils.generateHash(node.getNodePart());
			node.setHash(nodeHash);
		}
		
		return node;
	}
	
	@Override
	protected MeasureBO getPartitionSolarisMeasure(String layerHash, long capacity) {
		return getMeasure(Metric.TOTAL_CORES.getId(), layerHash, capacity);
	}
	
	@Override
	protected MeasureBO getUnlimitedCoresSolarisMeasure(String layerHash, Lpar lpar) throws ParseException{
		return getMeasure(Metric.UNLIMITED_CORES.getId(), layerHash, lpar.getNodeCapacityInCores());
	}
	
	@Override
	protected long getKernelZoneCapacity(Lpar lpar) throws ParseException{
		return lpar.getLparCapacityInCores();
	}
	
	/**
	 * part done after the upload of the constant part
	 * @throws IBMSlmException 
	 */
	@Override
	protected void specificSolarisPlatformUploadPart() throws IBMSlmException, ParseException{
		
		if(isGlobalOnControlDomain){
			//check if I have to handle incomplete zone for the ldom
			List<LogicalDomain> domains= hwResult.getLogicalDomains();
			if (domains!=null && !domains.isEmpty()){
				for (LogicalDomain domain : domains) {
					String hostId = domain.getHostId();
					
					//process VMLayers for partial agent on Ldoms and entire whole partition
					//do not check if the global zone exists on the Ldom control domain
					boolean checkGlobalExistence = !domain.isLdomControl();
					processIncompleteLDOMLayers(hostId, true, checkGlobalExistence, false);
					
					//handle standard VMworkloads for domain
					SolarisZoneInfoDAO dao = DAOFactory.getOrCreate(SolarisZoneInfoDAO.class);
					Map<String, SolarisZoneInfoDAO.SolarisZoneInfoVO> zonesInfo = dao.findAllInfoByParentHostId(domain.getHostId());
					
					processIncompleteZoneLayers(Long.valueOf(hostId), null, domain, zonesInfo, null);
				}
			}
		} 
		//process VMlayers for agent on Ldoms
		else if(isGlobalOnLogicalDomain){
			String domainName = hwResult.getLpar().getSerialNumber();			
			processIncompleteLDOMLayers(domainName, true, false, true);
		}
		//process VMLayers for partial agent on partition
		//do not check the global existence
		else if(isGlobalWithoutLDOMs){
			 String nodeName = hwResult.getLpar().getSerialNumber();
			 processIncompleteLDOMLayers(nodeName, false, false, false);
		}
	}
	
	/**
	 * Handle the VM layers for the incomplete agents to be processed.
	 * @param serialNumber the serial number of domain or node 
	 * @param domainExists true if the VM layers should contain the domain layer
	 * @param checkGlobalExistence true if the existence of the global zone should be checked
	 * @param skipGlobal true if should skip the global
	 * @throws IBMSlmException
	 */
	private void processIncompleteLDOMLayers(String serialNumber, boolean domainExists,
											 boolean checkGlobalExistence, boolean skipGlobal) throws IBMSlmException {
		SolarisPartialVMDAO partialVMDAO = DAOFactory.getOrCreate(SolarisPartialVMDAO.class);
		List<SolarisPartialVMDAO.SolarisPartialVMVO> layersToHandle = partialVMDAO.findBySerialNumber(serialNumber);
		
		//if there is a global zone on this parent upload the VM layers and the measures.
		boolean globalExists = false;
		if(checkGlobalExistence){
			for (SolarisPartialVMDAO.SolarisPartialVMVO layer : layersToHandle) {
				if(layer.isGlobal()){
					globalExists = true;
					break;
				}
			}
		}else{
			globalExists = true;
		}
		
		if(globalExists){
			for (SolarisPartialVMDAO.SolarisPartialVMVO layer : layersToHandle) {
				if(skipGlobal && layer.isGlobal()){
					continue;
				}
				
				List<VMBO> newLayers = getVmLayers(layer, domainExists? serialNumber : null);
				VMBO.calculateLayerHashes(newLayers, node);
				uploadVmLayers(newLayers, layer.getAgentId(), node, scanDate);
				
				Map<Short, String> layerHashes = getLayerHashes(newLayers);
				List<MeasureBO> newMeasures = getMeasures(layer, layerHashes, !checkGlobalExistence);
				uploadMeasures(newMeasures);
				
				ComputerHwBO computer= ComputerHwBO.findByIDStatic(layer.getAgentId());
				if (computer!=null){
					computer.setNodeOid(node.getOid());
					computer.save();
				}
			}
		}else{
			LT.warning(CLASSNAME, "upload", "Agent on global zone on domain " + serialNumber + " did not upload scan. "
					+ "All agents on that domain stays in 'incomplete' state.");
		}
	}
	
	
	/**
	 * get the vm layers to be handled
	 * @param vo the partial VM to build the layers for
	 * @param domainName the domain name
	 * @return the vm layers
	 * @throws IBMSlmException 
	 */
	private List<VMBO> getVmLayers(SolarisPartialVMDAO.SolarisPartialVMVO vo, String domainName) throws IBMSlmException {
		
		LT.entry(CLASSNAME, "getVmLayers");
		List<VMBO> layers = new LinkedList<VMBO>();
		
		VMBO nodeLayer = getNodeLayer();
		layers.add(nodeLayer);
		
		if(domainName != null){
			VMBO domainLayer = new VMBO();
			domainLayer.setLayerName(domainName);
			domainLayer.setType(VMType.DOMAIN);
			layers.add(domainLayer);
		}
		
		if (vo.getSpName()!=null && !vo.getSpName().isEmpty() && vo.getSpCapacity()>0 && vo.getSpCapInCores()>0){
			VMBO spLayer = new VMBO();
			spLayer.setLayerName(vo.getSpName());
			spLayer.setType(VMType.SHARED_POOL);
			layers.add(spLayer);
		}
		
		VMBO layer = new VMBO();
		layer.setLayerName(vo.getName());
		layer.setType(VMType.LPAR);
		layer.setRun(true);
		layers.add(layer);
		LT.exit(CLASSNAME, "getVmLayers");
		return layers;
	}

	/**
	 * Get the new Measures for the state to be re-calculated.
	 * @param layer
	 * @param layerHashes
	 * @param isControlDomain 
	 * @return the new measures
	 */
	private List<MeasureBO> getMeasures(SolarisPartialVMDAO.SolarisPartialVMVO layer, Map<Short, String> layerHashes, boolean isControlDomain) {
		List<MeasureBO> newMeasures = new ArrayList<MeasureBO>();
		if (!isControlDomain && layer.isGlobal() && layerHashes.get(VMType.SHARED_POOL.getId())!=null){
			long spCapInCores = layer.getSpCapInCores();
			newMeasures.add(getMeasure(Metric.TOTAL_CORES.getId(), 
					layerHashes.get(Short.valueOf(VMType.SHARED_POOL.getId())), 
					spCapInCores));
		}
		if (layerHashes.get(VMType.LPAR.getId())!=null){
			long capInCores = layer.getCapInCores();
			newMeasures.add(getMeasure(Metric.TOTAL_CORES.getId(), 
					layerHashes.get(Short.valueOf(VMType.LPAR.getId())), 
					capInCores));
		}
		return newMeasures;
	}

}
