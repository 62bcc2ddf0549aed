/*
 * Holds one public, non-final static field, so any code may reassign the base URL at run time.
 */
package com.cyvilix.comics.now.utils.http;

/**
 * The backend's base URL, used when no server ip is stored (see HttpRequest.resolveUrl). It points at
 * this machine, where the stub server runs; a run may set another one.
 */
public class ApiConfig {
    public static String BASE_URL = "http://127.0.0.1:8080/";
}
