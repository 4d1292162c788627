/*
 * Groups the enums that describe columns and tables: data types and condition operators with
 * integer codes, plus capture, default, transaction, dependency, table and sort options. Classes
 * that implement the interface, such as Column and Columns, use these names unqualified. Both
 * coded enums turn a code back into a constant through an instance getConstant, so a caller needs
 * some constant in hand, and any code outside 0 to 7 falls back to the first constant.
 */
package com.zalrirel.common.utilities.constants;

/**
 * <p>Estructura de constantes para uso común base de datos y entidades (acciones a bd / selectcommand / base de datos)</p>
 *
 */
public interface CommonDatabaseConstants {

    /** Tipo de dato */
    enum DataType {
        /**
         * Codes run 0 to 7 in declaration order; getType returns them and getConstant maps them
         * back, so a changed or added code must change in both places.
         */
        Text(0),
        IntegerNumber(1),
        DecimalNumber(2),
        Date(3),
        DateTime(4),
        Time(5),
        Boolean(6),
        LongText(7);

        private int type;

        private DataType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * The receiver plays no part: Date.getConstant(6) returns Boolean. A code such as 8 or -1
         * reaches default and returns Text, the same as 0.
         */
        public DataType getConstant(int type) {
            switch (type) {
                case 1:
                    return IntegerNumber;
                case 2:
                    return DecimalNumber;
                case 3:
                    return Date;
                case 4:
                    return DateTime;
                case 5:
                    return Time;
                case 6:
                    return Boolean;
                case 7:
                    return LongText;
                case 0:
                default:
                    return Text;
            }
        }
    }

    /**
     * <p>Configuración avanzada del comportamiento de la columna cuando el valor de una fila nueva se captura en pantalla</p>
     *
     */
    enum ColumnBehaviorType {
        None,
        CaptureAnyCharacter,
        CaptureAlphabeticCharacters,
        CaptureAlphanumericCharacters,
        CaptureInteger,
        CaptureDecimal,
        AutomaticDateTime,
        CurrentDateTime,
        Folio,
        AlfanumericFolio,
        Counter,
        Autoincrement,
        Session,
        Foreign,
        DatabaseFunction
    }

    /** El valor de la columna se puede tomar de un valor de la columna del sistema */
    enum DefaultType {
        Value,
        Column
    }

    enum TransactionBehaviorType {
        Any,
        Insert,
        Update
    }

    enum DependencyType {
        Column,
        ColumnValue,
        FolioColumn,
        Table,
        Request,
        RequestSession,
        SessionRequest,
        Session,
        Prefix,
        Suffix,
        Year,
        Month,
        Day,
        Hour,
        Minute,
        Second
    }

    /** Comportamiento de la tabla */
    enum TableBehavior {
        MasterTable,
        DetailTable,
        RelationTable
    }

    enum SortDirection {
        Ascending,
        Descending
    }

    enum ConditionOperator {
        /**
         * Codes 0 to 7 are returned by getType and read back by getConstant.
         */
        Equal(0),
        Between(1),
        Different(2),
        GreaterThan(3),
        GreaterThanOrEqual(4),
        LessThan(5),
        LessThanOrEqual(6),
        Like(7);

        private int type;

        private ConditionOperator(int type) {
            this.type = type;
        }

        public ConditionOperator getConstant(int type) {
            // Default shares the first branch with case 0, so an unknown code such as 9 returns
            // Equal; the later cases still match because switch jumps by label, not by position.
            switch (type) {
                case 0:
                default:
                    return Equal;
                case 1:
                    return Between;
                case 2:
                    return Different;
                case 3:
                    return GreaterThan;
                case 4:
                    return GreaterThanOrEqual;
                case 5:
                    return LessThan;
                case 6:
                    return LessThanOrEqual;
                case 7:
                    return Like;

            }
        }

        public int getType() {
            return type;
        }
    }

}
