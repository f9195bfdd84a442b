/*
 * Sends configuration, reset and reboot commands to an Rd03e ranging radar over Bluetooth LE and
 * reports each outcome to a RadarBLEManager.LeResponse callback as code 0 for a good ack, 10000
 * for a rejected ack and 10001 for a timeout. Most commands write bytes to
 * properties.characteristicWrite, post a 3 s timeout on properties.handler and put a listener in
 * manager.cmdLeNotify. When a notify arrives, the listener cancels the timeout and checks the ack
 * on properties.executor. manager.cmdLeNotify holds one listener, so each new command replaces the
 * previous one and only one command can wait for its ack at a time. The factory reset runs six
 * commands one after another on the executor, blocking on each ack, and the enableEdit… methods
 * wrap a command between enableEdit and disableEdit.
 */
package com.quaverel.radarsdk.rd03eranging;

import android.annotation.SuppressLint;
import android.util.Log;

import com.quaverel.radarsdk.RadarBLEManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth GATT writes need runtime permission on Android; this silences the lint check, so the
 * caller must hold the Bluetooth permissions before calling any command.
 */
@SuppressLint("MissingPermission")
public class Rd03eRangingCmd {
    private static final String TAG = "Rd03eRangingCmd";
    /**
     * Lazily created singleton guarded by the class monitor through the two synchronized static
     * methods.
     */
    private static Rd03eRangingCmd sharedCmd;
    /**
     * Taken from the manager once in the constructor; null only when the manager is null, and
     * every command checks the manager first so properties is never dereferenced while null.
     */
    private final RadarBLEManager.Properties properties;
    public final RadarBLEManager manager;

    public Rd03eRangingCmd(RadarBLEManager manager) {
        this.manager = manager;
        this.properties = (this.manager != null) ? this.manager.properties : null;
    }

    /**
     * Decides whether a raw notify payload is a successful ack; syncFactoryReset applies it once
     * it has a payload.
     */
    public interface CmdAckJudge {
        boolean isCmdAckSuccess(byte[] response);
    }

    /**
     * Clearing the singleton makes the next getSharedInstance bind to whichever manager is
     * connected at that time.
     */
    public synchronized static void destroySharedInstance() {
        sharedCmd = null;
    }

    /**
     * The manager is captured only on first creation, so a later connection is not seen until
     * destroySharedInstance is called; if no manager is connected, the instance holds null and
     * every command returns without calling its callback.
     */
    public synchronized static Rd03eRangingCmd getSharedInstance() {
        if (sharedCmd == null) {
            sharedCmd = new Rd03eRangingCmd(RadarBLEManager.getConnectedManager());
        }
        return sharedCmd;
    }

    /**
     * Reads the algorithm parameters; on a good ack the callback gets code 0 and the parsed
     * parameters, otherwise 10000, or 10001 if no notify arrives within 3 s. If the manager or
     * GATT is missing, nothing is sent and the callback is never called.
     */
    public void readParams(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        // Kept in a final local so the notify listener can pass the same Runnable instance to
        // removeCallbacks.
        final Runnable timeoutTask = () -> handleReadParamsTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getReadAlgorithmParametersCmd();
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        // The timeout is posted even when response is null; in that case it fires and does
        // nothing.
        properties.handler.postDelayed(timeoutTask, 3000L);
        // Replaces whatever listener the previous command installed, so an ack still pending for
        // an earlier command is handled by this command's listener instead.
        manager.cmdLeNotify = data -> handleReadParamsNotify(timeoutTask, response, data);
    }

    /**
     * The four floats are handed to Rd03eRangingCmdUtils for encoding; this method applies no
     * range check.
     */
    public void setNoiseCoefficient(float coefficient1, float coefficient2, float coefficient3, float coefficient4,
            RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleSetNoiseCoefficientTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getSetNoiseCoefficientCmd(coefficient1, coefficient2, coefficient3,
                coefficient4);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleSetNoiseCoefficientNotify(timeoutTask, response, data);
    }

    /**
     * Same write, timeout and listener sequence as readParams, but the ack carries no data, so
     * success reports code 0 with null.
     */
    public void setSlidingWindowLength(int movingWindowLength, int inchingWindowLength,
            RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleSetSlidingWindowLengthTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getSetSlidingWindowLengthCmd(movingWindowLength, inchingWindowLength);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleSetSlidingWindowLengthNotify(timeoutTask, response, data);
    }

    /**
     * Encodes the four floats through Rd03eRangingCmdUtils and reports only whether the module
     * acknowledged them.
     */
    public void setABFilterCoefficient(float coefficient1, float coefficient2, float coefficient3, float coefficient4,
            RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleSetABFilterCoefficientTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getSetABFilterCoefficientCmd(coefficient1, coefficient2, coefficient3,
                coefficient4);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleSetABFilterCoefficientNotify(timeoutTask, response, data);
    }

    /**
     * Both integers go into one command, so the module acknowledges them together or rejects them
     * together.
     */
    public void setClutterSuppressionCoefficient(int movingCoefficient, int inchingCoefficient,
            RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleSetClutterSuppressionCoefficientTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getSetClutterSuppressionCoefficientCmd(movingCoefficient, inchingCoefficient);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleSetClutterSuppressionCoefficientNotify(timeoutTask, response, data);
    }

    /**
     * Sends a single calibration value and reports 0, 10000 or 10001 like the other setters.
     */
    public void setDistanceCalibrationParameter(int value, RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleSetDistanceCalibrationTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getSetDistanceCalibrationParametersCmd(value);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleSetDistanceCalibrationNotify(timeoutTask, response, data);
    }

    /**
     * All five values go into one command and one ack; the order of the arguments must match
     * getSetDistanceAndUnmannedDurationCmd.
     */
    public void setDistanceAndUnmannedWaitingTime(int maxMovingDistance, int minMovingDistance, int maxInchingDistance,
            int minInchingDistance, int unmannedDuration, RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleSetDistanceAndUnmannedWaitingTimeTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getSetDistanceAndUnmannedDurationCmd(maxMovingDistance, minMovingDistance,
                maxInchingDistance, minInchingDistance, unmannedDuration);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleSetDistanceAndUnmannedWaitingTimeNotify(timeoutTask, response, data);
    }

    /**
     * Runs on the executor because handleFactoryReset blocks for up to 3 s per step; the callback
     * is therefore called on an executor thread.
     */
    public void factoryReset(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        this.properties.executor.execute(() -> handleFactoryReset(response));
    }

    /**
     * Sends six reset commands in a fixed order and stops at the first one whose ack is missing or
     * rejected, reporting 10000; a timeout here is reported as 10000, not 10001. Worst case, six
     * acks each arriving just before their 3 s limit, this blocks for about 18 s. Edit mode is
     * neither enabled nor disabled here, unlike handleEnableEditFactoryResetDisableEditResult.
     */
    private void handleFactoryReset(RadarBLEManager.LeResponse response) {
        // factoryResetDistanceAndUnmannedDuration
        if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetDistanceAndUnmannedDurationCmd(), new FactoryResetJudge(6))) {
            if (response != null) {
                response.onLeResponse(10000, null);
            }
            return;
        }
        // factoryResetBottomNoiseCoefficient
        if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetBottomNoiseCoefficientCmd(), new FactoryResetJudge(7))) {
            if (response != null) {
                response.onLeResponse(10000, null);
            }
            return;
        }
        // factoryResetClutterSuppressionCoefficient
        if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetClutterSuppressionCoefficientCmd(),
                new FactoryResetJudge(8))) {
            if (response != null) {
                response.onLeResponse(10000, null);
            }
            return;
        }
        // factoryResetSlidingWindowLength
        if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetSlidingWindowLengthCmd(), new FactoryResetJudge(9))) {
            if (response != null) {
                response.onLeResponse(10000, null);
            }
            return;
        }
        // factoryResetABFilterCoefficient
        if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetABFilterCoefficientCmd(), new FactoryResetJudge(10))) {
            if (response != null) {
                response.onLeResponse(10000, null);
            }
            return;
        }
        // factoryResetDistanceCalibrationParameters
        if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetDistanceCalibrationParametersCmd(),
                new FactoryResetJudge(11))) {
            if (response != null) {
                response.onLeResponse(10000, null);
            }
            return;
        }
        // Reached only after all six acks were judged successful.
        if (response != null) {
            response.onLeResponse(0, null);
        }
    }

    /**
     * Same read as readParams, but disableEdit is always sent afterwards, whether the ack
     * succeeds, fails or times out, so the module does not stay in edit mode.
     */
    public void readParamsDisableEdit(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable readParamsTimeoutTask = () -> handleReadParamsDisableEditTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getReadAlgorithmParametersCmd();
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(readParamsTimeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleReadParamsDisableEditNotify(readParamsTimeoutTask, response, data);
    }

    /**
     * A good reboot ack reports 0; nothing here waits for the module to come back.
     */
    public void rebootModule(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleRebootTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getRebootCmd();
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleRebootNotify(timeoutTask, response, data);
    }

    /**
     * Callers pass null to send disableEdit without waiting on a result; the 3 s timeout and the
     * listener are still installed and replace the previous listener.
     */
    public void disableEdit(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleDisableEditTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getDisableEditCmd();
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleDisableEditNotify(timeoutTask, response, data);
    }

    /**
     * Unlike the other commands, this one reports through response only when response is given.
     */
    public void enableEdit(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> handleEnableEditTimeout(response);
        byte[] cmd = Rd03eRangingCmdUtils.getEnableEditCmd();
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        // Without a callback the ack is not awaited
        if (response == null)
            return;
        // Reached only with a callback; with null, manager.cmdLeNotify keeps the listener of the
        // earlier command.
        properties.handler.postDelayed(timeoutTask, 3000L);
        manager.cmdLeNotify = data -> handleEnableEditNotify(timeoutTask, response, data);
    }

    /**
     * Chain: enableEdit, then six blocking reset steps, then disableEdit. Any failure, including
     * an enableEdit timeout, reaches the caller as 10000.
     */
    public void enableEditFactoryResetDisableEdit(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        // The wrapper callback reads only the code; data from enableEdit is dropped.
        enableEdit((code, data) -> handleEnableEditFactoryResetDisableEditResult(response, code, data));
    }

    /**
     * Chain: enableEdit, then readParamsDisableEdit, which reads parameters and then sends
     * disableEdit. If enableEdit fails, no read is sent and the caller gets 10000.
     */
    public void enableEditReadParamsDisableEdit(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        enableEdit((code, data) -> handleEnableEditReadParamsResult(response, code, data));
    }

    /**
     * Chain: enableEdit, then rebootModule, with no disableEdit afterwards.
     */
    public void enableEditRebootModule(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        enableEdit((code, data) -> handleEnableEditRebootModuleResult(response, code, data));
    }

    /**
     * Runs on properties.handler once 3 s pass without an ack; a callback that is null is skipped.
     */
    private static void handleReadParamsTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleSetNoiseCoefficientTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleSetSlidingWindowLengthTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleSetABFilterCoefficientTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleSetClutterSuppressionCoefficientTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleSetDistanceCalibrationTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleSetDistanceAndUnmannedWaitingTimeTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleRebootTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    private static void handleDisableEditTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    /**
     * Sends disableEdit before reporting, so edit mode is closed even when the read never got an
     * answer; that disableEdit replaces the read's listener.
     */
    private void handleReadParamsDisableEditTimeout(RadarBLEManager.LeResponse response) {
        disableEdit(null);
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    /**
     * When enableEdit is started by one of the chaining methods, this 10001 reaches the wrapper,
     * which turns any non-zero code into 10000 for the caller.
     */
    private static void handleEnableEditTimeout(RadarBLEManager.LeResponse response) {
        if (response != null) {
            response.onLeResponse(10001, null);
        }
    }

    /**
     * data is ignored, and only a 0 code from enableEdit moves on to the reboot. No disableEdit
     * follows the reboot.
     */
    private void handleEnableEditRebootModuleResult(RadarBLEManager.LeResponse response, int code,
                                                    Object data) {
        if (code == 0) {
            // The caller's response is passed on unchanged, so the reboot's own 0, 10000 or 10001
            // goes straight to the caller.
            rebootModule(response);
            return;
        }
        if (response != null) {
            response.onLeResponse(10000, null);
        }
    }

    /**
     * On code 0 the read and the disableEdit that follows it are handled by readParamsDisableEdit;
     * any other code, including 10001 from a timeout, is reported as 10000 without sending
     * disableEdit.
     */
    private void handleEnableEditReadParamsResult(RadarBLEManager.LeResponse response, int code,
                                                  Object data) {
        if (code == 0) {
            readParamsDisableEdit(response);
            return;
        }
        if (response != null) {
            response.onLeResponse(10000, null);
        }
    }

    /**
     * On code 0 this runs on the executor thread that handled the enableEdit ack, so the blocking
     * syncFactoryReset calls never hold up properties.handler; the timeout path arrives with 10001
     * and does no blocking work.
     */
    private void handleEnableEditFactoryResetDisableEditResult(RadarBLEManager.LeResponse response, int code,
                                                               Object data) {
        // The judges are built with 0 to 5 here, while handleFactoryReset uses 6 to 11 for the
        // same six commands.
        if (code == 0) {
            // factoryResetDistanceAndUnmannedDuration
            if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetDistanceAndUnmannedDurationCmd(),
                    new FactoryResetJudge(0))) {
                // disableEdit is sent before the failure is reported so the module leaves edit
                // mode even after a partial reset.
                disableEdit(null);
                if (response != null) {
                    response.onLeResponse(10000, null);
                }
                return;
            }
            // factoryResetBottomNoiseCoefficient
            if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetBottomNoiseCoefficientCmd(),
                    new FactoryResetJudge(1))) {
                disableEdit(null);
                if (response != null) {
                    response.onLeResponse(10000, null);
                }
                return;
            }
            // factoryResetClutterSuppressionCoefficient
            if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetClutterSuppressionCoefficientCmd(),
                    new FactoryResetJudge(2))) {
                disableEdit(null);
                if (response != null) {
                    response.onLeResponse(10000, null);
                }
                return;
            }
            // factoryResetSlidingWindowLength
            if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetSlidingWindowLengthCmd(),
                    new FactoryResetJudge(3))) {
                disableEdit(null);
                if (response != null) {
                    response.onLeResponse(10000, null);
                }
                return;
            }
            // factoryResetABFilterCoefficient
            if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetABFilterCoefficientCmd(),
                    new FactoryResetJudge(4))) {
                disableEdit(null);
                if (response != null) {
                    response.onLeResponse(10000, null);
                }
                return;
            }
            // factoryResetDistanceCalibrationParameters
            if (!syncFactoryReset(Rd03eRangingCmdUtils.getFactoryResetDistanceCalibrationParametersCmd(),
                    new FactoryResetJudge(5))) {
                disableEdit(null);
                if (response != null) {
                    response.onLeResponse(10000, null);
                }
                return;
            }
            // All six resets succeeded; edit mode is closed first, then the caller gets 0.
            disableEdit(null);
            if (response != null) {
                response.onLeResponse(0, null);
            }
            return;
        }
        // Reached when enableEdit failed or timed out; no reset command was sent, so no
        // disableEdit is needed.
        if (response != null) {
            response.onLeResponse(10000, null);
        }
    }

    /**
     * Called only with a non-null callback; the bytes are parsed only after the ack check passes,
     * so readAlgorithmParameters never sees a rejected payload.
     */
    private static void handleReadParamsAck(byte[] response, RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isReadAlgorithmParametersCmdAckSuccess(response)) {
            callback.onLeResponse(0, Rd03eRangingCmdUtils.readAlgorithmParameters(response));
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    /**
     * The timeout is cancelled before the null check, so even without a callback no 10001 is
     * delivered after an answer has arrived.
     */
    private void handleReadParamsNotify(Runnable task, RadarBLEManager.LeResponse callback, byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        // Parsing and the callback run on the executor rather than on the thread that delivered
        // the notify.
        properties.executor.execute(() -> handleReadParamsAck(response, callback));
    }

    /**
     * The caller gets the result before disableEdit is sent; that disableEdit replaces the
     * listener, so a later notify is treated as the disableEdit ack.
     */
    private void handleReadParamsDisableEditAck(byte[] response,
                                                RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isReadAlgorithmParametersCmdAckSuccess(response)) {
            callback.onLeResponse(0, Rd03eRangingCmdUtils.readAlgorithmParameters(response));
        } else {
            callback.onLeResponse(10000, null);
        }
        disableEdit(null);
    }

    /**
     * With no callback the parameters are not parsed at all, but disableEdit is still sent on the
     * executor.
     */
    private void handleReadParamsDisableEditNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                   byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null) {
            this.properties.executor.execute(() -> disableEdit(null));
        } else {
            this.properties.executor.execute(() -> handleReadParamsDisableEditAck(response, callback));
        }
    }

    /**
     * Same pattern as the other notify handlers: cancel the timeout, then judge the ack on the
     * executor only if someone is waiting for the result.
     */
    private void handleSetNoiseCoefficientNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                 byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleSetNoiseCoefficientAck(response, callback));
    }

    private void handleSetSlidingWindowLengthNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                    byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleSetSlidingWindowLengthAck(response, callback));
    }

    private void handleSetABFilterCoefficientNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                    byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleSetABFilterCoefficientAck(response, callback));
    }

    private void handleSetClutterSuppressionCoefficientNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                              byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleSetClutterSuppressionCoefficientAck(response, callback));
    }

    private void handleSetDistanceCalibrationNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                    byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleSetDistanceCalibrationAck(response, callback));
    }

    private void handleSetDistanceAndUnmannedWaitingTimeNotify(Runnable task, RadarBLEManager.LeResponse callback,
                                                               byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleSetDistanceAndUnmannedWaitingTimeAck(response, callback));
    }

    /**
     * Any notify that arrives while this listener is installed is taken as the reboot answer and
     * judged by isRebootCmdAckSuccess.
     */
    private void handleRebootNotify(Runnable task, RadarBLEManager.LeResponse callback, byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null)
            return;
        properties.executor.execute(() -> handleRebootAck(response, callback));
    }

    /**
     * With a null callback the ack is still checked, but the result is discarded and nothing is
     * reported.
     */
    private void handleDisableEditNotify(Runnable task, RadarBLEManager.LeResponse callback, byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null) {
            Rd03eRangingCmdUtils.isDisableEditCmdAckSuccess(response);
            return;
        }
        properties.executor.execute(() -> handleDisableEditAck(response, callback));
    }

    /**
     * Reached only when enableEdit was called with a callback, since otherwise this listener is
     * never installed.
     */
    private void handleEnableEditNotify(Runnable task, RadarBLEManager.LeResponse callback, byte[] response) {
        properties.handler.removeCallbacks(task);
        if (callback == null) {
            return;
        }
        properties.executor.execute(() -> handleEnableEditAck(response, callback));
    }

    /**
     * Code 0 only for a payload that isRebootCmdAckSuccess accepts; every other payload gives
     * 10000.
     */
    private static void handleRebootAck(byte[] response, RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isRebootCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
            return;
        }
        callback.onLeResponse(10000, null);
    }

    /**
     * Used only when disableEdit was called with a callback; the chained flows call it with null.
     */
    private static void handleDisableEditAck(byte[] response, RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isDisableEditCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    /**
     * A 0 here is what lets the enableEdit… chains go on to their second step.
     */
    private static void handleEnableEditAck(byte[] response, RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isEnableEditCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    /**
     * Success or failure depends only on isSetNoiseCoefficientCmdAckSuccess; the ack carries no
     * data to the callback.
     */
    private static void handleSetNoiseCoefficientAck(byte[] response, RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isSetNoiseCoefficientCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    private static void handleSetSlidingWindowLengthAck(byte[] response,
                                                        RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isSetSlidingWindowLengthCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    private static void handleSetABFilterCoefficientAck(byte[] response,
                                                        RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isSetABFilterCoefficientCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    private static void handleSetClutterSuppressionCoefficientAck(byte[] response,
                                                                  RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isSetClutterSuppressionCoefficientCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    private static void handleSetDistanceCalibrationAck(byte[] response,
                                                        RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isSetDistanceCalibrationParametersAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    private static void handleSetDistanceAndUnmannedWaitingTimeAck(byte[] response,
                                                                   RadarBLEManager.LeResponse callback) {
        if (Rd03eRangingCmdUtils.isSetDistanceAndUnmannedDurationCmdAckSuccess(response)) {
            callback.onLeResponse(0, null);
        } else {
            callback.onLeResponse(10000, null);
        }
    }

    // Writes the command and blocks until its ack arrives or 3 s pass
    private boolean syncFactoryReset(byte[] command, CmdAckJudge judge) {
        // Returns false without writing when the manager or GATT is missing, which
        // handleFactoryReset reports as 10000.
        if (manager == null || properties.gatt == null) {
            return false;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the lambda store the payload, since a captured local must be
        // effectively final.
        byte[][] response = new byte[1][];
        properties.characteristicWrite.setValue(command);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        // Each notify overwrites response[0], so if more than one arrives before the check below,
        // the latest one is judged.
        manager.cmdLeNotify = data -> {
            response[0] = data;
            latch.countDown();
        };
        try {
            // The boolean result of await is ignored; whether a payload was stored decides
            // success, so a timeout leaves response[0] null and gives false.
            latch.await(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is logged and the interrupted flag is not restored; the method then
            // falls through and judges whatever payload has arrived.
            Log.e(TAG, "factoryReset: ", e);
        }
        // Returns false when no payload arrived in time; the listener set above stays installed
        // until the next command replaces it.
        return response[0] != null && judge.isCmdAckSuccess(response[0]);
    }
}
