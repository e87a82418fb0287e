package app.display.model;

import app.signage.sync.ApiClient;

/**
 * Outcome of one ApiClient request: its response code and the body text.
 */
public class ApiResponse {
    public ApiClient.ResponseCode responseCode;
    public String responseJson;
}
