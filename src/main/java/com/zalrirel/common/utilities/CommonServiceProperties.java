package com.zalrirel.common.utilities;

import java.util.ArrayList;

/**
 * Holds the connections, names and settings a service task needs; every field is filled through
 * setters, so any setter left uncalled leaves its field null.
 */
public class CommonServiceProperties extends ErrorManager {
    protected javax.sql.DataSource BDCDataSource;
    protected javax.sql.DataSource BDCRODataSource;
    protected String BDCDatabaseName;

    protected javax.sql.DataSource CallsDataSource;
    protected String server;
    /**
     * Kept as raw text, with no parsing or checks here.
     */
    protected String fecha;

    protected javax.sql.DataSource source;
    protected String sourceDatabaseName;
    protected javax.sql.DataSource destiny;
    protected String destinyDatabaseName;

    protected ServiceManager service;

    /**
     * Never set in this class, so it stays null unless a subclass assigns it.
     */
    protected ArrayList<Runnable> threads;

    /**
     *
     * @param pService Servicio principal con el que se ejecutara la acción que se llave al cabo
     */
    public CommonServiceProperties(ServiceManager pService) {
        service = pService;
    }

    /**
     *
     * @param datasource Conexión que se utilizara para el análisis principal
     */
    public void setBDCDataSource(javax.sql.DataSource datasource) {
        BDCDataSource = datasource;
    }

    public void setBDCReadOnlyDataSource(javax.sql.DataSource datasource) {
        BDCRODataSource = datasource;
    }

    public void setBDCDatabaseName(String databasename) {
        BDCDatabaseName = databasename;
    }

    /**
     *
     * @param datasource Conexión que se utilizara para las llamadas
     */
    public void setCallsDataSource(javax.sql.DataSource datasource) {
        CallsDataSource = datasource;
    }

    /**
     *
     * @param servername Nombre o IP del servidor donde se trabajara la información
     */
    public void setServer(String servername) {
        server = servername;
    }

    /**
     *
     * @param textdate Texto en formato DateTime que se utilizara en los filtros de búsqueda
     */
    public void setFecha(String textdate) {
        fecha = textdate;
    }

    /**
     *
     * @param datasource Conexión que se utilizara como origen
     */
    public void setSource(javax.sql.DataSource datasource) {
        source = datasource;
    }

    public void setSourceDatabaseName(String databasename) {
        sourceDatabaseName = databasename;
    }

    /**
     *
     * @param datasource Conexión que se utilizara como destino
     */
    public void setDestiny(javax.sql.DataSource datasource) {
        destiny = datasource;
    }

    public void setDestinyDatabaseName(String databasename) {
        destinyDatabaseName = databasename;
    }
}
