/*
 * Holds the fixed HTTPS address of the user SOAP service endpoint.
 */
package br.com.galdavio.android.antifurtolite.webservice;

/**
 * Configurações do WebService
 * 
 */
public class Config {

	public static final String URL_SERVICE_USUARIO = "https://soap-server.example/services/UsuarioService";

}
