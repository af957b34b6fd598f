/*
 * Holds two fixed string values and returns each through its own getter; nothing changes them.
 */
package com.pelmera.ybmencryption;

class Valuable
{
    private String YBM_PROGUARD = "YOUR_PROGUARD_KEY";
    private String YBM_APP_PROGUARD = "moc.asismby";

    public String getPROGUARD()
    {
        return YBM_PROGUARD;
    }

    public String getAppPROGUARD()
    {
        return YBM_APP_PROGUARD;
    }
}
