package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetRvuFullCapacityDetailsAction;
import com.ibm.ilmt.core.beans.csv.CsvServerComment;
import com.ibm.ilmt.core.beans.csv.RvuFullCapacityCsvBean;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * (1) This class is responsible generating CSV file with RVU full capacity
 * licensing report.
 * 
 * (2) The generated file includes following columns:
 * <br/> - Publisher Name;
 * <br/> - Imported part numbers;
 * <br/> - Product;
 * <br/> - Bundle Name;
 * <br/> - License peak value (full capacity);
 * <br/> - License peak value time (full capacity);
 * <br/> - Recalculation needed;
 * <br/> - Server Name;
 * <br/> - Processor;
 * <br/> - Processor Brand String;
 * <br/> - CPU core full capacity;
 * <br/> - Server Comment;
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
public class RvuFullCapacityCsvGenerator extends AbstractAuditReportCsvGenerator<RvuFullCapacityCsvBean>
{
    /**
     * Copyright.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String GENERATOR_NAME = "rvu_full_capacity";

    private static final String CLASS_NAME = RvuFullCapacityCsvGenerator.class.getName();

    private static final Comparator<RvuFullCapacityCsvBean> FULL_COMPARATOR = new Comparator<RvuFullCapacityCsvBean>()
    {
        @Override
        public int compare(RvuFullCapacityCsvBean o1, RvuFullCapacityCsvBean o2)
        {
            int result = o1.getProductName().compareTo(o2.getProductName());
            if (result == 0)
            {
                result = o1.getNodeName().compareTo(o2.getNodeName());
            }
            return result;
        }
    };

    private static final int COLUMNS_NUMBER = 23;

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
    public RvuFullCapacityCsvGenerator(Locale locale, String encoding, boolean isWindows, String hwmTableName, long computerGroupId, Date startDate, Date endDate, TimeZone timeZone, Long sessionId, String auditTempTableName)
    {
        super(locale, encoding, GENERATOR_NAME, "rvu_full_capacity.csv", hwmTableName, computerGroupId, startDate, endDate, isWindows, timeZone, sessionId, auditTempTableName);
    }

    /**
     * Loads full capacity RVU licensing report.
     * 
     * @return List of rows of the report.
     * @throws IBMSlmException
     *             If any problem occurs.
     */
    @Override
    protected List<RvuFullCapacityCsvBean> loadTableData() throws IBMSlmException
    {
        LT.entry(CLASS_NAME, "loadTableData");

        GetRvuFullCapacityDetailsAction action = new GetRvuFullCapacityDetailsAction(hwmTableName, computerGroupId, startDate, endDate, auditTempTableName);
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
        columns[counter++] = getLocalizedString("ColumnName.CpuCoreFullCapacity");
        columns[counter++] = getLocalizedString("ColumnName.ServerComment");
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
     * Loads full RVU licensing report from the action and prints it to the CSV
     * file.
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

        List<RvuFullCapacityCsvBean> list = loadTableData();

        // sort.
        Collections.sort(list, FULL_COMPARATOR);

        for (RvuFullCapacityCsvBean bean : list)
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
            // License peak value (full capacity)
            items[counter++] = String.valueOf(bean.getProductRvus());
            // License peak value time (full capacity)
            items[counter++] = dateTimeOutputFormatWithMs.format(bean.getHwmTimestamp());
            // Recalculation needed
            items[counter++] = getBooleanText(bean.isRecalculationNeeded());
            // Server Name
            items[counter++] = bean.getNodeName();
            // Processor
            items[counter++] = bean.getProcessor();
            // Processor Brand String
            items[counter++] = bean.getProcessorBrandString();
            // CPU core full capacity
            items[counter++] = String.valueOf(bean.getNodeCpuCoreFullCap());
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
