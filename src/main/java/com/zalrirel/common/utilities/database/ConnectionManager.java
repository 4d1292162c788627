/*
 * Holds one JDBC connection, taken from a given data source or looked up by pool name in JNDI, and
 * runs queries and scripts on it. Queries keep a single open statement and result set that next()
 * and the getters read. Scripts are cut into sentences at unquoted semicolons and run one at a
 * time or as a batch, and search fills a Table from a query. Failures are registered rather than
 * thrown, so the boolean calls answer false, while the column getters throw SQLException.
 */
package com.zalrirel.common.utilities.database;

import com.zalrirel.common.utilities.ErrorManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * JDBC connection of a data source or of a JNDI pool; a failure is kept in getErrorMessage() and
 * the call answers false.
 */
public class ConnectionManager extends ErrorManager {

    private Connection connection;
    private Statement statement;
    private ResultSet resultSet;
    /**
     * Query timeout in seconds, copied into each statement as it is created, so a change reaches
     * only statements made afterwards; 0 means no limit.
     */
    private int timeout = 0;

    public ConnectionManager(DataSource dataSource) {
        try {
            connection = dataSource.getConnection();
        } catch (Exception e) {
            registerError("ConnectionManager", e);
        }
    }

    // The pool is looked up in the context java:/jdbc/, as the servlet container binds it
    public ConnectionManager(String poolName) {
        try {
            // The jdbc subcontext is fetched first and the pool name is resolved inside it, so a
            // name works only if it is bound there.
            Context context = (Context) (new InitialContext()).lookup("java:/jdbc/");
            connection = ((DataSource) context.lookup(poolName)).getConnection();
        } catch (Exception e) {
            registerError("ConnectionManager(" + poolName + ")", e);
        }
    }

    // Seconds allowed to the sentences that run next (0, no limit)
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    private Statement createStatement() throws SQLException {
        if (connection == null) {
            // A null connection means the constructor failed; its kept message goes into the
            // exception, so the caller registers, for example, executeQuery:
            // java.sql.SQLException: ConnectionManager: followed by the first cause.
            throw new SQLException(getErrorMessage());
        }
        Statement created = connection.createStatement();
        created.setQueryTimeout(timeout);
        return created;
    }

    public boolean executeQuery(String sql) {
        try {
            // Closing the earlier statement first keeps at most one result set open; rows left
            // unread from the previous query are gone after this.
            closeResultSet();
            statement = createStatement();
            resultSet = statement.executeQuery(sql);
            return true;
        } catch (Exception e) {
            registerError("executeQuery", e);
            return false;
        }
    }

    public boolean next() {
        try {
            // Before any query, or after one that failed, there is no result set and the answer is
            // simply false.
            return resultSet != null && resultSet.next();
        } catch (SQLException e) {
            registerError("next", e);
            return false;
        }
    }

    public String getString(int column) throws SQLException {
        return resultSet.getString(column);
    }

    public String getString(String column) throws SQLException {
        return resultSet.getString(column);
    }

    public long getLong(String column) throws SQLException {
        return resultSet.getLong(column);
    }

    public boolean getBoolean(String column) throws SQLException {
        return resultSet.getBoolean(column);
    }

    public ResultSetMetaData getResultSetMetaData() throws SQLException {
        return resultSet.getMetaData();
    }

    public boolean execute(String sql) {
        // This form upper-cases the whole text, quoted values too, so Values('ana') is stored as
        // 'ANA'.
        return execute(sql, true);
    }

    // Runs each sentence of the text, one after the other
    public boolean execute(String sql, boolean upperCase) {
        try (Statement sentence = createStatement()) {
            for (String part : getSentences(sql, upperCase)) {
                // Sentences run in order on one statement; the first failure stops the rest, and
                // those already run are not undone here.
                sentence.execute(part);
            }
            return true;
        } catch (Exception e) {
            registerError("execute", e);
            return false;
        }
    }

    // Runs the sentences of the text as one batch
    public boolean executeBatch(String sql, boolean upperCase) {
        try (Statement batch = createStatement()) {
            for (String part : getSentences(sql, upperCase)) {
                batch.addBatch(part);
            }
            batch.executeBatch();
            return true;
        } catch (Exception e) {
            registerError("executeBatch", e);
            return false;
        }
    }

    // Splits the text at each ';' that stands outside a quoted value
    private ArrayList<String> getSentences(String sql, boolean upperCase) {
        ArrayList<String> sentences = new ArrayList<String>();
        // Upper-casing happens before the scan and leaves quotes and semicolons where they were.
        String text = upperCase ? sql.toUpperCase() : sql;
        char quote = 0;
        int begin = 0;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside a quoted value a backslash skips the next character, so \' does not close it;
            // Insert Into t Values('a;b'); Select 1 therefore gives two sentences, not three.
            if (quote != 0 && c == '\\') {
                i++;
            } else if (quote != 0 && c == quote) {
                quote = 0;
            } else if (quote == 0 && (c == '\'' || c == '"' || c == '`')) {
                quote = c;
            } else if (quote == 0 && c == ';') {
                sentences.add(text.substring(begin, i));
                begin = i + 1;
            }
        }
        // The piece after the last ';' is kept, but blank pieces from a trailing ';' or from ';;'
        // are dropped. A blank text therefore gives no sentences, and execute answers true having
        // run nothing.
        sentences.add(text.substring(begin));
        sentences.removeIf(sentence -> sentence.trim().isEmpty());

        return sentences;
    }

    public void beginTransaction() {
        try {
            // Sentences run after this stay uncommitted until commit or rollback, and both of
            // those switch autocommit back on.
            connection.setAutoCommit(false);
        } catch (Exception e) {
            registerError("beginTransaction", e);
        }
    }

    public void commit() {
        try {
            connection.commit();
            connection.setAutoCommit(true);
        } catch (Exception e) {
            registerError("commit", e);
        }
    }

    public void rollback() {
        try {
            connection.rollback();
            connection.setAutoCommit(true);
        } catch (Exception e) {
            registerError("rollback", e);
        }
    }

    private void closeResultSet() throws SQLException {
        if (statement != null) {
            statement.close();
        }
        resultSet = null;
        statement = null;
    }

    public void close() {
        try {
            closeResultSet();
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            registerError("close", e);
        }
    }

    // Loads the rows of the table's select sentence into the table, the first one current
    public boolean search(Table table, String where, String orderBy) {
        return load(table, table.selectSentence(where, orderBy));
    }

    public boolean searchById(Table table, String orderBy) {
        return load(table, table.selectSentenceById(orderBy));
    }

    private boolean load(Table table, String sql) {
        boolean loaded = false;

        try {
            if (executeQuery(sql)) {
                // The table is cleared only once the query has run, so a failed query leaves its
                // old rows in place.
                table.clear();
                while (resultSet.next()) {
                    table.addRow();
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        String name = table.getColumn(i).getName();
                        // Each column is read by its own name, so the select sentence must return
                        // every table column under that name.
                        table.setValue(name, resultSet.getString(name));
                    }
                    loaded = true;
                }
                // With no rows the table is left empty and the call answers false, the same as for
                // an error.
                if (loaded) {
                    table.moveFirst();
                }
            }
        } catch (Exception e) {
            registerError("search", e);
        }

        return loaded;
    }
}
