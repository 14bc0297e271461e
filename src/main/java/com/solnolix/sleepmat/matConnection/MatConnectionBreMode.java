package com.solnolix.sleepmat.matConnection;

/**
 * How the BRE session runs, after St_SInfo.Mode: 0 P2P, 1 Relay, 2 LAN.
 */
public enum MatConnectionBreMode {
    MAT_BRE_NONE,
    MAT_BRE_P2P,
    MAT_BRE_RELAY,
    MAT_BRE_LAN
}
