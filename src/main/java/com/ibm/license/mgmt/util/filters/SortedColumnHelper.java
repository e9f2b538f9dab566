package com.ibm.license.mgmt.util.filters;

import java.util.Map;

/**
 * Helper class for parsing sorted columns.
 * 
 */
public class SortedColumnHelper {

    /**
     * Prevent instantiation of util class
     */
    private SortedColumnHelper() { }

    /**
     * Returns SQL statement
     * @param append Sort functional word: "order by", "partition by", etc
     * @param afc sort info
     * @return generates string like "order by" col1 asc, col2 desc;
     */
    public static String getSortOrderStmt(final String append,
            final FiltersContainer afc) {
        if (afc == null) {
            return " ";
        } else {
            return getSortOrderStmt(append, afc.getSortedColumns());
        }
    }

    /**
     * Returns SQL statement
     * @param append Sort functional word: "order by", "partition by", etc
     * @param sortedColumns sort info
     * @return generates string like "order by" col1 asc, col2 desc;
     */
    public static String getSortOrderStmt(final String append,
            final Map<String, Boolean> sortedColumns) {
        final StringBuilder ret = new StringBuilder(" ");

        if (sortedColumns != null && sortedColumns.size() > 0) {
            ret.append(" ");
            ret.append(append);
            ret.append(" ");
            String prefix = "";

            for (Map.Entry<String, Boolean> entry : sortedColumns.entrySet()) {
                ret.append(prefix);
                prefix = ",";
                ret.append(" ");
                ret.append(entry.getKey());
                ret.append(" ");
                ret.append(entry.getValue() ? "asc" : "desc");
            }

            ret.append(" ");

        }

        return ret.toString();
    }
}
