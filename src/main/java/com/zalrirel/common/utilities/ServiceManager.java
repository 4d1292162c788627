/*
 * Gives servlet code one base for reading web.xml init parameters, the per-user SessionManager
 * kept in the HTTP session, and request parameters, and builds column values for Table/Column
 * records from them. Request values are looked up under the bare name and under a
 * "Parameter"-prefixed name, while session values go through getSessionManager, which reads the
 * object that validateSessionManager stored under the application name plus ".session". initColumn
 * is the main entry point: it picks a value source by the column's behavior and data type, drawing
 * on the request, the session, a database folio counter, the clock or application configuration
 * rows. The folio methods read and increment counters in a Folios table or a custom table, and the
 * service methods set a per-host status row.
 */
package com.zalrirel.common.utilities;

import com.zalrirel.common.utilities.database.Column;
import com.zalrirel.common.utilities.database.ConnectionManager;
import com.zalrirel.common.utilities.database.Table;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Keeps the servlet context and, with the four-argument constructor, the current request and
 * response; every request, session and cookie method reads these fields, so they must be set
 * before those methods are called.
 */
public class ServiceManager extends FormatManager implements Serializable {

	protected ServletContext context;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	/**
	 * Flag set by the constructors and changed through setValidateSession.
	 */
	protected boolean validateSession = true;
	
    /**
     * Leaves request and response null, so only context-based lookups work; session getters then
     * fall back to their defaults because they catch the exception raised when no request is
     * present.
     */
    public ServiceManager(ServletContext context, boolean validateSession) {
      this(context, null, null, validateSession);
    }
    
    public ServiceManager(ServletContext context, HttpServletRequest request, HttpServletResponse response, boolean validateSession) {
    	this.context = context;
    	this.request = request;
    	this.response = response;
    	this.validateSession = validateSession;
    }
    
    /**
     * Besides naming the application, this value builds the session attribute key "SICOP.session"
     * that validateSessionManager writes and getSessionManager reads.
     */
    protected String getAppName() {
    	return "SICOP";
    }
    
    protected String getAppHome() {
    	return context.getInitParameter("ApplicationHome");
    }
    
    protected String getAppTitle() {
    	return (context.getInitParameter("AppTitle"));
    }
    
    protected String getDesktopName() {
    	// A Template session value, lowercased, takes priority over the init parameter; "default"
    	// is used only when there is no valid session value and no AppDesktopName parameter.
    	String s = context.getInitParameter("AppDesktopName");
    	if (isValidSessionValue("Template")) {
    		s = getSessionValue("Template").toLowerCase();
    	}
    	else if (s == null) 
			s = "default";
    	return s;
    }
    
    protected String getPath() {
    	return (context.getInitParameter("AppPath"));
    } 

    public String getPoolName() {
    	return (context.getInitParameter("AppPoolName"));
    } 

    public String getDatabaseName() {
    	return (context.getInitParameter("AppDatabaseName"));
    } 
    
    public String getBDCDatabaseName() {
    	// Falls back to "sicopbdc" when web.xml has no AppBDCDatabaseName entry.
    	String db = context.getInitParameter("AppBDCDatabaseName");
    	if (db == null)
    		db = "sicopbdc";
    	return db;
    } 
    
    public String getBDCPoolName() {
    	// Falls back to "sicopbdc" when web.xml has no AppBDCPoolName entry; this pool backs
    	// login, service status and the default server pool.
    	String poolName = context.getInitParameter("AppBDCPoolName");
    	if (poolName == null)
    		poolName = "sicopbdc";
    	return poolName;
    }
    
    public String getWEBFilesPath() {
    	return (context.getInitParameter("WEBFilesPath"));
    } 
    
    public String getWEBFilesTemporalPath() {
    	return (context.getInitParameter("WEBFilesTempPath"));
    } 
    
    public String getFilesSeparator() {
    	return (context.getInitParameter("PathSeparator"));
    } 
    
    public String getCorporateDatabase() {
    	return "sicopdb";
    }
    
    public String getBrandDatabase() {
    	// With a valid session the brand database comes from the Marca session value, otherwise
    	// the corporate "sicopdb" is returned.
    	if (isValidSession())
    		return getSessionValue("Marca");
    	return "sicopdb";
    }
    
    public String getDealerDatabase() {
    	// With a valid session the dealer database comes from the BaseDeDatos session value,
    	// otherwise "sicopdb".
    	if (isValidSession())
    		return getSessionValue("BaseDeDatos");
    	return "sicopdb";
    }

    public String getServerPoolName() {
    	// Uses the session's PoolDeConexion when present, otherwise the BDC pool, so configuration
    	// lookups run on the user's own pool when one is set.
    	if (isValidSessionValue("PoolDeConexion"))
    		return getSessionValue("PoolDeConexion");
    	return getBDCPoolName();
    }
    
    public String getBDCReadOnlyPoolName() {
    	return (context.getInitParameter("AppBDCReadOnlyPoolName"));
    }
    
    public ConnectionManager getConnectionManager(String poolName) {
    	return new ConnectionManager(poolName);
    }
    
    public ConnectionManager getConnectionManager(DataSource dataSource) {
    	return new ConnectionManager(dataSource);
    }
    
    public DataSource getDatasource(String poolName) {
    	DataSource datasource = null;
    	try {
    		// Looks up the "java:/jdbc/" JNDI subcontext and then the pool name inside it; the
    		// local Context variable hides the ServletContext field in this method. Any naming
    		// failure is logged through registerError and null is returned.
    		Context context = (Context)(new InitialContext()).lookup("java:/jdbc/");
    		datasource = (DataSource)context.lookup(poolName);
    	}
		catch (Exception e) {
			registerError("getDatasource", e);
		}
    	return datasource;
    }
    
    public final boolean isValidSession() {
    	boolean valid;
    	
    	try {
    		// Any exception, including a null SessionManager when nobody has logged in, counts as
    		// an invalid session instead of propagating.
    		valid = getSessionManager().isValid();
    	}
    	catch (Exception e) {
    		valid = false;
    	}
    	
    	return valid;
    }
    
    public final boolean isValidValue(String name) {
    	boolean valid;
    	
    	try {
    		valid = getSessionManager().isValidValue(name);
    	}
    	catch (Exception e) {
    		valid = false;
    	}
    	
    	return valid;
    }
    
    protected void setValidateSession(boolean validateSession) {
    	this.validateSession = validateSession;
    }

    protected void saveUsuarioCookie() {
    	// The cookie value is read through getSessionManager, so this must run after the
    	// SessionManager is stored in the HTTP session, as validateSessionManager does.
    	Cookie cookie = new Cookie("IdUsuario", getSessionValue("IdUsuario"));
    	cookie.setPath("/" + getPath());
    	// Max age is in seconds, so 5400 keeps the cookie for 90 minutes.
    	cookie.setMaxAge(5400);
    	cookie.setComment("Establece el identificador del usuario en la sesión.");
		response.addCookie(cookie);
    }
    
    protected boolean validateSessionManager(String loginValidationSentence) {
    	SessionManager session;
    	
    	// Checks the login against the BDC pool using the sentence passed in by the caller.
    	session = new SessionManager(getBDCPoolName(), loginValidationSentence);    	   	    	
    	if (session.isValid()) {
    		// Only a valid session is stored, and it is stored before the cookie is written
    		// because saveUsuarioCookie reads IdUsuario through the stored object.
    		request.getSession().setAttribute(getAppName() +  ".session", session);
    		saveUsuarioCookie();
    	}
    	return session.isValid();
    }
    
    protected SessionManager getSessionManager() {
    	// request.getSession() creates an HTTP session if none exists; the cast yields null when
    	// no SessionManager was stored, and callers either catch the resulting exception or let it
    	// propagate.
    	return ((SessionManager)(request.getSession().getAttribute(getAppName() +  ".session")));
    }
    
    /**
     * The typed getters catch any failure, such as no session or no request, and return a neutral
     * default: false here, 0.0 or 0 for numbers, null for variables and "" for values.
     */
    public boolean getSessionBoolean(String name) {
    	boolean value;
    	
    	try {
    		value = getSessionManager().getBoolean(name);
    	}
    	catch (Exception e) {
    		value = false;
    	}
    	
    	return value;
    }    
    
    public double getSessionDouble(String name) {
    	double value;
    	
    	try {
    		value = getSessionManager().getDouble(name);
    	}
    	catch (Exception e) {
    		value = 0.0;
    	}
    	
    	return value;
    }
    
    public int getSessionInteger(String name) {
    	int value;
    	
    	try {
    		value = getSessionManager().getInteger(name);
    	}
    	catch (Exception e) {
    		value = 0;
    	}
    	
    	return value;
    }
    
    public String getSessionVariable(String name) {
    	String s;
    	
    	try {
    		s = getSessionManager().getVariable(name);
    	}
    	catch (Exception e) {
    		s = null;
    	}
    	
    	return s;
    }
    
    public Object getSessionObjectVariable(String name) {
    	Object s;
    	
    	try {
    		s = getSessionManager().getObjectVariable(name);
    	}
    	catch (Exception e) {
    		s = null;
    	}
    	
    	return s;
    }
    
    public String getSessionValue(String name) {
    	String s;
    	
    	try {
    		s = getSessionManager().getString(name);
    	}
    	catch (Exception e) {
    		s = "";
    	}
    	
    	return s;
    }
    
    protected boolean isValidSessionValue(String name) {
    	// Returns false when the session is invalid or a lookup throws; otherwise it returns true,
    	// even for an empty value, because getSessionValue itself never throws.
    	try {
    		if (!isValidSession())
    			return false;
    		if (getSessionValue(name).length() < 0)
    			return false;
    	}
    	catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    protected boolean isValidSessionVariable(String name) {
    	// Same rule as isValidSessionValue, but a null variable makes length() throw, which is
    	// caught and reported as false.
    	try {
    		if (!isValidSession())
    			return false;
    		if (getSessionVariable(name).length() < 0)
    			return false;
    	}
    	catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    public void cleanSessionVariables() {
    	// Guarded by isValidSession, unlike the setters below, which call getSessionManager
    	// directly and let a missing session raise an exception.
    	if (isValidSession()) {
    		getSessionManager().cleanVariables();
    	}
    }
    
    public void cleanSessionVariable(String name) {
    	if (isValidSession()) {
    		getSessionManager().cleanSessionVariable(name);
    	}
    }
    
    public boolean cleanSessionValue(String name) {
    	return getSessionManager().cleanValue(name);
    }
    
    public boolean setSessionValue(String name, int value) {
    	// Numbers are stored as text by string concatenation, so 3 becomes "3" and 2.5 becomes
    	// "2.5".
    	return getSessionManager().setValue(name, "" + value);
    }
    
    public boolean setSessionValue(String name, double value) {
    	return getSessionManager().setValue(name, "" + value);
    }
    
    public boolean setSessionValue(String name, String value) {
    	return getSessionManager().setValue(name, value);
    }
    
    public boolean addSessionVariables(String poolName, String sentence) {
    	return getSessionManager().addVariables(poolName, sentence);
    }
    
    public String setSessionVariable(String name, double value) {
    	return getSessionManager().setVariable(name, value);
    }
    
    public String setSessionVariable(String name, int value) {
    	return getSessionManager().setVariable(name, value);
    }
    
    public String setSessionVariable(String name, long value) {
    	return getSessionManager().setVariable(name, value);
    }
    
    public String setSessionVariable(String name, String value) {
    	return getSessionManager().setVariable(name, value);
    }
    
    public Object setSessionVariable(String name, Object value) {
    	return getSessionManager().setVariable(name, value);
    }
    
    public String replaceVariablesValues(String text) {
    	return getSessionManager().replaceVariablesValues(text);
    }
    
    public String replaceVariablesValues(String text, String prefix, String suffix) {
    	return getSessionManager().replaceVariablesValues(text, prefix, suffix);
    }
    
    public boolean isValidParameter(String name) { 
    	// True when the bare name, or else "Parameter" plus the name, has a non-empty value other
    	// than the literal "empty"; for example Cliente=empty together with ParameterCliente=5
    	// yields true through the second test.
    	boolean b = false;
    	try {
    		if ((request.getParameter(name) != null) && 
    				(request.getParameter(name).length() > 0) && 
    				(request.getParameter(name).compareTo("empty") != 0)) {
    			b = true;
    		}
    		else if ((request.getParameter("Parameter" + name) != null) && 
    				(request.getParameter("Parameter" + name).length() > 0) &&
    				(request.getParameter("Parameter" + name).compareTo("empty") != 0)) {
    			b = true;
    		}
    	}
    	catch (Exception e) {
    		// A null request ends up here; the error is printed and false is returned.
    		System.out.println(e.toString());
    	}
    	return b;
    }
    
    protected boolean isValidDateParameter(String name) {
    	boolean b = false;
    	try {
    		// All three parts must be present; a date with only Year and Month is reported as
    		// invalid.
    		if (isValidParameter(name + "Day") && 
    				isValidParameter(name + "Month") && 
    				isValidParameter(name + "Year")) {
    			b = true;
    		}
    	}
    	catch (Exception e) {
    		System.out.println(e.toString());
    	}
    	return b;
    } 
    
    protected boolean isValidDateTimeParameter(String name) {
    	boolean b = false;
    	try {
    		if (isValidDateParameter(name) && isValidTimeParameter(name)) {
    			b = true;
    		}
    	}
    	catch (Exception e) {
    		System.out.println(e.toString());
    	}
    	return b;
    }    
    
    protected boolean isValidTimeParameter(String name) {
    	boolean b = false;
    	try {
    		// Only Hour and Minute are required, so Second may be missing.
    		if (isValidParameter(name + "Hour") && 
    				isValidParameter(name + "Minute")) {
    			b = true;
    		}
    	}
    	catch (Exception e) {
    		System.out.println(e.toString());
    	}
    	return b;
    }    
    
    protected boolean isValidParameters(String name) { 
    	// True when the parameter appears at least once, even with an empty value.
    	String[] values = request.getParameterValues(name);
    	if ((values != null) && (values.length != 0))
    		return true;
    	return false;
    }
    
    protected String getParameter(String name) {
    	// The "Parameter"-prefixed value wins over the bare one; single quotes, line feeds and
    	// carriage returns are removed, and a missing parameter gives "".
    	if (isValidParameter("Parameter" + name)) {
    		return request.getParameter("Parameter" + name).replace("'", "").replace("\n", "").replace("\r", "");
    	}
    	else if (isValidParameter(name)) {
    		return request.getParameter(name).replace("'", "").replace("\n", "").replace("\r", "");
    	}
    	return "";
    }
    
    // Restores the '+' characters of embedded "data:image/" URIs that arrived as spaces.
    protected String getParameterBase64(String name) {
    	String s = getParameter(name);
    	
    	// ix is where the current "data:image/" starts, ex is the closing double quote after it,
    	// and rx is each space found between them.
    	int ix = 0;
		int ex = 0;
		int rx = 0;
    	if (s.length() > 0) {
    		do {
    			ix = s.indexOf("data:image/", ix);
    			// Swapping one character for another keeps the string length, so ex stays valid
    			// while spaces inside the URI are replaced one at a time.
    			ex = s.indexOf("\"", ix + 1);
    			if ((ix >= 0) && (ex >= 0)) {
    				do {
    					rx = s.indexOf(" ", ix);
						if ((rx >= 0) && (rx < ex)) {
							// For example, data:image/png;base64,ab cd" becomes
							// data:image/png;base64,ab+cd", and text outside the quoted URI is
							// left alone.
							s = s.substring(0, rx) + "+" + s.substring(rx + 1);
						}
    				} while ((rx >= 0) && (rx < ex));
    			}
    			if (ix >= 0) {
    				// Moves past the 11 characters of "data:image/" so the next search finds the
    				// following URI; the loop ends once indexOf returns -1.
    				ix += 11;
    			}
    		} while (ix >= 0);
    	}
    	
    	return s;
    }

    protected String getParameterDate(String name) {
    	// Month and day are zero-padded while the year is used as given, so month 3 and day 7 give
    	// year + "-03-07"; the prefixed names are tried first.
    	if (isValidDateParameter("Parameter" + name)) {
    		int m = getParameterInteger("Parameter" + name + "Month");
    		int d = getParameterInteger("Parameter" + name + "Day");
    		return getParameter("Parameter" + name + "Year") + "-" + (m < 10 ? "0" : "") + m + "-" + ((d < 10) ? "0" : "") + d;
    	}
    	else if (isValidDateParameter(name)) {
    		int m = getParameterInteger(name + "Month");
    		int d = getParameterInteger(name + "Day");
    		return getParameter(name + "Year") + "-" + (m < 10 ? "0" : "") + m + "-" + ((d < 10) ? "0" : "") + d;
    	}
    	return "";
    }
    
    protected String getParameterTime(String name) {
    	// Joins hour, minute and second with colons; Second is not required by
    	// isValidTimeParameter, so a missing second leaves an empty third part in the first branch
    	// and 0 in the second.
    	if (isValidTimeParameter("Parameter" + name)) 
    		return getParameter("Parameter" + name + "Hour") + ":" + getParameter("Parameter" + name + "Minute") + ":" + getParameter("Parameter" + name + "Second");
    	else if (isValidTimeParameter(name)) 
    		return getParameter(name + "Hour") + ":" + getParameter(name + "Minute") + ":" + getParameterInteger(name + "Second");
    	return "";
    }
    
    protected String getParameterDateTime(String name) {
    	// When neither date nor time is present this returns a single space.
    	return getParameterDate(name) + " " + getParameterTime(name);
    }

    protected Double getParameterDouble(String name) {
    	// Uses the raw request value without quote or line-break removal; the conversion is left
    	// to getDouble, and 0.0 is returned when no parameter is present.
    	if (isValidParameter("Parameter" + name)) 
    		return getDouble(request.getParameter("Parameter" + name));
    	else if (isValidParameter(name)) 
    		return getDouble(request.getParameter(name));
    	return 0.0;
    }

    protected String getParameterPure(String name) {
    	// Returns the value untouched, so quotes and line breaks are kept, unlike getParameter.
    	if (isValidParameter("Parameter" + name)) 
    		return request.getParameter("Parameter" + name);
    	else if (isValidParameter(name)) 
    		return request.getParameter(name);
    	return "";
    }

    protected Boolean getParameterBoolean(String name) {
    	// "true" and "false" are matched without regard to case; any other value is read as an
    	// integer, so "1" gives true and "2" or "yes" gives false.
    	if (isValidParameter(name)) {
        	if (getParameter(name).toLowerCase().compareTo("true") == 0)
        		return true;
        	else if (getParameter(name).toLowerCase().compareTo("false") == 0)
        		return false;
        	else switch (getParameterInteger(name)) {
        		case 1 :
                	return true;
        		default :
        			return false;
        	}
    	}
    	return false;
    }

    protected int getParameterInteger(String name) {
    	if (isValidParameter(name)) { 
	    	try {
	    		// A value that does not parse as an int, such as "12a", yields 0, the same as a
	    		// missing parameter.
	    		return (Integer.parseInt(getParameter(name)));
	    	}
	    	catch (Exception e) {
	    		return 0;
	    	}
    	}
    	return 0;
    }    
        
    protected long getParameterLong(String name) {
    	if (isValidParameter(name)) { 
	    	try {
	    		// Same rule as getParameterInteger for long values: parse failures and missing
	    		// parameters give 0.
	    		return (Long.parseLong(getParameter(name)));
	    	}
	    	catch (Exception e) {
	    		return 0;
	    	}
    	}
    	return 0;
    }    
        
    protected String[] getParameterValues(String name) {
    	return request.getParameterValues(name);
    }
        
    protected boolean isNumber(String character) {
    	try {
    		// Accepts any string Long.parseLong can read with a value of zero or more, so "7" is
    		// true while "-3", "-" and "a" are false; callers pass one character at a time.
    		if (Long.parseLong(character) < 0)
    			return false;
    	}
    	catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
        
    // Strips the non-digit characters and writes the remaining number with the 36 alphanumeric digits.
    protected String getAlfanumericValue(String longNumber) {
    	String f;
    	String s;
    	int i;
    	int ix;
    	int b;
    	long r;
    	
    	i = 0;
    	f = "";
    	
    	// Null or empty input returns "".
    	if ((longNumber != null) && (longNumber.length() > 0)) {
    		while (i < longNumber.length()) {
    			if (isNumber(longNumber.substring(i, i + 1))) {
    				i++;
    			}
    			else {
    				// Non-digit characters are dropped without moving i, so the next character
    				// shifts into position i; for example "12-3a4" becomes "1234".
    				longNumber = longNumber.substring(0, i) + longNumber.substring(i + 1, longNumber.length());
    			}
    		}
			
			// If no digits remain, or the number exceeds the long range, Long.parseLong throws
			// NumberFormatException, which this method does not catch.
			s = "" + Long.parseLong(longNumber);
			i = s.length();
			// b is 36, the length of the digit alphabet.
			b = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
			
			do {
		   		// Takes the lowest base-36 digit as the remainder and prepends it; the quotient is
		   		// carried forward while it is still 36 or more.
		   		ix = (int)(Long.parseLong(s) % b);
				f = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(ix, ix + 1) + f;
				r = Long.parseLong(s) / b;
		   		if (r >= b) {
		   			s = "" + r;
		   		}
		   		else {
		   			// Once the quotient drops below 36 it becomes the leading digit, so 100 gives
		   			// 28 ("S") then quotient 2, producing "2S", and a value under 36 such as 5
		   			// gives "05".
		   			ix = (int)r;
		   			f = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(ix, ix + 1) + f;
		   		}
				
			} while (r >= b);
    	}
    	
    	return f;
    }
        
    private String getFolioSerial(Table table, Column column, String folioTable, String filterColumn, String folioColumn, String filter) {
		ConnectionManager connection;
        String s = "";
        // The key column of the Folios table is named Columna in the sicopbdc and distribuidor
        // databases and Campo in the others.
        String columnField = "Columna";
        
        try {
        	connection = getConnectionManager(table.getDataSource());
        	try {
	        	// With no folio table and no filter column the shared Folios table is used, keyed
	        	// by table name, column and filter; otherwise the counter is read from folioColumn
	        	// of the given table, in the row whose filterColumn equals the filter.
	        	if ((folioTable.length() == 0) && (filterColumn.length() == 0)) {
                     if ((table.getDatabase().equalsIgnoreCase("sicopbdc")) ||
                         (table.getDatabase().equalsIgnoreCase("distribuidor"))) {
                        columnField = "Columna";
                     }
                     else {
                        columnField = "Campo";
                     }
                     if ((folioColumn.equalsIgnoreCase("Folio")) || (folioColumn.length() == 0)) {
                        // In the shared table the counter is keyed by the real column name when no
                        // specific folio column was configured.
                        folioColumn = column.getName();
                     }

	        		s = "Select Folio From " + table.getDatabase() + ".Folios Where Tabla = '" + table.getName() + "' And " + columnField + " = '" + folioColumn + "' And Filtro = '" + filter + "'";
	        	}
	        	else {
	        		s = "Select " + folioColumn + " As Folio From " + table.getDatabase() + "." + folioTable + " Where "+ filterColumn + " = '" + filter + "'";
	        	}
        		
	        	System.out.println("getFolioSerial.sentence: " + s);
	        	if (connection.executeQuery(s) && connection.next()) {
        			long folio = connection.getLong("Folio");
        			// The next folio is the stored value plus one, written in decimal up to 99999
        			// and in lowercase hex above it; stored 41 gives "42", and stored 100000 gives
        			// "186a1".
        			if (folio > 99999) {
        				System.out.println("getFolioSerial.Folio(true): " + folio);
        				s = Long.toHexString(folio + 1);
        			}
        			else {
        				System.out.println("getFolioSerial.Folio(false): " + folio);
        				s = "" + (folio + 1);
        			}

        			// The stored counter is incremented only after the next value has been
        			// computed from it, so the row always holds the last folio handed out.
        			if ((folioTable.length() == 0) && (filterColumn.length() == 0)) {
        				connection.execute("Update " + table.getDatabase() + ".Folios Set Folio = Folio + 1 Where Tabla = '" + table.getName() + "' And " + columnField + " = '" + folioColumn + "' And Filtro = '" + filter + "'");
        			}
        			else {
        				connection.execute("Update " + table.getDatabase() + "." + folioTable + " Set " + folioColumn + " = " + folioColumn + " + 1 Where " + filterColumn + " = '" + filter + "'");
        			}
	        	}
        		else {
        			// No counter row exists yet, so the first folio is "1"; in the shared Folios
        			// table a row starting at 1 is inserted, and sicopbdc rows omit the Prefijo
        			// column.
        			s = "1";

        			if ((folioTable.length() == 0) && (filterColumn.length() == 0)) {
        				if (table.getDatabase().equalsIgnoreCase("sicopbdc")) {
        					connection.execute("Insert Into " + table.getDatabase() + ".Folios(Tabla, " + columnField + ", Filtro, Folio) Values('" + table.getName() + "', '" + folioColumn + "', '" + filter + "', 1)", false);
        				}
        				else {
        					connection.execute("Insert Into " + table.getDatabase() + ".Folios(Tabla, " + columnField + ", Filtro, Prefijo, Folio) Values('" + table.getName() + "', '" + folioColumn + "', '" + filter + "', '', 1)", false);
        				}
        			}
        		}
        	}
        	catch (Exception e) {
        		// A failed query or update returns "", and the connection is still closed below.
        		s = "";
        		registerError("getFolioSerial.ConnectionManager", e);
        	}
    		connection.close();
        }
		catch (Exception e) {
			registerError("getFolioSerial", e);
		}
        
    	return s;
    }
    
    /**
     * synchronized serializes folio generation on the same instance, so two threads sharing this
     * object cannot read the same counter before either increments it.
     */
    protected synchronized String getAlfanumericFolio(Table table, Column column) {
    	String filter = "";
    	String folioTable = "";
    	String filterColumn = "";
    	String folioColumn = "Folio";
    	String alfanumericValue;
    	String currentDate = "";
    	
		// Walks the column's dependencies: Table, Column and FolioColumn choose where the counter
		// lives, ColumnValue and Session append to the filter, and Day, Month and Year build the
		// date part.
		for (int d = 0; d < column.getDependencyCount(); d++) {
			String name = column.getDependency(d).getDependency();
			switch (column.getDependency(d).getType()) {
				case Table:
					folioTable = column.getDependency(d).getDependency();
					break;
				case Column:
					filterColumn = column.getDependency(d).getDependency();
					break;
				case FolioColumn:
					folioColumn = column.getDependency(d).getDependency();
					break;
				case ColumnValue:
					// A ColumnValue is taken from the table when set there, else from the
					// dependency table named by folioTable, else from the request.
					if (table.isValid(column.getDependency(d).getDependency())) {
						filter += table.getValue(column.getDependency(d).getDependency());
					}
					else if (table.containsDependencyTable(folioTable)) {
						filter += table.getDependencyTable(folioTable).getValue(column.getDependency(d).getDependency());
					}
					else if (table.containsColumn(column.getDependency(d).getDependency()) && table.isValid(column.getDependency(d).getDependency())) {
						filter += table.getValue(column.getDependency(d).getDependency());
					}
					else {
						filter += getParameter(column.getDependency(d).getDependency());
					}
					break;
				case Day :
					int i = getCurrentDay();
					if (i < 10)
						currentDate = currentDate + "0";
					currentDate = currentDate + i;
					break;
				case Month :
					i = getCurrentMonth();
					if (i < 10)
						currentDate = currentDate + "0";
					currentDate = currentDate + i;
					break;
				case Year :
					i = getCurrentYear();
					currentDate = currentDate + i;
					break;
				case Session:
					filter += getSessionValue(name);
					break;
			}
		}
		
    	// Without Day, Month or Year dependencies, the date part is year, month, day and hour
    	// concatenated with no zero padding.
    	if (currentDate.length() == 0) {
    		currentDate = getCurrentYear() + "";
    		currentDate = currentDate + getCurrentMonth();
    		currentDate = currentDate + getCurrentDay();
    		currentDate = currentDate + getCurrentHour();
    	}
    	currentDate = currentDate + getFolioSerial(table, column, folioTable, filterColumn, folioColumn, filter);
    	// The date digits followed by the serial are encoded in base 36, and the filter is kept in
    	// front as plain text.
    	alfanumericValue = getAlfanumericValue(currentDate);
    	// Left-pads with zeros until filter plus encoded value reaches the column size; a longer
    	// result is not cut.
    	while ((filter.length() + alfanumericValue.length()) < column.getSize()) {
			alfanumericValue = "0" + alfanumericValue;
		}
    	System.out.println("getFolioSerial.getAlfanumericFolio: " + filter + alfanumericValue);

    	return (filter + alfanumericValue);
    }

    /**
     * Builds a numeric folio from the column's dependencies; the filter string is both part of the
     * result and the key of the counter row, so each distinct filter value, including the date
     * parts, keeps its own sequence that starts at 1.
     */
    protected synchronized String getFolio(Table table, Column column) {
        String s = "";
    	String filter = "";
    	String prefix = "";
    	String suffix = "";
    	String folioTable = "";
    	String filterColumn = "";
    	String folioColumn = "Folio";
        
    	try {
		    	for (int d = 0; d < column.getDependencyCount(); d++) {
		    		String name = column.getDependency(d).getDependency();
		    		switch(column.getDependency(d).getType()) {
		    			case Table : 
		    				folioTable = column.getDependency(d).getDependency();
		    				break;
		    			case Column :
		    				filterColumn = column.getDependency(d).getDependency();
		    				break;
		    			case FolioColumn:
		    				folioColumn = column.getDependency(d).getDependency();
		    				break;
		    			case ColumnValue:
		    				// A ColumnValue is read from the table, else from the dependency table
		    				// named by folioTable, else from the request.
		    				if (table.isValid(column.getDependency(d).getDependency())) {
		    					filter += table.getValue(column.getDependency(d).getDependency());
		    				}
		    				else if (table.containsDependencyTable(folioTable)) {
		    					filter += table.getDependencyTable(folioTable).getValue(column.getDependency(d).getDependency());
		    				}
		    				else {
		    					filter += getParameter(column.getDependency(d).getDependency());
		    				}
		    				break;
		    			case Day :
		    				int i = getCurrentDay();
		    				if (i < 10)
		    					filter = filter + "0";
		    				filter = filter + i;
		    				break;
		    			case Month :
		    				i = getCurrentMonth();
		    				if (i < 10)
		    					filter = filter + "0";
		    				filter = filter + i;
		    				break;
		    			case Year :
		    				i = getCurrentYear();
		    				filter = filter + i;
		    				break;
		    			case Session :
		    				filter = filter + getSessionValue(name);
		    				break;
		    			case Prefix :
		    				prefix = prefix + name;
		    				break;
		    			case Suffix :
		    				suffix = suffix + name;
		    				break;
		    			default :
		    				// Types not handled above are resolved like ColumnValue, using the
		    				// dependency name directly.
		    				if (table.isValid(name)) {
		    					filter += table.getValue(name);
		    				}
		    				else if (table.containsDependencyTable(folioTable)) {
		    					filter += table.getDependencyTable(folioTable).getValue(name);
		    				}
		    				else {
		    					filter += getParameter(name);
		    				}
		    				break;
		    		}
		    	}
	        s = getFolioSerial(table, column, folioTable, filterColumn, folioColumn, filter);
		        
	        switch(column.getBehavior()) {
	        	// Counter columns get the bare serial with no prefix, filter, suffix or padding.
	        	case Counter:
	            	prefix = "";
	            	filter = "";
	            	suffix = "";
	            	break;
	        	default:
	            	// Other behaviors left-pad the serial so the whole string reaches the column
	            	// size; with size 8, prefix "A", filter "01" and serial "7", the serial
	            	// becomes "00007" and the folio "A0100007".
	            	while ((filter + prefix + s + suffix).length() < column.getSize()) {
	    				s = "0" + s;
	    			}
		        	break;
	        }
    	}
    	catch (Exception e) {
    		registerError("getFolio", e);
    	}
    	System.out.println("getFolioSerial.getFolio: " + filter + prefix + s + suffix);

    	// The returned order is prefix, filter, serial, suffix, while the log line above prints
    	// filter before prefix.
    	return (prefix + filter + s + suffix);
    }
    
    /**
     * Builds a column's value from its dependencies: for DatabaseFunction columns the first
     * dependency's name is returned as it stands; otherwise session values, request parameters and
     * table values are appended, with prefix and suffix parts added at the ends.
     */
    protected String getDependencyValue(Table table, Column column) {
    	String s = "";
    	String prefix = "";
    	String suffix = "";
    	String tableName = "";
    	String columnName = "";
    	Column.Dependency dependency;
    	String name;

    	for (int i = 0; i < column.getDependencyCount(); i++) {
    		dependency = column.getDependency(i);
    		name = dependency.getDependency();

    		switch (column.getBehavior()) {
	    		case DatabaseFunction:
	    			return name;
	    		default:
    				switch (dependency.getType()) {
		    			case Table:
		    				tableName = dependency.getDependency();
		    				break;
		    			case Column:
		    				columnName = dependency.getDependency();
		    				break;
		    			case Session:
		    				s += getSessionValue(name);
		    				break;
		    			case Prefix:
		    				prefix += name;
		    				break;
		    			case Suffix:
		    				suffix += name;
		    				break;
		    			case RequestSession:
		    				// RequestSession prefers the request value and falls back to the
		    				// session; SessionRequest reverses the order. Because
		    				// isValidSessionValue is true for any valid session, the session value
		    				// is taken whenever the session is valid.
		    				if (isValidParameter(name)) {
		    					s += getParameter(name);
		    				}
		    				else if (isValidSessionValue(name)) {
		    					s += getSessionValue(name);
		    				}
		    				break;
		    			case SessionRequest:
		    				if (isValidSessionValue(name)) {
		    					s += getSessionValue(name);
		    				}
		    				else if (isValidParameter(name)) {
		    					s += getParameter(name);
		    				}
		    				break;
		    			default :
		    				// The default order is request parameter, then the table's own value,
		    				// then the named dependency table, read at columnName when one was
		    				// given or else at the dependency name.
		    				if (isValidParameter(name)) {
		    					s += getParameter(name);
		    				}
		    				else if (table.isValid(name)) {
		    					s += table.getValue(name);
		    				}
		    				else if (table.containsDependencyTable(tableName)) {
		    					if (columnName.length() == 0) {
		    						s += table.getDependencyTable(tableName).getValue(name);
		    					}
		    					else {
		    						s += table.getDependencyTable(tableName).getValue(columnName);
		    					}
		    				}
		    				break;
		    		}
	    	}
    	}
    	
    	// With nothing gathered, the value comes from the dependency table, or, when none applies,
    	// from the table column named by a Column-type default.
    	if (s.length() == 0) {
    		if (table.containsDependencyTable(tableName)) {
    			if (columnName.length() == 0) {
    				s = table.getDependencyTable(tableName).getValue(column.getName());
    			}
    			else {
    				s = table.getDependencyTable(tableName).getValue(columnName);
    			}
    		}
    		else {
    	    	switch (column.getDefaultType()) {
    				case Column:
    					s = table.getValue(column.getDefaultValue());
    					break;
    	    	}
    		}
    	}
    	
    	if (s.length() == 0) {
    		// The last fallback is the ConfiguracionAplicacion default for this table and column,
    		// looked up with insert false so no configuration row is created here.
    		s = getConfiguracionAplicacionValue(table.getName(), column.getName(), column.getName(), false).getDefaultValue();
    	}
    	
    	return (prefix + s + suffix);
    }
    
    private String getDate(String name) {
    	String value;
    	
		// Missing parts default to year 1900, month 01 and day 01; sent parts are used unpadded,
		// so Month 3 gives "-3".
		if (isValidParameter(name + "Year")) {
			value = getParameter(name + "Year");
		}
		else {
			value = "1900";
		}
		if (isValidParameter(name + "Month")) {
			value = value + "-" + getParameter(name + "Month");
		}
		else {
			value = value + "-01";
		}
		if (isValidParameter(name + "Day")) {
			value = value + "-" + getParameter(name + "Day");
		}
		else {
			value = value + "-01";
		}

		return value;
    }
    
    private String getTime(String name) {
    	String value;
    	
		// Missing parts default to "00", so a time with only Hour 9 becomes "9:00:00".
		if (isValidParameter(name + "Hour")) {
			value = getParameter(name + "Hour");
		}
		else {
			value = "00";
		}
		if (isValidParameter(name + "Minute")) {
			value = value + ":" + getParameter(name + "Minute");
		}
		else {
			value = value + ":00";
		}
		if (isValidParameter(name + "Second")) {
			value = value + ":" + getParameter(name + "Second");
		}
		else {
			value = value + ":00";
		}

		return value;
    }
    
    public void initColumn(CommonConstants.TransactionType transaction, Table table, Column column) {
    	String name = column.getName();
  	
    	// Picks the value source by the column's behavior first, and by its data type only for
    	// behaviors without a specific rule.
    	switch(column.getBehavior()) {
    		case Counter :
    		case Folio :
    			switch (transaction) {
	    			case Insert :
	    				// On insert a folio is generated only when the caller left the column
	    				// empty; on other transactions a request value is kept, otherwise a new
	    				// folio is drawn, which also advances the counter.
	    				if (table.isEmpty(name)) {
	    					table.setValue(name, getFolio(table, column));
	    				}
	    				break;
	    			default :
	    				if (isValidParameter(name)) {
	    					table.setValue(name, getParameter(name));
	    				}
	    				else {
	    					table.setValue(name, getFolio(table, column));
	    				}
	    				break;
    			} 
    			break;
    		case DatabaseFunction :
    			// The dependency value is stored as the column's default only once, when no
    			// default is set yet.
    			if ((table.getColumn(name).getDefaultValue() == null) || (table.getColumn(name).getDefaultValue().length() == 0)) {
    				table.getColumn(name).setDefaultValue(getDependencyValue(table, column));
    			}
    			break;
    		case AlfanumericFolio : 
    			switch (transaction) {
	    			case Insert :
	    				// Unlike numeric folios, an alphanumeric folio is always generated on
	    				// insert, replacing any value already in the table.
	    				table.setValue(name, getAlfanumericFolio(table, column));
	    				break;
	    			default :
	    				if (isValidParameter(name)) {
	    					table.setValue(name, getParameter(name));
	    				}
	    				break;
    			}
    			break;
			case AutomaticDateTime :
				// Columns of this behavior are not touched here.
				break;
			case CurrentDateTime:
	    		switch(column.getDataType()) {
					case Date :
						table.setValue(name, getCurrentSQLDate());
						break;
					case DateTime :
						table.setValue(name, getCurrentSQLDateTime());
						break;
					case Time :
						table.setValue(name, getCurrentSQLTime());
						break;
	    		}
	    		break;
    		case Session :
    			// Without dependencies the session value under the column's own name is used.
    			if (column.getDependencyCount() == 0) {
    				table.setValue(name, getSessionValue(name));
    			}
    			else {
    				table.setValue(name, getDependencyValue(table, column));
    			}
    			break;
    		default :
	    		switch(column.getDataType()) {
	    			case Date :
	    				// Date and time values are set only when the request supplies the required
	    				// parts, so otherwise an existing table value stays.
	    				if (isValidDateParameter(name)) {
		    				table.setValue(name, getDate(name));
	    				}
	    				break;
					case DateTime :
						if (isValidDateParameter(name)) {
		    				table.setValue(name, getDate(name) + " " + getTime(name));
	    				}
						break;
					case Time :
						if (isValidTimeParameter(name)) {
		    				table.setValue(name, getTime(name));
	    				}
						break;
					default :
		    			// Order of sources: request parameter, then the id column of a loaded
		    			// foreign table, then dependency-derived values, the last only when the
		    			// column is still empty.
		    			if (isValidParameter(name)) {
		    				table.setValue(name, getParameter(name));
		    			}
					    else if ((column.getForeignTable() != null) && 
					          table.containsDependencyTable(column.getForeignTable())) {
					       table.setValue(name, table.getDependencyTable(column.getForeignTable()).getValue(column.getForeignIdColumn()));
					    }
		    			else if (table.isEmpty(name)) {
		    				table.setValue(name, getDependencyValue(table, column));
		    			}
		    			break;
	    		}
    			break;
    	}
    }
    
    protected String getDatabaseMarca() {
    	// The brand database name comes from the Marca session value, else the BDC database.
    	if (isValidSessionValue("Marca")) {
    		return getSessionValue("Marca");
    	}
    	return getBDCDatabaseName();
    }
    
    protected String getDatabaseDistribuidor() {
    	// The dealer database name is Marca followed by IdConcesionario; when either is missing
    	// the BDC database is used.
    	if (isValidSessionValue("Marca") && isValidSessionValue("IdConcesionario")) {
    		return getSessionValue("Marca") + getSessionValue("IdConcesionario");
    	}
    	return getBDCDatabaseName();
    }
    
    protected ConfigurationValues getConfiguracionAplicacionValue(String aplicacion, String etiqueta, String campo) {
    	// This overload creates the configuration row when none is found.
    	return getConfiguracionAplicacionValue(aplicacion, etiqueta, campo, true);
    }
    
    protected ConfigurationValues getConfiguracionAplicacionValue(String aplicacion, String etiqueta, String campo, boolean insert) {
		ConfigurationValues values;

		// Starts with defaults: the given label, required and visible true, and an empty default;
		// these are returned when no row is found or the lookup fails.
		values = new ConfigurationValues(etiqueta);
		try {
			if ((getServerPoolName() != null) && (getServerPoolName().length() != 0)) {
				ConnectionManager connection = getConnectionManager(getServerPoolName());
				try {
					// The dealer database is checked first and the brand database second, so a
					// dealer row overrides the brand row for the same application and field.
					if (connection.executeQuery("Select * From " + getDatabaseDistribuidor() + ".ConfiguracionAplicacion a Where a.Aplicacion = '" + aplicacion + "' And a.Campo = '" + campo + "'") && connection.next()) {
						values = new ConfigurationValues(connection.getString("Etiqueta"), connection.getBoolean("Requerido"), connection.getBoolean("Visible"), connection.getString("ValorPorDefecto"));
					}
					else if (connection.executeQuery("Select * From " + getDatabaseMarca() + ".ConfiguracionAplicacion a Where a.Aplicacion = '" + aplicacion + "' And a.Campo = '" + campo + "'") && connection.next()) {
						values = new ConfigurationValues(connection.getString("Etiqueta"), connection.getBoolean("Requerido"), connection.getBoolean("Visible"), connection.getString("ValorPorDefecto"));
					}
					else if (insert) {
						// When neither row exists and insert is true, a required and visible row
						// with an empty default is added to the brand database, and the defaults
						// above are still returned.
						connection.execute("Insert Into " + getDatabaseMarca() + ".ConfiguracionAplicacion(Aplicacion, Campo, Etiqueta, Requerido, Visible, ValorPorDefecto) Values('" + aplicacion + "', '" + campo + "', '" + etiqueta + "', 1, 1, '')", false);
					}
				}
				catch (Exception e) {
					registerError("isRequired.ConnectionManager", e);
				}
				connection.close();
			}
		}
		catch (Exception e) {
			registerError("isRequired", e);
		}
		return values;
    }
    
    /**
     * Label, required and visible flags, and default value of one application field.
     */
    protected class ConfigurationValues {
    	private String label;
    	private boolean required;
    	private boolean visible;
    	private String defaultValue;
    	
    	public ConfigurationValues(String label) {
    		this.label = label;
    		this.required = true;
    		this.visible = true;
    		defaultValue = "";
    	}
    	
    	public ConfigurationValues(String label, boolean required, boolean visible, String defaultValue) {
    		this.label = label;
    		this.required = required;
    		this.visible = visible;
    		this.defaultValue = defaultValue;
    	}
    	
		public String getDefaultValue() {
			return defaultValue;
		}
    	
		public String getLabel() {
			return label;
		}
    	
		public boolean isRequired() {
			return required;
		}

		public boolean isVisible() {
			return visible;
		}

    }

    protected String getServerName() {
    	try {
    		// Host name of this machine, used to match its row in the Servicios table; "" when the
    		// lookup fails.
    		return InetAddress.getLocalHost().getHostName();
    	}
    	catch (Exception e) {
    		System.out.println("init: " + e.toString());
    	}
    	return "";
    }

    protected boolean start() {
		boolean b = false;
		try {
			ConnectionManager connection = new ConnectionManager(getBDCPoolName());
			try {
				// The result is whatever ConnectionManager.execute reports for the update; a
				// failure is printed and reported as false.
				if (connection.execute("Update " + getBDCDatabaseName() + ".Servicios Set Status = 1 Where Servidor = '" + getServerName() + "';")) {
					b = true;
				}
			}
			catch (Exception e) {
				System.out.println("start.ConnectionManager: " + e.toString());
			}
			connection.close();
		}
		catch (Exception e) {
			System.out.println("start: " + e.toString());
		}
		return b;
	}

	protected boolean stop() {
		boolean b = false;
		try {
			ConnectionManager connection = new ConnectionManager(getBDCPoolName());
			try {
				if (connection.execute("Update " + getBDCDatabaseName() + ".Servicios Set Status = 0 Where Servidor = '" + getServerName() + "';")) {
					b = true;
				}
			}
			catch (Exception e) {
				System.out.println("stop.ConnectionManager: " + e.toString());
			}
			connection.close();
		}
		catch (Exception e) {
			System.out.println("stop: " + e.toString());
		}
		return b;
	}

    protected boolean isServiceActiveOnThisComputer() {
		boolean b = false;
		try {
			ConnectionManager connection = new ConnectionManager(getBDCPoolName());
			try {
		   		String server;
		   		String s;
		    	
		    	server = getServerName();
		    	
	    		s = "Select ";
	    		s = s + "  a.IdServicio ";
	    		s = s + "From ";
	    		s = s + "  " + getBDCDatabaseName() + ".Servicios a ";
	    		s = s + "Where ";
	    		s = s + "  a.Servidor = '" + server + "' And a.Activo <> 0;";
			
				// An active Servicios row for this host sets Status to 1; otherwise Status is set
				// to 0, and the result of that update is returned. start and stop open their own
				// connections while this one is still open.
				if (connection.executeQuery(s) && connection.next()) {
					b = start();
				}
				else {
					b = stop();
				}
			}
			catch (Exception e) {
				System.out.println("isServiceActiveOnThisComputer.ConnectionManager: " + e.toString());
			}
			connection.close();
		}
		catch (Exception e) {
			System.out.println("isServiceActiveOnThisComputer: " + e.toString());
		}
		return b;
	}
    
	/**
	 * List of Parameters that rejects null and remembers the largest parameter array added through
	 * add.
	 */
	public class RequestParameters extends ArrayList<Parameters> {
		private int maxRows = 0;
		
		public boolean add(Parameters e) {
			if (e == null) {
				return false;
			}
			// maxRows only grows; removing elements does not lower it.
			if (maxRows < e.size()) {
				maxRows = e.size();
			}
			return super.add(e);
		}
		
		public int getMaxRows() {
			return maxRows;
		}
	}
	
	public class Parameters {
		private String id;
		private String[] parameters;
		
		public Parameters(String id, String[] parameters) {
			this.id = id;
			this.parameters = parameters;
		}
		
		public String getId() {
			return id;
		}
		
		public String[] getParameters() {
			return parameters;
		}
		
		/**
		 * A null array counts as size 0.
		 */
		public int size() {
			if (parameters == null) {
				return 0;
			}
			return parameters.length;
		}
	}
	
	/**
	 * Shifts each character down by 120, undoing encrypt; because the char casts wrap modulo
	 * 65536, decrypt(encrypt(x)) returns x for any string.
	 */
	public String decrypt(String value) {
    	String s = "";

    	for (int i = 0; i < value.length(); i++) {
    		s += ((char)(value.charAt(i) - 120)) + "";
    	}
    	
    	return s;
	}
    	
	/**
	 * Shifts each character up by 120; a null value raises NullPointerException.
	 */
	public String encrypt(String value) {
    	String s = "";
    
    	for (int i = 0; i < value.length(); i++) {
    		s += ((char)(value.charAt(i) + 120)) + "";
        }
   
        return s;
    }
}
