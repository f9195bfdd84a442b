/*
 * Result sink for a code and an optional message; this package's tasks always pass a null message.
 */
package app.radar.ble;

/**
 * 功能：通用结果回调接口
 */
public interface StatusCallback {
    void onResult(int code, String msg);
}
