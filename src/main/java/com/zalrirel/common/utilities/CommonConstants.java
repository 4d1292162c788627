/*
 * Groups the option enumerations for layout, data types, link targets, charts, cards, images and
 * editor actions, nested in one interface so each is implicitly public and static. Most enums give
 * every constant an int code equal to its position in the declaration. Getter methods switch on
 * that code to produce the CSS value, script variable, SQL letter or command string for it. In
 * most of these switches code 0 has no case, so the text returned after the switch serves both the
 * first constant and any unmatched code.
 */
package com.zalrirel.common.utilities;

public interface CommonConstants {
    enum MenuPosition {
        SideMenu,TopMenu
    }

    enum AlignType
    {
        /**
         * Codes 0 to 2; the getters below key off this code, not off the constant's name.
         */
        Left(0),Right(1),Center(2);
        private final int type;

        AlignType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Center (2) gives "center", Right (1) gives "right", and Left falls through to "left".
         */
        public String getCSSVariable() {
            switch(type) {
                case 1: return "right";
                case 2: return "center";
            }

            return "left";
        }

        /**
         * Each result is script text that reads a named property from "top", for example
         * "top.AlignTypeCenter".
         */
        public String getScriptVariable() {
            switch(type) {
                case 1: return "top.AlignTypeRight";
                case 2: return "top.AlignTypeCenter";
            }

            return "top.AlignTypeLeft";
        }
    }

    enum DataType
    {
        /**
         * Codes 0 to 7 in declaration order.
         */
        Text(0),Integer(1),Decimal(2),Date(3),Time(4),DateTime(5),Boolean(6),Currency(7);
        private final int type;

        DataType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Currency (7) gives "DATA_TYPE_CURRENCY", and Text (0) is served by the fallback
         * "DATA_TYPE_TEXT".
         */
        public String getJavaScriptConstant() {
            switch(type) {
                case 1: return "DATA_TYPE_INTEGER";
                case 2: return "DATA_TYPE_DECIMAL";
                case 3: return "DATA_TYPE_DATE";
                case 4: return "DATA_TYPE_TIME";
                case 5: return "DATA_TYPE_DATETIME";
                case 6: return "DATA_TYPE_BOOLEAN";
                case 7: return "DATA_TYPE_CURRENCY";
            }

            return "DATA_TYPE_TEXT";
        }
    }

    /**
     * Like the other enums without a code, this one offers only the constant's name and ordinal.
     */
    enum OrientationType
    {
        Horizontal,Vertical
    }

    enum ButtonsType
    {
        Normal(0),Default(1),Cancel(2);

        /**
         * Not final; the default 0 is always replaced by the constructor argument.
         */
        private int value = 0;
        ButtonsType(int type) {
            value = type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Normal (0) yields an empty string, while Default and Cancel yield their lowercase names.
         */
        public String getString() {
            switch(value) {
                case 1: return "default";
                case 2: return "cancel";
            }

            return "";
        }
    }

    enum PositionType {
        Top(0), Left(1), Right(2), Bottom(3);

        private int value = 0;
        PositionType(int type) {
            value = type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Left (1) gives "left", Bottom (3) gives "bottom", and Top (0) comes from the fallback
         * "top".
         */
        public String getString() {
            switch(value) {
                case 1: return "left";
                case 2: return "right";
                case 3: return "bottom";
            }

            return "top";
        }
    }

    enum CalendarType
    {
        None,Selection,Navigation
    }

    enum CalendarStatusType
    {
        Disponible,Ocupado
    }

    enum DocumentInterfaceType
    {
        Multiple,MultipleFrame,Single,SingleFrame
    }

    enum InputCaptureType {
        AnyCharacter,Alphabetic,Alphanumeric,Integer,Decimal,eMail
    }

    enum JavaScriptType
    {
        None,ScriptFragment,ScriptObject,ScriptResponse,JSONObject
    }

    enum FormatType
    {
        None,Integer,Decimal,Percentage
    }

    enum TargetType
    {
        /**
         * Codes 0 to 6; getScriptVariable covers all seven, while getScriptObject has cases only
         * for codes 1 to 5.
         */
        Self(0),Parent(1),Top(2),Dialog(3),Submit(4),IFrame(5),Blank(6);

        private final int type;

        TargetType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Dialog (3) gives "top.TargetTypeDialog", and Self (0) gets the fallback
         * "top.TargetTypeSelf".
         */
        public String getScriptVariable() {
            switch(type) {
                case 1: return "top.TargetTypeParent";
                case 2: return "top.TargetTypeTop";
                case 3: return "top.TargetTypeDialog";
                case 4: return "top.TargetTypeSubmit";
                case 5: return "top.TargetTypeIFrame";
                case 6: return "top.TargetTypeBlank";
            }

            return "top.TargetTypeSelf";
        }

        /**
         * Blank (6) has no case, so it returns "window" just like Self (0); Dialog (3) returns
         * "dialog".
         */
        public String getScriptObject() {
            switch(type) {
                case 1: return "parent";
                case 2: return "top";
                case 3: return "dialog";
                case 4: return "submit";
                case 5: return "iframe";
            }

            return "window";
        }
    }

    enum DrillDownType
    {
        SamePage(0),OpenPage(1),HTMLContainer(2);

        private final int type;

        DrillDownType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * HTMLContainer (2) maps to "top.DrillDownTypeTableRow", a name that does not follow the
         * constant's name; SamePage comes from the fallback.
         */
        public String getScriptVariable() {
            switch(type) {
                case 1: return "top.DrillDownTypeOpenPage";
                case 2: return "top.DrillDownTypeTableRow";
            }

            return "top.DrillDownTypeSamePage";
        }
    }

    enum SearchType {
        UsingPrimaryKeys,AnyField
    }

    enum RelationSentenceType {
        Source,Destiny
    }

    enum EvaluationType
    {
        Encuesta(0),Incorrecto(1),Reprogramacion(2);

        private final int type;

        EvaluationType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Maps each constant to a one-letter code: Encuesta gives "E", Incorrecto "I" and
         * Reprogramacion "R".
         */
        public String getSQLValue() {
            switch(type) {
                case 1: return "I";
                case 2: return "R";
            }

            return "E";
        }
    }

    enum GridButtonsType
    {
        Transaction,TransactionAndNavigation,AddAndEdit,AddOnly,EditOnly,EditAndDelete,None
    }

    enum TransactionType
    {
        Insert(0),Update(1),Delete(2);

        private final int type;

        TransactionType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Update (1) gives "top.TransactionTypeUpdate", and Insert (0) is served by the fallback.
         */
        public String getScriptVariable() {
            switch(type) {
                case 1: return "top.TransactionTypeUpdate";
                case 2: return "top.TransactionTypeDelete";
            }

            return "top.TransactionTypeInsert";
        }
    }

    enum AMChartsType
    {
        Serial(0), Pie(1), Donut(2), Radar(3);

        private final int type;

        AMChartsType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Pie (1) and Donut (2) both return "pie", while Serial (0) and Radar (3) get the fallback
         * "serial".
         */
        public String getConstant() {
            switch(type) {
                case 1: return "pie";
                case 2: return "pie";
            }

            return "serial";
        }

        /**
         * Returns "AmSerialChart" for every type, through the case for 0 or the fallback.
         */
        public String getObject() {
            switch(type) {
                case 0: return "AmSerialChart";
            }

            return "AmSerialChart";
        }        
    }

    enum CardType
    {
        None(0),Blue(1),Green(2),Yellow(3),Cyan(4),LightGreen(5),Grey(6),Red(7),Select(8);

        private final int type;

        CardType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * None (0) and any unmatched code give an empty class name. LightGreen (5) gives
         * "greenlight" rather than its own name.
         */
        public String getClassName() {
            switch(type) {
                case 1: return "blue";
                case 2: return "green";
                case 3: return "yellow";
                case 4: return "cyan";
                case 5: return "greenlight";
                case 6: return "grey";
                case 7: return "red";
                case 8: return "select";
            }

            return "";
        }
    }

    /**
     * Has no getType accessor, so the code is read only by getConstant.
     */
    enum ImageFormat
    {
        PNG(0),GIF(1),JPEG(2);
        private final int type;

        ImageFormat(int type) {
            this.type = type;
        }

        /**
         * GIF (1) gives "gif", JPEG (2) gives "jpeg", and PNG (0) the fallback "png".
         */
        public String getConstant() {
            switch(type) {
                case 1: return "gif";
                case 2: return "jpeg";
            }

            return "png";
        }
    }

    enum DragDropTypes {
        None,Files,Image,ImagePreview,ImageGallery
    }

    enum EditorActions {
        /**
         * Codes 0 to 22 in declaration order; getCommand has a case for every code but 0.
         */
        Copy(0),Cut(1),Paste(2),Bold(3),Italic(4),Underline(5),Strikethrough(6),
        AlignLeft(7),AlignCenter(8),AlignRight(9),AlignJustify(10),Link(11),
        FontName(12),IncreaseFontSize(13),DecreaseFontSize(14),Undo(15),Redo(16),
        Superscript(17),Subscript(18),IncreaseIndent(19),DecreaseIndent(20),
        Color(21),BackgroundColor(22);

        private final int type;

        EditorActions(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Link (11) gives "createlink", DecreaseIndent (20) gives "outdent", and Copy (0) takes
         * the fallback "copy".
         */
        public String getCommand() {
            switch(type) {
                case 1: return "cut";
                case 2: return "paste";
                case 3: return "bold";
                case 4: return "italic";
                case 5: return "underline";
                case 6: return "strikeThrough";
                case 7: return "justifyleft";
                case 8: return "justifycenter";
                case 9: return "justifyright";
                case 10: return "justifyfull";
                case 11: return "createlink";
                case 12: return "fontname";
                case 13: return "increasefontsize";
                case 14: return "decreasefontsize";
                case 15: return "undo";
                case 16: return "redo";
                case 17: return "superscript";
                case 18: return "subscript";
                case 19: return "indent";
                case 20: return "outdent";
                case 21: return "forecolor";
                case 22: return "backcolor";
            }

            return "copy";
        }
    }

    /**
     * Carries only a numeric code; no string mapping is defined.
     */
    enum BooleanStylesType {
        None(0), Checked(1), Favorite(2);

        private final int type;

        BooleanStylesType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    enum ChartStyle {
        Bar(0), Doughnut(1), Line(2), Pie(3), Polar(4), Radar(5), HorizontalBar(6);

        private final int style;

        ChartStyle(int style) {
            this.style = style;
        }

        /**
         * Doughnut (1) has no case and is served by the fallback "Doughnut", so every constant
         * returns its own name.
         */
        public String getName() {
            switch(style) {
                case 0: return "Bar";
                case 2: return "Line";
                case 3: return "Pie";
                case 4: return "Polar";
                case 5: return "Radar";
                case 6: return "HorizontalBar";
            }

            return "Doughnut";
        }
    }
}
