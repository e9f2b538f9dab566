/*
 * Part of the DB2 stand-in: DB2 built-in functions and procedures that H2 lacks, bound as H2
 * aliases (see Db2DataSource).
 */
package standin.db2;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

public final class Db2Functions {

    private Db2Functions() {
    }

    /** dbo.get_date(), the host's function: now, in UTC. */
    public static Timestamp getDate() {
        return Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC));
    }

    /** DATE(expression): the date of a timestamp, a date or a date text. */
    public static Date date(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Timestamp) {
            return Date.valueOf(((Timestamp) value).toLocalDateTime().toLocalDate());
        }
        if (value instanceof LocalDateTime) {
            return Date.valueOf(((LocalDateTime) value).toLocalDate());
        }
        if (value instanceof java.util.Date) {
            return new Date(((java.util.Date) value).getTime());
        }
        if (value instanceof LocalDate) {
            return Date.valueOf((LocalDate) value);
        }
        return Date.valueOf(String.valueOf(value).trim().substring(0, 10));
    }

    /** VARCHAR(expression): the text of a value. */
    public static String varchar(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** ADMIN_CMD('runstats ...'), ADMIN_CMD('reorg ...'): statistics, which H2 keeps itself. */
    public static void adminCmd(String command) {
    }
}
