package com.zalrirel.common.utilities.database;

import com.zalrirel.common.utilities.ErrorManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maneja la información de un conjunto de datos
 */
public class Recordset extends ErrorManager {

    // Información de la fila del conjunto de datos
    private class RecordsetRow {

        private HashMap<String, String> values; // Almacena los valores de la fila

        /**
         * Constructor de la clase
         */
        public RecordsetRow() {
            this.values = new HashMap<String, String>();
        }

        /**
         * Establece el valor asignado a una columna
         *
         * @param name
         * @param value
         */
        public void setValue(String name, boolean value) {
            this.setValue(name, value ? "1" : "0");
        }

        /**
         * Establece el valor asignado a una columna
         *
         * @param name
         * @param value
         */
        public void setValue(String name, double value) {
            this.setValue(name, value + "");
        }

        /**
         * Establece el valor asignado a una columna
         *
         * @param name
         * @param value
         */
        public void setValue(String name, int value) {
            this.setValue(name, value + "");
        }

        /**
         * Establece el valor asignado a una columna
         *
         * @param name
         * @param value
         */
        public void setValue(String name, String value) {

            // Keys are lowercased, so column names are case insensitive.
            name = name.toLowerCase();

            // The previous value is kept only while tracking is on, when the old value is
            // non-empty and differs ignoring case from the new one, null included.
            if (Recordset.this.changes && this.values.get(name) != null && !this.values.get(name).equalsIgnoreCase(value) && this.values.get(name).length() > 0)
                this.values.put(name + ".previous", this.values.get(name));

            // Null is stored as an empty string.
            this.values.put(name, value == null ? "" : value);

        }

        /** Indica si se cambio el valor de una columna */
        public boolean valueChanged(String name) {
            if (Recordset.this.changes)
                return this.values.containsKey(name.toLowerCase() + ".previous");
            else
                return false;
        }

        // POSICIÓN ACTUAL DEL CONJUNTO DE DATOS

        /**
         * Obtiene el valor Boolean de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor Boolean de la fila
         */
        public boolean getBoolean(String name) {

            try {
                // Only "1" counts as true; a missing column gives false.
                return this.values.get(name.toLowerCase()).equalsIgnoreCase("1");
            } catch (Exception error) {
                return false;
            }
        }

        /**
         * Obtiene el valor double de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor double de la fila
         */
        public double getDouble(String name) {

            try {
                // A missing column passes null to the parser. Double.parseDouble throws
                // NullPointerException for that, which is not caught here but is caught by the
                // Recordset wrapper.
                return Double.parseDouble(this.values.get(name.toLowerCase()));
            } catch (NumberFormatException error) {
                return 0.0;
            }
        }

        /**
         * Obtiene el valor int de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor int de la fila
         */
        public int getInt(String name) {

            try {
                // Integer.parseInt throws NumberFormatException on null, so a missing column gives
                // 0.
                return Integer.parseInt(this.values.get(name.toLowerCase()));
            } catch (NumberFormatException error) {
                return 0;
            }
        }

        /**
         * Obtiene el valor long de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor long de la fila
         */
        public long getLong(String name) {

            try {
                return Long.parseLong(this.values.get(name.toLowerCase()));
            } catch (NumberFormatException error) {
                return 0;
            }
        }

        /**
         * Obtiene el valor de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor de la fila
         */
        public String getValue(String name) {

            try {
                return this.values.get(name.toLowerCase());
            } catch (Exception error) {
                return "";
            }
        }


        // VALORES ANTERIORES DEL CONJUNTO DE DATOS

        /**
         * Obtiene el valor anterior Boolean de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor anterior Boolean de la fila
         */
        public boolean getPreviousBoolean(String name) {

            try {
                return this.values.get(name.toLowerCase() + ".previous").equalsIgnoreCase("1");
            } catch (Exception error) {
                return false;
            }
        }

        /**
         * Obtiene el valor anterior double de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor anterior double de la fila
         */
        public double getPreviousDouble(String name) {

            try {
                return Double.parseDouble(this.values.get(name.toLowerCase() + ".previous"));
            } catch (NumberFormatException error) {
                return 0.0;
            }
        }

        /**
         * Obtiene el valor anterior int de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor anterior int de la fila
         */
        public int getPreviousInt(String name) {

            try {
                return Integer.parseInt(this.values.get(name.toLowerCase() + ".previous"));
            } catch (NumberFormatException error) {
                return 0;
            }
        }

        /**
         * Obtiene el valor anterior long de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor anterior long de la fila
         */
        public long getPreviousLong(String name) {

            try {
                return Long.parseLong(this.values.get(name.toLowerCase() + ".previous"));
            } catch (NumberFormatException error) {
                return 0;
            }
        }

        /**
         * Obtiene el valor anterior de una columna de la fila especificada
         *
         * @param name
         *
         * @return Valor anterior de la fila
         */
        public String getPreviousValue(String name) {

            try {
                return this.values.get(name.toLowerCase() + ".previous");
            } catch (Exception error) {
                return "";
            }
        }

        /** Indica si la fila contiene la columna especificada */
        public boolean containsColumn(String column) {
            try {
                return this.values.containsKey(column.toLowerCase());
            } catch (Exception error) {
                return false;
            }
        }

        /** Obtiene el número de columnas de la fila */
        public int columnCount() {
            return (int) this.values.keySet().stream().filter(key -> !key.endsWith(".previous")).count();
        }
    }

    private RecordsetRow row; // Información de la fila del conjunto de datos actual

    /** Obtiene la información de la fila del conjunto de datos actual */
    private RecordsetRow getRow() {
        return this.row;
    }

    /**
     * -1 means before the first row, so moveNext from a fresh recordset goes to row 0.
     */
    private int position = -1; // Posición de la fila actual del conjunto de datos

    private ArrayList<RecordsetRow> rows; // Filas del conjunto de datos

    private boolean changes = false; // Determina si el conjunto de datos llevará la cuenta de los cambios

    /**
     * Constructor de la clase
     */
    public Recordset() {
        super();
        this.rows = new ArrayList<>();
    }

    /** Agrega una nueva fila al conjunto de datos */
    public void addRow() {
        // The new row becomes current, so setValue calls after addRow fill it.
        this.position = this.rows.size();
        this.row = this.new RecordsetRow();
        this.rows.add(this.row);
    }

    /** Elimina el listado de valores del conjunto de datos */
    public void clear() {
        // The position is left unchanged, so moveNext after clear moves past an empty list and
        // fails.
        this.row = null;
        this.rows = new ArrayList<RecordsetRow>();
    }

    // MOVIMIENTOS DEL CONJUNTO DE FILAS

    /**
     * Mueve el puntero del conjunto de datos a la fila especificada
     *
     * @param index
     *
     * @return ¿El puntero del conjunto de datos está en una posición válida?
     */
    public boolean moveTo(int index) {

        boolean moved = true;

        try {

            // The position is updated even when the index is invalid, so a failed move leaves the
            // position out of range while row still points at the last valid row.
            this.position = index;
            this.row = this.rows.get(this.position);

        } catch (Exception error) {
            moved = false;
        }

        return moved;
    }

    /**
     * Mueve el puntero del conjunto de datos a la primera fila
     *
     * @return ¿El puntero del conjunto de datos está en una posición válida?
     */
    public boolean moveFirst() {
        return this.moveTo(0);
    }

    /**
     * Mueve el puntero del conjunto de datos al siguiente
     *
     * @return ¿El puntero del conjunto de datos está en una posición válida?
     */
    public boolean moveNext() {
        // The position advances before the check, so each failing call keeps increasing it.
        return this.moveTo(++this.position);
    }

    /**
     * Mueve el puntero del conjunto de datos a la última fila
     *
     * @return ¿El puntero del conjunto de datos está en una posición válida?
     */
    public boolean moveLast() {
        return this.moveTo(this.rows.size() - 1);
    }

    /**
     * Mueve el puntero del conjunto de datos al anterior
     *
     * @return ¿El puntero del conjunto de datos está en una posición válida?
     */
    public boolean movePrevious() {
        return this.moveTo(--this.position);
    }

    // SETTERS

    /**
     * Establece el valor de una columna de la fila a la que esta apuntando el conjunto de datos
     *
     * @param name
     * @param value
     */
    public void setValue(String name, boolean value) {
        try {
            this.getRow().setValue(name, value);
        } catch (Exception error) {
            // Operación invalida, posición del puntero o nombre de las columna no valida
        }
    }

    /**
     * Establece el valor de una columna de la fila a la que esta apuntando el conjunto de datos
     *
     * @param name
     * @param value
     */
    public void setValue(String name, double value) {
        try {
            this.getRow().setValue(name, value);
        } catch (Exception error) {
            // Operación invalida, posición del puntero o nombre de las columna no valida
        }
    }

    /**
     * Establece el valor de una columna de la fila a la que esta apuntando el conjunto de datos
     *
     * @param name
     * @param value
     */
    public void setValue(String name, int value) {
        try {
            this.getRow().setValue(name, value);
        } catch (Exception error) {
            // Operación invalida, posición del puntero o nombre de las columna no valida
        }
    }

    /**
     * Establece el valor de una columna de la fila a la que esta apuntando el conjunto de datos
     *
     * @param name
     * @param value
     */
    public void setValue(String name, String value) {
        try {
            this.getRow().setValue(name, value);
        } catch (Exception error) {
            // Operación invalida, posición del puntero o nombre de las columna no valida
        }
    }

    // GETTERS DE LA POSICIÓN ACTUAL DE LOS ÁTOMOS DEL CONJUNTO DE DATOS

    /**
     * Obtiene el valor Boolean de la fila especificada
     *
     * @param name
     *
     * @return Valor Boolean de la fila
     */
    public boolean getBoolean(String name) {
        try {
            return this.getRow().getBoolean(name);
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Obtiene el valor double de la fila especificada
     *
     * @param name
     *
     * @return Valor double de la fila
     */
    public double getDouble(String name) {
        try {
            return this.getRow().getDouble(name);
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Obtiene el valor int de la fila especificada
     *
     * @param name
     *
     * @return Valor int de la fila
     */
    public int getInt(String name) {
        try {
            return this.getRow().getInt(name);
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Obtiene el valor long de la fila especificada
     *
     * @param name
     *
     * @return Valor long de la fila
     */
    public long getLong(String name) {
        try {
            return this.getRow().getLong(name);
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Obtiene el valor de la fila especificada
     *
     * @param name
     *
     * @return Valor de la fila
     */
    public String getValue(String name) {
        try {
            return this.getRow().getValue(name);
        } catch (Exception error) {
            // A missing row gives null, while a missing column gives null too, from the map.
            return null;
        }
    }

    // GETTERS DE LA POSICIÓN ANTERIOR DE LOS ÁTOMOS DEL CONJUNTO DE DATOS

    /**
     * Obtiene el valor anterior Boolean de la fila especificada
     *
     * @param name
     *
     * @return Valor previo Boolean de la fila
     */
    public boolean getPreviousBoolean(String name) {
        try {
            return this.getRow().getPreviousBoolean(name);
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Obtiene el valor anterior double de la fila especificada
     *
     * @param name
     *
     * @return Valor previo double de la fila
     */
    public double getPreviousDouble(String name) {
        try {
            return this.getRow().getPreviousDouble(name);
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Obtiene el valor anterior int de la fila especificada
     *
     * @param name
     *
     * @return Valor previo int de la fila
     */
    public int getPreviousInt(String name) {
        try {
            return this.getRow().getPreviousInt(name);
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Obtiene el valor anterior long de la fila especificada
     *
     * @param name
     *
     * @return Valor previo long de la fila
     */
    public long getPreviousLong(String name) {
        try {
            return this.getRow().getPreviousLong(name);
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Obtiene el valor anterior de la fila especificada
     *
     * @param name
     *
     * @return Valor previo de la fila
     */
    public String getPreviousValue(String name) {
        try {
            return this.getRow().getPreviousValue(name);
        } catch (Exception error) {
            return null;
        }
    }

    // VALIDACIONES BÁSICAS DEL RECORDSET

    public boolean isEmpty() {
        return this.rows.isEmpty();
    }

    public boolean isEmpty(String column) {
        try {
            // A missing column or no current row counts as empty.
            return this.getRow().getValue(column).length() == 0;
        } catch (Exception error) {
            return true;
        }
    }

    public boolean isValid(String name) {
        try {
            return this.getRow().getValue(name.toLowerCase()).length() != 0;
        } catch (Exception error) {
            return false;
        }
    }

    public boolean containsColumn(String name) {
        // With no current row, like the other getters, it answers false.
        return this.getRow() != null && this.getRow().containsColumn(name);
    }

    /** Indica si se cambio el valor de una columna */
    public boolean valueChanged(String name) {
        return this.getRow() != null && this.getRow().valueChanged(name);
    }

    public int size() {
        return this.rows.size();
    }

    /** Obtiene el número de columnas */
    public int columnCount() {

        int columnCount = 0;

        try {
            // Only the first row is counted; rows may have different columns.
            columnCount = this.rows.get(0).columnCount();
        } catch (Exception error) {
            // Fila nula, el conjunto de datos está vacio
        }

        return columnCount;
    }

    /** Establece si el conjunto de datos llevará la cuenta de los cambios (valor anterior - valor actual) */
    public void setChangesTrackingOn(boolean changes) {
        // Turning tracking on does not cover earlier changes; only later setValue calls keep the
        // previous values.
        this.changes = changes;
    }

}
