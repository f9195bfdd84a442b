package app.radar.settings;

import android.os.Parcel;

import com.quaverel.radarsdk.rd03.Rd03Params;

/**
 * The Rd03 parameter set as read from the module (max gate, disappearance delay, trigger and
 * maintain energy per gate in dB), plus the gate spacing label the data screen hands on to the
 * settings screen with the "params" extra.
 */
public final class ParsedFrame extends Rd03Params {
    public String gateSpacing;

    public ParsedFrame() {
    }

    public ParsedFrame(Parcel in) {
        super(in);
        gateSpacing = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(gateSpacing);
    }

    public static final Creator<ParsedFrame> CREATOR = new Creator<ParsedFrame>() {
        @Override
        public ParsedFrame createFromParcel(Parcel in) {
            return new ParsedFrame(in);
        }

        @Override
        public ParsedFrame[] newArray(int size) {
            return new ParsedFrame[size];
        }
    };
}
