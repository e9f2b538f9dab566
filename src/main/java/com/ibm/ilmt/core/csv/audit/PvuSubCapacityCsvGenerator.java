package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetPvuSubCapacityDetailsAction;
import com.ibm.ilmt.core.beans.csv.CsvServerComment;
import com.ibm.ilmt.core.beans.csv.PvuSubCapacityCsvBean;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * (1) This class is responsible generating CSV file with PVU Sub-capacity
 * licensing report.
 * 
 * (2) The generated file includes following columns:
 * <br/> - Publisher Name;
 * <br/> - Imported part numbers;
 * <br/> - Product;
 * <br/> - Bundle Name;
 * <br/> - License peak value;
 * <br/> - License peak value time;
 * <br/> - Recalculation needed;
 * <br/> - Server Name;
 * <br/> - Processor;
 * <br/> - Processor Brand String;
 * <br/> - PVUs per core;
 * <br/> - Custom PVUs per Core;
 * <br/> - CPU core sub-capacity limit;
 * <br/> - CPU core sub-capacity;
 * <br/> - PVU sub-capacity limit;
 * <br/> - PVU sub-capacity;
 * <br/> - Server Comment;
 * <br/> - vCPU;
 * <br/> - Virtualization Layer ID;
 * <br/> - Computer;
 * <br/> - Computer: deleted;
 * <br/> - Computer OS;
 * <br/> - Computer IP address;
 * <br/> - Computer Product Release;
 * <br/> - Component;
 * <br/> - Component path;
 * <br/> - Unconfirmed product instance;
 * <br/> - Last seen;
 * <br/> - Exclusion Comment.
 * 
 */
public class PvuSubCapacityCsvGenerator extends AbstractAuditReportCsvGenerator<PvuSubCapacityCsvBean>
{

    /**
     * Copyright.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = PvuSubCapacityCsvGenerator.class.getName();

    private static final Comparator<PvuSubCapacityCsvBean> SUB_COMPARATOR = new Comparator<PvuSubCapacityCsvBean>()
    {
        @Override
        public int compare(PvuSubCapacityCsvBean o1, PvuSubCapacityCsvBean o2)
        {
            int result = o1.getProductName().compareTo(o2.getProductName());
            if (result == 0)
            {
                result = o1.getNodeName().compareTo(o2.getNodeName());
            }
            return result;
        }
    };

    private static final String GENERATOR_NAME = "pvu_sub_capacity";

    private static final int COLUMNS_NUMBER = 29;

    /**
     * Constructor of this class.
     * 
     * @param locale
     *            The locale of the HTR configuration.
     * @param encoding
     *            The encoding of text columns in the CSV file.
     * @param isWindows
     *            This flag implies if the output CSV file will be opened
     *            using MS Excel. If true, we need to do some work for CSV file
     *            to be really accepted by MS Excel.
     * @param hwmTableName
     *            The temporary DB table name used for HWM report.
     * @param computerGroupId
     *            The ID of the computer group that is used in this CSV export
     *            operation.
     * @param startDate
     *            The report start date.
     * @param endDate
     *            The report end date.
     * @param timeZone
     *            The time zone of choice.
     * @param sessionId
     *            The user session ID.
     * @param auditTempTableName
     *            The audit temporary table name.
     */
    public PvuSubCapacityCsvGenerator(Locale locale, String encoding, boolean isWindows, String hwmTableName, long computerGroupId, Date startDate, Date endDate, TimeZone timeZone, Long sessionId, String auditTempTableName)
    {
        super(locale, encoding, GENERATOR_NAME, "pvu_sub_capacity.csv", hwmTableName, computerGroupId, startDate, endDate, isWindows, timeZone, sessionId, auditTempTableName);
    }

    /**
     * Loads sub-capacity PVU licensing report.
     * 
     * @return List of rows of the report.
     * @throws IBMSlmException
     *             If any problem occurs.
     */
    @Override
    protected List<PvuSubCapacityCsvBean> loadTableData() throws IBMSlmException
    {
        LT.entry(CLASS_NAME, "loadTableData");

        GetPvuSubCapacityDetailsAction action = new GetPvuSubCapacityDetailsAction(hwmTableName, computerGroupId, startDate, endDate, auditTempTableName);
        action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);

        LT.exit(CLASS_NAME, "loadTableData");
        return action.getBeans();
    }

    /**
     * Gets column names in current Locale language.
     * 
     * @return The column names.
     */
    @Override
    protected String[] getColumnNames()
    {
        LT.entry(CLASS_NAME, "getColumnNames()");

        String[] columns = new String[COLUMNS_NUMBER];
        int counter = 0;
        columns[counter++] = getLocalizedString("ColumnName.PublisherName");
        columns[counter++] = getLocalizedString("ColumnName.ImportedPartNumbers");
        columns[counter++] = getLocalizedString("ColumnName.ProductName");
        columns[counter++] = getLocalizedString("ColumnName.BundleName");
        columns[counter++] = getLocalizedString("ColumnName.LicensePeakValue");
        columns[counter++] = getLocalizedString("ColumnName.LicensePeakValueTime");
        columns[counter++] = getLocalizedString("ColumnName.RecalculationNeeded");
        columns[counter++] = getLocalizedString("ColumnName.ServerName");
        columns[counter++] = getLocalizedString("ColumnName.Processor");
        columns[counter++] = getLocalizedString("ColumnName.ProcessorBrandString");
        columns[counter++] = getLocalizedString("ColumnName.PvuPerCore");
        columns[counter++] = getLocalizedString("ColumnName.CustomPvuPerCore");
        columns[counter++] = getLocalizedString("ColumnName.CpuCoreSubCapacityLimit");
        columns[counter++] = getLocalizedString("ColumnName.CpuCoreSubCapacity");
        columns[counter++] = getLocalizedString("ColumnName.PvuSubCapacityLimit");
        columns[counter++] = getLocalizedString("ColumnName.PvuSubCapacity");
        columns[counter++] = getLocalizedString("ColumnName.ServerComment");
        columns[counter++] = getLocalizedString("ColumnName.VCPU");
        columns[counter++] = getLocalizedString("ColumnName.VirtualizationLayerId");
        columns[counter++] = getLocalizedString("ColumnName.Computer");
        columns[counter++] = getLocalizedString("ColumnName.ComputerDeleted");
        columns[counter++] = getLocalizedString("ColumnName.Os");
        columns[counter++] = getLocalizedString("ColumnName.Ip_Address");
        columns[counter++] = getLocalizedString("ColumnName.ProductRelease");
        columns[counter++] = getLocalizedString("ColumnName.Component");
        columns[counter++] = getLocalizedString("ColumnName.Path");
        columns[counter++] = getLocalizedString("ColumnName.UnconfirmedProductInstance");
        columns[counter++] = getLocalizedString("ColumnName.LastSeen");
        columns[counter++] = getLocalizedString("ColumnName.ExclusionComment");

        LT.exit(CLASS_NAME, "getColumnNames()");
        return columns;
    }

    /**
     * Loads sub-capacity PVU licensing report from the action and prints it to
     * the CSV file.
     * 
     * @throws IBMSlmException
     *             If any problem occurs.
     * @throws IOException
     *             If any problem occurs.
     */
    @Override
    protected void loadAndPrintTableData() throws IBMSlmException, IOException
    {
        LT.entry(CLASS_NAME, "loadAndPrintTableData()");

        List<PvuSubCapacityCsvBean> list = loadTableData();

        // sort.
        Collections.sort(list, SUB_COMPARATOR);

        for (PvuSubCapacityCsvBean bean : list)
        {
            String[] items = new String[COLUMNS_NUMBER];
            int counter = 0;
            // Publisher Name
            items[counter++] = bean.getPublisherName();
            // Imported part numbers
            items[counter++] = bean.getImportedPartNumbers();
            // Product
            items[counter++] = bean.getProductName();
            // Bundle Name
            items[counter++] = (bean.getBundleId() == 0) ? getLocalizedString("FlexPoint.NoneOption") : bean.getBundleName();
            // License peak value
            items[counter++] = String.valueOf(bean.getProductPvus());
            // License peak value time
            items[counter++] = dateTimeOutputFormatWithMs.format(bean.getHwmTimestamp());
            // Recalculation needed
            items[counter++] = getBooleanText(bean.isRecalculationNeeded());
            // Server Name
            items[counter++] = bean.getNodeName();
            // Processor
            items[counter++] = bean.getProcessor();
            // Processor Brand String
            items[counter++] = bean.getProcessorBrandString();
            // PVUs per core
            items[counter++] = String.valueOf(bean.getPvuPerCore());
            // Custom PVUs per Core
            items[counter++] = getBooleanText(bean.isCustomPvuPerCore());
            // CPU core sub-capacity limit
            items[counter++] = String.valueOf(bean.getNodeCpuCoreSubCapLimit());
            // CPU core sub-capacity
            items[counter++] = String.valueOf(bean.getNodeCpuCoreSubCap());
            // PVU sub-capacity limit
            items[counter++] = String.valueOf(bean.getNodePvuSubCapLimit());
            // PVU sub-capacity
            items[counter++] = String.valueOf(bean.getNodePvuSubCap());
            // Server Comment
            String serverComment = "";
            if (CsvServerComment.ALL_EXCLUDED.equals(bean.getServerComment()))
            {
                serverComment = getLocalizedString("ServerComment.AllExcluded");
            }
            else if (CsvServerComment.INCOMPLETE.equals(bean.getServerComment()))
            {
                serverComment = getLocalizedString("ServerComment.Incomplete");
            }

            items[counter++] = serverComment;
            // VCPU:
            items[counter++] = formatDoubleWithUnlimited(bean.getVCPU());
            // VL ID:
            items[counter++] = String.valueOf(bean.getVmId());
            // Computer:
            items[counter++] = bean.getComputer();
            // Computer: deleted
            items[counter++] = getBooleanText(bean.isComputerDeleted());
            // Computer: OS
            items[counter++] = bean.getComputerOs();
            // Computer: IP address
            items[counter++] = bean.getComputerIpAddress();
            // Computer: Product Release
            items[counter++] = bean.getComputerProductRelease();
            // Component:
            items[counter++] = bean.getComputerComponentName();
            // Component path
            items[counter++] = bean.getComputerComponentPath();
            // Unconfirmed product instance:
            items[counter++] = getBooleanText(bean.isUnconfirmedProductInstance());
            String lastSeen = (bean.getComputerLastSeen() != null) ? dateTimeOutputFormat.format(bean.getComputerLastSeen()) : null;
            items[counter++] = lastSeen;

            short exclusionReason = bean.getComputerReason();
            String exclusionComment = bean.getComputerComment();
            // Exclusion comment; -1 means no exclusion reason
            items[counter++] = (exclusionReason == -1) ? "" : //
                    getLocalizedString("ExclusionReason." + exclusionReason) +
                            ((exclusionComment == null || exclusionComment.trim().length() == 0) ? "" : (": " + exclusionComment));

            printRow(items);
        }

        LT.exit(CLASS_NAME, "loadAndPrintTableData()");
    }
}
