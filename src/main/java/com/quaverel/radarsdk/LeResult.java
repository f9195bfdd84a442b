/*
 * Callback contract for LE operations: callback receives a result code (0 connected, -1 existing
 * connection, 10000 and above failures) plus optional result data.
 */
package com.quaverel.radarsdk;

/**
 * 常用错误码
 */
public interface LeResult {
    int UNKNOWN_ERROR = 10000;
    int CONNECTED = 0;
    int ERROR_EXISTING_DEVICE_CONNECTION = -1;
    int ERROR_LE_TIMEOUT = 10001;
    int ERROR_LE_DISABLE = 10002;
    int ERROR_LE_DISCONNECTED = 10003;
    int ERROR_LE_NOT_FIND_SERVICE = 10004;
    int ERROR_LE_NOT_FIND_CHARACTERISTIC = 10005;
    int ERROR_LE_MTU = 10006;
    int ERROR_LE_SET_NOTIFICATION = 10007;

    void callback(int resultCode, Object resultData);
}
