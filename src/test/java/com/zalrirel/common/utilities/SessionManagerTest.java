/*
 * Tests SessionManager directly against the test database, through the pool poolSesion and a
 * database sesion that holds one user. The login sentence selects IdUsuario twice, the second time
 * as an alias of Nombre, and the first value, U1, is expected to be the one kept.
 */
package com.zalrirel.common.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrirel.common.utilities.database.ConnectionManager;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class SessionManagerTest {

    private static final String LOGIN = "Select IdUsuario, Nombre, Activo, Factor, Nombre As IdUsuario From sesion.Usuarios Where Usuario = ";

    @BeforeClass
    public static void createUsers() throws Exception {
        DataSource dataSource = TestDatabase.dataSource();
        TestDatabase.bindPool("poolSesion", dataSource);
        TestDatabase.recreate(dataSource, "sesion");
        // upperCase false keeps 'ana' and 'Ana' as written, which the Nombre assertions depend on.
        new ConnectionManager(dataSource).execute("Create Table sesion.Usuarios(Usuario varchar(10), IdUsuario varchar(5), "
                + "Nombre varchar(20), Activo tinyint, Factor decimal(4, 2));"
                + "Insert Into sesion.Usuarios Values('ana', 'U1', 'Ana', 1, 2.5)", false);
    }

    @Test
    public void validationQueryFirstRowBecomesTheSessionValues() {
        SessionManager session = new SessionManager("poolSesion", LOGIN + "'ana'");
        assertTrue(session.isValid());
        assertEquals("U1", session.getString("IdUsuario"));
        assertEquals("Ana", session.getString("session", "Nombre"));
        assertTrue(session.getBoolean("Activo"));
        // A non-numeric text such as Ana reads as false.
        assertFalse(session.getBoolean("Nombre"));
        assertEquals(1, session.getInteger("Activo"));
        assertEquals(2.5, session.getDouble("Factor"), 0);
        assertTrue(session.isValidValue("Nombre"));
        assertFalse(session.isValidValue("Nada"));

        session.addValue("Nombre", "Otra");
        session.addValue("Nivel", 3);
        // addValue leaves in place a value the query set, so Nombre stays Ana, while a new name
        // such as Nivel is added.
        assertEquals("Ana", session.getString("Nombre"));
        assertEquals(3, session.getInteger("Nivel"));
        // cleanValue takes the session.-prefixed name, yet the value is gone under its bare name
        // as well.
        session.cleanValue("session.Nombre");
        assertFalse(session.isValidValue("Nombre"));

        assertFalse(new SessionManager("poolSesion", LOGIN + "'nadie'").isValid());
        // A query with no row and a query that fails both give an invalid session.
        assertFalse(new SessionManager("poolSesion", "Select * From sesion.NoExiste").isValid());
    }

    @Test
    public void variablesComeFromAQueryOrOneByOneAndReplacePlaceholders() {
        SessionManager session = new SessionManager("poolSesion", LOGIN + "'ana'");
        session.cleanSessionVariable("Color");
        // With no Color variable the placeholder stays, upper-cased along with the rest of the
        // text.
        assertEquals("COLOR [COLOR]", session.replaceVariablesValues("Color [Color]"));
        assertTrue(session.addVariables("poolSesion", "Select 'rojo' As Color, 3 As Nivel"));
        assertEquals("rojo", session.getVariable("Color"));
        // setVariable answers the previous value as text, 3 from the query.
        assertEquals("3", session.setVariable("Nivel", 4));
        assertEquals("4", session.getVariable("Nivel"));
        assertEquals("", session.getVariable("Nada"));
        // Names match in any case, [color] and [NIVEL] included, while an unknown [otra] stays as
        // [OTRA].
        assertEquals("COLOR rojo, NIVEL 4 [OTRA]", session.replaceVariablesValues("Color [color], nivel [NIVEL] [otra]"));
        // The two extra arguments wrap the value, here in single quotes, while the rest of the
        // text is upper-cased.
        assertEquals("WHERE A = 'rojo'", session.replaceVariablesValues("Where a = [Color]", "'", "'"));

        session.cleanSessionVariable("Color");
        assertEquals("", session.getVariable("Color"));
        assertEquals("4", session.getVariable("Nivel"));
        session.cleanVariables();
        assertEquals("", session.getVariable("Nivel"));
    }
}
