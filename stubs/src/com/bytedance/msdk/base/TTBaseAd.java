// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.base;

public class TTBaseAd {

    public double getCpm() {
        return 0;
    }
}
