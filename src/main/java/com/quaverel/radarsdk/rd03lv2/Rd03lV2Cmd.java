package com.quaverel.radarsdk.rd03lv2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.quaverel.radarsdk.RadarBLEManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Rd-03L V2 commands over the connected manager: write the
 * frame, wait up to 3 s for the ack on cmdLeNotify, report 0 (good ack), 10000 (rejected) or
 * 10001 (no ack). The chained calls enter edit mode, run their steps one after another on the
 * executor, and leave edit mode again; they report once the leave-edit ack is in, so that ack
 * cannot be taken for the ack of a command sent next.
 */
@SuppressLint("MissingPermission")
public class Rd03lV2Cmd {
    private static final String TAG = "Rd03lV2Cmd";
    private static Rd03lV2Cmd sharedCmd;
    private final RadarBLEManager.Properties properties;
    public final RadarBLEManager manager;

    public Rd03lV2Cmd(RadarBLEManager manager) {
        this.manager = manager;
        this.properties = (this.manager != null) ? this.manager.properties : null;
    }

    /** Decides whether one ack frame means success. */
    public interface CmdAckJudge {
        boolean isCmdAckSuccess(byte[] response);
    }

    public synchronized static void destroySharedInstance() {
        sharedCmd = null;
    }

    public synchronized static Rd03lV2Cmd getSharedInstance() {
        if (sharedCmd == null) {
            sharedCmd = new Rd03lV2Cmd(RadarBLEManager.getConnectedManager());
        }
        return sharedCmd;
    }

    public void enableEdit(RadarBLEManager.LeResponse response) {
        send(Rd03lV2CmdUtils.getEnableEditCmd(), Rd03lV2CmdUtils::isEnableEditCmdAckSuccess, response);
    }

    /** With a null response nothing is reported, but the ack is still awaited. */
    public void disableEdit(RadarBLEManager.LeResponse response) {
        send(Rd03lV2CmdUtils.getDisableEditCmd(), Rd03lV2CmdUtils::isDisableEditCmdAckSuccess, response);
    }

    /** Reads general (0x71), gate threshold (0x73) and SNR (0x77) params; reports (0, Rd03lV2Params). */
    public void enableEditReadParamsDisableEdit(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        enableEdit((code, data) -> afterEnableEdit(code, response, () -> readParams(response)));
    }

    public void enableEditSetGeneralParamsDisableEdit(float farthestGate, float nearestGate, int unmannedTime,
            float statusFrequence, float distanceFrequence, int responseSpeed, RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        byte[] cmd = Rd03lV2CmdUtils.getSetRadarGeneralParamsCmd(farthestGate, nearestGate, unmannedTime,
                statusFrequence, distanceFrequence, responseSpeed);
        enableEdit((code, data) -> afterEnableEdit(code, response,
                () -> writeDisableEdit(cmd, Rd03lV2CmdUtils::isSetRadarGeneralParamsCmdAckSuccess, response)));
    }

    /** Gate energy thresholds (0x72), one value per gate. */
    public void enableEditSetGateThresholdDisableEdit(int[] threshold, RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        byte[] cmd = Rd03lV2CmdUtils.getSetRadarGateThresholdParamsCmd(threshold);
        enableEdit((code, data) -> afterEnableEdit(code, response,
                () -> writeDisableEdit(cmd, Rd03lV2CmdUtils::isSetRadarGateThresholdParamsCmdAckSuccess, response)));
    }

    /** Per-gate SNR thresholds (0x76), one value per gate. */
    public void enableEditSetSNRDisableEdit(int[] threshold, RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        byte[] cmd = Rd03lV2CmdUtils.getSetRadarGateThresholdParamsCmds(threshold);
        enableEdit((code, data) -> afterEnableEdit(code, response,
                () -> writeDisableEdit(cmd, Rd03lV2CmdUtils::isSetRadarSNRParamsCmdAckSuccess, response)));
    }

    public void enableEditRebootModule(RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        enableEdit((code, data) -> afterEnableEdit(code, response, () -> {
            byte[] ack = syncCmd(Rd03lV2CmdUtils.getRebootCmd(), Rd03lV2CmdUtils::isRebootCmdAckSuccess);
            report(response, ack != null ? 0 : 10000, null);
        }));
    }

    /**
     * Only a 0 code from enableEdit goes on (the ack arrives on the executor, so the blocking steps
     * may run there); a rejected or timed-out enable reports 10000 and sends nothing more.
     */
    private void afterEnableEdit(int code, RadarBLEManager.LeResponse response, Runnable steps) {
        if (code == 0) {
            steps.run();
            return;
        }
        report(response, 10000, null);
    }

    private void readParams(RadarBLEManager.LeResponse response) {
        byte[] general = syncCmd(Rd03lV2CmdUtils.getReadRadarGeneralParamsCmd(),
                Rd03lV2CmdUtils::isReadRadarGeneralParamsCmdAckSuccess);
        byte[] threshold = general == null ? null : syncCmd(Rd03lV2CmdUtils.getReadRadarGateThresholdParamsCmd(),
                Rd03lV2CmdUtils::isReadRadarGateThresholdParamsCmdAckSuccess);
        byte[] snr = threshold == null ? null : syncCmd(Rd03lV2CmdUtils.getReadRadarSNRParamsCmd(),
                Rd03lV2CmdUtils::isReadRadarSNRParamsCmdAckSuccess);
        Rd03lV2Params params = snr == null ? null : Rd03lV2CmdUtils.allParamsRevert(general, threshold, snr);
        syncCmd(Rd03lV2CmdUtils.getDisableEditCmd(), Rd03lV2CmdUtils::isDisableEditCmdAckSuccess);
        report(response, params != null ? 0 : 10000, params);
    }

    private void writeDisableEdit(byte[] cmd, CmdAckJudge judge, RadarBLEManager.LeResponse response) {
        byte[] ack = syncCmd(cmd, judge);
        syncCmd(Rd03lV2CmdUtils.getDisableEditCmd(), Rd03lV2CmdUtils::isDisableEditCmdAckSuccess);
        report(response, ack != null ? 0 : 10000, null);
    }

    private static void report(RadarBLEManager.LeResponse response, int code, Object data) {
        if (response != null) {
            response.onLeResponse(code, data);
        }
    }

    /** Writes one command and installs its ack handler. */
    private void send(byte[] cmd, CmdAckJudge judge, RadarBLEManager.LeResponse response) {
        if (manager == null || properties.gatt == null)
            return;
        final Runnable timeoutTask = () -> report(response, 10001, null);
        // The ack handler is installed before the write, so an ack that comes at once is not lost.
        manager.cmdLeNotify = data -> {
            properties.handler.removeCallbacks(timeoutTask);
            if (response == null)
                return;
            properties.executor.execute(() -> report(response, judge.isCmdAckSuccess(data) ? 0 : 10000, null));
        };
        properties.handler.postDelayed(timeoutTask, 3000L);
        properties.characteristicWrite.setValue(cmd);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
    }

    /** Writes the command and blocks until its ack arrives or 3 s pass; returns the good ack or null. */
    private byte[] syncCmd(byte[] command, CmdAckJudge judge) {
        if (manager == null || properties.gatt == null) {
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        byte[][] response = new byte[1][];
        manager.cmdLeNotify = data -> {
            response[0] = data;
            latch.countDown();
        };
        properties.characteristicWrite.setValue(command);
        properties.gatt.writeCharacteristic(properties.characteristicWrite);
        try {
            latch.await(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "syncCmd: ", e);
        }
        return response[0] != null && judge.isCmdAckSuccess(response[0]) ? response[0] : null;
    }
}
