/*
 * Pairs each partition or virtualization kind with a fixed display label, which getName returns.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan;

/**
 * Enumeration for the LPAR type.
 *
 */
public enum LparType
{

	VM_WARE("VMware"),
	MSVS("MSVS"),
	HYPER_V("Hyper-V"),
	ZONE("Zone"),
	KERNEL_ZONE("Kernel-Zone"),
	LPAR("LPAR"),
	NPAR("NPAR"),
	VPAR("VPAR"),
	/**
	 * This constant's label is VPAR/NPAR, which does not match the constant name.
	 */
	VPAR_ON_LPAR("VPAR/NPAR");

	private String name;

	private LparType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
