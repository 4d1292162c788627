/*
 * Checks rules that work without a database: Recordset row navigation and change tracking, Table
 * date helpers over stored text, how Column builds SQL types, literals, option labels and foreign
 * text, and how the constants enums map their codes. Each test builds its objects in memory and
 * asserts on their outputs.
 */
package com.zalrirel.common.utilities.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrirel.common.utilities.CommonConstants;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.ConditionOperator;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants.DataType;

import org.junit.Test;

public class InMemoryRulesTest {

    @Test
    public void recordsetNavigatesRowsAndTracksChanges() {
        Recordset recordset = new Recordset();
        recordset.addRow();
        // setValue writes into the current row, which is the row just added.
        recordset.setValue("Nombre", "Ana");
        recordset.addRow();
        // Column names match without regard to case, and a null value reads back as "" and counts
        // as empty.
        recordset.setValue("NOMBRE", (String) null);
        assertEquals("", recordset.getValue("nombre"));
        assertTrue(recordset.isEmpty("Nombre"));

        assertTrue(recordset.moveFirst());
        assertEquals("Ana", recordset.getValue("Nombre"));
        assertTrue(recordset.moveNext());
        // With two rows, moveNext from the second answers false; the current row stays the last
        // one.
        assertFalse(recordset.moveNext());
        assertTrue(recordset.moveLast());
        assertTrue(recordset.movePrevious());
        assertEquals("Ana", recordset.getValue("Nombre"));

        recordset.setValue("Nombre", "Beto");
        // Before tracking is switched on, a change is not recorded as one.
        assertFalse(recordset.valueChanged("Nombre"));
        recordset.setChangesTrackingOn(true);
        recordset.setValue("Nombre", "Carla");
        // Saldo gets its first value while tracking is on, and as the next assert shows, that
        // first value does not count as a change.
        recordset.setValue("Saldo", 5);
        assertTrue(recordset.valueChanged("nombre"));
        // The previous value is the one held just before the latest set: Beto here, then Carla
        // after the null at the end.
        assertEquals("Beto", recordset.getPreviousValue("Nombre"));
        assertFalse(recordset.valueChanged("Saldo"));
        recordset.setValue("Saldo", "abc");
        assertEquals(5, recordset.getPreviousInt("Saldo"));
        // "abc" is not a number, so getInt gives 0 while the previous value still reads as 5.
        assertEquals(0, recordset.getInt("Saldo"));
        recordset.setValue("Nombre", (String) null);
        assertEquals("", recordset.getValue("Nombre"));
        assertEquals("Carla", recordset.getPreviousValue("Nombre"));
    }

    @Test
    public void tableDateHelpersReadTheColumnsValues() {
        Table table = new Table("db", "Llamadas");
        table.addRow();
        // Values are stored as yyyy-MM-dd HH:mm:ss text; the helpers below reformat or parse that
        // text.
        table.setValue("Inicio", "2024-02-28 22:30:15");
        table.setValue("Fin", "2024-03-01 01:00:20");
        table.setValue("Hora", "07:08:09");

        assertEquals("28-02-2024", table.getDate("Inicio"));
        assertEquals("2024-02-28", table.getSQLDate("Inicio"));
        assertEquals("28-02-2024 22:30:15", table.getDateTime("Inicio"));
        assertEquals("22:30:15", table.getTime("Inicio"));
        assertEquals(7, table.getDateHour("Hora"));
        assertEquals(8, table.getDateMinute("Hora"));
        assertEquals(9, table.getDateSecond("Hora"));
        // From Feb 28 22:30:15 to Mar 1 01:00:20 in 2024, which has a Feb 29, is 26 h 30 min 5 s,
        // or 95405 seconds.
        assertEquals(26 * 3600 + 30 * 60 + 5, table.getDiffSeconds("Inicio", "Fin"));
        // A missing column makes the difference 0 instead of failing.
        assertEquals(0, table.getDiffSeconds("Inicio", "Nada"));
        // Adding 4 hours crosses into Feb 29; the result has no zero padding and no seconds.
        // addDateTime below orders it month-day-year.
        assertEquals("2024-2-29 2:30", table.addSQLDateTime("Inicio", 4));
        assertEquals("", table.addSQLDateTime("Nada", 4));
        assertEquals("2-28-2024 23:30", table.addDateTime("Inicio", 1));
    }

    @Test
    public void columnWritesSqlTypesLiteralsOptionsAndForeignText() {
        Table table = new Table("db", "Clientes");
        // A primary column of a given length is declared CHAR, a plain one VARCHAR, and one with a
        // foreign relation CHAR too (IdGrupo below).
        Column id = table.addColumn("IdCliente", 10).setPrimary(true);
        Column nombre = table.addColumn("Nombre", 5);
        Column saldo = table.addColumn("Saldo", 10, 2);
        Column activo = table.addColumn("Activo", DataType.Boolean);
        Column notas = table.addColumn("Notas", DataType.LongText);
        Column grupo = table.addColumn("IdGrupo", 5);
        grupo.setForeignRelation("Grupos", "IdGrupo", "Clave", " - ", "Descripcion");

        assertEquals("CHAR(10)", id.getSQDataType());
        assertEquals("VARCHAR(5)", nombre.getSQDataType());
        assertEquals("CHAR(5)", grupo.getSQDataType());
        assertEquals("DECIMAL(10, 2)", saldo.getSQDataType());
        assertEquals("BIT", activo.getSQDataType());
        assertEquals("INT", table.addColumn("Edad", DataType.IntegerNumber).getSQDataType());

        // The value is cut to the column length of 5 ("O'Bri") before its quote is doubled.
        assertEquals("'O''Bri'", nombre.getSQLValue("O'Brien"));
        assertEquals("'ab'", nombre.getSQLValue("ab"));
        // In a LongText column a backslash is doubled.
        assertEquals("'a\\\\b'", notas.getSQLValue("a\\b"));
        assertEquals("12.5", saldo.getSQLValue("12.5"));
        // "12.5" reads as a number and goes unquoted; "12,5" does not, so it is quoted as text.
        assertEquals("'12,5'", saldo.getSQLValue("12,5"));
        assertEquals("1", activo.getSQLValue("TRUE"));
        assertEquals("NULL", nombre.getSQLValue(null));
        // With a separator and a second text column, the foreign text becomes a Concat of both.
        assertEquals("Concat(Clave, ' - ', Descripcion)", grupo.getForeignTextColumn());

        Column estado = table.addColumn("Estado", 1);
        estado.addOption("A", "Activo", "Puede comprar");
        estado.addOption("B", "Baja");
        table.addRow();
        table.setValue("Estado", "A");
        // getLabel maps the current row's value "A" to the option's label.
        assertEquals("Activo", table.getLabel("Estado"));
        assertEquals("Puede comprar", estado.getOptionDescription(0));
        // Option "B" was added without a description, so it has none.
        assertNull(estado.getOptionDescription("B"));
        assertEquals(2, estado.getOptionCount());
    }

    @Test
    public void constantsMapTheirCodes() {
        assertEquals("center", CommonConstants.AlignType.Center.getCSSVariable());
        assertEquals("window", CommonConstants.TargetType.Blank.getScriptObject());
        assertEquals("top.DrillDownTypeTableRow", CommonConstants.DrillDownType.HTMLContainer.getScriptVariable());
        assertEquals("R", CommonConstants.EvaluationType.Reprogramacion.getSQLValue());
        assertEquals("pie", CommonConstants.AMChartsType.Donut.getConstant());
        assertEquals("strikeThrough", CommonConstants.EditorActions.Strikethrough.getCommand());
        assertEquals("Doughnut", CommonConstants.ChartStyle.Doughnut.getName());
        // getConstant finds the constant by code whichever constant it is called on; here code 7
        // gives LongText, code 99 gives Text, and -1 gives Equal.
        assertEquals(DataType.LongText, DataType.Text.getConstant(7));
        assertEquals(DataType.Text, DataType.Time.getConstant(99));
        assertEquals(ConditionOperator.Like, ConditionOperator.Equal.getConstant(7));
        assertEquals(ConditionOperator.Equal, ConditionOperator.Like.getConstant(-1));
    }
}
