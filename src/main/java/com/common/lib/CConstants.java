/*
 * Fixed settings shared by the apps: the target store, the package and main activity names of the
 * two exam apps, an ad unit id, and the EAN values that accessMarket passes to the Nook store.
 */
package com.common.lib;

public class CConstants
{
    public static final EMarket eMarket = EMarket.ANDROID;
    public static final String STATE_MAIN_ACTIVITY_NAME = "CitizenshipExamStateActivity";
    public static final String CIVICS_MAIN_ACTIVITY_NAME = "CitizenshipExamCivicsActivity";

    public static final String STATE_PACKAGE_NAME = "com.exam.state";
    public static final String CIVICS_PACKAGE_NAME = "com.exam.civics";

    public static final String STATE_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    public static final String STATE_EAN = "2940043898845";
    public static final String CIVICS_EAN = "2940043880062";

}
