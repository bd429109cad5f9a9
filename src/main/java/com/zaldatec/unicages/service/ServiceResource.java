/*
 * Holds absolute endpoint addresses as string constants. Six share one provider base and differ
 * only in the last path segment; two press endpoints share a second host; one sign-on root ends in
 * a slash.
 */
package com.zaldatec.unicages.service;

public class ServiceResource {
    public static final String URL_ACCESS = "https://api.agro-service.example/api-service/provider/access";
    public static final String URL_PROFILE = "https://api.agro-service.example/api-service/provider/profile";
    public static final String URL_UNSECURE = "https://api.agro-service.example/api-service/provider/unsecure";
    public static final String URL_QUERIES = "https://api.agro-service.example/api-service/provider/queries";
    public static final String URL_FORM = "https://api.agro-service.example/api-service/provider/forms";
    public static final String URL_NOTIFICACIONES = "https://api.agro-service.example/api-service/provider/notifications";
    public static final String PRESS_NOTICIAS_URL = "http://press.member-portal.example/wp-json/posts";
    public static final String PRESS_CANALES_URL = "http://press.member-portal.example/wp-json/taxonomies/category/terms";
    /**
     * Since this root already ends in a slash, a path appended to it should not start with another
     * one.
     */
    public static final String SSO_URL = "https://sso.benefits-club.example/";
}
