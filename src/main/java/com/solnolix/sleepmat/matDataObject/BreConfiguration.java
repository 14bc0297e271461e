/*
 * Plain holder for two version strings, a status code and a device version number, with no logic.
 */
package com.solnolix.sleepmat.matDataObject;

public class BreConfiguration {

    public String sdkVersion;
    public String hostVersion;
    public int status;
    public int deviceVersion;
}
