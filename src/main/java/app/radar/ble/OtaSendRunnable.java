/*
 * Carries four jobs chosen by type. Type 0 streams an OTA file over a BleConnection's GATT command
 * characteristic in windows of 232-byte frames. After each window it blocks on otaLock until the
 * device's reply arrives or the timeout fires. Type 1 is that timeout, posted with a 3000 ms
 * delay: it marks the transfer aborted, reports failure and wakes the sender. Type 2 and the
 * default check a command ack; type 2 then stops its RadarBleSession command, and the default
 * closes engineering mode on failure. Type 0 waits while its timeout sits on mainHandler, so it
 * cannot run on that handler's thread.
 */
package app.radar.ble;

import android.os.SystemClock;
import android.util.Log;

import com.quaverel.radarsdk.RadarCmdUtils;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import app.nfc.callbacks.ActionCallback;
import radar.CommandSender;
import app.radar.ui.RadarConnectionCallback;
import app.radar.ble2.RadarBleSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Runs the OTA file transfer, its ack timeout, and two command ack checks, selected by type.
 */
public final class OtaSendRunnable implements Runnable {

   public final int type;
   public final Object owner;
   public final Object payload;
   public final Object callbackRef;

   /**
    * The three Object fields are cast in run according to type, so callers must pass the matching
    * classes or run throws ClassCastException.
    */
   public OtaSendRunnable(Object owner, Object payload, Object callbackRef, int type) {
      this.type = type;
      this.owner = owner;
      this.payload = payload;
      this.callbackRef = callbackRef;
   }

   /**
    * Builds the type 1 timeout: the action callback goes into payload and the progress callback
    * into callbackRef, matching the casts in case 1.
    */
   public OtaSendRunnable(BleConnection connection, BleConnection.ProgressCallback progressCallback, ActionCallback actionCallback) {
      type = 1;
      owner = connection;
      callbackRef = progressCallback;
      payload = actionCallback;
   }

   @Override
   public final void run() {
      switch (type) {
         case 0: {
            BleConnection self = (BleConnection) owner;
            InputStream inputStream = (InputStream) payload;
            BleConnection.ProgressCallback progressCallback = (BleConnection.ProgressCallback) callbackRef;
            ActionCallback callback = new ActionCallback(1, self, progressCallback);
            // Without a GATT connection the run ends here and neither callback is told anything.
            if (self.gatt == null) break;
            // Cleared so that the first window waits for a fresh reply, since the wait below is
            // skipped whenever responseData is already set.
            self.responseData = null;
            OtaSendRunnable timeout = new OtaSendRunnable(self, progressCallback, callback);
            RadarConnectionCallback ackCallback = new RadarConnectionCallback(1, self, timeout);

            // skip resume offset
            if (self.resumeOffset > 0) {
               try {
                  long skipped = 0;
                  // InputStream.skip may skip fewer bytes than asked, so it is repeated until
                  // resumeOffset is reached or it stops advancing; any shortfall is treated like a
                  // read error.
                  for (long n; skipped < self.resumeOffset && (n = inputStream.skip(self.resumeOffset - skipped)) > 0; ) {
                     skipped += n;
                  }
                  if (skipped < self.resumeOffset) throw new IOException("skipped " + skipped);
                  Log.e("RadarBLEManager", "skip: " + self.resumeOffset);
               } catch (IOException e) {
                  Log.e("RadarBLEManager", "sendOtaFile: ", e);
                  if (progressCallback != null) {
                     // Progress code -4 marks failure throughout; the result callback then gets
                     // 10000.
                     progressCallback.onProgress(-4, 0, 0);
                  }
                  callback.onResult(10000, null);
                  return;
               }
            }

            Log.e("RadarBLEManager", new StringBuilder("start sendLength: ").append(self.resumeOffset).toString());
            self.otaAborted = false;
            // Collects the frames written in the current window; it is cleared after each window
            // and on every abort path.
            self.otaPackets = new ArrayList<>(self.windowSize);
            int total = self.expectedLength;
            int mtuFrameSize = 232;
            self.remaining = total - self.resumeOffset;
            // A full window is windowSize + 1 frames, so remainder is what is left for the last,
            // shorter window. Example: windowSize 3 with 2000 bytes to send gives 928-byte windows
            // and a remainder of 2000 % 928 = 144.
            self.remainder = self.remaining % ((self.windowSize + 1) * mtuFrameSize);
            self.sentLength = 0;
            if (progressCallback != null) {
               progressCallback.onProgress(2, self.expectedLength, 0);
            }
            int remainderBytes = self.remainder;
            // Ceiling division: 144 bytes make one frame (lastIdx 0) and 464 bytes make two. A
            // zero remainder gives lastIdx -1, which is never used, because remaining then reaches
            // 0 exactly at a window boundary.
            int remainderFrames = remainderBytes / mtuFrameSize + (remainderBytes % mtuFrameSize == 0 ? 0 : 1);
            boolean indexMatched = true;
            int lastIdx = remainderFrames - 1;
            // last frame index of the current window; the final window may be shorter
            int batchEnd = self.remaining > remainderBytes ? self.windowSize : lastIdx;
            long lastProgress = 0L;
            int seq = 0;
            int resultCode;
            while (true) {
               int left = self.remaining;
               if (left <= 0) {
                  if (progressCallback != null) {
                     progressCallback.onProgress(3, self.expectedLength, self.sentLength);
                  }
                  resultCode = 0;
                  break;
               }
               int chunkSize = Math.min(left, mtuFrameSize);
               byte[] frameData = new byte[chunkSize + 4];
               frameData[0] = 0;
               frameData[1] = 47;
               // Byte 2 packs the frame index into the low nibble and the window's last index into
               // the high nibble, so both fit only while windowSize is at most 15. Byte 3 is the
               // payload length, at most 232.
               frameData[2] = (byte) (seq & 0xF | (batchEnd << 4));
               frameData[3] = (byte) chunkSize;
               try {
                  // A stream may give fewer bytes per read than asked: read until the frame is full.
                  int len = 0;
                  for (int n; len < chunkSize && (n = inputStream.read(frameData, 4 + len, chunkSize - len)) > 0; ) {
                     len += n;
                  }
                  if (len < chunkSize) {
                     Log.e("RadarBLEUtils", "getOtaSendFileCmd: 没读到数据");
                     // The file ended early: the transfer fails instead of sending a padded frame.
                     frameData = null;
                  }
               } catch (IOException e2) {
                  Log.e("RadarBLEUtils", "getSendFileCmd: ", e2);
                  frameData = null;
               }

               if (frameData == null) {
                  if (progressCallback != null) {
                     progressCallback.onProgress(-4, 0, 0);
                  }
                  resultCode = 10000;
                  break;
               }

               self.otaPackets.add(frameData);
               self.commandCharacteristic.setValue(frameData);
               self.gatt.writeCharacteristic(self.commandCharacteristic);
               self.remaining -= chunkSize;
               // Passing batchEnd means the window's last frame has just been written: index
               // windowSize, or lastIdx for the final window.
               if (++seq > batchEnd) {
                  // window complete: wait for the device's ack
                  if (self.responseData == null) {
                     // If the timeout fires, case 1 sets otaAborted and notifies otaLock, and the
                     // check just below returns.
                     self.mainHandler.postDelayed(timeout, 3000L);
                     self.pendingResponseListener = ackCallback;
                     try {
                        synchronized (self.otaLock) {
                           self.otaLock.wait();
                        }
                     } catch (InterruptedException e4) {
                        Log.e("RadarBLEManager", "sendOtaFile: ", e4);
                     }
                  }

                  if (self.otaAborted) {
                     self.otaPackets.clear();
                     return;
                  }

                  // Counts from the start of the file, because remaining excludes resumeOffset:
                  // expectedLength 2000, resumeOffset 500 and one 928-byte window give remaining
                  // 572 and sentLength 1428.
                  self.sentLength = self.expectedLength - self.remaining;
                  byte[] ackData = self.responseData;
                  // Consumed here so the next window blocks again instead of reusing this reply.
                  self.responseData = null;
                  Log.e("RadarBLEManager", new StringBuilder("is 0x24: ").append(RadarCmdUtils.isOtaUploadDidReceiveFileCmd(ackData)).toString());
                  Log.e("RadarBLEManager", "LastIndex: " + Integer.toHexString(ackData[4] & 255));
                  Log.e("RadarBLEManager", "sendLen: " + RadarCmdUtils.otaLastReceiveLength(ackData) + " == " + self.sentLength);

                  resend: {
                     if (RadarCmdUtils.isOtaUploadDidReceiveFileCmd(ackData)) {
                        // The window is accepted only when the reply passes
                        // isOtaUploadDidReceiveFileCmd, has at least 9 bytes, carries equal
                        // nibbles in byte 4 and reports a received length equal to sentLength.
                        if (ackData.length < 9 || (ackData[4] & 15) != (ackData[4] & 240) >>> 4) {
                           indexMatched = false;
                        }
                        if (indexMatched && RadarCmdUtils.otaLastReceiveLength(ackData) == self.sentLength) {
                           break resend;
                        }
                     } else {
                        indexMatched = false;
                     }
                     // resend the window starting after the last frame the device confirmed
                     self.resendCount = 0;
                     // With matching nibbles only the length disagreed, and resendOta starts at
                     // index 0. Otherwise it starts one past byte 4's low nibble; a low nibble of
                     // 1, for example, gives 2.
                     self.resendOta(indexMatched ? 0 : (ackData[4] & 15) + 1, callback, progressCallback);
                     if (self.otaAborted) {
                        self.otaPackets.clear();
                        return;
                     }
                     Log.e("RadarBLEManager", "下一步了：");
                  }
                  // Once remaining is no larger than remainder, the next window stops at lastIdx:
                  // with remainder 144, remaining 144 gives batchEnd 0, a single frame.
                  batchEnd = self.remaining > self.remainder ? self.windowSize : lastIdx;

                  self.otaPackets.clear();
                  // Progress code 2 is reported at most once per 500 ms of elapsed realtime.
                  if (SystemClock.elapsedRealtime() - lastProgress > 500L && progressCallback != null) {
                     progressCallback.onProgress(2, self.expectedLength, self.sentLength);
                     lastProgress = SystemClock.elapsedRealtime();
                  }
                  seq = 0;
               } else {
                  try {
                     // Frames inside a window are spaced by packetDelayMs; no sleep follows a
                     // window's last frame, whose pause is the ack wait.
                     Thread.sleep(self.packetDelayMs);
                  } catch (InterruptedException e3) {
                     Log.e("RadarBLEManager", "sendOtaFile: ", e3);
                  }
               }

               if (self.otaAborted) {
                  self.otaPackets.clear();
                  return;
               }
               // Reset every iteration so a mismatch only steers the resend of the window it was
               // found in.
               indexMatched = true;
            }

            // Reached only on completion (0) or on a short or failed read (10000); abort paths
            // return earlier because case 1 has already reported 10001 to this same callback.
            callback.onResult(resultCode, null);
            return;
         }
         case 1: {
            BleConnection owner = (BleConnection) this.owner;
            BleConnection.ProgressCallback progressCallback = (BleConnection.ProgressCallback) this.callbackRef;
            BleConnection.ResultCallback resultCallback = (BleConnection.ResultCallback) this.payload;
            Log.e("RadarBLEManager", "sendOtaFile: 错误从发OTA时等待上报超时");
            // Set before the notify so the woken sender sees it and returns without reporting a
            // second result.
            owner.otaAborted = true;
            if (progressCallback != null) {
               progressCallback.onProgress(-4, 0, 0);
            }
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }

            synchronized (owner.otaLock) {
               owner.otaLock.notify();
            }
            break;
         }
         case 2: {
            RadarBleSession radarBleSession = (RadarBleSession) this.owner;
            byte[] ackData = (byte[]) this.payload;
            BleConnection.ResultCallback callback = (BleConnection.ResultCallback) this.callbackRef;

            boolean result = false;
            if (ackData != null) {
               if (ackData.length >= 10) {
                  Log.e("RadarBLEUtils", "isCloseEngineeringModeCmdAckSuccess: " + ((ackData[7] & 255) << 8 | ackData[6] & 255) + " == " + 355);
                  // The same little-endian check as in CmdAckRunnable: the value must be 355
                  // (0x0163), bytes 8 and 9 must be zero, and ten bytes is the minimum length.
                  result = (((ackData[7] & 255) << 8) | ackData[6] & 255) == 355 && ackData[8] == 0 && ackData[9] == 0;
               } else {
                  result = false;
               }
            }

            if (result) {
               callback.onResult(0, null);
            } else {
               callback.onResult(10000, null);
            }

            // The session's command is stopped after the callback, whatever the result.
            radarBleSession.stopCommand();
            break;
         }
         default: {
            CommandSender commandSender = (CommandSender) this.owner;
            byte[] ackBytes = (byte[]) this.payload;
            BleConnection.ResultCallback resultCallback = (BleConnection.ResultCallback) this.callbackRef;

            // On a failed check, closeEngineeringMode is sent before the callback hears 10000; on
            // success nothing else is done.
            int code = Rd03CmdUtils.isEnableEditCmdAckSuccess(ackBytes) ? 0 : 10000;
            if (code != 0) {
               commandSender.closeEngineeringMode();
            }
            resultCallback.onResult(code, null);
            break;
         }
      }

   }
}
