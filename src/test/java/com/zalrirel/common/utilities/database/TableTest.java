/*
 * Runs Table against the shared test data source. It covers creating the database and table with
 * their types, key and index; inserting, searching, updating and deleting rows; the rollback of a
 * failed multi-row insert; relation sentences keyed by a pivot column; foreign labels; and
 * synchronize between two databases. The clientes helper only defines columns, so each call gives
 * a fresh Table that can read what another one wrote. newClientes also drops the database and
 * creates it with an empty table. Results are checked with TestDatabase.query on the rows or on
 * Information_Schema.
 */
package com.zalrirel.common.utilities.database;

import static com.zalrirel.common.utilities.TestDatabase.query;
import static com.zalrirel.common.utilities.TestDatabase.recreate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrirel.common.utilities.FormatManager;
import com.zalrirel.common.utilities.TestDatabase;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.ColumnBehaviorType;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.DataType;

import javax.sql.DataSource;

import org.junit.Test;

public class TableTest {

    private final DataSource dataSource = TestDatabase.dataSource();

    private Table clientes(String database) {
        Table table = new Table(dataSource, database, "Clientes");
        table.addColumn("IdCliente", 10).setPrimary(true).setRequired(true);
        table.addColumn("Nombre", 40).setRequired(true);
        table.addColumn("Saldo", 10, 2);
        table.addColumn("Estado", 1).setDefaultValue("A");
        table.addColumn("IdGrupo", 5).setForeignRelation("Grupos", "IdGrupo", "Descripcion");
        // Alta is filled with the current date and time on insert, as the year check after the
        // first insert shows.
        table.addColumn("Alta", DataType.DateTime).setBehavior(ColumnBehaviorType.AutomaticDateTime);
        // A non-unique index on Nombre; Information_Schema lists it under the name nombre.
        table.addIndex(false).addColumn("Nombre");
        return table;
    }

    // A new database holding an empty Clientes table
    private Table newClientes(String database) {
        Table table = clientes(database);
        // The database is dropped first so that createDatabase starts without it, as
        // databaseExists answering false in the DDL test shows.
        new ConnectionManager(dataSource).execute("Drop Database If Exists " + database);
        assertTrue(table.createDatabase());
        assertTrue(table.createTable());
        return table;
    }

    /**
     * Columns left unset here, Estado and Alta, get their default or automatic value on insert.
     */
    private void addCliente(Table table, String id, String nombre, double saldo) {
        table.addRow();
        table.setValue("IdCliente", id);
        table.setValue("Nombre", nombre);
        table.setValue("Saldo", saldo);
    }

    @Test
    public void createsDatabaseWithFoliosAndTableWithTypesKeyAndIndex() throws Exception {
        Table table = clientes("tabladdl");
        new ConnectionManager(dataSource).execute("Drop Database If Exists tabladdl");
        assertFalse(table.databaseExists());
        assertTrue(table.createDatabase());
        assertTrue(table.databaseExists());
        // createDatabase also creates a Folios table in the new database.
        assertTrue(new Table(dataSource, "tabladdl", "Folios").tableExists());

        assertFalse(table.tableExists());
        assertTrue(table.createTable());
        assertTrue(table.tableExists());
        // The primary key and the foreign IdGrupo come out as char and the other text columns as
        // varchar.
        assertEquals("idcliente char(10),nombre varchar(40),saldo decimal(10,2),estado varchar(1),idgrupo char(5),alta datetime",
                query(dataSource, "Select Concat(Column_Name, ' ', Column_Type) From Information_Schema.Columns "
                        + "Where Table_Schema = 'tabladdl' And Table_Name = 'clientes' Order By Ordinal_Position").toLowerCase());
        // Sorting index names descending puts PRIMARY before nombre.
        assertEquals("primary idcliente,nombre nombre", query(dataSource, "Select Lower(Concat(Index_Name, ' ', Column_Name)) "
                + "From Information_Schema.Statistics Where Table_Schema = 'tabladdl' And Table_Name = 'clientes' Order By Index_Name Desc"));
    }

    @Test
    public void insertsSearchesUpdatesAndDeletesRows() throws Exception {
        Table table = newClientes("tablarows");
        addCliente(table, "C1", "Ana", 10.5);
        assertTrue(table.insert());
        // The default Estado "A" is also written back into the row in memory.
        assertEquals("A", table.getValue("Estado"));
        assertEquals(new FormatManager().getCurrentYear(), table.getDateYear("Alta"));
        // clear drops the rows, so the next insert sends only C2.
        table.clear();
        addCliente(table, "C2", "Beto", 20);
        assertTrue(table.insert());

        // By the current row's values
        Table found = clientes("tablarows");
        found.addRow();
        // Values are stored upper-cased, so "BETO" matches the Beto inserted above. search with no
        // arguments filters on the values set in the current row, and only Nombre is set here.
        found.setValue("Nombre", "BETO");
        assertTrue(found.search());
        assertEquals("C2", found.getValue("IdCliente"));
        assertEquals(1, found.getRecordset().size());

        // By a where and an order
        assertTrue(found.search("Saldo > 0", "IdCliente Desc"));
        assertEquals("C2", found.getValue("IdCliente"));
        assertTrue(found.moveNext());
        assertEquals("ANA", found.getValue("Nombre"));

        Table byId = clientes("tablarows");
        byId.addRow();
        byId.setValue("IdCliente", "C1");
        // searchById looks the row up by the primary-key values of the current row.
        assertTrue(byId.searchById());
        assertEquals(10.5, byId.getDouble("Saldo"), 0);

        byId.setValue("Saldo", 99.25);
        // update writes the current row by its key; the stored decimal then reads 99.25.
        assertTrue(byId.update());
        assertEquals("99.25", query(dataSource, "Select Saldo From tablarows.Clientes Where IdCliente = 'C1'"));

        assertTrue(byId.delete());
        // After delete, the same key finds nothing.
        assertFalse(byId.searchById());
        assertEquals("C2", query(dataSource, "Select IdCliente From tablarows.Clientes"));
    }

    @Test
    public void insertThatBreaksThePrimaryKeyRollsBackEveryRow() throws Exception {
        Table table = newClientes("tablaerror");
        addCliente(table, "C1", "Ana", 1);
        assertTrue(table.insert());

        table.clear();
        addCliente(table, "C3", "Carla", 3);
        addCliente(table, "C1", "Otra", 4);
        // C3 goes in before the duplicate C1 fails, yet the table below still holds only the first
        // C1, so both rows were rolled back together.
        assertFalse(table.insert());
        assertTrue(table.getErrorMessage().contains("Duplicate entry"));
        assertEquals("C1 ANA", query(dataSource, "Select Concat(IdCliente, ' ', Nombre) From tablaerror.Clientes"));
    }

    @Test
    public void relationSentencesReplaceThePivotValueRows() throws Exception {
        recreate(dataSource, "tablarelacion");
        Table relation = new Table(dataSource, "tablarelacion", "ClientesGrupos");
        relation.addColumn("IdCliente", 10).setPrimary(true);
        relation.addColumn("IdGrupo", 5).setPrimary(true);
        // With IdCliente as the pivot, executeRalationSentences deletes every row holding the
        // pivot value C1 and inserts the current rows; C2's row is left alone.
        relation.setPivotColumn("IdCliente");
        assertTrue(relation.createTable());
        new ConnectionManager(dataSource).execute("Insert Into tablarelacion.ClientesGrupos Values('C1', 'G1'), ('C1', 'G2'), ('C2', 'G1')");

        relation.addRow();
        relation.setValue("IdCliente", "C1");
        relation.setValue("IdGrupo", "G3");
        relation.addRow();
        relation.setValue("IdCliente", "C1");
        relation.setValue("IdGrupo", "G4");
        assertTrue(relation.executeRalationSentences());
        String rows = "Select Concat(IdCliente, ' ', IdGrupo) From tablarelacion.ClientesGrupos Order By 1";
        assertEquals("C1 G3,C1 G4,C2 G1", query(dataSource, rows));

        // Rows of key columns alone update to themselves, here on the caller's connection
        ConnectionManager shared = new ConnectionManager(dataSource);
        // Every column is a key column, so the update writes the same values back. update uses the
        // connection passed in, and closing it is left to the test.
        assertTrue(relation.update(shared));
        shared.close();
        assertEquals("C1 G3,C1 G4,C2 G1", query(dataSource, rows));

        // An insert that fails keeps the pivot value's rows, and the connection is closed
        relation.clear();
        // Both rows are C1 G5, so the second insert breaks the primary key.
        for (int i = 0; i < 2; i++) {
            relation.addRow();
            relation.setValue("IdCliente", "C1");
            relation.setValue("IdGrupo", "G5");
        }
        String connected = "Select Variable_Value From Information_Schema.Global_Status Where Variable_Name = 'Threads_Connected'";
        int before = Integer.parseInt(query(dataSource, connected));
        assertFalse(relation.executeRalationSentences());
        // Threads_Connected not rising above its earlier count shows that the method closed the
        // connection it opened.
        assertTrue(Integer.parseInt(query(dataSource, connected)) <= before);
        // The earlier delete of C1's rows was rolled back with the failed insert.
        assertEquals("C1 G3,C1 G4,C2 G1", query(dataSource, rows));
    }

    @Test
    public void insertFillsAColumnAddedAfterTheRow() throws Exception {
        recreate(dataSource, "tablanotas");
        Table table = new Table(dataSource, "tablanotas", "Notas");
        table.addColumn("IdNota", 5).setPrimary(true);
        table.addRow();
        table.setValue("IdNota", "N1");
        // The column is added after the row already exists. The "N1 " result shows Texto stored as
        // an empty string, because a NULL inside Concat would make the whole result NULL.
        table.addColumn("Texto", 20);
        assertTrue(table.createTable());
        assertTrue(table.insert());
        assertEquals("N1 ", query(dataSource, "Select Concat(IdNota, ' ', Texto) From tablanotas.Notas"));
    }

    @Test
    public void foreignLabelComesFromTheColumnsRelation() {
        Table table = newClientes("tablaforanea");
        // Grupos is filled through the one-argument execute, so Descripcion is stored upper-cased.
        new ConnectionManager(dataSource).execute("Create Table tablaforanea.Grupos(IdGrupo char(5), Descripcion varchar(20));"
                + "Insert Into tablaforanea.Grupos Values('G1', 'Mayoreo'), ('G2', 'Menudeo')");
        table.addRow();
        table.setValue("IdGrupo", "G2");
        // The label is looked up in Grupos by the current row's IdGrupo and returned from
        // Descripcion.
        assertEquals("MENUDEO", table.getForeignLabel("IdGrupo"));

        // An unknown column gives "" and leaves a NullPointerException message with a hint
        // appended.
        assertEquals("", table.getForeignLabel("NoExiste"));
        assertTrue(table.getErrorMessage().startsWith("getForeignLabel: java.lang.NullPointerException"));
        assertTrue(table.getErrorMessage().endsWith("Revisar el nombre de la columna, muy probablemente no existe."));
    }

    @Test
    public void synchronizeCopiesRowsIntoTheDestinyDatabase() throws Exception {
        Table source = newClientes("tablaorigen");
        addCliente(source, "C1", "Ana", 1);
        // An explicit Alta is kept on insert in place of the automatic date, and is later copied
        // to the destiny database.
        source.setValue("Alta", "2020-05-06 07:08:09");
        addCliente(source, "C2", "Beto", 2);
        assertTrue(source.insert());
        Table destiny = newClientes("tabladestino");
        addCliente(destiny, "C1", "Vieja", 0);
        destiny.setValue("Alta", "2000-01-01 00:00:00");
        assertTrue(destiny.insert());

        ConnectionManager sourceConnection = new ConnectionManager(dataSource);
        ConnectionManager destinyConnection = new ConnectionManager(dataSource);
        String rows = "Select Concat(IdCliente, ' ', Nombre, ' ', Alta) From tabladestino.Clientes Order By 1";
        Table table = clientes("tablaorigen");
        // The existing row is updated, its automatic date kept; the missing one is inserted
        assertTrue(table.synchronize(sourceConnection, destinyConnection, "tabladestino"));
        String alta = query(dataSource, "Select Alta From tablaorigen.Clientes Where IdCliente = 'C2'");
        assertEquals("C1 ANA 2000-01-01 00:00:00,C2 BETO " + alta, query(dataSource, rows));
        // synchronize leaves the table pointing at its own database afterwards.
        assertEquals("tablaorigen", table.getDatabase());

        // Deleted first, the row comes in whole
        assertTrue(table.synchronize(sourceConnection, destinyConnection, "tabladestino", true));
        assertEquals("C1 ANA 2020-05-06 07:08:09,C2 BETO " + alta, query(dataSource, rows));
        sourceConnection.close();
        destinyConnection.close();
    }
}
