/*
 * Tests RadarBLEManager and the per-model command helpers as an outside program would use them,
 * against emulated modules placed by SdkCaller. Each test connects through SdkCaller.connect,
 * which places the module, connects and waits for the first LeResult code, and then writes frames
 * or reads reports. Several tests pin down present behavior: the version query and the Rd-03E
 * ranging write reach the module as zero-length frames and end in LE_ACK_TIMEOUT, and upgrade
 * throws before it writes anything. The static end() stops whatever manager is registered as
 * connected and clears the shared command instances, so no test leaves a connection behind.
 */
package com.quaverel.radarsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.ScanResult;

import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.RadarModule;
import com.quaverel.host.radar.Rd03Module;
import com.quaverel.host.radar.Rd03eRangingModule;
import com.quaverel.host.radar.Rd03lV2Module;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmd;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;
import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2CmdUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GUIDE job 20: a program connects the SDK's RadarBLEManager to a module and uses it. */
@RunWith(RobolectricTestRunner.class)
public class RadarSdkTest {
    /**
     * The constructor grants the Bluetooth connect and scan permissions and turns Bluetooth on, so
     * connect can proceed.
     */
    private final SdkCaller caller = new SdkCaller();

    @After
    public void end() {
        // Stops the registered connected manager, whichever caller created it, including the
        // second and third ones in the refusal test.
        SdkCaller.end();
    }

    @Test
    public void connectGivesZeroAndTheBlankedVersionQueryEndsInTheTimeoutCode() {
        Rd03lV2Module module = new Rd03lV2Module("Rd-03L_V2_5A1C", "C8:2E:18:1C:5A:31");
        // The decide function tells the manager which notifications are reports; connect waits up
        // to the timeout plus 500 ms for a code.
        caller.connect(module, Rd03lV2CmdUtils::isReportingData, 10000);
        // Exactly one callback with code 0, meaning the connection succeeded.
        assertEquals(Arrays.asList(0), caller.codes);
        RadarBLEManager m = caller.manager;
        assertSame(m, RadarBLEManager.getConnectedManager());
        assertEquals(module.name, m.getName());
        assertEquals(module.address, m.getMac());
        // One descriptor write at a time: the OTA one follows the first one's answer.
        assertTrue(RadarHost.waitFor(() -> module.notificationEnabled(RadarModule.CHAR_NOTIFY)
                && module.notificationEnabled(RadarModule.CHAR_OTA_NOTIFY), 3000));
        List<byte[]> reports = new ArrayList<>();
        m.setOnReportListener((code, data) -> reports.add((byte[]) data));
        // Reports reach the listener only when decide accepts them; two are enough to show the
        // stream runs.
        assertTrue(RadarHost.waitFor(() -> reports.size() >= 2, 2000));

        SdkCaller.Answers version = new SdkCaller.Answers();
        m.readFirmwareVersion(version);
        // Nothing has come back after 2.8 s, yet the timeout code arrives within 500 ms more, so
        // the ack timeout fires between 2.8 and 3.3 s.
        RadarHost.settle(2800);
        assertTrue(version.codes.isEmpty());
        assertTrue(version.await(500));
        assertEquals(Arrays.asList(RadarBLEManager.LE_ACK_TIMEOUT), version.codes);
        // The module's first OTA write has length zero, which is why it never answers.
        assertEquals(0, module.otaWrites().get(0).length);
    }

    @Test
    public void aSecondManagerIsRefusedAndASilentModuleEndsInTheConnectTimeout() {
        // d -> false marks no notification as a report; this test needs only the connection.
        caller.connect(new Rd03lV2Module("Rd-03L_V2_5A1C", "C8:2E:18:1C:5A:31"), d -> false, 10000);
        SdkCaller second = new SdkCaller();
        // The refusal is synchronous: the code is already in the list right after the call, with
        // no wait.
        second.manager.connect(second.app, caller.manager.getScanRecord(), d -> false, 10000, (c, d) -> second.codes.add(c));
        assertEquals(Arrays.asList(LeResult.ERROR_EXISTING_DEVICE_CONNECTION), second.codes);
        assertSame(caller.manager, RadarBLEManager.getConnectedManager());

        // Stopping the first manager clears the connected registry, so the third caller is not
        // refused too.
        caller.manager.stop();
        SdkCaller third = new SdkCaller();
        // neverAnswerConnection leaves the connection hanging; the 2000 ms timeout fires before
        // connect's 2500 ms wait ends.
        third.connect(new RadarModule("Rd-03L_V2_77B0", "C8:2E:18:B0:77:32", -60, 1, 0, 3, 0).neverAnswerConnection(), d -> false, 2000);
        assertEquals(Arrays.asList(LeResult.ERROR_LE_TIMEOUT), third.codes);
        assertTrue(third.manager.isDisconnected() && third.manager.stopped);
        assertNull(RadarBLEManager.getConnectedManager());

        // A caller that wants no result: the timeout still stops the manager, and nothing throws.
        RadarModule silent = RadarHost.place(new RadarModule("Rd-03L_V2_77B1", "C8:2E:18:B1:77:34", -60, 1, 0, 3, 0).neverAnswerConnection());
        RadarBLEManager fourth = new SdkCaller().manager;
        // A null LeResult: the manager has no one to report to, yet must still stop on its
        // timeout.
        fourth.connect(caller.app, silent.getScanResult(), d -> false, 1000, null);
        // 1500 ms of settling passes the 1000 ms timeout.
        RadarHost.settle(1500);
        assertTrue(fourth.isDisconnected() && fourth.stopped);
    }

    @Test
    public void upgradeEndsAtTheBlankedUpgradeRequestBeforeAnythingIsSent() throws Exception {
        Rd03lV2Module module = new Rd03lV2Module("Rd-03L_V2_5A1C", "C8:2E:18:1C:5A:31");
        caller.connect(module, d -> false, 10000);
        File file = File.createTempFile("radar", ".bin");
        Files.write(file.toPath(), new byte[1000]);
        List<Integer> progress = new ArrayList<>();
        try {
            // upgrade throws synchronously while building its request, so the line after it runs
            // only if the request was built.
            caller.manager.upgrade(new byte[]{1, 2, 3}, 0x1234, file, (status, total, sent) -> progress.add(status));
            throw new AssertionError("the request was built");
        } catch (ArrayIndexOutOfBoundsException expected) {
            // RadarCmdUtils.getRequestOtaUpgradeCmd writes into its blanked, empty array.
        }
        // Settling 3.5 s shows that nothing runs later in the background: no progress status, no
        // OTA write, and no upgrade left marked as running.
        RadarHost.settle(3500);
        assertTrue(progress.isEmpty());
        assertTrue(module.otaWrites().isEmpty());
        assertFalse(caller.manager.isUpgrading());

        // A scan result without a scan record (so without a name) gets as far: the pacing takes 50 ms.
        caller.manager.stop();
        SdkCaller nameless = new SdkCaller();
        // A ScanResult with a null scan record, so the manager has no advertised name.
        nameless.manager.connect(nameless.app, new ScanResult(module.getDevice(), null, -60, 0), d -> false, 10000,
                (c, d) -> nameless.codes.add(c));
        assertTrue(RadarHost.waitFor(() -> !nameless.codes.isEmpty(), 3000));
        assertEquals(Arrays.asList(0), nameless.codes);
        // The name stays null, and connect still reports code 0.
        assertNull(nameless.manager.getName());
        try {
            nameless.manager.upgrade(new byte[]{1, 2, 3}, 0x1234, file, (status, total, sent) -> progress.add(status));
            throw new AssertionError("the request was built");
        } catch (ArrayIndexOutOfBoundsException expected) {
            // the same blanked request
        }
        // Neither failed upgrade wrote anything to the module.
        assertTrue(module.otaWrites().isEmpty());
    }

    @Test
    public void rd03eRangingWriteSendsTheBlankedFrameAndEndsInTheTimeoutCode() {
        Rd03eRangingModule module = new Rd03eRangingModule("Rd-03E-Ranging_3D2E", "C8:2E:18:2E:3D:33");
        caller.connect(module, Rd03eRangingCmdUtils::isReportingData, 10000);
        List<Object> reports = new ArrayList<>();
        caller.manager.setOnReportListener((code, data) -> reports.add(data));
        assertTrue(RadarHost.waitFor(() -> reports.size() >= 3, 2000));

        SdkCaller.Answers answers = new SdkCaller.Answers();
        // Waits up to 3.5 s for the timeout code; the module got one zero-length command, and its
        // values 600 and 10 differ from the 300 and 5 passed, so the call changed nothing on the
        // module.
        Rd03eRangingCmd.getSharedInstance().setDistanceAndUnmannedWaitingTime(300, 50, 300, 50, 5, answers);
        assertTrue(answers.await(3500));
        assertEquals(Arrays.asList(RadarBLEManager.LE_ACK_TIMEOUT), answers.codes);
        assertEquals(1, module.commands().size());
        assertEquals(0, module.commands().get(0).length);
        assertEquals(600, module.maxMoving);
        assertEquals(10, module.unmannedWait);
    }

    @Test
    public void theV2GeneralParamsFrameCarriesTheGateTheDistanceNames() {
        // 9.1 m read back from gate 13 is 9.099999f; 2.1 m is gate 3; 1.05 m rounds up to gate 2.
        byte[] cmd = Rd03lV2CmdUtils.getSetRadarGeneralParamsCmd(13 * 0.7f, 2.1f, 30, 8f, 4f, 10);
        // Bytes 8 to 19 of the frame: 9.099999f must still give gate 13, not 12, and 2.1 m gives
        // gate 3.
        assertArrayEquals(new byte[]{5, 0, 13, 0, 0, 0, 10, 0, 3, 0, 0, 0}, Arrays.copyOfRange(cmd, 8, 20));
        // 8.4 m is exactly gate 12, and 1.05 m is gate 1.5, which rounds up to 2; these land at
        // offsets 10 and 16, where the first call's 13 and 3 sit.
        cmd = Rd03lV2CmdUtils.getSetRadarGeneralParamsCmd(8.4f, 1.05f, 30, 8f, 4f, 10);
        assertEquals(12, cmd[10]);
        assertEquals(2, cmd[16]);
    }

    @Test
    public void rd03FramesCarryTheirCommandsAndTheModuleAnswersThem() {
        Rd03Module module = new Rd03Module("Rd-03_1F2A", "C8:2E:18:2A:1F:35", -58, 1);
        // Everything that is not an ack frame (FD FC FB FA ...) is a report: the 8-gate text reports.
        caller.connect(module, d -> d.length > 0 && d[0] != (byte) 0xFD, 10000);
        assertEquals(Arrays.asList(0), caller.codes);
        // The order matters: editing is enabled first, then the delay of 30 is set and stored by
        // the module, then the factory reset, disabling editing and the reboot each get their ack
        // checked.
        assertTrue(Rd03CmdUtils.isEnableEditCmdAckSuccess(sendAndAwaitAck(Rd03CmdUtils.getEnableEditCmd())));
        assertTrue(Rd03CmdUtils.isSetRadarParamsAckSuccess(sendAndAwaitAck(Rd03CmdUtils.getSetTargetDisappearanceDelayCmd(30))));
        assertEquals(Integer.valueOf(30), module.param(Rd03Module.ID_UNMANNED_DURATION));
        assertTrue(Rd03CmdUtils.isFactoryResetCmdAckSuccess(sendAndAwaitAck(Rd03CmdUtils.getFactoryResetCmd())));
        assertTrue(Rd03CmdUtils.isDisableEditCmdAckSuccess(sendAndAwaitAck(Rd03CmdUtils.getDisableEditCmd())));
        assertTrue(Rd03CmdUtils.isRebootCmdAckSuccess(sendAndAwaitAck(Rd03CmdUtils.getRebootCmd())));
        // After the reboot the module drops the connection within 1 s.
        assertTrue(RadarHost.waitFor(() -> !module.isConnected(), 1000));
    }

    @Test
    public void theV2FactoryResetFrameIsAckedByTheModule() {
        Rd03lV2Module module = new Rd03lV2Module("Rd-03L_V2_5A1C", "C8:2E:18:1C:5A:31");
        caller.connect(module, Rd03lV2CmdUtils::isReportingData, 10000);
        assertTrue(Rd03lV2CmdUtils.isEnableEditCmdAckSuccess(sendAndAwaitAck(Rd03lV2CmdUtils.getEnableEditCmd())));
        assertTrue(Rd03lV2CmdUtils.isFactoryResetCmdAckSuccess(sendAndAwaitAck(Rd03lV2CmdUtils.getFactoryResetCmd())));
        // Index 1 is the second command, the one after enabling editing.
        assertArrayEquals(new byte[]{(byte) 0xB1, 0}, module.commands().get(1));
    }

    @Test
    public void theParamParsersGiveNullForAReplyTooShortForTheirValues() {
        // A read ack with no values passes the 14-byte ack checks.
        byte[] ack = {(byte) 0xFD, (byte) 0xFC, (byte) 0xFB, (byte) 0xFA, 4, 0, 0x71, 1, 0, 0, 4, 3, 2, 1};
        assertTrue(Rd03lV2CmdUtils.isReadRadarGeneralParamsCmdAckSuccess(ack));
        // The same 14-byte ack passed as all three replies makes both the V2 and the L parsers
        // give null.
        assertNull(Rd03lV2CmdUtils.allParamsRevert(ack, ack, ack));
        assertNull(Rd03lCmdUtils.allParamsRevert(ack, ack, ack));
    }

    @Test
    public void copyFileTellsTheCallerAWriteFailed() {
        // The stream throws once more than 4096 bytes are written, so the 10000-byte copy fails
        // partway and copyFile must return false rather than throw; the same copy into memory
        // returns true.
        OutputStream fullDisk = new OutputStream() {
            private int written;

            @Override
            public void write(int b) throws IOException {
                if (++written > 4096) throw new IOException("No space left on device");
            }
        };
        assertFalse(RadarCmdUtils.copyFile(new ByteArrayInputStream(new byte[10000]), fullDisk));
        assertTrue(RadarCmdUtils.copyFile(new ByteArrayInputStream(new byte[10000]), new ByteArrayOutputStream()));
    }

    /** Writes a frame through the manager's public hooks, as the SDK's command classes do, and returns the first reply. */
    private byte[] sendAndAwaitAck(byte[] frame) {
        List<byte[]> replies = new CopyOnWriteArrayList<>();
        RadarBLEManager m = caller.manager;
        // Replacing the notify hook routes the module's replies into this list instead of the
        // manager's own handling.
        m.cmdLeNotify = replies::add;
        // The value must be set on the characteristic before writeCharacteristic, which sends what
        // the characteristic holds.
        m.properties.characteristicWrite.setValue(frame);
        m.properties.gatt.writeCharacteristic(m.properties.characteristicWrite);
        RadarHost.waitFor(() -> !replies.isEmpty(), 3000);
        // Gives null when no reply comes within 3 s, and the ack checks then receive null.
        return replies.isEmpty() ? null : replies.get(0);
    }
}
