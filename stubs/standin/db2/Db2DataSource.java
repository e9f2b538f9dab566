/*
 * Stand-in for the DB2 database of ILMT core, which can't be had here: a DataSource over an
 * embedded H2 database in DB2 mode (a file database, so that data lasts between runs), in UTC.
 * Its connections call themselves DB2 and rewrite the DB2 statements that H2 lacks into H2's
 * forms; the DB2 catalog views (syscat) and built-in routines that ILMT core uses are made at
 * the first connection. It stands in for the database server only: the schema comes from ILMT
 * core's migrations and the host's objects from the host.
 */
package standin.db2;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;

public class Db2DataSource implements DataSource {

    /** The product name of DB2 on Linux, which ILMT core detects. */
    public static final String PRODUCT_NAME = "DB2/LINUXX8664";

    private static final String SETUP = String.join(";\n",
            "create schema if not exists syscat",
            "create or replace view syscat.tables (tabschema, tabname, type) as select table_schema, table_name,"
                    + " case when table_type = 'VIEW' then 'V' else 'T' end from information_schema.tables",
            "create or replace view syscat.views (viewschema, viewname) as select table_schema, table_name"
                    + " from information_schema.views",
            "create or replace view syscat.schemata (schemaname) as select schema_name from information_schema.schemata",
            "create or replace view syscat.indexes (indschema, indname, tabschema, tabname) as select index_schema,"
                    + " index_name, table_schema, table_name from information_schema.indexes",
            "create schema if not exists sysproc",
            "create alias if not exists admin_cmd for 'standin.db2.Db2Functions.adminCmd'",
            "create alias if not exists sysproc.admin_cmd for 'standin.db2.Db2Functions.adminCmd'");

    /** DB2 casting functions, such as DATE(x), as CAST(x AS type). */
    private static final Pattern CAST_FUNCTION = Pattern.compile("(?i)(?<![\\w.])(date|varchar)\\s*\\((?!\\s*\\d+\\s*\\))");

    /** DB2 forms and their H2 forms, applied in order, ignoring case. */
    private static final Map<Pattern, String> RULES = new LinkedHashMap<Pattern, String>();

    private static final Pattern WITH_REPLACE = Pattern.compile(
            "^\\s*declare\\s+global\\s+temporary\\s+table\\s+([\\w.]+).*\\bwith\\s+replace\\b.*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** A merge whose source selects parameters: "merge into T x using (select ? as C ...". */
    private static final Pattern MERGE_USING = Pattern.compile(
            "^\\s*merge\\s+into\\s+([\\w.]+)\\s+(as\\s+)?\\w*\\s*using\\s*\\(\\s*select\\b.*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern PARAMETER_AS = Pattern.compile("(?<![\\w(])\\?\\s+as\\s+(\\w+)",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern IDENTITY_OPTIONS = Pattern.compile("(as\\s+identity\\s*\\()([^)]*)(\\))",
            Pattern.CASE_INSENSITIVE);

    static {
        rule("\\bnot\\s+logged\\s+initially\\b", "");
        rule("\\bnot\\s+logged\\b", "");
        rule("\\bon\\s+rollback\\s+(delete|preserve)\\s+rows\\b", "");
        rule("\\bon\\s+commit\\s+preserve\\s+rows\\b", "");
        rule("\\bwith\\s+replace\\b", "");
        rule("\\bprimary\\s+key\\s+(generated\\s+(by\\s+default|always)\\s+as\\s+identity\\s*(\\([^)]*\\))?)", "$1 primary key");
        rule("\\ballow\\s+reverse\\s+scans\\b", "");
        rule("^\\s*create\\s+alias\\s+([\\w.]+)\\s+for\\s+([\\w.]+)\\s*$", "create synonym $1 for $2");
        rule("^(\\s*truncate\\s+table\\s+[\\w.]+)\\s+immediate\\b", "$1");
        // DB2 leaves the views on a dropped table inoperative; H2 drops them with it
        rule("^\\s*drop\\s+table\\s+([\\w.]+)\\s*$", "drop table $1 cascade");
        rule("^\\s*rename\\s+table\\s+([\\w.]+)\\s+to\\s+(\\w+)", "alter table $1 rename to $2");
        rule("^\\s*lock\\s+table\\s+([\\w.]+)\\s+in\\s+(exclusive|share)\\s+mode\\s*$", "select count(*) from $1 where 1 = 0");
        rule("\\btimestamp\\s*\\(\\s*current\\s+timestamp\\s*-\\s*current\\s+timezone\\s*,\\s*3\\s*\\)", "localtimestamp(3)");
        rule("\\bcurrent\\s+timestamp\\s*-\\s*current\\s+timezone\\b", "localtimestamp(3)");
        rule("\\bgenerated\\s+always\\s+for\\s+each\\s+row\\s+on\\s+update\\s+as\\s+row\\s+change\\s+timestamp\\b",
                "default localtimestamp on update localtimestamp");
        rule("\\bmin\\s*\\(\\s*length\\s*\\(", "least(length(");
        // a timestamp text, which DB2 also compares with and assigns to a DATE
        rule("(?<!timestamp )'(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d(\\.\\d+)?)'", "timestamp '$1'");
        // labelled durations, such as "- rg.days day", as intervals of the size they need
        rule("([+-])\\s*([\\w.]+)\\s+(day|month|year|hour|minute|second)s?\\b", "$1 ($2 * interval '1' $3)");
        rule("(?i)\\bselect\\s+\\?\\s+as\\s+(\\w+)\\s+from\\s+sysibm\\.sysdummy1", "select cast(? as timestamp) as $1 from sysibm.sysdummy1");
    }

    private static void rule(String db2, String h2) {
        RULES.put(Pattern.compile(db2, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), h2);
    }

    private final JdbcConnectionPool pool;

    private boolean setUp;

    /**
     * @param folder the folder of the database files
     */
    public Db2DataSource(String folder) {
        pool = JdbcConnectionPool.create("jdbc:h2:file:" + folder + "/ilmt;MODE=DB2;TIME ZONE=UTC;"
                + "DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE;WRITE_DELAY=0", "db2admin", "");
    }

    /**
     * @return the statement in H2's forms
     */
    public static String rewrite(String sql) {
        String result = sql;
        Matcher identity = IDENTITY_OPTIONS.matcher(result);
        StringBuffer b = new StringBuffer();
        while (identity.find()) {
            String options = identity.group(2).replace(",", " ")
                    .replaceAll("(?i)\\b(no\\s+maxvalue|no\\s+minvalue|no\\s+cycle|no\\s+order|order|minvalue\\s+\\d+|cache\\s+\\d+)\\b", "");
            identity.appendReplacement(b, Matcher.quoteReplacement(identity.group(1) + options + identity.group(3)));
        }
        identity.appendTail(b);
        result = b.toString();
        for (Map.Entry<Pattern, String> rule : RULES.entrySet()) {
            result = rule.getKey().matcher(result).replaceAll(rule.getValue());
        }
        Matcher cast;
        while ((cast = CAST_FUNCTION.matcher(result)).find()) {
            int depth = 1;
            int end = cast.end();
            while (depth > 0 && end < result.length()) {
                char c = result.charAt(end++);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
            result = result.substring(0, cast.start()) + "cast(" + result.substring(cast.end(), end - 1) + " as "
                    + cast.group(1) + ")" + result.substring(end);
        }
        return result;
    }

    @Override
    public Connection getConnection() throws SQLException {
        Connection connection = pool.getConnection();
        synchronized (this) {
            if (!setUp) {
                try (Statement s = connection.createStatement()) {
                    for (String sql : SETUP.split(";\n")) {
                        s.execute(sql);
                    }
                }
                setUp = true;
            }
        }
        return wrap(Connection.class, connection);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return getConnection();
    }

    /**
     * Wraps a connection, statement or metadata so that SQL is rewritten and the product is DB2.
     */
    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, Object target) {
        return (T) Proxy.newProxyInstance(Db2DataSource.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (type == DatabaseMetaData.class && name.equals("getDatabaseProductName")) {
                        return PRODUCT_NAME;
                    }
                    if (args != null && args.length > 0 && args[0] instanceof String && !name.startsWith("get")
                            && !name.startsWith("set") && !name.equals("nativeSQL") && !name.equals("isWrapperFor")) {
                        String sql = (String) args[0];
                        Matcher replace = WITH_REPLACE.matcher(sql);
                        if (replace.matches()) {
                            Connection connection = target instanceof Connection ? (Connection) target
                                    : ((Statement) target).getConnection();
                            try (Statement drop = connection.createStatement()) {
                                drop.execute("drop table if exists " + replace.group(1).toLowerCase(Locale.US));
                            }
                        }
                        if (target instanceof Connection && name.equals("prepareStatement")) {
                            sql = typeMergeParameters((Connection) target, sql);
                        }
                        args[0] = rewrite(sql);
                    }
                    Object result = invoke(method, target, args);
                    if (name.equals("getMetaData") && result instanceof DatabaseMetaData) {
                        return wrap(DatabaseMetaData.class, result);
                    }
                    if (name.equals("createStatement") && result instanceof Statement) {
                        return wrap(Statement.class, result);
                    }
                    return result;
                });
    }

    /**
     * Types each parameter that a merge's source selects as a column of the merge's target by
     * that column's type, as DB2 does; H2 can't type such a parameter itself.
     */
    private static String typeMergeParameters(Connection connection, String sql) throws SQLException {
        Matcher merge = MERGE_USING.matcher(sql);
        if (!merge.matches()) {
            return sql;
        }
        String[] table = merge.group(1).toUpperCase(Locale.US).split("\\.");
        Map<String, String> types = new HashMap<String, String>();
        try (ResultSet rs = connection.getMetaData().getColumns(null, table.length > 1 ? table[0] : null,
                table[table.length - 1], null)) {
            while (rs.next()) {
                types.put(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
            }
        }
        Matcher parameter = PARAMETER_AS.matcher(sql);
        StringBuffer b = new StringBuffer();
        while (parameter.find()) {
            String type = types.get(parameter.group(1).toUpperCase(Locale.US));
            parameter.appendReplacement(b, Matcher.quoteReplacement(type == null ? parameter.group()
                    : "cast(? as " + type + ") as " + parameter.group(1)));
        }
        parameter.appendTail(b);
        return b.toString();
    }

    private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Closes the database, writing all that was committed. */
    public void close() throws SQLException {
        try (Connection c = pool.getConnection(); Statement s = c.createStatement()) {
            s.execute("shutdown");
        } finally {
            pool.dispose();
        }
    }

    @Override
    public PrintWriter getLogWriter() {
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) {
    }

    @Override
    public void setLoginTimeout(int seconds) {
    }

    @Override
    public int getLoginTimeout() {
        return 0;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Not a wrapper");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }
}
