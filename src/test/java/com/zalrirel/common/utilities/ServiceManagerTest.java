/*
 * Tests ServiceManager against the test MariaDB. It is reached through a JNDI pool named
 * poolServicio and servlet context parameters that name that pool, the database serviciobdc and
 * the application path ventas. The databases serviciobdc, marca, marca01 and ventas are rebuilt
 * once for the class, so rows and folio counters written by one test stay for the next. Each test
 * gets a fresh mock request, response and service, and most checks run through login, which stores
 * the selected columns as session values.
 */
package com.zalrirel.common.utilities;

import static com.zalrirel.common.utilities.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.ColumnBehaviorType;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.DataType;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.DependencyType;
import com.zalrirel.common.utilities.database.Column;
import com.zalrirel.common.utilities.database.ConnectionManager;
import com.zalrirel.common.utilities.database.Table;

import javax.servlet.http.Cookie;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class ServiceManagerTest {

    private static final DataSource dataSource = TestDatabase.dataSource();
    private MockHttpServletRequest request;
    private MockHttpServletResponse response;
    private ServiceManager service;

    @BeforeClass
    public static void createDatabases() throws Exception {
        TestDatabase.bindPool("poolServicio", dataSource);
        // Recreates all four databases empty; only the first three get schema.sql, while ventas is
        // handed to Table.createDatabase.
        TestDatabase.recreate(dataSource, "serviciobdc", "marca", "marca01", "ventas");
        TestDatabase.loadSchema(dataSource, "serviciobdc", "marca", "marca01");
        assertTrue(new Table(dataSource, "ventas", "Pedidos").createDatabase());
        ConnectionManager connection = new ConnectionManager(dataSource);
        // upperCase false keeps the quoted values as written; the default form would store 'ANA'
        // and 'CLIENTE DEL DISTRIBUIDOR', and the label checks would fail. In the
        // ConfiguracionAplicacion rows the fourth and fifth values read back as required and
        // visible, and the sixth as the default.
        assertTrue(connection.execute("Create Table serviciobdc.Usuarios(Usuario varchar(10), IdUsuario varchar(5), Nombre varchar(20), "
                + "Nivel int, Factor decimal(4, 2), Marca varchar(10), IdConcesionario varchar(2));"
                + "Insert Into serviciobdc.Usuarios Values('ana', 'U1', 'Ana', 3, 2.5, 'marca', '01');"
                + "Insert Into marca01.ConfiguracionAplicacion Values('Pedidos', 'Cliente', 'Cliente del distribuidor', 0, 1, 'D');"
                + "Insert Into marca.ConfiguracionAplicacion Values('Pedidos', 'Cliente', 'Cliente de marca', 1, 1, 'M');"
                + "Insert Into marca.ConfiguracionAplicacion Values('Pedidos', 'Sucursal', 'Sucursal', 1, 0, 'B')", false));
        connection.close();
    }

    @Before
    public void newService() {
        MockServletContext context = new MockServletContext();
        context.addInitParameter("AppBDCPoolName", "poolServicio");
        context.addInitParameter("AppBDCDatabaseName", "serviciobdc");
        context.addInitParameter("AppPath", "ventas");
        request = new MockHttpServletRequest(context);
        response = new MockHttpServletResponse();
        service = new ServiceManager(context, request, response, true);
    }

    private boolean login(String usuario) {
        // The user name is pasted into the sentence as a quoted literal, and the selected columns
        // become the session values read below.
        return service.validateSessionManager("Select IdUsuario, Nombre, Nivel, Factor, Marca, IdConcesionario "
                + "From serviciobdc.Usuarios Where Usuario = '" + usuario + "'");
    }

    @Test
    public void validLoginKeepsTheSessionAndSetsTheUserCookie() {
        assertTrue(login("ana"));
        // The session object is stored under the application name plus .session.
        assertTrue(request.getSession().getAttribute(service.getAppName() + ".session") instanceof SessionManager);
        Cookie cookie = response.getCookie("IdUsuario");
        assertEquals("U1", cookie.getValue());
        assertEquals("/ventas", cookie.getPath());
        // The user id cookie is scoped to the AppPath as /ventas and lasts 5400 seconds, that is
        // 90 minutes.
        assertEquals(5400, cookie.getMaxAge());

        assertTrue(service.isValidSession());
        assertEquals("Ana", service.getSessionValue("Nombre"));
        assertEquals(3, service.getSessionInteger("Nivel"));
        assertEquals(2.5, service.getSessionDouble("Factor"), 0);
        // The value is set through a session.-prefixed name and read back by its bare name.
        assertTrue(service.setSessionValue("session.Zona", "Norte"));
        assertEquals("Norte", service.getSessionValue("Zona"));

        service.setSessionVariable("Color", "rojo");
        service.setSessionVariable("Nivel", 4);
        service.cleanSessionVariable("Color");
        assertEquals("", service.getSessionVariable("Color"));
        // Variables read back as text: the int 4 as "4", and a cleaned one as the empty string.
        assertEquals("4", service.getSessionVariable("Nivel"));
        assertTrue(service.addSessionVariables("poolServicio", "Select 'azul' As Color"));
        // Text outside the brackets is upper-cased, and each known [Name] is replaced by its value
        // in its own case, so Nivel [Nivel] [Color] becomes NIVEL 4 azul.
        assertEquals("NIVEL 4 azul", service.replaceVariablesValues("Nivel [Nivel] [Color]"));
        service.cleanSessionVariables();
        assertEquals("", service.getSessionVariable("Nivel"));
    }

    @Test
    public void failedLoginKeepsNothing() {
        // A failed login stores no session, sets no cookie and leaves session values reading as
        // empty.
        assertFalse(login("nadie"));
        assertNull(request.getSession().getAttribute(service.getAppName() + ".session"));
        assertNull(response.getCookie("IdUsuario"));
        assertFalse(service.isValidSession());
        assertEquals("", service.getSessionValue("Nombre"));
    }

    @Test
    public void requestParametersInTheirForms() {
        // Both ParameterNombre and Nombre are sent; the result ONeil shows that the prefixed name
        // wins and that its apostrophe and line break are removed.
        request.addParameter("ParameterNombre", "O'Neil\r\n");
        request.addParameter("Nombre", "otro");
        request.addParameter("Ciudad", "Puebla");
        request.addParameter("Vacio", "empty");
        // A date arrives as separate Day, Month and Year parameters, and is expected back in
        // year-month-day order with day and month padded, 5 and 3 as 05 and 03.
        request.addParameter("FechaDay", "5");
        request.addParameter("FechaMonth", "3");
        request.addParameter("FechaYear", "2024");
        request.addParameter("HoraHour", "09");
        request.addParameter("HoraMinute", "30");
        // The date-time parts are sent only under the Parameter prefix, which getParameterDateTime
        // still finds.
        String[][] cita = {{"Day", "1"}, {"Month", "12"}, {"Year", "2024"}, {"Hour", "10"}, {"Minute", "15"}, {"Second", "20"}};
        for (String[] part : cita) {
            request.addParameter("ParameterCita" + part[0], part[1]);
        }
        request.addParameter("Activo", "true");
        request.addParameter("Uno", "1");
        request.addParameter("No", "no");
        request.addParameter("Cantidad", "12");
        request.addParameter("Grande", "9876543210");
        request.addParameter("Precio", "12.5");
        request.addParameter("Imagen", "<img src=\"data:image/png;base64,ab cd\"> y otra");

        assertEquals("ONeil", service.getParameter("Nombre"));
        assertEquals("Puebla", service.getParameter("Ciudad"));
        assertEquals("", service.getParameter("Vacio"));
        assertEquals("2024-03-05", service.getParameterDate("Fecha"));
        assertEquals("", service.getParameterDate("Hora"));
        // Hora has no date parts, so its date is empty; its time joins Hour and Minute and writes
        // the missing second as a bare 0.
        assertEquals("09:30:0", service.getParameterTime("Hora"));
        assertEquals("2024-12-01 10:15:20", service.getParameterDateTime("Cita"));
        // Both true and 1 count as true, while no counts as false.
        assertTrue(service.getParameterBoolean("Activo"));
        assertTrue(service.getParameterBoolean("Uno"));
        assertFalse(service.getParameterBoolean("No"));
        assertEquals(12, service.getParameterInteger("Cantidad"));
        // Non-numeric text such as Puebla gives 0 for integers and 0.0 for doubles.
        assertEquals(0, service.getParameterInteger("Ciudad"));
        // 9876543210 exceeds the int range, hence the long reader.
        assertEquals(9876543210L, service.getParameterLong("Grande"));
        assertEquals(12.5, service.getParameterDouble("Precio"), 0);
        assertEquals(0.0, service.getParameterDouble("Ciudad"), 0);
        // The space inside the base64 data is expected back as '+', the character that form
        // decoding turns into a space, while the space after the tag stays.
        assertEquals("<img src=\"data:image/png;base64,ab+cd\"> y otra", service.getParameterBase64("Imagen"));
    }

    /**
     * Builds the Pedidos definition with one empty current row. IdPedido is a folio made of prefix
     * P, the Sucursal value, the year, a counter and suffix X, and Zona joins Z- with the session
     * value Marca.
     */
    private Table pedidos() {
        Table table = new Table(dataSource, "ventas", "Pedidos");
        Column id = table.addColumn("IdPedido", 12).setPrimary(true).setBehavior(ColumnBehaviorType.Folio);
        id.addDependency("P", DependencyType.Prefix);
        id.addDependency("Sucursal", DependencyType.ColumnValue);
        id.addDependency(DependencyType.Year);
        id.addDependency("X", DependencyType.Suffix);
        table.addColumn("Sucursal", 3);
        table.addColumn("Fecha", DataType.DateTime).setBehavior(ColumnBehaviorType.CurrentDateTime);
        table.addColumn("IdUsuario", 5).setBehavior(ColumnBehaviorType.Session);
        table.addColumn("Cliente", 20);
        Column zona = table.addColumn("Zona", 10);
        zona.addDependency("Z-", DependencyType.Prefix);
        zona.addDependency("Marca", DependencyType.Session);
        table.addRow();
        return table;
    }

    @Test
    public void foliosCountUpInTheFoliosTable() {
        Table table = pedidos();
        String year = "" + service.getCurrentYear();
        table.setValue("Sucursal", "S1");
        // P, S1, a four-digit year and the counter padded to four digits fill IdPedido's 12
        // characters: 1 + 2 + 4 + 4 + 1.
        assertEquals("PS1" + year + "0001X", service.getFolio(table, table.getColumn("IdPedido")));
        assertEquals("PS1" + year + "0002X", service.getFolio(table, table.getColumn("IdPedido")));
        table.setValue("Sucursal", "S2");
        // Each Sucursal value has its own counter: S1 went on to 0002 while S2 starts at 0001.
        assertEquals("PS2" + year + "0001X", service.getFolio(table, table.getColumn("IdPedido")));

        Column clave = table.addColumn("Clave", 8).setBehavior(ColumnBehaviorType.AlfanumericFolio);
        clave.addDependency(DependencyType.Year);
        for (int folio = 1; folio <= 2; folio++) {
            // The year and counter are joined as one decimal number, written in base 36 upper case
            // and zero-padded to the column's 8 characters.
            String base36 = Long.toString(Long.parseLong(year + folio), 36).toUpperCase();
            assertEquals("00000000".substring(base36.length()) + base36, service.getAlfanumericFolio(table, clave));
        }
        assertEquals("100", service.getAlfanumericValue("1296"));
        // 1296 is 36 squared, hence 100. In 67-35 the dash is expected to be dropped, and 6735 = 5
        // × 1296 + 7 × 36 + 3 gives 573.
        assertEquals("573", service.getAlfanumericValue("67-35"));
    }

    @Test
    public void foliosCountOnTheColumnTheyName() throws Exception {
        Table table = pedidos();
        Column numero = table.addColumn("Numero", 4).setBehavior(ColumnBehaviorType.Folio);
        numero.addDependency("Remision", DependencyType.FolioColumn);
        // With only a FolioColumn dependency the folio is the bare counter, padded to Numero's 4
        // characters.
        assertEquals("0001", service.getFolio(table, numero));
        assertEquals("0002", service.getFolio(table, numero));

        // A counter table of its own, by table and column
        ConnectionManager connection = new ConnectionManager(dataSource);
        // Series starts with one row, Serie A, whose Folio is 5.
        assertTrue(connection.execute("Create Table ventas.Series(Serie varchar(5), Nombre varchar(10), Folio int);"
                + "Insert Into ventas.Series Values('A', 'Serie A', 5)", false));
        connection.close();
        table.setValue("Sucursal", "A");
        Column serie = table.addColumn("Serie", 10).setBehavior(ColumnBehaviorType.AlfanumericFolio);
        serie.addDependency("Series", DependencyType.Table);
        serie.addDependency("Serie", DependencyType.Column);
        serie.addDependency("Sucursal", DependencyType.ColumnValue);
        // Table, Column and ColumnValue point the counter at the Series row whose Serie equals the
        // Sucursal value A, and the stored Folio is expected to go from 5 to 6.
        assertTrue(service.getAlfanumericFolio(table, serie).startsWith("A"));
        assertEquals("6", query(dataSource, "Select Folio From ventas.Series"));

        // A counter column that holds no number gives no folio
        numero.addDependency("Series", DependencyType.Table);
        numero.addDependency("Serie", DependencyType.Column);
        numero.addDependency("Sucursal", DependencyType.ColumnValue);
        numero.addDependency("Nombre", DependencyType.FolioColumn);
        // Nombre holds the text Serie A, not a number, so the counter can't be read. The folio is
        // expected to fall back to A000, with the error registered under
        // getFolioSerial.ConnectionManager.
        assertEquals("A000", service.getFolio(table, numero));
        assertTrue(service.getErrorMessage().startsWith("getFolioSerial.ConnectionManager"));
    }

    @Test
    public void initColumnFillsTheColumnsByBehaviourBeforeInsert() throws Exception {
        // The session must exist first, because IdUsuario takes its value from it and Zona takes
        // its Marca part from it.
        assertTrue(login("ana"));
        request.addParameter("Cliente", "Comercial Sol");
        request.addParameter("Sucursal", "S9");
        Table table = pedidos();
        assertTrue(table.createTable());
        for (int i = 0; i < table.getColumnCount(); i++) {
            service.initColumn(CommonConstants.TransactionType.Insert, table, table.getColumn(i));
        }
        assertTrue(table.insert(false));
        // Cliente and Sucursal come from the request parameters, IdUsuario U1 and the Z-marca Zona
        // value from the session, and the folio from the S9 counter, whose first value is 0001.
        assertEquals("PS9" + service.getCurrentYear() + "0001X S9 U1 Comercial Sol Z-marca", query(dataSource,
                "Select Concat_WS(' ', IdPedido, Sucursal, IdUsuario, Cliente, Zona) From ventas.Pedidos"));
        assertTrue(table.getValue("Fecha").startsWith(service.getCurrentSQLDate()));
    }

    @Test
    public void configurationValueComesFromDealerThenBrandElseADefaultRowIsInserted() throws Exception {
        assertTrue(login("ana"));
        // For a field with rows in both, the marca01 row is expected to win.
        ServiceManager.ConfigurationValues dealer = service.getConfiguracionAplicacionValue("Pedidos", "Cliente", "Cliente");
        assertEquals("Cliente del distribuidor", dealer.getLabel());
        assertFalse(dealer.isRequired());
        assertEquals("D", dealer.getDefaultValue());
        // Sucursal has a row only in marca, so that row is used, with visible 0 and default B.
        ServiceManager.ConfigurationValues brand = service.getConfiguracionAplicacionValue("Pedidos", "Sucursal", "Sucursal");
        assertFalse(brand.isVisible());
        assertEquals("B", brand.getDefaultValue());

        // The second argument is the label and the third is the field. With no row for Nuevo, one
        // is expected to be inserted into marca with that label and with required and visible both
        // 1.
        ServiceManager.ConfigurationValues created = service.getConfiguracionAplicacionValue("Pedidos", "Nueva etiqueta", "Nuevo");
        assertEquals("Nueva etiqueta", created.getLabel());
        assertTrue(created.isRequired());
        assertEquals("Nueva etiqueta 1 1", query(dataSource,
                "Select Concat_WS(' ', Etiqueta, Requerido, Visible) From marca.ConfiguracionAplicacion Where Campo = 'Nuevo'"));
    }

    @Test
    public void serviceStatusFollowsThisHostsActiveRow() throws Exception {
        ConnectionManager connection = new ConnectionManager(dataSource);
        // Two active rows with Status 0: one for this host's name and one for another host.
        assertTrue(connection.execute("Delete From serviciobdc.Servicios; Insert Into serviciobdc.Servicios(Servidor, Activo, Status) "
                + "Values('" + service.getServerName() + "', 1, 0), ('otro', 1, 0)", false));
        assertTrue(service.isServiceActiveOnThisComputer());
        // Only this host's row is expected to get Status 1.
        assertEquals("1,0", query(dataSource, "Select Status From serviciobdc.Servicios Order By IdServicio"));
        assertTrue(connection.execute("Update serviciobdc.Servicios Set Activo = 0", false));
        assertTrue(service.isServiceActiveOnThisComputer());
        // With no row active the call still answers true, but this host's Status is expected back
        // at 0.
        assertEquals("0,0", query(dataSource, "Select Status From serviciobdc.Servicios Order By IdServicio"));
        connection.close();
    }

    @Test
    public void datasourcesComeFromJndiAndEncryptRoundTrips() throws Exception {
        // The very object bound by bindPool comes back, while an unbound name gives null and
        // registers a naming error.
        assertSame(dataSource, service.getDatasource("poolServicio"));
        assertNull(service.getDatasource("poolSinRegistrar"));
        assertTrue(service.getErrorMessage().startsWith("getDatasource: javax.naming."));
        ConnectionManager connection = service.getConnectionManager("poolServicio");
        assertTrue(connection.executeQuery("Select 7") && connection.next());
        assertEquals("7", connection.getString(1));
        connection.close();

        String secret = service.encrypt("Clave 123");
        assertNotEquals("Clave 123", secret);
        assertEquals("Clave 123", service.decrypt(secret));
    }
}
