package com.ibm.ilmt.core.actions.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;

public class CsvNames {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Generic "Yes" string.
     */
    static final String GENERAL_YES = "General.Yes";
    
    /**
     * Generic "No" string.
     */
    static final String GENERAL_NO = "General.No";

    static final String COLUMN_NAME_ROW_NUMBER = "ColumnName.RowNo";

    /**
     * Name of a part number.
     */
    public static final String COLUMN_NAME_PART_NUMBER = "ColumnName.PartNumber";

    /**
     * Name of a column.
     */
    public static final String COLUMN_NAME_IS_IMPORTED = "ColumnName.IsImported";

    public static final String COLUMN_NAME_COMMENTS = "ColumnName.Comments";

    /**
     * Name of a column.
     */
    public static final String COLUMN_NAME_PROD_INV_START = "ColumnName.ProdInvStart";

    /**
     * Name of a column.
     */
    public static final String COLUMN_NAME_PROD_INV_END = "ColumnName.ProdInvEnd";
    /**
     * Name of a column.
     */
    public static final String COLUMN_NAME_PUBLISHER_NAME = "ColumnName.PublisherName";

    public static final String COLUMN_NAME_IMPORTED_PART_NUMBERS = "ColumnName.ImportedPartNumbers";

    /**
     * Name of the "Product Name" column.
     */
    public static final String COLUMN_NAME_PRODUCT_NAME = "ColumnName.ProductName";

    /**
     * Name of the "Bundle Name" column.
     */
    public static final String COLUMN_NAME_BUNDLE_NAME = "ColumnName.BundleName";

    /**
     * Name of the "Product Metric" column.
     */
    public static final String COLUMN_NAME_PRODUCT_METRIC = "ColumnName.ProductMetric";

    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_LICENSE_PEAK_VALUE = "ColumnName.LicensePeakValue";

    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_PEAK_DATE = "ColumnName.LicensePeakDate";

    /**
     * Name of the bundle metric contribution column.
     */
    public static final String COLUMN_NAME_BUNDLE_METRIC_CONTRIBUTION = "ColumnName.FlexpointQuantity";

    /**
     * Label of the virtual column that shows date and time.
     */
    public static final String COLUMN_NAME_LICENSE_PEAK_VALUE_TIME = "ColumnName.LicensePeakValueTime";

    public static final String COLUMN_NAME_RECALCULATION_NEEDED = "ColumnName.RecalculationNeeded";

    /**
     * Name of the "Server Name" column.
     */
    public static final String COLUMN_NAME_SERVER_NAME = "ColumnName.ServerName";
    /**
     * Name of the "Current Name" column.When setting the server name to peak value.
     */
    public static final String COLUMN_NAME_CURRENT_SERVER_NAME = "ColumnName.CurrentServerName";

    public static final String COLUMN_NAME_PROCESSOR = "ColumnName.Processor";

    public static final String COLUMN_NAME_PROCESSOR_BRAND_STRING = "ColumnName.ProcessorBrandString";

    public static final String COLUMN_NAME_PVU_PER_CORE = "ColumnName.PvuPerCore";
    public static final String COLUMN_NAME_CUSTOM_PVU_PER_CORE = "ColumnName.CustomPvuPerCore";

    public static final String COLUMN_NAME_CPU_CORE_FULL_CAPACITY = "ColumnName.CpuCoreFullCapacity";

    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_PVU_FULL_CAPACITY = "ColumnName.PvuFullCapacity";


    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_CPU_CORE_SUB_CAPACITY_LIMIT = "ColumnName.CpuCoreSubCapacityLimit";

    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_CPU_CORE_SUB_CAPACITY = "ColumnName.CpuCoreSubCapacity";
    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_PVU_SUB_CAPACITY_LIMIT = "ColumnName.PvuSubCapacityLimit";

    /**
     * Name of the column.
     */
    public static final String COLUMN_NAME_PVU_SUB_CAPACITY = "ColumnName.PvuSubCapacity";


    public static final String COLUMN_NAME_SERVER_COMMENT = "ColumnName.ServerComment";

    public static final String COLUMN_NAME_VCPU = "ColumnName.VCPU";
    public static final String COLUMN_NAME_VCPU_UNLIMITED = "ColumnName.VCPU_UNLIMITED";
    public static final String COLUMN_NAME_VIRTUALIZATION_LAYER_ID = "ColumnName.VirtualizationLayerId";


    public static final String COLUMN_NAME_COMPUTER = "ColumnName.Computer";
    public static final String COLUMN_NAME_COMPUTER_DELETED ="ColumnName.ComputerDeleted";
    public static final String COLUMN_NAME_OS = "ColumnName.Os";
    public static final String COLUMN_NAME_IP_ADDRESS = "ColumnName.Ip_Address";

    public static final String COLUMN_NAME_PRODUCT_RELEASE = "ColumnName.ProductRelease";
    public static final String COLUMN_NAME_COMPONENT = "ColumnName.Component";
    public static final String COLUMN_NAME_PATH = "ColumnName.Path";
    public static final String COLUMN_NAME_UNCONFIRMED_PRODUCT_INSTANCE = "ColumnName.UnconfirmedProductInstance";
    public static final String COLUMN_NAME_LAST_SEEN = "ColumnName.LastSeen";
    public static final String COLUMN_NAME_EXCLUSION_COMMENT = "ColumnName.ExclusionComment";

    public static final String EXCLUSION_REASON_PREFIX = "ExclusionReason.";

    public static final String SERVER_COMMENT_INCOMPLETE ="ServerComment.Incomplete";
    public static final String SERVER_COMMENT_ALL_EXCLUDED ="ServerComment.AllExcluded";

    public static final String DATA_CONDITION_NOT_AVAILABLE = "DataCondition.NotAvailable";
    public static final String DATA_CONDITION_METRIC_NAME = "DataCondition.MetricName.";

    public static final String FLEX_NONE = "FlexPoint.NoneOption";

    private CsvNames() {
    }
}
