package com.solnolix.sleepmat.matConnection;

/**
 * How the mat is reached: not at all, over classic Bluetooth, or through the BRE Wi-Fi bridge.
 */
public enum MatConnectionMode {
    MAT_NONE,
    MAT_CLASSIC,
    MAT_BRE
}
