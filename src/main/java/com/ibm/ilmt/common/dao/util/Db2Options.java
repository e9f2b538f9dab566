/*
 * Maps each option to the DB2 clause text its toString returns, for use when building temporary
 * table statements.
 */
package com.ibm.ilmt.common.dao.util;

public enum Db2Options {
    ON_COMMIT_DELETE_ROWS("on commit delete rows"),
    ON_ROLLBACK_DELETE_ROWS("on rollback delete rows"),
    NOT_LOGGED("not logged");
    
    /**
     * Default option set used by SessionTmpTable, in this order.
     */
    public static final Db2Options[] DELETE_ROWS = new Db2Options[]{ON_COMMIT_DELETE_ROWS, NOT_LOGGED, ON_ROLLBACK_DELETE_ROWS};
    
    private final String command;
    
    private Db2Options(String command) {
        this.command = command;
    }
    
    @Override
    public String toString(){
        return this.command;
    }
    
    
}
