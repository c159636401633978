// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api;

public class AdError {

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
