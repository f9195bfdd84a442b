/*
 * Applies the outcome of a four-value float parameter write to the settings screen. Each value is
 * carried twice: as the parsed float that goes into the activity's params, and as the typed text
 * that goes to the display task. Mode 0 stores abFilterCoefficient1 to 4 and posts a
 * ParamTextUpdater. Any other mode stores the proximal and distal moving and inching noise
 * coefficients and posts a FileDownloadTask in mode 0. Failures post ParamFailureRunnable 2 or
 * RangingToastTask 4, and nothing runs once the activity is finishing or destroyed.
 */
package app.radar;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import app.radar.ble.BleConnection;

public final class ParamWriteCallback implements BleConnection.ResultCallback {

    /**
     * ParamSubmitListener passes its own mode here, so its mode 0 maps to the filter coefficients
     * and its other mode to the noise coefficients.
     */
    public final int mode;

    public final Rd03eRangingParamSettingsActivity activity;

    public final float firstValue;

    public final float secondValue;

    public final float thirdValue;

    public final float fourthValue;

    /**
     * The typed text is kept beside the float so the screen shows it as entered. For example,
     * "0.10" stays "0.10" instead of becoming 0.1 from the float.
     */
    public final String firstText;

    public final String secondText;

    public final String thirdText;

    public final String fourthText;

    public ParamWriteCallback(Rd03eRangingParamSettingsActivity activity, float firstValue, float secondValue, float thirdValue, float fourthValue, String firstText, String secondText, String thirdText, String fourthText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    @Override
    public final void onResult(int status, Object result) {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                float first = this.firstValue;
                float second = this.secondValue;
                float third = this.thirdValue;
                float fourth = this.fourthValue;
                String text1 = this.firstText;
                String text2 = this.secondText;
                String text3 = this.thirdText;
                String text4 = this.fourthText;
                // Checked before the status, so a late reply changes neither params nor the UI
                // after the screen closes.
                if (rd03eRangingParamSettingsActivity.isDestroyedOrFinishing()) {
                    break;
                } else if (status == 0) {
                    // ParamSubmitListener only sends the command after finding params non-null.
                    // The floats are stored here before the display task runs on the handler.
                    RadarParams radarConfig = rd03eRangingParamSettingsActivity.params;
                    radarConfig.abFilterCoefficient1 = first;
                    radarConfig.abFilterCoefficient2 = second;
                    radarConfig.abFilterCoefficient3 = third;
                    radarConfig.abFilterCoefficient4 = fourth;
                    rd03eRangingParamSettingsActivity.handler.post(new ParamTextUpdater(rd03eRangingParamSettingsActivity, text1, text2, text3, text4));
                } else {
                    rd03eRangingParamSettingsActivity.handler.post(new ParamFailureRunnable(rd03eRangingParamSettingsActivity, 2));
                }
                break;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                float first2 = this.firstValue;
                float second2 = this.secondValue;
                float third2 = this.thirdValue;
                float fourth2 = this.fourthValue;
                String text5 = this.firstText;
                String text6 = this.secondText;
                String text7 = this.thirdText;
                String text8 = this.fourthText;
                if (rd03eRangingParamSettingsActivity2.isDestroyedOrFinishing()) {
                    break;
                } else if (status == 0) {
                    // The fields map in order: first and second go to the proximal and distal
                    // moving coefficients, third and fourth to the proximal and distal inching
                    // coefficients.
                    RadarParams radarConfig2 = rd03eRangingParamSettingsActivity2.params;
                    radarConfig2.proximalMovingNoiseCoefficient = first2;
                    radarConfig2.distalMovingNoiseCoefficient = second2;
                    radarConfig2.proximalInchingNoiseCoefficient = third2;
                    radarConfig2.distalInchingNoiseCoefficient = fourth2;
                    rd03eRangingParamSettingsActivity2.handler.post(new FileDownloadTask(rd03eRangingParamSettingsActivity2, text5, text6, text7, text8, 0));
                } else {
                    rd03eRangingParamSettingsActivity2.handler.post(new RangingToastTask(rd03eRangingParamSettingsActivity2, 4));
                }
                break;
        }
    }
}
