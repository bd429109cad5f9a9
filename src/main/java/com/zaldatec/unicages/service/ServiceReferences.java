/*
 * Gathers the fixed text identifiers the service layer works with: query names, action words,
 * push-notification data keys, a platform tag and paging keys, plus one int page size. Every
 * member is a public static final constant set from a literal, so javac copies the value into each
 * class that reads it, and a changed value only takes effect in classes recompiled against this
 * one. Nothing here holds state or needs a call order.
 */
package com.zaldatec.unicages.service;

public class ServiceReferences {
    /**
     * Application identifier value; ServiceRequest.PARAM_APPID holds only the key name appid, not
     * this value.
     */
    public static final String APPID = "YOUR_APP_ID";

    public static final String ASAMBLEAS_QUERY = "Asambleas";
    public static final String ASAMBLEAS_QUERY_REGISTRO = "AsambleaRegistro";
    public static final String ASAMBLEAS_QUERY_ENTRADAS = "AsambleasEntradas";

    //Page count
    public static final int NOTIFICACIONES_PAGESIZE_DEFAULT = 10;

    /**
     * The action words are upper case; FOTOS_IDACTION further down carries the same INSERT text,
     * so String.equals treats the two constants as one value.
     */
    public static final String ACCION_INSERT = "INSERT";
    public static final String ACCION_DELETE = "DELETE";

    //Referencias a los querys para el servicio REST-API
    public static final String VERSION = "1.37";
    /**
     * VERSION above is a String, not a number: ordered with String.compareTo it goes character by
     * character, so "1.4" would sort after "1.37".
     */
    public static final String TEMPERATURA = "Temperatura";
    public static final String SUBASTA = "Subasta";
    public static final String FOTOS_SOCIO = "FotosSocios";
    /**
     * Several photo queries come in pairs whose names differ only by a trailing M, such as
     * FotosSocios and FotosSociosM; each pair is two separate query names, so picking the wrong
     * member selects the other query.
     */
    public static final String FOTOS_SOCIOM = "FotosSociosM";
    public static final String RANKINGCLIENTES = "RankingCliente";
    public static final String COMPROBAR_CENTROS_ASOC = "FotosSociosCentrosAsociados";
    public static final String BAJAS_PARTIDA_INFORMACION = "BajasPartidaInformacion";
    public static final String BAJAS_PARTIDA_INSERCION = "BajasPartidaInsercion";

    public static final String UNICAGES_PERMISOS = "UnicagesPermisos";
    public static final String KILOS_CAMPANA = "KilosCampana";
    public static final String STOCK_ALMACEN = "StockAlmacen";
    public static final String KILOS_ENTRADOS = "KilosEntrados";
    /**
     * The only query name here that contains a space; if it is put into a URL it needs
     * percent-encoding, the space becoming %20, to stay one value.
     */
    public static final String TRAZABILIDAD_PARTIDA_SUBASTA = "Trazabilidad Subasta";
    /**
     * Warehouse, campaign and month weight queries each follow one pattern, a base name plus
     * _FAMILIA_SUPERIOR, _PRODUCTO and _FAMILIA_INFERIOR variants, but their string values are not
     * built from a shared rule, so each must be copied exactly.
     */
    public static final String KILOS_ENTRADOS_ALMACEN = "KilosAlmacen";
    public static final String KILOS_ENTRADOS_ALMACEN_FAMILIA_SUPERIOR = "KilosAlmacenFSup";
    public static final String KILOS_ENTRADOS_ALMACEN_FAMILIA_PRODUCTO = "KilosAlmacenProd";
    public static final String KILOS_ENTRADOS_ALMACEN_FAMILIA_INFERIOR = "KilosAlmacenFamIm";
    public static final String STOCK_ALMACEN_FAMILIA_SUPERIOR = "StockFamSup";
    public static final String STOCK_ALMACEN_PRODUCTO = "StockProd";
    public static final String STOCK_ALMACEN_FAMILIA_INFERIOR = "StocFamImp";
    public static final String KILOS_ENTRADOS_CAMPANA_FAMILIA_SUPERIOR = "KilosEntradosCampaFSup";
    public static final String KILOS_ENTRADOS_CAMPANA_PRODUCTO = "KilosEntradosProducto";
    public static final String KILOS_ENTRADOS_CAMPANA_FAMILIA_INFERIOR = "KilosEntradosFImp";
    public static final String KILOS_ENTRADOS_MESES = "KilosMeses";
    public static final String KILOS_ENTRADOS_MESES_FAMILIA_SUPERIOR = "KilosMesesFsup";
    public static final String KILOS_ENTRADOS_MESES_PRODUCTO = "KilosMesesProducto";
    public static final String KILOS_ENTRADOS_MESES_FAMILIA_INFERIOR = "KilosMesesFImp";
    public static final String TRAZABILIDAD = "Trazabilidad";
    public static final String MENSJE = "Mensje";
    public static final String FOTOS_PRESENCIAM = "FotosPresenciaM";
    public static final String FOTOS_PREVENTIVOSM = "FotosPreventivosM";
    public static final String FOTOS_PEDIDOSM = "FotosPedidosM";
    public static final String FOTOS_CMRM = "FotosCMRM";
    public static final String FOTOS_AVERIASM = "FotosAveriasM";
    public static final String FOTOS_MAQUINASM = "FotosMaquinasM";
    public static final String FOTOS_PARTIDASM = "FotosPartidasM";
    public static final String CALIBRADORAS = "Calibradoras";
    public static final String FOTOS_MENU = "FotosMenu";
    public static final String FOTOS_PRESENCIA = "FotosPresencia";
    public static final String FOTOS_PREVENTIVOS = "FotosPreventivos";
    public static final String FOTOS_PEDIDOS = "FotosPedidos";
    public static final String FOTOS_CMR = "FotosCMR";
    public static final String FOTOS_AVERIAS = "FotosAverias";
    public static final String FOTOS_MAQUINAS = "FotosMaquinas";
    public static final String FOTOS_PARTIDAS = "FotosPartidas";
    public static final String FOTOS_CODIGOBARRASPARTIDA = "CodigoBarrasPartida";
    public static final String FOTOS_IDACTION = "INSERT";
    /**
     * Each COMPROBAR_ constant names its own existence-check query; CMR has two, one with an Id
     * suffix.
     */
    public static final String COMPROBAR_PREVENTIVOS_EXISTE = "ComprobarPreventivosExiste";
    public static final String COMPROBAR_CMR_EXISTE = "ComprobarCMRExiste";
    public static final String COMPROBAR_CMR_EXISTE_ID = "ComprobarCMRExisteId";
    public static final String COMPROBAR_AVERIAS_EXISTE = "ComprobarAveriasExiste";
    public static final String COMPROBAR_PEDIDO_EXISTE = "ComprobarPedidoExiste";
    public static final String COMPROBAR_MAQUINA_EXISTE = "ComprobarMaquinaExiste";
    public static final String FICHAR = "Fichar";
    public static final String AVISOS = "Avisos";
    public static final String KILOS_PREVISION = "KilosPrevision";
    public static final String GESTION_GASTOS_LINEAS = "GestionGastosLineas";
    public static final String GESTION_GASTOS_RESUMEN = "GestionGastosResumen";

    public static final String PRESENCIA = "Presencia";
    public static final String PRESENCIA_FICHAJES = "PresenciaFichajes";
    public static final String PRESENCIA_TAREAS = "PresenciaTareas";
    public static final String PRESENCIA_CONTROL = "PresenciaControl";

    /**
     * The P-suffixed envases constants differ from their plain partners by the Pruebas prefix in
     * the value, for example EnvasesGestion against PruebasEnvasesGestion.
     */
    public static final String ENVASES_QUERY_BUSCAR_ENVASES = "EnvasesBuscarEnvases";
    public static final String ENVASES_QUERY_ULTIMOS_ENVASES = "EnvasesBuscarUltimos";
    public static final String ENVASES_QUERY_BUSCAR_SOCIO = "EnvasesBuscarSocios";
    public static final String ENVASES_QUERY_BUSCAR_SOCIO_TARJETA = "EnvasesSocioTarjeta";
    public static final String ENVASES_QUERY_ENVASES_GESTION = "EnvasesGestion";
    public static final String ENVASES_QUERY_ENVASES_GESTIONM = "EnvasesGestionM";
    public static final String ENVASES_QUERY_ENVASES_GESTIONP = "PruebasEnvasesGestion";
    public static final String ENVASES_QUERY_ENVASES_INSERTAR = "EnvasesInsertarAlbaran";
    public static final String ENVASES_QUERY_ALBARAN_CONSULTA = "EnvasesAlbaranConsulta";
    public static final String ENVASES_QUERY_ALBARAN_CONSULTAP = "PruebasEnvasesAlbaranConsulta";
    public static final String ENVASES_QUERY_ENVASES_EDITAR = "EnvasesEditarMovimientos";
    public static final String ENVASES_FROM_ALBARANES_ERP = "EnvasesGestionAlbaranesERP";
    public static final String ENVASES_QUERY_GESTION_ALBARANES = "EnvasesGestionAlbaranes";
    public static final String ENVASES_QUERY_GESTION_ALBARANES_LINEAS = "EnvasesGestionAlbaranLineas";
    public static final String ENVASES_FROM_ENVIAR_FIRMA = "EnvasesEnviarFirma";
    /**
     * Holds the same text as FOTOS_PRESENCIA, so both constants name one query.
     */
    public static final String ENVASES_QUERY_FOTOS_PRESENCIA = "FotosPresencia";
    public static final String ENVASES_QUERY_MIEMBROS_ASOCIADOS="Envasesmiembrosasociados";
    public static final String ENVASES_TOPE_SALDO = "EnvasesTopeSaldo";

    //Notificaciones push, los valores posibles de la notificacion push de FCM
    public static final String FCM_RESOURCE = "resource";
    /**
     * FCM_RESOURCE above and these keys are lower case, with id_resource using an underscore;
     * looked up in a map of notification data they match only by exact text.
     */
    public static final String FCM_REFERENCE = "reference";
    public static final String FCM_ID_RESOURCE = "id_resource";
    public static final String FCM_MESSAGE = "message";
    public static final String FCM_SUMMARY = "summary";

    //Plaforma que soporta esta version del API
    public static final String PLATAFORMA_ANDROID = "ANDROID";

    //Parametros de consulta de las notificaciones
    public static final String PARAM_NOTIFICACIONES_PAGE = "page";
    /**
     * ServiceRequest.PARAM_NOTIFICACIONES_PAGESIZE holds the same pagesize text. With
     * NOTIFICACIONES_PAGESIZE_DEFAULT at 10, 35 notifications span four pages of 10, 10, 10 and 5.
     */
    public static final String PARAM_NOTIFICACIONES_PAGESIZE = "pagesize";
}
