/*
 * Keeps one index's column names in insertion order with its unique flag, and joins the names into
 * a comma-separated list.
 */
package com.zalrirel.common.utilities.database;

import java.util.ArrayList;

/**
 * Almacena la información del indice de una columna
 */
public class Index {

    private boolean unique;
    private ArrayList<String> columns;

    public Index(boolean unique) {
        this.unique = unique;
        this.columns = new ArrayList<>();
    }

    public void addColumn(String name) {
        columns.add(name);
    }

    public int columnCount() {
        return columns.size();
    }

    public String getColumnList() {

        String list = "";

        for (String column : columns)
            list += column + ", ";
        // Drops the trailing comma and space, so columns a and b give "a, b". With no columns this
        // calls substring(0, -2) and throws.
        list = list.substring(0, list.length() - 2);

        return list;
    }

    public String get(int index) {
        return columns.get(index);
    }

    public boolean isUnique() {
        return unique;
    }

}
