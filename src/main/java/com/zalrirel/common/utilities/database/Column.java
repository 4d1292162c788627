package com.zalrirel.common.utilities.database;

import com.zalrirel.common.utilities.constants.CommonDatabaseConstants;

import java.util.ArrayList;

/**
 * <p>Define la información de una columna en una entidad de acuerdo al acceso a bd</p>
 *
 */
public class Column implements CommonDatabaseConstants {

    private String id;                                  /** Identificador */
    private String name;                                /** Nombre de la columna */
    private String alias;                               /** Alias de la columna */
    private String label;                               /** Etiqueta del campo */

    private DataType dataType;                          /** Tipo de dato */
    private int size;                                   /** Tamaño del valor */
    private int decimal;                                /** Número de decimales */
    private String defaultValue;                        /** Valor predeterminado */
    private DefaultType defaultType = DefaultType.Value;
    private boolean primary;                            /** Indica si la columna es la llave primaria de la tabla */
    private boolean required;                           /** Indica si la columna debe llevar un valor obligatorio */

    /**
     * New columns default to free text capture; setForeignRelation with a single text column
     * switches this to Foreign.
     */
    private ColumnBehaviorType behavior = ColumnBehaviorType.CaptureAnyCharacter;

    private String foreignTable;                        /** Tabla relacional */
    private String foreignIdColumn;                     /** Columna identificador de la relación */
    private String foreignTextColumn;                   /** Columnas de texto que se muestran para la relación */

    private boolean synchronize = true;                 /** Especifica si se incluirá el campo en el módulo de sincronización */
    private TransactionBehaviorType transaction = TransactionBehaviorType.Any;

    private ArrayList<Dependency> dependencies;         /** Listado de columnas que requiere para realizar o crear la información */
    private Options options;                            /** Listado de opciones para un campo de comboBox */
    private ArrayList<String> indexes;                  /** Valores de las opciones en orden de inserción */


    /** Obtiene las dependencias de la columna */
    private ArrayList<Dependency> getDependencies() {
        // The list is created lazily, so getDependencyCount is 0 rather than failing on a column
        // with no dependencies.
        if (this.dependencies == null)
            this.dependencies = new ArrayList<Dependency>();

        return this.dependencies;
    }

    /**
     * Constructor de la clase
     * @param name
     * @param label
     * @param dataType
     * @param size
     * @param decimal
     * @param defaultValue
     */
    public Column(String name, String label, DataType dataType, int size, int decimal, String defaultValue) {
        this.name = name;
        this.label = label;
        this.dataType = dataType;
        this.size = size;
        this.decimal = decimal;
        this.defaultValue = defaultValue;
    }

    /** Establece el alias de la columna */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Obtiene el alias de la columna */
    public String getAlias() {
        return alias;
    }

    /** Establece el id de la columna */
    public void setId(String id) {
        this.id = id;
    }

    /** Obtiene el id de la columna */
    public String getId() {
        return id;
    }

    /** Obtiene el nombre de la columna */
    public String getName() {
        return name;
    }

    /** Retorna el nombre de la columna */
    public String getSQLName() {
        return name;
    }

    /** Obtiene si se sincronizará la columna */
    public boolean getSynchronize() {
        return synchronize;
    }

    /** Establece si se sincronizará la columna */
    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }

    /** Obtiene el tipo de dato utilizado para crear la columna en la tabla */
    public String getSQDataType() {
        // Text, and any type without its own case, ends up as CHAR or VARCHAR of size, so size
        // must be set for text columns.
        switch (this.dataType) {
            case Boolean:
                return "BIT";
            case Date:
                return "DATE";
            case DateTime:
                return "DATETIME";
            case DecimalNumber:
                // For example size 10 and decimal 2 give DECIMAL(10, 2).
                return "DECIMAL(" + this.size + ", " + this.decimal + ")";
            case IntegerNumber:
                return "INT";
            case LongText:
                return "LONGTEXT";
            case Time:
                return "TIME";
            case Text:
            default:
                // Primary keys and foreign columns get fixed width CHAR; other text columns get
                // VARCHAR.
                if (this.isPrimary() || this.haveForeignRelation())
                    return "CHAR(" + this.size + ")";
                else
                    return "VARCHAR(" + this.size + ")";
        }
    }

    /**
     * Establece el nombre de la columna
     *
     * @param name
     *
     * @return Objeto con la columna
     */
    public Column setName(String name) {
        this.name = name;
        return this;
    }

    /** Obtiene la etiqueta de la columna */
    public String getLabel() {
        return label;
    }

    /**
     * Establece la etiqueta de la columna
     *
     * @param label
     *
     * @return Objeto con la columna
     */
    public Column setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Obtiene el tipo de dato de la columna */
    public DataType getDataType() {
        return dataType;
    }

    /**
     * Establece el tipo de dato de la columna
     *
     * @param dataType
     *
     * @return Objeto con la columna
     */
    public Column setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    /** Obtiene el tamaño de la columna */
    public int getSize() {
        return size;
    }

    /**
     * Establece el tamaño de la columna
     *
     * @param size
     *
     * @return Objeto con la columna
     */
    public Column setSize(int size) {
        this.size = size;
        return this;
    }

    /** Obtiene el numero de decimales para la columna */
    public int getDecimal() {
        return decimal;
    }

    /**
     * Establece el numero de decimales de la columna
     *
     * @param decimal
     *
     * @return Objeto con la columna
     */
    public Column setDecimal(int decimal) {
        this.decimal = decimal;
        return this;
    }

    /** Obtiene el valor predeterminado de la columna */
    public String getDefaultValue() {
        // A null default reads as an empty string, so callers cannot tell unset from empty.
        return defaultValue == null ? "" : defaultValue;
    }

    /** Obtiene el tipo de valor predeterminado */
    public DefaultType getDefaultType() {
        return this.defaultType;
    }

    /**
     * Establece el valor predeterminado de la columna
     *
     * @param defaultValue
     *
     * @return Objeto con la columna
     */
    public Column setDefaultValue(boolean defaultValue) {
        return this.setDefaultValue(defaultValue, DefaultType.Value);
    }

    /**
     * Establece el valor predeterminado de la columna
     *
     * @param defaultValue
     *
     * @return Objeto con la columna
     */
    public Column setDefaultValue(boolean defaultValue, DefaultType defaultType) {
        // The boolean is stored as the text "true" or "false", not as 1 or 0.
        this.defaultValue = defaultValue + "";
        this.defaultType = defaultType;
        return this;
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(double defaultValue) {
        return this.setDefaultValue(defaultValue, DefaultType.Value);
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(double defaultValue, DefaultType defaultType) {
        this.defaultValue = defaultValue + "";
        this.defaultType = defaultType;
        return this;
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(int defaultValue) {
        return this.setDefaultValue(defaultValue, DefaultType.Value);
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(int defaultValue, DefaultType defaultType) {
        this.defaultValue = defaultValue + "";
        this.defaultType = defaultType;
        return this;
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(long defaultValue) {
        return this.setDefaultValue(defaultValue, DefaultType.Value);
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(long defaultValue, DefaultType defaultType) {
        this.defaultValue = defaultValue + "";
        this.defaultType = defaultType;
        return this;
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(String defaultValue) {
        return this.setDefaultValue(defaultValue, DefaultType.Value);
    }

    /** Establece el valor predeterminado de la columna */
    public Column setDefaultValue(String defaultValue, DefaultType defaultType) {
        this.defaultValue = defaultValue;
        this.defaultType = defaultType;
        return this;
    }

    /** Determina si la columna es la llave primaria */
    public boolean isPrimary() {
        return this.primary;
    }

    /**
     * Establece si la columna es la llave primaria
     *
     * @param primary
     *
     * @return Objeto con la columna
     */
    public Column setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    /** Determina si la columna debe ser requerida */
    public boolean isRequired() {
        return required;
    }

    /**
     * Establece si la columna debe ser requerida
     *
     * @param required
     *
     * @return Objeto con la columna
     */
    public Column setRequired(boolean required) {
        this.required = required;
        return this;
    }

    /** Obtiene el comportamiento de la columna */
    public ColumnBehaviorType getBehavior() {
        return this.behavior;
    }

    /**
     * Establece el comportamiento de la columna
     *
     * @param behavior
     * @return Objeto con la columna
     */
    public Column setBehavior(ColumnBehaviorType behavior) {
        this.behavior = behavior;
        return this;
    }

    /** Obtiene el comportamiento de la columna */
    public TransactionBehaviorType getTransactionBehavior() {
        return transaction;
    }

    /**
     * Establece el comportamiento de la columna
     *
     * @param transaction
     */
    public void setTransactionBehavior(TransactionBehaviorType transaction) {
        this.transaction = transaction;
    }

    /**
     * Establece la relación foránea para la columna
     *
     * @param foreignTable Tabla en donde obtendrá la información
     * @param foreignIdColumn Columna identificador de la relación foránea
     * @param foreignTextColumns Columna que contiene la descripción de los valores identificador de la relación foránea
     */
    public void setForeignRelation(String foreignTable, String foreignIdColumn, String... foreignTextColumns) {
        // Unlike the single column overload, this one leaves the behavior unchanged.
        this.foreignTable = foreignTable;
        this.foreignIdColumn = foreignIdColumn;
        this.foreignTextColumn = "";

        // Arguments are read as column, separator, column, separator, ... ending with a column.
        // With (a, " - ", b) the loop runs once and gives Concat(a, ' - ', b). The loop stops
        // before the last pair, so an even count drops its final separator and an empty array
        // fails on the last index.
        for (int i = 0; i < foreignTextColumns.length - 2; i += 2)
            this.foreignTextColumn += foreignTextColumns[i] + ", '" + foreignTextColumns[i + 1] + "', ";

        this.foreignTextColumn = "Concat(" + foreignTextColumn + foreignTextColumns[foreignTextColumns.length - 1] + ")";
    }

    /**
     * Establece la relación foránea para la columna
     *
     * @param foreignTable Tabla en donde obtendrá la información
     * @param foreignIdColumn Columna identificador de la relación foránea
     * @param foreignTextColumn Columna que contiene la descripción de los valores identificador de la relación foránea
     */
    public void setForeignRelation(String foreignTable, String foreignIdColumn, String foreignTextColumn) {
        this.foreignTable = foreignTable;
        this.foreignIdColumn = foreignIdColumn;
        this.foreignTextColumn = foreignTextColumn;

        this.behavior = ColumnBehaviorType.Foreign;
    }

    /** Determina si la columna tiene relación foránea */
    public boolean haveForeignRelation() {
        // All three parts must be set; this also decides CHAR versus VARCHAR in getSQDataType.
        return this.foreignTable != null && this.foreignIdColumn != null && this.foreignTextColumn != null;
    }

    /** Establece la tabla de la relación foránea */
    public void setForeignTable(String foreignTable) {
        this.foreignTable = foreignTable;
    }

    /** Obtiene la tabla de la relación foránea */
    public String getForeignTable() {
        return foreignTable;
    }

    /** Establece el identificador de la relación foránea */
    public void setForeignIdColumn(String foreignIdColumn) {
        this.foreignIdColumn = foreignIdColumn;
    }

    /** Obtiene el identificador de la relación foránea */
    public String getForeignIdColumn() {
        return foreignIdColumn;
    }

    /** Establece la columna de texto de la relación foránea */
    public void setForeignTextColumn(String foreignTextColumn) {
        this.foreignTextColumn = foreignTextColumn;
    }

    /** Obtiene la columna de texto de la relación foránea */
    public String getForeignTextColumn() {
        return this.foreignTextColumn;
    }

    // Dependencias de columnas y tabla
    public class Dependency {

        private String dependency;
        private DependencyType type;

        /**
         * Constructor de la clase
         *
         * @param dependency
         * @param type
         */
        public Dependency(String dependency, DependencyType type) {
            this.dependency = dependency;
            this.type = type;
        }

        /** Obtiene la información de la columna dependiente */
        public String getDependency() {
            return this.dependency;
        }

        /** Obtiene el tipo de relación con la columna principal */
        public DependencyType getType() {
            return this.type;
        }

    }

    /**
     * Añade una dependencia para la columna
     *
     * @param dependency
     *
     * @return Dependencia añadida
     */
    public Dependency addDependency(String dependency) {
        return this.addDependency(dependency, DependencyType.Column);
    }

    /**
     * Añade una dependencia para la columna
     *
     * @param type Tipo de dependencia
     *
     * @return Dependencia añadida
     */
    public Dependency addDependency(DependencyType type) {
        // The placeholder text is stored as the dependency when only a type is given.
        return this.addDependency("TypeDependency", type);
    }

    /**
     * Añade una dependencia para la columna
     *
     * @param dependency Dependencia
     * @param type Tipo de dependencia
     *
     * @return Dependencia añadida
     */
    public Dependency addDependency(String dependency, DependencyType type) {
        Dependency created = this.new Dependency(dependency, type);

        this.getDependencies().add(created);

        return created;
    }

    /**
     * Obtiene la dependencia especificada
     *
     * @param index
     *
     * @return Dependencia especificada
     */
    public Dependency getDependency(int index) {
        return this.getDependencies().get(index);
    }

    /** Obtiene el numero de dependencias para la columna */
    public int getDependencyCount() {
        return this.getDependencies().size();
    }

    /**
     * Añade una opción para un comboBox
     *
     * @param value
     * @param text
     *
     * @return Opción añadida
     */
    public Option addOption(String value, String text) {
        return this.addOption(value, text, null);
    }

    /**
     * Añade una opción para un comboBox
     *
     * @param value
     * @param text
     * @param description
     *
     * @return Opción añadida
     */
    public Option addOption(String value, String text, String description) {

        Option option = new Option(value, text, description);

        // Options and indexes are created together, so both are null until the first option is
        // added; the getters then fail.
        if (this.options == null) {

            this.options = new Options();
            this.indexes = new ArrayList<String>();
        }

        // A value added again replaces its option and keeps its place in indexes.
        if (!this.options.containsKey(value))
            this.indexes.add(value);
        this.options.put(value, option);

        return option;
    }

    /** Obtiene la información de la opción especificada */
    public Option getOption(int index) {
        return this.getOption(this.indexes.get(index));
    }

    /** Obtiene la información de la opción especificada */
    public Option getOption(String value) {
        return this.options.get(value);
    }

    /** Obtiene la etiqueta de la opción especificada */
    public String getOptionLabel(int index) {
        return this.getOptionLabel(this.indexes.get(index));
    }

    /** Obtiene la etiqueta de la opción especificada */
    public String getOptionLabel(String value) {
        return this.options.get(value).getText();
    }

    /** Obtiene la descripción de la opción especificada */
    public String getOptionDescription(int index) {
        return this.getOptionDescription(this.indexes.get(index));
    }

    /** Obtiene la descripción de la opción especificada */
    public String getOptionDescription(String value) {
        return this.options.get(value).getDescription();
    }

    /** Obtiene el número de opciones para un comboBox */
    public int getOptionCount() {
        return this.options.size();
    }

    /** Obtiene el valor formateado como literal SQL para la columna */
    public String getSQLValue(String value) {

        // Only Boolean and numeric types go unquoted; dates, times and long text are quoted.
        String quote;

        switch (this.getDataType()) {
            case Boolean:
            case DecimalNumber:
            case IntegerNumber:
                quote = "";
                break;
            case Text:
            default:
                quote = "'";
                break;
        }

        // Errors here leave value as it came in. A null value or a text shorter than size throws,
        // so the original is kept untouched.
        try {
            switch (this.getDataType()) {
                case Boolean:
                    if (value.equalsIgnoreCase("false"))
                        value = "0";
                    else if (value.equalsIgnoreCase("true"))
                        value = "1";
                    break;
                case Text:
                    // substring needs a length of at least size, so only texts longer than size
                    // (or equal) are cut; shorter ones throw and pass through whole.
                    if (this.size > 0)
                        value = value.substring(0, this.size);
                    break;
                default:
                    break;
            }
        } catch (Exception error) {
            // Valor no valido
        }

        // Null becomes SQL NULL, unquoted for every type.
        if (value == null)
            return "NULL";

        // A numeric or Boolean value that does not parse as a number is quoted instead of emitted
        // bare, for example "abc" becomes 'abc'.
        if (quote.isEmpty() && !isNumericLiteral(value))
            quote = "'";

        // Backslashes are doubled first, so the backslashes added later are not doubled again;
        // quotes are doubled as ''.
        if (!quote.isEmpty())
            value = value.replace("\\", "\\\\").replace("'", "''");

        return quote + value + quote;

    }

    /** Determina si el valor es un literal numérico */
    private static boolean isNumericLiteral(String value) {
        try {
            new java.math.BigDecimal(value);
            return true;
        } catch (NumberFormatException error) {
            return false;
        }
    }

}
