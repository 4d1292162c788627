/*
 * Tests ConnectionManager against the shared test data source. One test checks that execute and
 * executeBatch split a script on semicolons but not on those inside quoted values, and that a
 * false second argument keeps the text's case. The other checks that failures answer false and
 * leave a reason in getErrorMessage, both for bad SQL and for a pool name that was never
 * registered.
 */
package com.zalrirel.common.utilities.database;

import static com.zalrirel.common.utilities.TestDatabase.query;
import static com.zalrirel.common.utilities.TestDatabase.recreate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrirel.common.utilities.TestDatabase;

import javax.sql.DataSource;

import org.junit.Test;

public class ConnectionManagerTest {

    private final DataSource dataSource = TestDatabase.dataSource();

    @Test
    public void executeSplitsSentencesOutsideQuotedValues() throws Exception {
        recreate(dataSource, "conexion");
        ConnectionManager connection = new ConnectionManager(dataSource);
        // Only three of the semicolons separate sentences; those inside 'a;b' and after the
        // doubled quote '' or the escaped \' stay in the stored values.
        assertTrue(connection.execute("Create Table conexion.Notas(Texto varchar(20));"
                + "Insert Into conexion.Notas Values('a;b'); Insert Into conexion.Notas Values('it''s; \\' \"c\";');"));
        // Expected rows show that the one-argument execute stores values upper-cased ('a;b'
        // becomes A;B), while false keeps 'keeps; case' as written.
        assertTrue(connection.execute("Insert Into conexion.Notas Values('keeps; case')", false));
        assertTrue(connection.executeBatch("Insert Into conexion.Notas Values('x;y');Insert Into conexion.Notas Values('z')", false));
        connection.close();
        // The expected string lists the stored values in insertion order, joined by commas.
        assertEquals("A;B,IT'S; ' \"C\";,keeps; case,x;y,z", query(dataSource, "Select Texto From conexion.Notas"));
    }

    @Test
    public void failuresAnswerFalseWithTheReason() {
        ConnectionManager connection = new ConnectionManager(dataSource);
        assertFalse(connection.execute("Select From Nothing"));
        // The message begins with the failing method's name, then the exception class.
        assertTrue(connection.getErrorMessage().startsWith("execute: java.sql.SQLSyntaxErrorException"));
        assertFalse(connection.executeBatch("Insert Into conexion.NoTable Values(1)", false));
        assertFalse(connection.executeQuery("Select * From conexion.NoTable"));
        // After a failed executeQuery there is no result to step through, so next answers false.
        assertFalse(connection.next());
        connection.close();

        // The constructor takes a pool name here instead of a DataSource; a name with nothing
        // bound to it only fails on the first use, and the message names the constructor with that
        // name.
        ConnectionManager unbound = new ConnectionManager("poolSinRegistrar");
        assertFalse(unbound.executeQuery("Select 1"));
        assertTrue(unbound.getErrorMessage().contains("ConnectionManager(poolSinRegistrar)"));
        unbound.close();
    }
}
