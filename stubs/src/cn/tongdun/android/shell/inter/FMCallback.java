// Stand-in for the Tongdun anti-fraud SDK (not available here): plain behaviour so the project's code runs.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackBox);
}
