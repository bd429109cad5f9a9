/*
 * Collects request parameter names, the keys under which query values are given, as string
 * constants, plus one fixed photo address prefix. Some differently named constants carry the same
 * key: PARAM_USERNAME and PARAM_USUARIO are both username, and PARAM_PLATFORM and PARAM_PLATAFORMA
 * are both platform, so in one key-value map a second put under either name replaces the first.
 */
package com.zaldatec.unicages.service;

public class ServiceRequest {

    //Parametros para los query
    public static final String PARAM_UNIQUE = "unique";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_USUARIO = "username";
    public static final String PARAM_PASSCODE = "passcode";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_SERIECOMPLETA = "seriecodigo";
    public static final String PARAM_REVISION = "revision";
    public static final String PARAM_ID_MAQUINAPADZERO = "idmaquinapadzero";
    public static final String PARAM_ID_PREVEN = "idpreventivo";
    public static final String PARAM_ID_AVERIA = "idaveria";
    public static final String PARAM_IMAGEN = "imagen";
    /**
     * The key is idalbaran; go by this value rather than the constant name.
     */
    public static final String PARAM_ID_CMR = "idalbaran";
    public static final String PARAM_ID_MAQUINA = "idmaquina";
    public static final String PARAM_SERIE_CMR = "seriecmr";
    public static final String PARAM_NUMERO_CMR = "numerocmr";
    public static final String PARAM_NUMERO_PEDIDO = "numeropedido";
    public static final String PARAM_SERIE_PEDIDO = "seriepedido";
    /**
     * PARAM_PEDSERIE is the bare serie key, distinct from seriepedido and seriecmr above.
     */
    public static final String PARAM_PEDSERIE = "serie";
    public static final String PARAM_CODIGO = "codigo";
    public static final String PARAM_IDACTION = "idaction";
    public static final String PARAM_IDQUERY = "idquery";
    public static final String PARAM_APPID = "appid";

    //Metadata
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_RELEASE = "release";
    public static final String PARAM_PLATAFORMA = "platform";

    //Token
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_BEARER = "bearer";

    //Menu
    public static final String PARAM_MENU_CLAVE = "unicages_clave";
    public static final String PARAM_MENU_USUARIO = "unicages_codigo";

    //Por default, es solo el prefijo, se debe agregar la URL
    public static final String PRESENCIA_URL_FOTO = "https://api.member-portal.example/api-v1/usuario/imagen?data=";
    /**
     * Because the prefix above ends in data=, whatever is appended becomes that query value;
     * characters such as &, = or spaces in it must be percent-encoded or they would end or split
     * the value. Codigo_barras here and CodigoTarjeta below mix upper and lower case, and Java
     * string keys compare case-sensitively.
     */
    public static final String PARAM_FOTOSCODIGOBARRA = "Codigo_barras";
    public static final String PARAM_OBSERVACIONES = "observaciones";
    //parametros
    public static final String PARAM_IDPROVEEDOR = "idproveedor";
    public static final String PARAM_ALMACEN = "almacen";
    public static final String PARAM_EMPRESA = "empresa";


    //Parametros de consulta de las notificaciones
    public static final String PARAM_NOTIFICACIONES_PAGESIZE = "pagesize";

    // Parametros Envases
    public static final String ENVASES_PARAM_ID_ALMACHEN = "envases_idalmacen";

    public static final String ENVASES_PARAM_ALBARANES_FECHA = "albaran_fecha";
    public static final String ENVASES_PARAM_ALBARANES_ALMACEN = "albaran_almori";
    public static final String ENVASES_PARAM_ALBARANES_USUARIO = "albaranes_usuario";
    public static final String PARAM_BUSCAR = "search";
    public static final String PARAM_CODIGO_TARJETA = "CodigoTarjeta";
    public static final String ENVASES_PARAM_USUARIO = "evases_usuario";
    public static final String ENVASES_PARAM_ID_PROVEEDOR = "envases_idproveedor";
    public static final String ENVASES_PARAM_ID_ARTICULO = "idarticulo";
    public static final String PARAM_IDORIGEN = "idorigen";
    public static final String PARAM_TIPO = "tipo";
    public static final String ENVASES_PARAM_FECHA = "envases_fecha";
    public static final String PARAM_NUMERO = "numero";
    public static final String ENVASES_PARAM_ALBARAM_NUMERO = "albaran_numero";
    public static final String ENVASES_PARAM_ALBARAM_SERIE = "albaran_serie";



    public static final String ENVASES_PARAM_SERIE = "envases_serie";
    /**
     * Three distinct keys for line lists, lineas, lineasI and lineasB; the trailing capital letter
     * is part of the key.
     */
    public static final String ENVASES_PARAM_LINEAS = "lineas";
    public static final String ENVASES_PARAM_LINEAS_INSERTAR = "lineasI";
    public static final String ENVASES_PARAM_LINEAS_BORRAR = "lineasB";


}
