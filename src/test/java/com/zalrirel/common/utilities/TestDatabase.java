/*
 * Helpers the tests share to reach and prepare the test MariaDB server. dataSource points at the
 * local server, and bindPool publishes it under java:/jdbc/, where ConnectionManager's pool
 * constructor looks names up. recreate, loadSchema and query each open a ConnectionManager of
 * their own and turn a failed step into an IllegalStateException holding its registered message.
 */
package com.zalrirel.common.utilities;

import com.zalrirel.common.utilities.database.ConnectionManager;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Scanner;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The test database that scripts/test-database.sh starts, at the port TEST_DB_PORT (3307).
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static DataSource dataSource() {
        String port = System.getenv("TEST_DB_PORT") == null ? "3307" : System.getenv("TEST_DB_PORT");
        try {
            // The URL names no database, so sentences must qualify their tables or switch database
            // with Use.
            return new MariaDbDataSource("jdbc:mariadb://127.0.0.1:" + port + "/?user=root");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    // Binds the data source in JNDI as a servlet container binds its pools
    public static void bindPool(String poolName, DataSource dataSource) throws NamingException {
        InitialContext context = new InitialContext();
        Context pools;
        try {
            pools = (Context) context.lookup("java:/jdbc/");
        } catch (NamingException e) {
            // The subcontext is created only on the first bind; later binds find it, and rebind
            // replaces any data source already bound under that name.
            pools = context.createSubcontext("java:/jdbc/");
        }
        pools.rebind(poolName, dataSource);
    }

    // Loads the schema that ships with ServiceManager into each database
    public static void loadSchema(DataSource dataSource, String... databases) {
        InputStream stream = ServiceManager.class.getResourceAsStream("schema.sql");
        // The \A delimiter, start of input, makes next() return the whole stream as one token.
        String schema = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
        ConnectionManager connection = new ConnectionManager(dataSource);
        for (String database : databases) {
            // Prefixing Use runs the schema inside that database, all as one text split at
            // unquoted semicolons; upperCase false keeps the schema's quoted text as written.
            if (!connection.execute("Use " + database + ";" + schema, false)) {
                throw new IllegalStateException(connection.getErrorMessage());
            }
        }
        connection.close();
    }

    // Drops the databases, then creates them empty
    public static void recreate(DataSource dataSource, String... databases) {
        ConnectionManager connection = new ConnectionManager(dataSource);
        for (String database : databases) {
            if (!connection.execute("Drop Database If Exists " + database + "; Create Database " + database)) {
                throw new IllegalStateException(connection.getErrorMessage());
            }
        }
        connection.close();
    }

    // The first column of the query's rows, joined by commas
    public static String query(DataSource dataSource, String sql) throws SQLException {
        ConnectionManager connection = new ConnectionManager(dataSource);
        String rows = "";
        if (!connection.executeQuery(sql)) {
            throw new IllegalStateException(connection.getErrorMessage());
        }
        while (connection.next()) {
            // A SQL NULL in the first column is appended as the text null.
            rows += (rows.isEmpty() ? "" : ",") + connection.getString(1);
        }
        connection.close();
        return rows;
    }
}
