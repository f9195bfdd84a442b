/*
 * Turns a raw acknowledgement frame from the radar into a numeric result for a
 * BleConnection.ResultCallback: 0 when the frame passes the check chosen by type, 10000 when it
 * does not. Some types check header bytes or a little-endian value in bytes 6 and 7 inline. Others
 * hand the array to an SDK helper in Rd03CmdUtils, Rd03eRangingCmdUtils or RadarCommands. Each run
 * makes exactly one callback call. Only types 0 and 1 pass a value back; every other type passes
 * null.
 */
package app.radar.ble;

import android.util.Log;

import androidx.activity.RadarCommands;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

/**
 * Checks a command acknowledgement selected by type and reports the result code to the callback.
 */
public final class CmdAckRunnable implements Runnable {
   /**
    * Selects the check in run; the second constructor's comment tells which values map where.
    */
   public final int type;
   /**
    * Every branch calls it without a null check, so it must be set or run throws
    * NullPointerException.
    */
   public final BleConnection.ResultCallback callback;
   /**
    * In the inline checks, a null or too-short array reports 10000 rather than throwing.
    */
   public final byte[] data;

   /**
    * Type 0 performs no check: run hands data to the callback unchanged with code 0, even when
    * data is null.
    */
   public CmdAckRunnable(BleConnection.ResultCallback resultCallback, byte[] data) {
      this.type = 0;
      this.callback = resultCallback;
      this.data = data;
   }

   /**
    * Any int is accepted for type. Values 1 to 15 pick a specific check, 0 forwards data, and every
    * other value, negative ones included, falls to the default reboot check.
    */
   public CmdAckRunnable(byte[] data, BleConnection.ResultCallback resultCallback, int type) {
      this.type = type;
      this.data = data;
      this.callback = resultCallback;
   }

   @Override
   public final void run() {
      switch (this.type) {
         case 0:
            this.callback.onResult(0, this.data);
            break;
         case 1: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               // Nine bytes are required so that bytes 5 to 7 can be read for the version,
               // although the header check itself reads only bytes 0 to 3.
               if (ack.length >= 9) {
                  Log.e("RadarBLEUtils", "isFirmwareVersionCmdAckSuccess: " + (ack[1] & 0xFF) + " == " + 33);
                  // Success needs bytes 0 to 3 to be exactly 0, 33, 0 and 5.
                  result = ack[0] == 0 && ack[1] == 33 && ack[2] == 0 && ack[3] == 5;
               } else {
                  result = false;
               }
            }
            if (result) {
               // version is reported as "major.minor.patch" from bytes 7, 6 and 5
               if (ack != null && ack.length >= 9) {
                  // Each byte is masked with 0xFF so values above 127 print unsigned: bytes 5, 6
                  // and 7 holding 4, 2 and 200 give "200.2.4".
                  resultCallback.onResult(0, (ack[7] & 0xFF) + "." + (ack[6] & 0xFF) + "." + (ack[5] & 0xFF));
               } else {
                  resultCallback.onResult(0, null);
               }
            } else {
               // A failed header check, a short frame and a null frame all end here, with no
               // payload.
               resultCallback.onResult(10000, null);
            }
            break;
         }
         case 2: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               if (ack.length >= 10) {
                  // Bytes 6 (low) and 7 (high) form an unsigned little-endian 16-bit value; 352 is
                  // 0x0160, so byte 6 must be 0x60 and byte 7 must be 0x01.
                  Log.e("RadarBLEUtils", "isSetMaxDistanceDoorAndUnmannedDurationCmdAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 352);
                  // Bytes 8 and 9 must also both be zero, which is why ten bytes are required.
                  result = (((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) == 352)
                        && (ack[8] == 0)
                        && (ack[9] == 0);
               } else {
                  result = false;
               }
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
            break;
         }
         case 3: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               if (ack.length >= 10) {
                  // Same frame layout as type 2, but the expected value is 432 (0x01B0): byte 6 is
                  // 0xB0 and byte 7 is 0x01.
                  Log.e("RadarBLEUtils", "isRebootCmdAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 432);
                  result = (((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) == 432)
                        && (ack[8] == 0)
                        && (ack[9] == 0);
               } else {
                  result = false;
               }
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
            break;
         }
         case 4: {
            // Types 4 to 9, 11 and 14 delegate the byte check to a helper and map its boolean to 0
            // or 10000.
            int code = Rd03CmdUtils.isSetRadarParamsAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 5: {
            // Types 5 and 6 run the identical Rd03CmdUtils check.
            int code = Rd03CmdUtils.isDisableEditCmdAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 6: {
            int code = Rd03CmdUtils.isDisableEditCmdAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 7: {
            int code = Rd03eRangingCmdUtils.isDisableEditCmdAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 8: {
            int code = Rd03eRangingCmdUtils.isSetDistanceAndUnmannedDurationCmdAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 9: {
            int code = Rd03eRangingCmdUtils.isSetNoiseCoefficientCmdAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 10: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               if (ack.length >= 10) {
                  Log.e("Rd03eRangingCmdUtils", "isRebootCmdAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 432);
                  // Only the 16-bit value is compared here; unlike types 2, 3, 12, 13 and 15,
                  // bytes 8 and 9 may hold anything.
                  result = ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) == 432;
               } else {
                  result = false;
               }
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
            break;
         }
         case 11: {
            int code = Rd03eRangingCmdUtils.isSetABFilterCoefficientCmdAckSuccess(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 12: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               if (ack.length >= 10) {
                  Log.e("Rd03lCmdUtils", "isEnableEditCmdAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 511);
                  // The expected value 511 is 0x01FF: byte 6 is 0xFF and byte 7 is 0x01, with
                  // bytes 8 and 9 zero.
                  result = (((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) == 511)
                        && (ack[8] == 0)
                        && (ack[9] == 0);
               } else {
                  result = false;
               }
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
            break;
         }
         case 13: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               if (ack.length >= 10) {
                  Log.e("Rd03lCmdUtils", "isRebootCmdAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 432);
                  result = (((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) == 432)
                        && (ack[8] == 0)
                        && (ack[9] == 0);
               } else {
                  result = false;
               }
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
            break;
         }
         case 14: {
            int code = RadarCommands.isUnknownCommandAck(this.data) ? 0 : 10000;
            this.callback.onResult(code, null);
            break;
         }
         case 15: {
            boolean result;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            result = false;
            if (ack != null) {
               // Fourteen bytes are demanded although only bytes 6 to 9 are compared, so a 10 to
               // 13 byte frame reports 10000 even when those bytes match.
               if (ack.length >= 14) {
                  Log.e("Rd03lCmdUtils", "isSetRadarParamsAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 372);
                  // The expected value 372 is 0x0174.
                  result = (((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) == 372)
                        && (ack[8] == 0)
                        && (ack[9] == 0);
               } else {
                  result = false;
               }
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
            break;
         }
         default: {
            // Starts true and is cleared by a null or short frame, or by any mismatch in the value
            // 432 or in bytes 8 and 9, which gives the same outcome as type 3.
            boolean result = true;
            byte[] ack = this.data;
            BleConnection.ResultCallback resultCallback = this.callback;
            if (ack != null && ack.length >= 10) {
               Log.e("Rd04CmdUtils", "isRebootCmdAckSuccess: " + ((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) + " == " + 432);
               if (((ack[7] & 0xFF) << 8 | ack[6] & 0xFF) != 432
                     || ack[8] != 0
                     || ack[9] != 0) {
                  result = false;
               }
            } else {
               result = false;
            }
            if (result) {
               resultCallback.onResult(0, null);
            } else {
               resultCallback.onResult(10000, null);
            }
         }
      }

   }
}
