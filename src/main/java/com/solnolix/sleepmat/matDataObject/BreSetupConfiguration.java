/*
 * Bundles a mat's MAC and name with the Wi-Fi network and key settings to apply, and passes them
 * between Android components as a Parcelable. Nothing is parsed or checked here; fields are copied
 * as given.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

public class BreSetupConfiguration implements Parcelable {

    public String matMac;
    public String matName;
    public String wifiMac;
    public String wifiSSID;
    public String pskContent;
    public int encryption;
    public int encryptionMode;
    public int wpaCipher;
    public int pskFormat;

    public BreSetupConfiguration() {
    }

    /**
     * Reads five strings, then four ints, in the same order writeToParcel writes them; changing
     * one side without the other shifts every later field.
     */
    public BreSetupConfiguration(Parcel in) {
        matMac = in.readString();
        matName = in.readString();
        wifiMac = in.readString();
        wifiSSID = in.readString();
        pskContent = in.readString();
        encryption = in.readInt();
        encryptionMode = in.readInt();
        wpaCipher = in.readInt();
        pskFormat = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild objects and arrays of this type from a parcel, through the
     * Parcel constructor.
     */
    public static final Creator<BreSetupConfiguration> CREATOR = new Creator<BreSetupConfiguration>() {
        @Override
        public BreSetupConfiguration createFromParcel(Parcel in) {
            return new BreSetupConfiguration(in);
        }

        @Override
        public BreSetupConfiguration[] newArray(int size) {
            return new BreSetupConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the read order the Parcel constructor relies on.
        dest.writeString(matMac);
        dest.writeString(matName);
        dest.writeString(wifiMac);
        dest.writeString(wifiSSID);
        dest.writeString(pskContent);
        dest.writeInt(encryption);
        dest.writeInt(encryptionMode);
        dest.writeInt(wpaCipher);
        dest.writeInt(pskFormat);
    }
}
