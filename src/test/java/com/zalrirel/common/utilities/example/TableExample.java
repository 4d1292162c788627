/*
 * Runs Table end to end from a main method. A false result at any checked step is raised as an
 * IllegalStateException carrying getErrorMessage.
 */
package com.zalrirel.common.utilities.example;

import com.zalrirel.common.utilities.TestDatabase;
import com.zalrirel.common.utilities.database.Table;

/**
 * On the test database: creates a database and a table, inserts two rows (in place of those of an
 * earlier run), searches them back and prints them.
 */
public class TableExample {

    public static void main(String[] args) {
        Table table = new Table(TestDatabase.dataSource(), "ejemplo", "Productos");
        table.addColumn("IdProducto", 10).setPrimary(true);
        table.addColumn("Descripcion", 40);
        table.addColumn("Precio", 10, 2);
        // The condition short-circuits, so createTable is not tried once createDatabase has
        // failed.
        if (!table.createDatabase() || !table.createTable()) {
            throw new IllegalStateException(table.getErrorMessage());
        }

        table.addRow();
        table.setValue("IdProducto", "P1");
        table.setValue("Descripcion", "Cuaderno");
        table.setValue("Precio", 35.5);
        table.addRow();
        table.setValue("IdProducto", "P2");
        table.setValue("Descripcion", "Lapiz");
        table.setValue("Precio", 8);
        // delete's result is not checked, so a first run with no earlier rows goes on to insert.
        table.delete();
        if (!table.insert()) {
            throw new IllegalStateException(table.getErrorMessage());
        }

        // An empty where selects every row, ordered by IdProducto.
        if (!table.search("", "IdProducto")) {
            throw new IllegalStateException(table.getErrorMessage());
        }
        // A successful search leaves the first row current, so the loop prints that row before
        // moving on.
        do {
            System.out.println(table.getValue("IdProducto") + " " + table.getValue("Descripcion") + " " + table.getValue("Precio"));
        } while (table.moveNext());
    }
}
