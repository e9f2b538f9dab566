/*
 * Writes the RVU sub-capacity audit CSV. loadAndPrintTableData loads beans, sorts them by product
 * and then server, and prints each as a 25-cell row whose order mirrors the headers from
 * getColumnNames. Both arrays are sized by COLUMNS_NUMBER and filled through a running counter, so
 * adding a column means changing the constant, the header list and the row builder together.
 * Constructor arguments, including the HWM and audit temporary table names, pass straight to the
 * base generator.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.beans.csv.CsvServerComment;
import com.ibm.ilmt.core.beans.csv.RvuSubCapacityCsvBean;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class AbstractRvuSubCapacityCsvGenerator extends AbstractAuditReportCsvGenerator<RvuSubCapacityCsvBean> {

    private static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    private static final String CLASS_NAME = AbstractRvuSubCapacityCsvGenerator.class.getName();
    /**
     * Orders by product name, then node name, both with String.compareTo, so ordering is
     * case-sensitive and a null name throws NullPointerException.
     */
    private static final Comparator<RvuSubCapacityCsvBean> SUB_COMPARATOR = new Comparator<RvuSubCapacityCsvBean>() {
        @Override
        public int compare(RvuSubCapacityCsvBean o1, RvuSubCapacityCsvBean o2) {
            int result = o1.getProductName().compareTo(o2.getProductName());
            if (result != 0) {
                return result;
            } else {
                return o1.getNodeName().compareTo(o2.getNodeName());
            }
        }
    };

    /**
     * Equals the number of headers and of cells per row; one assignment too many throws
     * ArrayIndexOutOfBoundsException, one too few leaves a null last cell.
     */
    private static final int COLUMNS_NUMBER = 25;
    
    protected Set<Long> flexIds;

    public AbstractRvuSubCapacityCsvGenerator(Locale locale, final String encoding, boolean isWindows, final String hwmTableName, final long computerGroupId,
            final Date startDate, final Date endDate, TimeZone timeZone, Long sessionId, String generatorName, String auditTempTableName) {
    	// The file name is generatorName plus ".csv".
    	super(locale, encoding, generatorName, generatorName + ".csv", hwmTableName, computerGroupId, startDate, endDate, isWindows, timeZone, sessionId,
    			 auditTempTableName);
    }

    @Override
    protected  String[] getColumnNames() {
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
        columns[counter++] = getLocalizedString("ColumnName.CpuCoreSubCapacityLimit");
        columns[counter++] = getLocalizedString("ColumnName.CpuCoreSubCapacity");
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

    @Override
    protected void loadAndPrintTableData() throws IBMSlmException, IOException {
        LT.entry(CLASS_NAME, "loadAndPrintTableData()");

        List<RvuSubCapacityCsvBean> list = loadTableData();
        
        // Sorting happens in place, so loadTableData must return a modifiable list; rows for one
        // product come out together, ordered by server.
        Collections.sort(list, SUB_COMPARATOR);
        
        for (RvuSubCapacityCsvBean bean : list) {
            String[] items = new String[COLUMNS_NUMBER];
            
            int counter = 0;
            items[counter++] = bean.getPublisherName();    
            items[counter++] = bean.getImportedPartNumbers();
            items[counter++] = bean.getProductName();
            // Bundle id 0 is shown as the localized none option instead of a bundle name.
            items[counter++] = bean.getBundleId() == 0 ? getLocalizedString("FlexPoint.NoneOption") : bean.getBundleName();
            items[counter++] = String.valueOf(bean.getProductRvus());
            // The peak time is written with milliseconds, while the last-seen column further on
            // uses dateTimeOutputFormat.
            items[counter++] = dateTimeOutputFormatWithMs.format(bean.getHwmTimestamp());
            items[counter++] = getBooleanText(bean.isRecalculationNeeded());
            items[counter++] = bean.getNodeName();
            items[counter++] = bean.getProcessor();
            items[counter++] = bean.getProcessorBrandString();
            items[counter++] = String.valueOf(bean.getNodeCpuCoreSubCapLimit());
            items[counter++] = String.valueOf(bean.getNodeCpuCoreSubCap());
            
            // Only the two known comment values get text; any other value, null included, leaves
            // the cell empty, and equals is called on the constants so a null comment causes no
            // exception.
            String serverComment = "";
            if (CsvServerComment.ALL_EXCLUDED.equals(bean.getServerComment())) {
                serverComment = getLocalizedString("ServerComment.AllExcluded");
            } else if (CsvServerComment.INCOMPLETE.equals(bean.getServerComment())) {
                serverComment = getLocalizedString("ServerComment.Incomplete");
            }
            items[counter++] = serverComment;

            items[counter++] = formatDoubleWithUnlimited(bean.getVCPU());
            items[counter++] = String.valueOf(bean.getVmId());
            items[counter++] = bean.getComputer();
            items[counter++] = getBooleanText(bean.isComputerDeleted());
            items[counter++] = bean.getComputerOs();
            items[counter++] = bean.getComputerIpAddress();
            items[counter++] = bean.getComputerProductRelease();
            items[counter++] = bean.getComputerComponentName();
            items[counter++] = bean.getComputerComponentPath();
            items[counter++] = getBooleanText(bean.isUnconfirmedProductInstance());
            // A null last-seen date yields a null cell instead of formatted text.
            items[counter++] = bean.getComputerLastSeen() != null ? dateTimeOutputFormat.format(bean.getComputerLastSeen()) : null;
            short exclusionReason = bean.getComputerReason();
            String exclusionComment = bean.getComputerComment();
            // Reason -1 gives an empty cell; otherwise the reason's text is looked up by key, so
            // reason 3 uses "ExclusionReason.3". A non-blank comment is appended after ": ", while
            // a null or whitespace-only comment adds nothing.
            items[counter++] = exclusionReason == -1 ? "" : getLocalizedString("ExclusionReason." + exclusionReason) + 
                    (exclusionComment == null || exclusionComment.trim().length() == 0 ? "" : ": " + exclusionComment);
            
            // printRow receives the cells in array order, which is why items must follow the
            // header order.
            printRow(items);
        }
        
        LT.exit(CLASS_NAME, "loadAndPrintTableData()");
    }
}
