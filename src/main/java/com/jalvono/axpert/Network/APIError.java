package com.jalvono.axpert.Network;

/**
 * The error object the services send: {"msg": "...", "status": "..."}.
 */
public class APIError {
    private String msg;
    private String status;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }
}
