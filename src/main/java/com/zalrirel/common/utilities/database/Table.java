/*
 * Keeps one database table in memory: its column and index definitions, a recordset of row values,
 * and the name and database settings used to build SQL text. The statement builders walk the
 * columns in order and read the recordset's current row, so callers fill rows with addRow and
 * setValue before asking for SQL. The insert, update, delete, search and DDL helpers run that SQL
 * through a ConnectionManager, and the shared closeConnection flag, set by each public overload,
 * decides whether the connection is closed afterwards. synchronize copies rows from a source
 * connection into a destination database. While it runs, it switches the database field and sets
 * the synchronizing flag, which changes how update statements treat automatic date-time columns.
 */
package com.zalrirel.common.utilities.database;

import com.zalrirel.common.utilities.CommonConstants;
import com.zalrirel.common.utilities.ErrorManager;
import com.zalrirel.common.utilities.constants.CommonDatabaseConstants;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.sql.DataSource;

/**
 * Failures are recorded through the inherited registerError and errorMessage rather than thrown,
 * so most operations return false after an error instead of propagating it.
 */
public class Table extends ErrorManager implements CommonDatabaseConstants  {

  // Connection
  protected DataSource dataSource=null;
  /**
   * When this is null, getSQLFullName returns the bare table name without a database qualifier.
   */
  protected String database=null;

  // Table information
  protected String name,label;
  /**
   * The behavior is stored and returned here only; no method in this class branches on it.
   */
  protected TableBehavior behavior=TableBehavior.MasterTable;
  /**
   * Both default to empty and wrap the name in getSQLName, so the SQL text can differ from
   * getName. For example, prefix "tmp_" and name "Orders" give "tmp_Orders", while dependency
   * tables are still keyed by the bare name.
   */
  protected String namePrefix="",nameSuffix="";

  // Database to BI (ETL) tables, views or connections
  protected DataSource biDataSource=null;
  /**
   * The BI connection settings are only stored and returned by the accessors below.
   */
  protected String biDatabase=null;

  // Reference tools information (Database)
  protected DataSource referenceDataSource=null;
  /**
   * The reference connection settings are likewise only stored and returned.
   */
  protected String referenceDatabase=null;

  // Pivot data
  private String idPivotColumn;

  // Columns collection
  protected Columns columns;
  /**
   * Indexes are read only by getCreateSentence, which appends one Index clause per entry.
   */
  protected Indexes indexes;

  // Recordset
  protected Recordset recordset;

  // Dependant / Relations
  private HashMap<String,Table> tables;

  // Call status
  private boolean closeConnection = true;
  // Utilities
  private boolean initValues = false;
  /**
   * True while synchronize runs. It makes getUpdateSentences leave Any/Update automatic date-time
   * columns out of the Set list, and always write Insert-only automatic date-time columns.
   */
  private boolean synchronizing = false;
  /**
   * The exact value "GMT-5" (case-insensitive) makes generated statements use a plain Now(). Any
   * other value wraps Now() in Convert_TZ from the fixed source zone to this zone name.
   */
  private String timeZone = "GMT-5";

  // Create a pair value (Column = Value)
  private String getPairValue(Column column, String defaultValue, String end, boolean setDefaultValue) {
    // Builds a "SQLName = SQLValue" fragment followed by end, or "" when the column should be left
    // out. With setDefaultValue, an empty value is first replaced by the column default.
    String value;
    value=defaultValue;
    if (setDefaultValue && value.length()==0 && column.getDefaultValue().length()>0) {
      value=column.getDefaultValue();
    }
    // An empty value still produces a pair for Text and LongText columns, but not for other types.
    // So with "", a Text column Name gives "Name = " + getSQLValue("") + end, while a numeric
    // column Id gives "".
    if (value.length()>0||(value.length()==0 && (column.getDataType()==DataType.Text || column.getDataType()==DataType.LongText))) {
      return column.getSQLName()+" = "+column.getSQLValue(value)+end;
    } else {
      return "";
    }
  }

  // Return table name. Format: Database.Table
  public String getSQLFullName() {
    // With database "sales" and SQL name "Orders", the result is "sales.Orders"; with a null
    // database it is just "Orders".
    return database==null ? getSQLName() : getSQLDatabase()+"."+getSQLName();
  }

  // Return primary key fields
  public String getPrimaryWhere() {
    // Joins one equality per primary-key column, taken from the current row, with " And ". Primary
    // columns with an empty non-text value produce no pair, and if none produce one, the method
    // falls back to matching every non-empty column through getWhere.
    String sql="";

    // Get fields
    for (int i=0; i<columns.size(); i++) {
      Column column=columns.get(i);
      if (column.isPrimary()) {
        sql=sql+getPairValue(column, recordset.getValue(column.getName()), " And ", false);
      }
    }

    // Return
    if (sql.length()==0) {
      return getWhere();
    } else {
      // Drops the trailing " And " (five characters), so "Id = 5 And " becomes "Id = 5".
      return sql.substring(0, sql.length()-5);
    }
  }

  // Return "Where" sentence
  private String getWhere() {
    // Matches every column whose current value is non-empty. The length check runs before
    // getPairValue, so empty Text values are skipped here too. Returns "" when nothing qualifies,
    // which selectSentence treats as having no Where clause.
    String sql="";

    // Get fields
    for (int i=0; i<columns.size(); i++) {
      Column column=columns.get(i);
      String value=recordset.getValue(column.getName());
      // Calls length() directly, so every defined column needs a non-null value in the current
      // row; addRow seeds each one with "".
      if (value.length()>0) {
        sql=sql+getPairValue(column, value, " And ", false);
      }
    }

    // Return
    if (sql.length()==0) {
      return "";
    } else {
      return sql.substring(0, sql.length()-5);
    }
  }

  // Constructor
  public Table(String database, String name) {
    // This overload has no data source, and the label defaults to the name.
    this(null, database, name, name);
  }

  public Table(DataSource dataSource, String database, String name) {
    this(dataSource, database, name, name);
  }

  /**
   * Columns and indexes start empty, and the recordset is only created later, by getRecordset.
   */
  public Table(DataSource dataSource, String database, String name, String label) {
    this.dataSource=dataSource;
    this.database=database;
    this.name=name;
    this.label=label;
    columns=new Columns();
    indexes=new Indexes();
  }

  // Add columns
  public Column addColumn(String name, int size) {
    // Size-only overloads create Text columns, and the label defaults to the name when none is
    // passed.
    return columns.addColumn(name, name, DataType.Text, size, 0, null);
  }
  
  public Column addColumn(String name, String label, int size) {
    return columns.addColumn(name, label, DataType.Text, size, 0, null);
  }

  /**
   * Passing decimals creates a DecimalNumber column, with size as the total size and decimals as
   * the scale.
   */
  public Column addColumn(String name, int size, int decimals) {
    return columns.addColumn(name, name, DataType.DecimalNumber, size, decimals, null);
  }

  public Column addColumn(String name, String label, int size, int decimals) {
    return columns.addColumn(name, label, DataType.DecimalNumber, size, decimals, null);
  }

  /**
   * These overloads take an explicit type and pass size 0 unless a size is given.
   */
  public Column addColumn(String name, DataType dataType) {
    return columns.addColumn(name, name, dataType, 0, 0, null);
  }

  public Column addColumn(String name, DataType dataType, int size) {
    return columns.addColumn(name, name, dataType, size, 0, null);
  }
  
  public Column addColumn(String name, String label, DataType dataType) {
    return columns.addColumn(name, label, dataType, 0, 0, null);
  }

  public Column addColumn(String name, String label, DataType dataType, int size, int decimals, String defaultValue) {
    return columns.addColumn(name, label, dataType, size, decimals, defaultValue);
  }

  // Changes tracking
  public void setChangesTrackingOn(boolean changesTrackingOn) {
    // Goes through getRecordset, so change tracking can be switched before any row exists.
    getRecordset().setChangesTrackingOn(changesTrackingOn);
  }

  // Add index
  public Index addIndex(boolean unique) {
    // getCreateSentence later lists the returned index through its getColumnList.
    return indexes.add(unique);
  }

  // Tools
  public DataSource getBIDataSource() {
    return biDataSource;
  }

  public void setBIDataSource(DataSource dataSource) {
    biDataSource=dataSource;
  }

  public String getBIDatabase() {
    return biDatabase;
  }

  public void setBIDatabase(String database) {
    biDatabase=database;
  }

  public DataSource getReferenceDataSource() {
    return referenceDataSource;
  }

  public void setReferenceDataSource(DataSource dataSource) {
    referenceDataSource=dataSource;
  }

  public String getReferenceDatabase() {
    return referenceDatabase;
  }

  public void setReferenceDatabase(String database) {
    referenceDatabase=database;
  }

  // Get Data source
  public DataSource getDataSource() {
    return dataSource;
  }

  // Get/Set database
  public void setDatabase(String database) {
    this.database=database;
  }

  public String getDatabase() {
    return database;
  }

  /**
   * Returns the raw database field, which qualifies table names and builds Create Database
   * statements.
   */
  public String getSQLDatabase() {
    return database;
  }

  // Get/Set name
  public String getName() {
    return name;
  }

  // Name prefix
  public String getNamePrefix() {
    return namePrefix;
  }

  // Name suffix
  public String getNameSuffix() {
    return nameSuffix;
  }

  // Name (Prefix+Name+Suffix)
  public String getSQLName() {
    // Prefix and suffix are applied on every call, so changing them later changes all SQL built
    // afterwards.
    return namePrefix+name+nameSuffix;
  }

  public void setName(String name) {
    this.name=name;
  }

  public void setNamePrefix(String namePrefix) {
    this.namePrefix=namePrefix;
  }

  public void setNameSuffix(String nameSuffix) {
    this.nameSuffix=nameSuffix;
  }

  // Get/Set label
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label=label;
  }

  // Get/Set table behavior
  public TableBehavior getBehavior() {
    return behavior;
  }

  public void setBehavior(TableBehavior behavior) {
    this.behavior=behavior;
  }

  // Get/Set column for pivot table data
  public String getPivotColumn() {
    return idPivotColumn;
  }

  public void setPivotColumn(String idPivotColumn) {
    this.idPivotColumn=idPivotColumn;
  }
  
  // Return a column
  public Column getColumn(int position) {
    return columns.get(position);
  }

  /**
   * Looks the column up by its name; the overload above looks it up by its position in definition
   * order.
   */
  public Column getColumn(String columnName) {
    return columns.get(columnName);
  }

  // Columns count
  public int getColumnCount() {
    return columns.size();
  }

  // Recordset
  public Recordset getRecordset() {
    // Creates the recordset lazily, so value getters and setters work before any search. The move
    // methods and statement builders read the field directly, so they need a recordset created
    // first through one of these paths.
    if (recordset==null) {
      recordset=new Recordset();
    }
    return recordset;
  }

  // Set time zone for current-time functions
  public void setTimeZone(String timeZone) {
    this.timeZone=timeZone;
  }

  public String getTimeZone() {
    return timeZone;
  }

  // Data manager
  public void clear() {
    // Removes rows but keeps the column definitions; does nothing when no recordset has been
    // created yet.
    if (recordset!=null) {
      recordset.clear();
    }
  }

  // Add row
  public void addRow() {
    // Seeds each defined column with "" on the recordset's current row. Later checks in getWhere
    // and getInsertSentences then see empty strings instead of missing values.
    getRecordset().addRow();
    for (int i=0; i<columns.size(); i++) {
      getRecordset().setValue(columns.get(i).getName(), "");
    }
  }

  // Set value
  public void setValue(String columnName, boolean value) {
    getRecordset().setValue(columnName, value);
  }

  public void setValue(String columnName, double value) {
    getRecordset().setValue(columnName, value);
  }

  public void setValue(String columnName, int value) {
    getRecordset().setValue(columnName, value);
  }

  public void setValue(String columnName, String value) {
    getRecordset().setValue(columnName, value);
  }

  // Get value
  public boolean getBoolean(String columnName) {
    return getRecordset().getBoolean(columnName);
  }

  public double getDouble(String columnName) {
    return getRecordset().getDouble(columnName);
  }

  public int getInt(String columnName) {
    return getRecordset().getInt(columnName);
  }

  // Get date
  public String getDate(String columnName) {
    // Reorders a "YYYY-MM-DD..." value into "DD-MM-YYYY" using fixed positions: year 0-3, month
    // 5-6 and day 8-9. A null value gives "", and a non-null value must have at least 10
    // characters.
    String dbDate=getRecordset().getValue(columnName);
    String date;

    if (dbDate==null) {
      date="";
    } else {
      date=dbDate.substring(8,10);
      date=date+"-"+dbDate.substring(5,7);
      date=date+"-"+dbDate.substring(0,4);
    }

    return date;
  }

  // Get SQL format date
  public String getSQLDate(String columnName) {
    String dbDate=getRecordset().getValue(columnName);
    String date;

    if (dbDate==null) {
      date="";
    } else {
      // Keeps only the first 10 characters, so "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD".
      date=dbDate.substring(0,10);
    }

    return date;
  }

  // Get date and time
  public String getDateTime(String columnName) {
    // Turns "YYYY-MM-DD hh:mm:ss" into "DD-MM-YYYY hh:mm:ss", so a non-null value must have at
    // least 19 characters.
    String dbDate=getRecordset().getValue(columnName);
    String date;

    if (dbDate==null) {
      date="";
    } else {
      date=dbDate.substring(8,10);
      date=date+"-"+dbDate.substring(5,7);
      date=date+"-"+dbDate.substring(0,4);
      date=date+" "+dbDate.substring(11,13);
      date=date+":"+dbDate.substring(14,16);
      date=date+":"+dbDate.substring(17,19);
    }

    return date;
  }

  /**
   * Both arguments are column names, not date strings: isValid and the getDate* helpers look them
   * up in the current row. The result is end minus begin in whole seconds, negative if the end is
   * earlier, and 0 unless both columns pass isValid.
   */
  public long getDiffSeconds(String beginDate, String endDate) {
    long duration = 0;
    if(isValid(beginDate) && isValid(endDate)) {
      // Months are reduced by one because GregorianCalendar months are zero-based.
      GregorianCalendar firstCalendar = new GregorianCalendar(getDateYear(beginDate), getDateMonth(beginDate) - 1, getDateDay(beginDate),
                                                              getDateHour(beginDate), getDateMinute(beginDate), getDateSecond(beginDate));
      GregorianCalendar secondCalendar = new GregorianCalendar(getDateYear(endDate), getDateMonth(endDate) - 1, getDateDay(endDate),
                                                               getDateHour(endDate), getDateMinute(endDate), getDateSecond(endDate));
      // Integer division truncates, so 90000 ms gives 90 and 1999 ms gives 1.
      long diff = secondCalendar.getTimeInMillis() - firstCalendar.getTimeInMillis();
      duration = diff / 1000;
    }
    return duration;
  }

  /**
   * iniDate is a column name, and its seconds are ignored. The output is "M-D-YYYY H:M" with no
   * zero padding. For example, "YYYY-01-31 23:30:..." plus 2 hours gives "2-1-YYYY 1:30". An
   * invalid column gives "".
   */
  public String addDateTime(String iniDate, int hours) {
    String endDate = "";
    if(isValid(iniDate)) {
      GregorianCalendar firstCalendar = new GregorianCalendar(
                                                              getDateYear(iniDate), getDateMonth(iniDate) - 1, getDateDay(iniDate), getDateHour(iniDate), getDateMinute(iniDate)
                                                              );
      // Calendar.add carries overflow into the day, month and year, and negative hours subtract.
      firstCalendar.add(Calendar.HOUR, hours);
      endDate = firstCalendar.get(Calendar.MONTH)+1 + "-";
      endDate += firstCalendar.get(Calendar.DATE) + "-";
      endDate += firstCalendar.get(Calendar.YEAR) + " ";
      endDate += firstCalendar.get(Calendar.HOUR_OF_DAY) + ":";
      endDate += firstCalendar.get(Calendar.MINUTE);
    }
    return endDate;
  }

  /**
   * Same calculation as addDateTime, but it formats the result year first, as "YYYY-M-D H:M",
   * still without zero padding.
   */
  public String addSQLDateTime(String iniDate, int hours) {
    String endDate = "";
    if(isValid(iniDate)) {
      GregorianCalendar firstCalendar = new GregorianCalendar(getDateYear(iniDate), getDateMonth(iniDate) - 1,
                                                              getDateDay(iniDate), getDateHour(iniDate), getDateMinute(iniDate));
      firstCalendar.add(Calendar.HOUR, hours);
      endDate = firstCalendar.get(Calendar.YEAR) + "-";
      endDate += (firstCalendar.get(Calendar.MONTH)+1) + "-";
      endDate += firstCalendar.get(Calendar.DATE) + " ";
      endDate += firstCalendar.get(Calendar.HOUR_OF_DAY) + ":";
      endDate += firstCalendar.get(Calendar.MINUTE);
    }
    return endDate;
  }

  // Get time
  public String getTime(String columnName) {
    String dbDate=getRecordset().getValue(columnName);
    String date;

    if (dbDate==null) {
      date="";
    } else {
      // Reads fixed positions 11-18, so this needs a full "YYYY-MM-DD hh:mm:ss" value, unlike
      // getDateHour, which also accepts a bare time.
      date = dbDate.substring(11,13);
      date = date+":"+dbDate.substring(14,16);
      date = date+":"+dbDate.substring(17,19);
    }

    return date;
  }

  // Get year
  public int getDateYear(String columnName) {
    int year;

    try {
      // Non-numeric text at positions 0-3 yields 0 through the NumberFormatException catch. A null
      // or too-short value raises an exception this method does not catch.
      year=Integer.parseInt(getRecordset().getValue(columnName).substring(0,4));
    } catch (NumberFormatException e) {
      year=0;
    }

    return year;
  }

  // Get month
  public int getDateMonth(String columnName) {
    int month;

    try {
      // The month comes from positions 5-6, with the same fallback to 0 for non-numeric text.
      month=Integer.parseInt(getRecordset().getValue(columnName).substring(5,7));
    } catch (NumberFormatException e) {
      month=0;
    }

    return month;
  }

  // Get day
  public int getDateDay(String columnName) {
    int day;

    try {
      // The day comes from positions 8-9, with the same fallback to 0.
      day=Integer.parseInt(getRecordset().getValue(columnName).substring(8,10));
    } catch (NumberFormatException e) {
      day=0;
    }

    return day;
  }

  // Get hour (from a date-time value or from a time value)
  public int getDateHour(String columnName) {
    int hour;

    try {
      String value;
      value = getRecordset().getValue(columnName);
      // A value longer than 8 characters is read as "YYYY-MM-DD hh:mm:ss", with the hour at 11-12.
      // Anything shorter is read as "hh:mm:ss", with the hour at 0-1, so "07:45:10" gives 7.
      if(value.length() > 8){
        hour = Integer.parseInt(value.substring(11,13));
      }
      else{
        hour = Integer.parseInt(value.substring(0,2));
      }
    } catch (NumberFormatException e) {
      hour=0;
    }
    return hour;
  }

  // Get minute
  public int getDateMinute(String columnName) {
    int minute;

    try {
      String value;
      value = getRecordset().getValue(columnName);
      // Minutes come from 14-15 for date-times or 3-4 for bare times, with the same length rule as
      // getDateHour.
      if(value.length() > 8){
        minute = Integer.parseInt(value.substring(14,16));
      }
      else{
        minute = Integer.parseInt(value.substring(3,5));
      }
    } catch (NumberFormatException e) {
      minute=0;
    }

    return minute;
  }

  // Get second
  public int getDateSecond(String columnName) {
    int second;
    try {
      String value;
      value = getRecordset().getValue(columnName);
      // Seconds come from 17-18 for date-times or 6-7 for bare times.
      if(value.length() > 8){
        second = Integer.parseInt(value.substring(17,19));
      }
      else{
        second = Integer.parseInt(value.substring(6,8));
      }
    } catch (NumberFormatException e) {
      second=0;
    }

    return second;
  }

  // Record set position
  public boolean valueChanged(String columnName) {
    // getUpdateSentences uses this to decide whether an Insert-only automatic date-time column is
    // written.
    return getRecordset().valueChanged(columnName);
  }

  public boolean moveTo(int position) {
    // The move methods use the recordset field directly rather than getRecordset, so one must
    // already exist from addRow, a value call or a search.
    return recordset.moveTo(position);
  }

  public boolean moveFirst() {
    return recordset.moveFirst();
  }

  public boolean moveNext() {
    return recordset.moveNext();
  }

  public boolean moveLast() {
    return recordset.moveLast();
  }

  public boolean movePrevious() {
    return recordset.movePrevious();
  }

  // Get option label of the column value
  public String getLabel(String columnName) {
    // Translates the current raw value into the column's option label, so a stored code can be
    // shown as its text.
    return columns.get(columnName).getOptionLabel(getRecordset().getValue(columnName));
  }

  // Get long
  public long getLong(String columnName) {
    return getRecordset().getLong(columnName);
  }

  // Get column value
  public String getValue(String columnName) {
    return getRecordset().getValue(columnName);
  }

  // Database structure
  public boolean containsColumn(String columnName) {
    // Checks the column definitions, not the recordset, by name.
    return columns.containsKey(columnName);
  }

  // Recordset / column is empty
  public boolean isEmpty() {
    return getRecordset().isEmpty();
  }

  public boolean isEmpty(String columnName) {
    return getRecordset().isEmpty(columnName);
  }

  public boolean isValid(String columnName){
    // The date helpers and executeRalationSentences use this to decide whether a column's value
    // can be used.
    return getRecordset().isValid(columnName);
  }

  // Get insert sentence
  public String getInsertSentences() {
    // Produces one Insert statement per row, concatenated with ";" separators, starting at the
    // first row. The do-while builds a statement for the row reached by moveFirst before testing
    // moveNext, so a recordset must exist.
    String sql, columnList, valueList, value;

    sql="";
    recordset.moveFirst();
    do {

      columnList="";
      valueList="";
      for (int i=0; i<columns.size(); i++) {
        Column column=columns.get(i);
        value=recordset.getValue(column.getName());
        // An empty value takes the column default. When the default type is Column, the default
        // names another column whose current value is copied; for example, a default "CreatedBy"
        // takes getValue("CreatedBy"). Otherwise the default text itself is used.
        if ((value==null||value.length()==0) && column.getDefaultValue().length()>0) {
          switch (column.getDefaultType()) {
            case Column:
              value=getValue(column.getDefaultValue());
              break;
            default:
              value=column.getDefaultValue();
              break;
          }
        }

        columnList=columnList+columns.get(i).getSQLName()+", ";
        switch (column.getBehavior()) {
          case AutomaticDateTime:
            initValues=true;
            // An empty automatic date-time column receives the database's current time, converted
            // when timeZone is not "GMT-5". A supplied value is inserted as given.
            if (value==null||value.length()==0) {
              // Time zone
              if ("GMT-5".equalsIgnoreCase(timeZone)) {
                valueList=valueList+"Now(), ";
              } else {
                valueList=valueList+"Convert_TZ(Now(), 'America/Mexico_City', '"+timeZone+"'), ";
              }
            } else {
              valueList=valueList+column.getSQLValue(value)+", ";
            }
            break;
          case DatabaseFunction:
            initValues=true;
            // Tests the raw recordset value, not the defaulted one. When that value is empty, the
            // default is written unquoted, so it acts as an SQL expression.
            if (recordset.getValue(column.getName()).isEmpty()) {
              valueList=valueList+column.getDefaultValue()+", ";
            } else {
              valueList=valueList+column.getSQLValue(recordset.getValue(column.getName()))+", ";
            }
            break;
          default:
            // Empty values still get a literal for their type, so the column list and value list
            // always stay the same length: '' for Text, zero date or time literals for Date,
            // DateTime and Time, and 0 for everything else.
            if (value==null||value.length()==0) {
              switch (column.getDataType()) {
                case Text:
                  valueList=valueList+"'', ";
                  break;
                case Date:
                  valueList=valueList+"'0000-00-00', ";
                  break;
                case DateTime:
                  valueList=valueList+"'0000-00-00 00:00:00', ";
                  break;
                case Time:
                  valueList=valueList+"'00:00:00', ";
                  break;
                default:
                  valueList=valueList+"0, ";
                  break;
              }
            } else {
              valueList=valueList+column.getSQLValue(value)+", ";
            }
            break;
        }

        // Writes a defaulted value back into the row when the row's own value was empty. Later
        // reads, and the key lookup in initGeneratedValues, then see what was sent.
        if (isEmpty(column.getName()) && value!=null && value.length()>0) {
          recordset.setValue(column.getName(), value);
        }

      }
      // Cuts the trailing ", " from both lists, giving for example "Insert Into db.T(Id, Name)
      // Values(<Id>, <Name>);".
      sql=sql+"Insert Into "+getSQLFullName()+"("+columnList.substring(0, columnList.length()-2)+") Values("+valueList.substring(0, valueList.length()-2)+");";
    } while (recordset.moveNext());

    // Return
    return sql;
  }

  // Get delete sentence
  public String getDeleteSentences() {
    // Produces one Delete per row, matching only the non-empty primary-key values. Unlike
    // getPrimaryWhere, there is no fallback, so each row needs at least one non-empty key value
    // for the trailing " And " cut.
    String sql, where;

    sql="";
    recordset.moveFirst();
    do {
      where="";
      for (int i=0; i<columns.size(); i++) {
        Column column=columns.get(i);
        String value=recordset.getValue(column.getName());
        if (column.isPrimary()&&value.length()>0) {
          where=where+getPairValue(column, value, " And ", false);
        }
      }
      sql=sql+"Delete From "+getSQLFullName()+" Where "+where.substring(0, where.length()-5)+";";
    } while (recordset.moveNext());

    return sql;
  }

  // Get update sentence
  public String getUpdateSentences() {
    // Builds one Update per row. The Set list takes non-primary columns whose getSynchronize is
    // true, filtered by their transaction behavior, and getPrimaryWhere supplies the Where clause.
    String sql, values;

    sql="";
    recordset.moveFirst();
    do {
      values="";
      for (int i=0; i<columns.size(); i++) {
        Column column=columns.get(i);
        if (!column.isPrimary() && column.getSynchronize()) {
          // Any and Update columns are written on every update. Automatic date-time ones are set
          // to the current time, except during synchronize, when they are left out of the Set
          // list.
          switch (column.getTransactionBehavior()) {
            case Any:
            case Update: // Update only
              switch (column.getBehavior()) {
                case AutomaticDateTime:
                  if (!synchronizing) {
                    if ("GMT-5".equalsIgnoreCase(timeZone)) {
                      values = values+columns.get(i).getSQLName()+" = Now(), ";
                    } else {
                      values = values+columns.get(i).getSQLName()+" = Convert_TZ(Now(), 'America/Mexico_City', '"+timeZone+"'), ";
                    }
                  }
                  break;
                case DatabaseFunction:
                  // An empty database-function column is set to its default as a raw SQL
                  // expression; otherwise its stored value is written.
                  if (recordset.getValue(column.getName()).isEmpty()) {
                    values = values+columns.get(i).getSQLName()+" = "+getColumn(column.getName()).getDefaultValue()+", ";
                  } else {
                    values = values+getPairValue(column, recordset.getValue(column.getName()), ", ", false);
                  }
                  break;
                default:
                  if (!synchronizing || (synchronizing && column.getSynchronize())) {
                    // Plain columns go through getPairValue, so an empty non-text value leaves the
                    // stored column unchanged instead of blanking it.
                    values = values+getPairValue(column, recordset.getValue(column.getName()), ", ", false);
                  }
                  break;
              }
              break;
            // Insert-only columns normally keep their stored value. Only automatic date-time ones
            // are written, and only while synchronizing or when the recordset reports the value as
            // changed.
            case Insert: // Insert only
              switch (column.getBehavior()) {
                case AutomaticDateTime:
                  if (synchronizing || valueChanged(column.getName())) {
                    values = values+getPairValue(column, recordset.getValue(column.getName()), ", ", false);
                  }
                  break;
                default:
                  break;
              }
              break;
          }
        }
      }
      // When no column qualified, setting each primary key to its own value keeps the statement
      // complete, for example "Update db.T Set Id = 5 Where Id = 5".
      if (values.length()==0) {
        // The key columns are set to their own values
        for (int i=0; i<columns.size(); i++) {
          if (columns.get(i).isPrimary()) {
            values=values+getPairValue(columns.get(i), recordset.getValue(columns.get(i).getName()), ", ", false);
          }
        }
      }
      sql=sql+"Update "+getSQLFullName()+" Set "+values.substring(0, values.length()-2)+" Where "+getPrimaryWhere()+";";
    } while (recordset.moveNext());

    return sql;
  }

  // Get Select sentence by ID
  public String selectSentenceById() {
    // Filters by the current row's primary key, or by all its non-empty values when no key pair is
    // produced.
    return selectSentence(getPrimaryWhere(), null);
  }

  // Get Select sentence by ID, with specific Order-By
  public String selectSentenceById(String orderByFields) {
    return selectSentence(getPrimaryWhere(), orderByFields);
  }

  // Get SQL Select sentence (by fields)
  public String selectSentence() {
    // Matches every non-empty value of the current row.
    return selectSentence(getWhere(), null);
  }

  // Get SQL Select sentence (by where)
  public String selectSentence(String where) {
    return selectSentence(where, null);
  }

  // Get SQL Select sentence (by where and order by)
  public String selectSentence(String where, String orderByFields) {
    // Lists every column in definition order. A null where is replaced by getWhere from the
    // current row, "" means no Where clause, and a null orderByFields means no ordering. For
    // example, columns Id and Name with where "Id = 3" and order "Name" give "Select Id, Name From
    // db.T Where Id = 3 Order By Name".
    String sql="Select ";

    // Campos
    for (int i=0; i<columns.size(); i++) {
      sql=sql+columns.get(i).getSQLName()+", ";
    }
    sql=sql.substring(0, sql.length()-2);
    sql=sql+" From "+getSQLFullName();
    if (where==null) {
      String conditions=getWhere();
      if (conditions.length()!=0) {
        sql=sql+" Where "+conditions;
      }
    } else {
      if (where.length()>0) {
        sql=sql+" Where "+where;
      }
    }
    sql=sql+(orderByFields==null ? "" : " Order By "+orderByFields);

    // Regresar SQL resultante
    return sql;
  }

  // Dependency tables
  public void addDependencyTable(Table table) {
    // The map is created on the first addition. Tables are keyed by their bare name, so adding
    // another table with the same name replaces the earlier one.
    if (tables==null) {
      tables=new HashMap<String,Table>();
    }
    tables.put(table.getName(),table);
  }

  public boolean containsDependencyTable(String name) {
    // The catch turns the case of no dependency ever added (map still null) into false.
    try {
      return tables.get(name)!=null;
    } catch (Exception e) {
      return false;
    }
  }

  // Evento: Después de modificar los datos de la tabla activa
  protected synchronized boolean after(CommonConstants.TransactionType transactionType, ConnectionManager poolConnection, boolean executed) {
    // Write code here that will occur after any transaction
    return true;
  }

  // Evento: Antes de modificar los datos de la tabla activa
  protected synchronized boolean before(CommonConstants.TransactionType transactionType) {
    // Write code here that will occur before any transaction
    return true;
  }

  // Get dependency table
  public Table getDependencyTable(String name) {
    // Reads the map directly, so at least one addDependencyTable call must come first.
    return tables.get(name);
  }

  // Insert the rows of the current recordset
  public boolean insert() {
    // The overloads without a connection open one from dataSource and close it afterwards. Those
    // that receive a connection leave it open for the caller. upperCase defaults to true and is
    // passed through to execute.
    closeConnection=true;
    return insertData(new ConnectionManager(dataSource), true);
  }

  public boolean insert(boolean upperCase) {
    closeConnection=true;
    return insertData(new ConnectionManager(dataSource), upperCase);
  }

  public boolean insert(ConnectionManager poolConnection) {
    closeConnection=false;
    return insertData(poolConnection, true);
  }

  public boolean insert(ConnectionManager poolConnection, boolean upperCase) {
    closeConnection=false;
    return insertData(poolConnection, upperCase);
  }

  // Assign generated values to columns
  private boolean initGeneratedValues(ConnectionManager poolConnection) {
    // After inserting, re-selects each row by its key on the same connection, inside the
    // still-open transaction. It copies back the values of every generated-value behavior. For an
    // empty numeric autoincrement key, getPrimaryWhere yields no key pair and falls back to
    // matching the row's other non-empty values.
    String columnName, sql;
    boolean result=false;

    try {
      // Move to the first record
      recordset.moveFirst();
      do {
        // Select current row to get generated fields
        sql=selectSentence(getPrimaryWhere(), null);
        if (poolConnection.executeQuery(sql)&&poolConnection.next()) {
          // Read selected columns
          for (int i=0; i<columns.size(); i++) {
            columnName=columns.get(i).getName();
            switch (columns.get(i).getBehavior()) {
              case Autoincrement:
              case AlfanumericFolio:
              case AutomaticDateTime:
              case DatabaseFunction:
              case CurrentDateTime:
              case Counter:
              case Folio:
                setValue(columnName, poolConnection.getString(columnName));
                break;
            }
          }
        }
      } while (recordset.moveNext());
      // Rows that the select does not find are left unchanged, and the method still reports
      // success.
      result=true;
    } catch (Exception e) {
      registerError("initGeneratedValues", e);
    }

    return result;
  }

  // Insert the rows of the current recordset
  private boolean insertData(ConnectionManager poolConnection, boolean upperCase) {
    // Runs in this order: before hook (returning false skips all work and leaves the result
    // false), begin transaction, execute all insert statements as one string, read back generated
    // values, then commit or roll back, then the after hook with the outcome. An exception rolls
    // back and is registered.
    boolean result=false;

    try {
      try {
        // Before event
        if (before(CommonConstants.TransactionType.Insert)) {
          // Begin transaction
          poolConnection.beginTransaction();
          // Execute query
          if (poolConnection.execute(getInsertSentences(), upperCase)) {
            // Initialize values
            initGeneratedValues(poolConnection);
            result=true;
          } else {
            // Copies the connection's message so callers can read the failure reason from this
            // table.
            errorMessage=poolConnection.getErrorMessage();
          }
          // Close transaction
          if (result) {
            poolConnection.commit();
          } else {
            poolConnection.rollback();
          }
          // After event
          after(CommonConstants.TransactionType.Insert, poolConnection, result);
        }
      } catch (Exception e) {
        poolConnection.rollback();
        registerError("insert.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        // Closes only connections this table opened itself, as recorded by the public overload.
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("insert", e);
    }

    return result;
  }

  // Update the rows of the current recordset
  public boolean update() {
    closeConnection=true;
    return updateData(new ConnectionManager(dataSource), true);
  }

  public boolean update(boolean upperCase) {
    closeConnection=true;
    return updateData(new ConnectionManager(dataSource), upperCase);
  }

  public boolean update(ConnectionManager poolConnection) {
    closeConnection=false;
    return updateData(poolConnection, true);
  }

  public boolean update(ConnectionManager poolConnection, boolean upperCase) {
    closeConnection=false;
    return updateData(poolConnection, upperCase);
  }

  /**
   * Follows the same before, transaction, commit-or-rollback and after sequence as insertData,
   * without reading back generated values.
   */
  private boolean updateData(ConnectionManager poolConnection, boolean upperCase) {
    boolean result=false;

    try {
      try {
        // Before event
        if (before(CommonConstants.TransactionType.Update)) {
          // Begin transaction
          poolConnection.beginTransaction();
          // Execute query
          if (poolConnection.execute(getUpdateSentences(), upperCase)) {
            result=true;
          } else {
            errorMessage=poolConnection.getErrorMessage();
          }
          // Close transaction
          if (result) {
            poolConnection.commit();
          } else {
            poolConnection.rollback();
          }
          // After event
          after(CommonConstants.TransactionType.Update, poolConnection, result);
        }
      } catch (Exception e) {
        poolConnection.rollback();
        registerError("update.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("update", e);
    }

    return result;
  }

  // Delete the rows of the current recordset by their primary keys
  public boolean delete() {
    closeConnection=true;
    return deleteRow(new ConnectionManager(dataSource));
  }

  public boolean delete(ConnectionManager poolConnection) {
    closeConnection=false;
    return deleteRow(poolConnection);
  }

  // Delete the rows of the current recordset
  private boolean deleteRow(ConnectionManager poolConnection) {
    // Same transaction sequence as the other writers, but execute is called without the upperCase
    // argument.
    boolean result=false;

    try {
      try {
        // Before event
        if (before(CommonConstants.TransactionType.Delete)) {
          // Begin transactions
          poolConnection.beginTransaction();
          // Execute query
          if (poolConnection.execute(getDeleteSentences())) {
            result=true;
          } else {
            errorMessage=poolConnection.getErrorMessage();
          }
          // Cerrar transacción
          if (result) {
            poolConnection.commit();
          } else {
            poolConnection.rollback();
          }
          after(CommonConstants.TransactionType.Delete, poolConnection, result);
        }
      } catch (Exception e) {
        poolConnection.rollback();
        registerError("delete.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("delete", e);
    }

    return result;
  }

  // Load database recordset
  public boolean search() {
    // This and the overloads below pass this table, with the where and orderBy text, to
    // ConnectionManager.search, and return true when it succeeds.
    closeConnection=true;
    return searchOn(new ConnectionManager(dataSource),null,null);
  }

  public boolean search(ConnectionManager poolConnection) {
    closeConnection=false;
    
    return searchOn(poolConnection,null,null);
  }

  public boolean search(ConnectionManager poolConnection, String where, String orderBy) {
    closeConnection=false;
    
    return searchOn(poolConnection,where,orderBy);
  }

  private boolean searchOn(ConnectionManager poolConnection, String where, String orderBy) {
    boolean result=false;

    try {
      try {
        if (poolConnection.search(this,where, orderBy)) {
          result=true;
        } else {
          errorMessage=poolConnection.getErrorMessage();
        }
      } catch (Exception e) {
        registerError("update.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("update", e);
    }

    return result;
  }

  // Load database recordset
  public boolean search(String where) {
    return search(where,null);
  }

  /**
   * Always opens and closes its own connection, and does not touch the closeConnection flag.
   */
  public boolean search(String where, String orderBy) {
    boolean result=false;

    try {
      ConnectionManager poolConnection=new ConnectionManager(dataSource);
      try {
        if (poolConnection.search(this, where, orderBy)) {
          result=true;
        } else {
          errorMessage=poolConnection.getErrorMessage();
        }
      } catch (Exception e) {
        registerError("update.ConnectionManager", e);
      }
      // Close connection
      poolConnection.close();
    } catch (Exception e) {
      registerError("update", e);
    }

    return result;
  }

  // Execute sentences
  public boolean executeRalationSentences() {
    return executeRalationSentences(false);
  }

  /**
   * When the pivot column holds a valid value, deletes every row sharing that value and then
   * batch-inserts the current rows, all in one transaction, so the stored set is replaced.
   * deleteOnly stops after the delete. When isValid rejects the pivot value, nothing runs and the
   * result is true.
   */
  public boolean executeRalationSentences(boolean deleteOnly) {
    boolean result=false;

    try {
      closeConnection=true;
      ConnectionManager poolConnection=new ConnectionManager(dataSource);
      try {
        // Delete the existing relation rows of the pivot value, in one transaction with the inserts
        if (isValid(idPivotColumn)) {
          poolConnection.beginTransaction();
          // With pivot column IdUser holding 7, this sends "Delete From db.T Where IdUser = "
          // followed by the column's SQL form of 7.
          if (!poolConnection.execute("Delete From "+getSQLFullName()+" Where "+idPivotColumn+" = "+getColumn(idPivotColumn).getSQLValue(getValue(idPivotColumn)))) {
            errorMessage=poolConnection.getErrorMessage();
          } else if (deleteOnly) {
            result=true;
          } else
          {
            // Insert sentences
            if (poolConnection.executeBatch(getInsertSentences(),false)) {
              result=true;
            } else {
              errorMessage=poolConnection.getErrorMessage();
            }
          }
          // Close transaction
          if (result) {
            poolConnection.commit();
          } else {
            poolConnection.rollback();
          }
        } else {
          result=true;
        }
      } catch (Exception e) {
        poolConnection.rollback();
        registerError("executeRalationSentences.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("executeRalationSentences", e);
    }

    return result;
  }

  // Load database recordset by primary key
  public boolean searchOnById(ConnectionManager poolConnection, String orderBy) {
    boolean result=false;

    try {
      try {
        if (poolConnection.searchById(this,orderBy)) {
          result=true;
        } else {
          errorMessage=poolConnection.getErrorMessage();
        }
      } catch (Exception e) {
        registerError("update.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("update", e);
    }

    return result;
  }

  public boolean searchById(ConnectionManager poolConnection) {
    closeConnection=false;
    return searchOnById(poolConnection, null);
  }

  public boolean searchById(ConnectionManager poolConnection, String orderBy) {
    closeConnection=false;
    return searchOnById(poolConnection,orderBy);
  }
  
  public boolean searchById() {
    closeConnection=true;
    return searchOnById(new ConnectionManager(dataSource),null);
  }

  public boolean searchById(String orderBy) {
    closeConnection=true;
    return searchOnById(new ConnectionManager(dataSource),orderBy);
  }

  // Get foreign description
  public String getForeignLabel(String idColumnName) {
    // Looks up the label in this table's own database.
    return getForeignLabel(database, idColumnName) ;
  }

  /**
   * Reads the foreign text column from databaseName.foreignTable, matching the foreign id column
   * to this column's current value. For example, IdCity related to Cities(Id, Name) gives "Select
   * Name As Label From db.Cities Where Id = <value>". Returns "" when there is no relation, no row
   * or an error.
   */
  public String getForeignLabel(String databaseName, String idColumnName) {
    Column column=getColumn(idColumnName);
    String sql,description;
    description="";

    try {
      if (column.haveForeignRelation()) {
        try {
          ConnectionManager poolConnection=new ConnectionManager(dataSource);
          try {
            sql="Select ";
            sql=sql+"  "+column.getForeignTextColumn()+" As Label ";
            sql=sql+"From ";
            sql=sql+"  "+databaseName+"."+column.getForeignTable()+" ";
            sql=sql+"Where ";
            sql=sql+"  "+column.getForeignIdColumn()+" = "+column.getSQLValue(getValue(idColumnName));
            if (poolConnection.executeQuery(sql)) {
              if (poolConnection.next()) {
                description=poolConnection.getString("Label");
              }
            }
          } catch (Exception e) {
            registerError("getForeignLabel.ConnectionManager", e);
          }
          // Close connection
          poolConnection.close();
        } catch (Exception e) {
          registerError("getForeignLabel", e);
        }
      }
    } catch (Exception e) {
      registerError("getForeignLabel", e, "Revisar el nombre de la columna, muy probablemente no existe.");
    }

    return description;
  }

  // Get close connection
  public boolean getCloseConnection() {
    return closeConnection;
  }

  // Set close connection
  public void setCloseConnection(boolean closeConnection) {
    // Each public operation overload overwrites this flag, so setting it only matters for calls
    // that read it without setting it, such as searchOnById or createDatabaseOn called directly.
    this.closeConnection=closeConnection;
  }

  // --------------------------------------------------------------------------
  // DDL
  // --------------------------------------------------------------------------


  // Get create database sentence
  public String getCreateDatabaseSentence() {
    return "Create Database If Not Exists "+getSQLDatabase()+";";
  }

  // Database exists
  public boolean databaseExists() {
    closeConnection=true;
    return databaseExistsOn(new ConnectionManager(dataSource));
  }

  public boolean databaseExists(ConnectionManager poolConnection) {
    closeConnection=false;
    return databaseExistsOn(poolConnection);
  }

  private boolean databaseExistsOn(ConnectionManager poolConnection) {
    boolean result=false;

    try {
      try {
        // True only when information_schema returns a schema row whose name equals the database
        // field.
        if (poolConnection.executeQuery("Select Schema_Name From Information_SChema.Schemata Where Schema_Name = '"+database+"'")&&poolConnection.next()) {
          result=true;
        }
      } catch (Exception e) {
        registerError("databaseExistsOn.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("databaseExistsOn", e);
    }

    return result;
  }

  // Create database
  public boolean createDatabase() {
    closeConnection=true;
    return createDatabaseOn(new ConnectionManager(dataSource));
  }

  public boolean createDatabase(ConnectionManager poolConnection) {
    closeConnection=false;
    return createDatabaseOn(poolConnection);
  }

  /**
   * Creates the database and then a Folios table inside it, keyed by four text columns and holding
   * a bigint counter. The result is true only if both statements succeed.
   */
  public boolean createDatabaseOn(ConnectionManager poolConnection) {
    boolean result=false;

    try {
      try {
        if (poolConnection.execute(getCreateDatabaseSentence())) {
          // Sentence to save table folios
          if (poolConnection.execute("Create Table If Not Exists "+database+".Folios(Tabla varchar(50) Not Null, Campo varchar(50) Not Null, Filtro varchar(20) Not Null, Prefijo varchar(5) Not Null, Folio bigint(20) Not Null, Primary Key (Tabla, Campo, Filtro, Prefijo));")) {
            result=true;
          }
        }
      } catch (Exception e) {
        registerError("createDatabase.ConnectionManager", e);
      }
      // Cerrar conexión
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("createDatabase", e);
    }

    return result;
  }

  // Get create sentence
  public String getCreateSentence() {
    // Builds one definition per column, adding "Not Null" for required columns and "Default" when
    // a default exists, then a Primary Key clause, then one Index clause per index. For example:
    // "Create Table If Not Exists db.T(Id <type> Not Null, Name <type>, Primary Key(Id), Index
    // (<cols>));". At least one column is needed for the trailing-comma cut.
    String sql, fields, primaryFields;

    fields="";
    primaryFields="";
    for (int i=0; i<getColumnCount(); i++) {
      Column column=getColumn(i);
      fields=fields+column.getSQLName()+" "+column.getSQDataType()+(column.isRequired() ? " Not Null" : "")+(column.getDefaultValue()==null||column.getDefaultValue().length()==0 ? "" : " Default "+column.getSQLValue(column.getDefaultValue()))+", ";
      if (column.isPrimary()) {
        primaryFields=primaryFields+column.getSQLName()+", ";
      }
    }
    fields=fields.substring(0,fields.length()-2);
    if (primaryFields.length()>0) {
      primaryFields=", Primary Key("+primaryFields.substring(0,primaryFields.length()-2)+")";
    }
    if (!indexes.isEmpty()) {
      for (Index index : indexes) {
        primaryFields = primaryFields + ", Index ("+index.getColumnList() + ")";
      }
    }


    // Sentence
    sql="Create Table If Not Exists "+getSQLFullName()+"("+fields+primaryFields+");";

    return sql;
  }

  // Table exists
  public boolean tableExists() {
    closeConnection=true;
    return tableExistsOn(new ConnectionManager(dataSource));
  }

  public boolean tableExists(ConnectionManager poolConnection) {
    closeConnection=false;
    return tableExistsOn(poolConnection);
  }

  private boolean tableExistsOn(ConnectionManager poolConnection) {
    String sql;
    boolean result=false;

    try {
      try {
        // Compares against the prefixed and suffixed SQL name, not the bare name.
        sql="Select Table_Name From Information_Schema.Tables Where Table_Schema = '"+getDatabase()+"' And Table_Name = '"+getSQLName()+"'";
        if (poolConnection.executeQuery(sql)&&poolConnection.next()) {
          result=true;
        }
      } catch (Exception e) {
        registerError("tableExists.ConnectionManager", e);
      }
      // Close connection
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("tableExists", e);
    }

    return result;
  }

  // Create table
  public boolean createTable() {
    closeConnection=true;
    return createTableOn(new ConnectionManager(dataSource));
  }

  public boolean createTable(ConnectionManager poolConnection) {
    closeConnection=false;
    return createTableOn(poolConnection);
  }

  private boolean createTableOn(ConnectionManager poolConnection) {
    boolean result=false;

    try {
      try {
        // The create statement is sent with upperCase false.
        if (poolConnection.execute(getCreateSentence(),false)) {
          result=true;
        }
      } catch (Exception e) {
        registerError("createTable.ConnectionManager", e);
      }
      // Cerrar conexión
      if (closeConnection) {
        poolConnection.close();
      }
    } catch (Exception e) {
      registerError("createTable", e);
    }

    return result;
  }

  //**************************************************************************
  //**************************************************************************
  //**************************************************************************
  // TABLE SYNC MEMBERS
  //**************************************************************************
  //**************************************************************************
  //**************************************************************************

  // Event after synchronizing inserts
  public boolean onAfterSynchronizeInserts(ConnectionManager source, String sourceBD, ConnectionManager destiny, String destinyBD) {
    // The default after-hooks do nothing. Their return value is ignored by synchronize.
    return true;
  }

  // Event after synchronizing updates
  public boolean onAfterSynchronizeUpdates(ConnectionManager source, String sourceBD, ConnectionManager destiny, String destinyBD) {
    return true;
  }

  // Event before synchronizing inserts
  public boolean onBeforeSynchronizeInserts(ConnectionManager source, String sourceBD, ConnectionManager destiny, String destinyBD) {
    // A before-hook returning false skips that row's write, and the row then counts as a failure
    // in synchronize.
    return true;
  }

  // Event before synchronizing updates
  public boolean onBeforeSynchronizeUpdates(ConnectionManager source, String sourceBD, ConnectionManager destiny, String destinyBD) {
    return true;
  }

  public boolean synchronize(ConnectionManager source, ConnectionManager destiny, String destinyBD) {
    return synchronize(source,destiny,destinyBD,false,null);
  }
  
  public boolean synchronize(ConnectionManager source, ConnectionManager destiny, String destinyBD, boolean includeDelete) {
    return synchronize(source,destiny,destinyBD,includeDelete,null);
  }

  public boolean synchronize(ConnectionManager source, ConnectionManager destiny, String destinyBD, boolean includeDelete, String condition) {
    // Builds "Select * From <full name>" with an optional Where condition, using the origin
    // database. Updates default to included and deletes to excluded.
    return synchronize(source,destiny,destinyBD,"Select * From "+getSQLFullName()+(condition==null ? "" : " Where "+condition),includeDelete,true);
  }

  public boolean synchronize(ConnectionManager source, ConnectionManager destiny, String destinyBD, boolean includeDelete, String condition, boolean includeUpdates) {
    return synchronize(source,destiny,destinyBD,"Select * From "+getSQLFullName()+(condition==null ? "" : " Where "+condition),includeDelete,includeUpdates);
  }
  
  public boolean synchronize(ConnectionManager source, ConnectionManager destiny, String destinyBD, String sql, boolean includeDelete) {
    return synchronize(source, destiny, destinyBD, sql, includeDelete, true);
  }
  
  /**
   * For each source row, loads the keys, points the table at destinyBD, optionally deletes the
   * destination row, checks whether it exists, copies all source values, then updates or inserts
   * on destiny and restores the database. The result is false if any row fails, but later rows are
   * still processed.
   */
  public boolean synchronize(ConnectionManager source, ConnectionManager destiny, String destinyBD, String sql, boolean includeDelete, boolean includeUpdates) {
    boolean result;

    result=true;

    // Set for the whole run and cleared at the end, even after an exception, because the catch
    // below absorbs it.
    synchronizing = true;
    String originDatabase = database;

    // -------------------------------
    // Get origin data
    try {
      if (source.executeQuery(sql)&&source.next()) {
        do {
          // Prepare row
          clear();
          addRow();
          for (int i=0; i<getColumnCount(); i++) {
            Column column= columns.get(i);
            if (column.isPrimary()) {
              setValue(column.getName(), source.getString(column.getName()));
            }
          }

          // Switching the database makes getSQLFullName, and so every statement built here, target
          // the destination.
          setDatabase(destinyBD);

          // Delete rows and post the full insert
          boolean local;
          // With includeDelete, the destination row is deleted first, so the existence check then
          // finds nothing and the row is reinserted. A failed delete marks the row as failed.
          // Without includeDelete, the row goes straight to the existence check.
          if ((includeDelete && destiny.execute("Delete From "+getSQLFullName()+" Where "+getPrimaryWhere()))||!includeDelete) {

            // Check if the information is already at destination
            boolean exists = destiny.executeQuery("Select * From "+getSQLFullName()+" Where "+getPrimaryWhere());
            exists = exists && destiny.next();

            // Insert: If the information doesn't exist at destination
            // Update: If the information exists
            for (int i=0; i<getColumnCount(); i++) {
              Column column= columns.get(i);
              // Copies every column, including the keys, from the current source row.
              setValue(column.getName(), source.getString(column.getName()));
            }

            // Information exists
            local = false;
            if (exists) {
              // With includeUpdates off, an existing destination row counts as success without any
              // write.
              if (includeUpdates) {
                // Update in destination a before-after event
                if (onBeforeSynchronizeUpdates(source, originDatabase, destiny, destinyBD)) {
                  // Passing destiny sets closeConnection false, so the destination connection
                  // stays open for the next row; upperCase is false.
                  local = update(destiny,false);
                  onAfterSynchronizeUpdates(source, originDatabase, destiny, destinyBD);
                }
              }
              else {
                local = true;
              }
            } else {
              // Insert in destination a before-after event
              if (onBeforeSynchronizeInserts(source, originDatabase, destiny, destinyBD)) {
                local = insert(destiny,false);
                onAfterSynchronizeInserts(source, originDatabase, destiny, destinyBD);
              }
            }
          } else {
            local = false;
          }

          if (!local) {
            result = false;
          }

          setDatabase(originDatabase);

        } while (source.next()) ;
      }
    } catch (Exception e) {
      result = false;
      // Restores the origin database on failure; rows after the failing one are not processed.
      setDatabase(originDatabase);
      registerError("synchronize",e);
    }

    synchronizing = false;

    return result;
  }


  public void setSynchronizing(boolean synchronizing) {
    // Lets callers switch the update behavior outside synchronize; synchronize itself resets the
    // flag to false when it ends.
    this.synchronizing = synchronizing;
  }

  public boolean isSynchronizing() {
    return synchronizing;
  }

}
