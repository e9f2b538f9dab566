/*
 * Creates a randomly named DB2 temporary table on a given connection, fills its single bigint id
 * column with the supplied ids in one batch, and offers a subquery string selecting them. The
 * constructor does the create and insert; close drops the table by name but leaves the connection
 * open. Statement text is built from placeholder templates filled with the table and column names,
 * and table options default to the DELETE_ROWS set.
 */
package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

public class SessionTmpTable extends DBTransformUtility implements AutoCloseable {

    /**
     * Shared by all instances; seeded once with the class load time.
     */
    private static final Random generator = new Random(System.currentTimeMillis());
    private static final char[] SHORT_ALPHABET = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T'};

    /**
     * Literal token replaced by the table name; its percent signs carry no special meaning in a
     * regex, so replaceAll treats it as plain text.
     */
    private static final String TABLE_NAME_PLACEHOLDER = "%tababalenaname%";
    private static final String COLUMN_NAME_PLACEHOLDER = "%columnname%";

    private static final String[] DEFAULT_DB2_OPTIONS = Stream.of(Db2Options.DELETE_ROWS).map(Db2Options::toString).toArray(String[]::new);
    private static final String ID_LONG_COLUMN = " id bigint not null ";

    private static final String SQL_INSERT_LONGS = "insert into " + TABLE_NAME_PLACEHOLDER + " ( id ) values (?) ";
    private static final String SQL_SELECT_FROM_TEMP_TABLE = " select " + COLUMN_NAME_PLACEHOLDER + " from ";
    private static final String SQL_DROP_TEMP_TABLE = "drop table ";


    /**
     * Initialized before any constructor body runs, so the table creation below already has a
     * name.
     */
    private String tableName = prepareRandomTableName();

    private Connection con;

    private String columnName;

    public SessionTmpTable(Connection con, Collection<Long> ids) throws SQLException {
        this.con = con;
        // Must match the column created in createSessionTableWithLong, since returnSelect selects
        // this name.
        this.columnName = "id";
        createSessionTableWithLong(ids);
    }

    public SessionTmpTable(Connection con, short[] ids) throws SQLException {
        this.con = con;
        this.columnName = "id";
        createSessionTableWithLong(collectionFromTable(ids));
    }

    private Collection<Long> collectionFromTable(short[] ids) {
        List<Long> l = new LinkedList<Long>();

        // Each short widens to long without loss.
        for (long id : ids) {
            l.add(id);
        }

        return l;
    }

    /**
     * For example, with table name PREFIXC123C12 this gives " select id from PREFIXC123C12".
     */
    public String returnSelect() {
        return SQL_SELECT_FROM_TEMP_TABLE.replace(COLUMN_NAME_PLACEHOLDER, this.columnName) + tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String returnSurroundedSelect() throws SQLException {
        return "(" + returnSelect() + " )";
    }

    private void createSessionTableWithLong(Collection<Long> ids, Db2Options... potentialDB2Options) throws SQLException {
        PreparedStatement stmt = null;


        try {
            // An empty varargs array means no options were passed, so the three default clauses
            // are used.
            String[] db2Options = potentialDB2Options.length == 0 ? DEFAULT_DB2_OPTIONS
                    : Stream.of(potentialDB2Options).map(Db2Options::toString).toArray(String[]::new);
            stmt = this.con.prepareStatement(
                    createSessionTable(
                            tableName,
                            "( id bigint not null )",
                            db2Options
                    )
            );
            stmt.executeUpdate();
            // Closed here because the variable is reused for the insert; the finally block only
            // closes whichever statement it holds last.
            DBUtility.close(stmt);

            stmt = this.con.prepareStatement(SQL_INSERT_LONGS.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));


            // One batch entry per id, sent together; an empty collection adds no entries.
            for (Long id : ids) {
                DBUtility.setLong(stmt, 1, id);
                DBUtility.addBatchUpdate(stmt);
            }

            DBUtility.sendBatchUpdate(stmt);

        } finally {
            DBUtility.close(stmt);
        }
    }


    @Override
    public void close() {
        dropSessionTableByName(this.con, tableName);
    }


    /**
     * Blank or null names return at once. Any SQLException from the drop is swallowed, so close
     * never fails, and the statement is closed either way.
     */
    public static void dropSessionTableByName(Connection conn, String tableName) {
        PreparedStatement stmt = null;
        if (tableName == null || tableName.trim().equals("")) {
            return;
        }
        try {
            stmt = conn.prepareStatement(SQL_DROP_TEMP_TABLE + tableName);
            stmt.executeUpdate();
        } catch (SQLException e) {}
        finally {
            DBUtility.close(stmt);

        }
    }

    /**
     * Builds prefix, a random letter from A to T, then a random non-negative int with every
     * occurrence of one chosen digit replaced by that letter. For example, 123412 with digit 4 and
     * letter C yields prefix + "C123C12".
     */
    private static String prepareRandomTableName() {
        StringBuilder sb = new StringBuilder(sessionTablePrefix());
        String partName = String.valueOf(generator.nextInt(Integer.MAX_VALUE));
        int index = generator.nextInt(partName.length());
        String numberToReplace = String.valueOf(partName.charAt(index));
        String letter = String.valueOf(SHORT_ALPHABET[generator.nextInt(SHORT_ALPHABET.length)]);
        sb.append(letter);
        sb.append(partName.replaceAll(numberToReplace, letter));
        return sb.toString();
    }
}
