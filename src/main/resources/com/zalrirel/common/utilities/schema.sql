-- Tables that ServiceManager reads: Servicios in the BDC database, ConfiguracionAplicacion in the
-- BDC, brand and dealer databases
Create Table If Not Exists Servicios(
  IdServicio int Not Null Auto_Increment,
  Servidor varchar(100) Not Null,
  Activo tinyint(1) Not Null Default 1,
  Status tinyint(1) Not Null Default 0,
  Primary Key (IdServicio)
);

Create Table If Not Exists ConfiguracionAplicacion(
  Aplicacion varchar(50) Not Null,
  Campo varchar(50) Not Null,
  Etiqueta varchar(100) Not Null,
  Requerido tinyint(1) Not Null Default 1,
  Visible tinyint(1) Not Null Default 1,
  ValorPorDefecto varchar(255) Not Null Default '',
  Primary Key (Aplicacion, Campo)
);
