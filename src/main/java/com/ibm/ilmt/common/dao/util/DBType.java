package com.ibm.ilmt.common.dao.util;

/**
 * Indicates the kind of database server supported.
 *
 */
public enum DBType {
    DB2,
    MSSQL
}
