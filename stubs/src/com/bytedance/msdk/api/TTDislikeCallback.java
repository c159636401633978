// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api;

public interface TTDislikeCallback {
    void onSelected(int type, String options);

    void onCancel();

    void onRefuse();
}
