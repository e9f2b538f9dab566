/*
 * Part of the DB2 stand-in: DB2 built-in functions and procedures that H2 lacks, bound as H2
 * aliases (see Db2DataSource).
 */
package standin.db2;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

public final class Db2Functions {

    private Db2Functions() {
    }

    /** dbo.get_date(), the host's function: now, in UTC. */
    public static Timestamp getDate() {
        return Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC));
    }

    /** ADMIN_CMD('runstats ...'), ADMIN_CMD('reorg ...'): statistics, which H2 keeps itself. */
    public static void adminCmd(String command) {
    }
}
