/*
 * Delivers a fixed failure result when run: code 10001 with a null payload. Packing this as a
 * Runnable lets a failure be queued and reported later on whichever thread executes it. The OTA
 * timeout in OtaSendRunnable reports the same code. The ack checks in CmdAckRunnable use a
 * different one, 10000, for a rejected frame.
 */
package app.radar.ble;

/**
 * Reports error code 10001 to the callback, if one is set; every type behaves the same.
 */
public final class ErrorCallbackRunnable implements Runnable {

   /**
    * Stored and switched on in run, yet no value changes the outcome, negative and out-of-range
    * values included.
    */
   public final int type;
   /**
    * Unlike CmdAckRunnable's callback, this one is tested for null before use, and a null one
    * makes run a no-op.
    */
   public final BleConnection.ResultCallback callback;

   /**
    * The argument order is type first, then callback, the reverse of CmdAckRunnable's second
    * constructor.
    */
   public ErrorCallbackRunnable(int type, BleConnection.ResultCallback resultCallback) {
      this.type = type;
      this.callback = resultCallback;
   }

   @Override
   public final void run() {
      // Every case copies the field to a local before testing it, so the null test and the call
      // act on the same reference.
      switch (type) {
         case 0:
            BleConnection.ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               // The second argument is null here, so a receiver gets only the code to inspect.
               resultCallback.onResult(10001, null);
            }
            break;
         case 1:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 2:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 3:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 4:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 5:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 6:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 7:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 8:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 9:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 10:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 11:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 12:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 13:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 14:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 15:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 16:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         case 17:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
            break;
         // Values above 17 and below 0 land here and report exactly as the numbered cases do.
         default:
            resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.onResult(10001, null);
            }
      }
   }

}
