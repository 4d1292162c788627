package com.zalrirel.common.utilities.database;

import com.zalrirel.common.utilities.constants.CommonDatabaseConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maneja la información de las columnas de una entidad
 */
public class Columns extends HashMap<String, Column> implements CommonDatabaseConstants {

    /**
     * Keeps insertion order for get(int); the map alone has no order.
     */
    private final ArrayList<String> indexes; // Lista de indices

    /**
     * @param index
     * @return Columna especificada del listado de columnas
     */
    public Column get(int index) {
        return super.get(this.indexes.get(index));
    }

    /**
     * Almacena la información de una columna
     *
     * @param name
     * @param column informacion de la columna
     * @return Columna
     */
    @Override
    public Column put(String name, Column column) {

        // A name put again replaces its column and keeps its place in indexes.
        if (!this.containsKey(name))
            this.indexes.add(name);
        return super.put(name, column);
    }

    /**
     * Constructor de la clase
     */
    public Columns() {
        this.indexes = new ArrayList<String>();
    }

    /**
     * Agrega una nueva columna a la entidad
     *
     * @param name
     * @param label Etiqueta de la columna
     * @param dataType Tipo de dato de la columna
     * @param size Tamaño de la columna
     * @param decimal Número de decimales de la columna
     * @param defaultValue Valor predeterminado
     */
    public Column addColumn(String name, String label, DataType dataType, int size, int decimal, String defaultValue) {

        Column column = new Column(name, label, dataType, size, decimal, defaultValue);

        this.put(name, column);

        return column;
    }
}
