/*
 * Holds per-session data in two maps. values is a String map filled from the first row of a query
 * and keyed as "set.column". variables is an Object map, created on first use, for free-form data.
 * The constructor runs the validation query under the set name "session", and valid records
 * whether it returned a row. Writes to values never overwrite an existing key, so the first value
 * wins until cleanValue removes it, whereas variables are overwritten on every put. Typed getters
 * parse the stored strings on demand, and query failures go to registerError instead of being
 * thrown.
 */
package com.zalrirel.common.utilities;

import com.zalrirel.common.utilities.database.ConnectionManager;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Objects;

public class SessionManager extends ErrorManager implements Serializable {
    /**
     * Keys are "set.name", for example "session.USER".
     */
    private HashMap<String, String> values = new HashMap<>();
    /**
     * Null until first touched; each accessor below creates it through cleanVariables.
     */
    private HashMap<String, Object> variables;
    /**
     * Fixed set name used by addValue and isValidValue; addValues uses its own setName parameter,
     * which shadows this field.
     */
    private String setName = "session";
    private boolean valid;

    /**
     * Loads the first row of the validation query into values under the "session" set and
     * remembers whether any row came back.
     */
    public SessionManager(String connectionPoolName, String SQLValidationSentence) {
        valid = addValues(connectionPoolName, "session", SQLValidationSentence);
    }

    /**
     * Stored as "1" or "0", which getBoolean later reads as true or false through its integer
     * check.
     */
    public final boolean addValue(String name, boolean value) {
        return addValue(name, value ? "1" : "0");
    }

    public final boolean addValue(String name, double value) {
        return addValue(name, value + "");
    }

    public final boolean addValue(String name, int value) {
        return addValue(name, value + "");
    }

    /**
     * Adds the "session." prefix and keeps any existing value, so a second call with the same name
     * changes nothing. It still returns true.
     */
    public final boolean addValue(String name, String value) {
        if (!values.containsKey(setName + "." + name)) {
            values.put(setName + "." + name, value);
        }
        return true;
    }

    /**
     * Takes the full key, prefix included; removing it lets a later addValue or setValue store a
     * new value.
     */
    public final boolean cleanValue(String key) {
        values.remove(key);
        return true;
    }

    /**
     * Uses the key as given, without a set prefix, and like addValue leaves an existing entry
     * untouched.
     */
    public final boolean setValue(String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }

        return true;
    }

    /**
     * Opens a connection from the named pool, runs the query, and copies each column of the first
     * row into values as setName plus the column label. It returns true only when a row was read.
     */
    public final boolean addValues(String connectionPoolName, String setName, String SQLValidationSentence) {
        boolean result = false;

        try {
            ConnectionManager connectionManager = new ConnectionManager(connectionPoolName);
            // The value 5 is handed to ConnectionManager as is.
            connectionManager.setTimeout(5);

            try {
                if (connectionManager.executeQuery(SQLValidationSentence)) {
                    // Only the first row is read; any further rows are ignored.
                    if (connectionManager.next()) {
                        ResultSetMetaData metadata = connectionManager.getResultSetMetaData();

                        // JDBC columns are 1-based. A query "select 'ana' as USER" run with set
                        // "session" stores "session.USER" = "ana" unless that key already exists.
                        for (int column = 1; column <= metadata.getColumnCount(); column++) {
                            if (!values.containsKey(setName + "." + metadata.getColumnLabel(column))) {
                                values.put(setName + "." + metadata.getColumnLabel(column), connectionManager.getString(column));
                            }
                        }

                        result = true;
                    }
                }
            } catch (SQLException ex) {
                this.registerError("SessionManager.ConnectionManager", ex);
            }

            connectionManager.close();
        } catch (Exception ex) {
            this.registerError("SessionManager", ex);
        }

        return result;
    }

    /**
     * Replaces the map, discarding every stored variable.
     */
    public void cleanVariables() {
        variables = new HashMap<>();
    }

    public void cleanSessionVariable(String name) {
        if (variables == null) {
            this.cleanVariables();
        }

        variables.remove(name);
    }

    /**
     * Always overwrites an existing entry of the same name.
     */
    public boolean addVariable(String name, String value) {
        boolean result = false;

        try {
            if (variables == null) {
                this.cleanVariables();
            }

            variables.put(name, value);
            result = true;
        } catch (Exception ex) {
            this.registerError("addVariable", ex);
        }

        return result;
    }

    /**
     * Copies the first row's columns into variables, using the column labels as names and
     * overwriting earlier values. It returns false if no row came back or an exception occurred.
     */
    public boolean addVariables(String connectionPoolName, String SQLSentence) {
        boolean result = false;

        if (variables == null) {
            this.cleanVariables();
        }

        try {
            ConnectionManager connectionDataAccess = new ConnectionManager(connectionPoolName);

            try {
                if (connectionDataAccess.executeQuery(SQLSentence)) {
                    if (connectionDataAccess.next()) {
                        ResultSetMetaData metadata = connectionDataAccess.getResultSetMetaData();
                        for (int column = 1; column <= metadata.getColumnCount(); column++) {
                            this.addVariable(metadata.getColumnLabel(column), connectionDataAccess.getString(column));
                        }

                        result = true;
                    }
                }
            } catch (Exception ex) {
                this.registerError("addVariables.ConnectionManager", ex);
            }

            connectionDataAccess.close();
        } catch (Exception ex) {
            this.registerError("addVariables", ex);
        }

        return result;
    }

    /**
     * Returns "" for an absent name. The cast requires the stored object to be a String or null.
     */
    public String getVariable(String name) {
        if (variables == null) {
            this.cleanVariables();
        }

        if (variables.containsKey(name)) {
            return (String) variables.get(name);
        }

        return "";
    }

    public Object getObjectVariable(String name) {
        if (variables == null) {
            this.cleanVariables();
        }

        if (variables.containsKey(name)) {
            return variables.get(name);
        }

        return null;
    }

    /**
     * Returns the value previously stored under the name, or null if there was none.
     */
    public Object saveVariable(String name, Object value) {
        if (variables == null) {
            this.cleanVariables();
        }

        return variables.put(name, value);
    }

    public String setVariable(String name, double value) {
        return this.setVariable(name, value + "");
    }

    public String setVariable(String name, int value) {
        return this.setVariable(name, value + "");
    }

    public String setVariable(String name, long value) {
        return this.setVariable(name, value + "");
    }

    /**
     * Converts the previous value to text, or returns null when there was no previous value.
     */
    public String setVariable(String name, String value) {
        return Objects.toString(this.saveVariable(name, value), null);
    }

    public Object setVariable(String name, Object value) {
        return this.saveVariable(name, value);
    }

    public String replaceVariablesValues(String text) {
        return this.replaceVariablesValues(text, "", "");
    }

    /**
     * Uppercases the whole text first, then replaces each "[NAME]" with prefix + value + postfix.
     * With variable user = "ana" and prefix and postfix set to "'", "hola [user]" becomes "HOLA
     * 'ana'".
     */
    public String replaceVariablesValues(String text, String prefix, String postfix) {
        String result = text.toUpperCase();

        if (variables == null) {
            this.cleanVariables();
        }

        // Empty text is returned as is, without a pass over the variables.
        if (result.length() > 0) {
            for (String name : variables.keySet()) {
                result = result.replace("[" + name.toUpperCase() + "]", prefix + variables.get(name) + postfix);
            }
        }

        return result;
    }

    public String getString(String name) {
        return this.getString("session", name);
    }

    /**
     * Returns null when the key is missing.
     */
    public String getString(String setName, String name) {
        return values.get(setName + "." + name);
    }

    public boolean getBoolean(String name) {
        return this.getBoolean("session", name);
    }

    /**
     * "true" in any case gives true. Otherwise the value is parsed as an int and must be above 0,
     * so "1" is true and "0" is false. A missing or non-numeric value lands in the catch and gives
     * false.
     */
    public boolean getBoolean(String setName, String name) {
        try {
            return (values.get(setName + "." + name).toLowerCase().compareTo("true") == 0 ? true : this.getInteger(setName, name) > 0);
        } catch (Exception ex) {
            return false;
        }
    }

    public double getDouble(String name) {
        return this.getDouble("session", name);
    }

    public double getDouble(String setName, String name) {
        // Throws when the value is missing or is not a number; unlike getBoolean, there is no
        // fallback.
        return Double.parseDouble(values.get(setName + "." + name));
    }

    public int getInteger(String name) {
        return this.getInteger("session", name);
    }

    public int getInteger(String setName, String name) {
        // Throws a NumberFormatException for a missing or non-integer value, such as "1.5".
        return Integer.parseInt(values.get(setName + "." + name));
    }

    /**
     *
     * @return Si la sentencia de validación de la sesión devolvió un registro.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     *
     * @param name Id o Nombre de la variable.
     * @return Si la variable existe y tiene un valor válido.
     */
    public boolean isValidValue(String name) {
        try {
            // A key stored with a null value makes length() throw, which the catch turns into
            // false.
            return (values.containsKey(setName + "." + name) && values.get(setName + "." + name).length() > 0);
        } catch (Exception ex) {
            return false;
        }
    }
}
