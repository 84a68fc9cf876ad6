/*
 * Lists the supported app stores. Each store maps to two string resource ids: the message for the
 * no-app alert and the toast shown when its store app cannot be opened.
 */
package com.common.lib;

public enum EMarket
{
    ANDROID, AMAZON, NOOKCOLOR;

    public int getMarketText()
    {
        final int marketText;
        switch(this)
        {
            case ANDROID:
                marketText = R.string.alert_market_android;
                break;
            case AMAZON:
                marketText = R.string.alert_market_amazon;
                break;
            case NOOKCOLOR:
                marketText = R.string.alert_market_nook;
                break;
            // The default branches fall back to the Android strings, so a store added later
            // without its own case still gets text.
            default:
                marketText = R.string.alert_market_android;
        }
        return marketText;
    }

    public int getNoMarketApp()
    {
        int noMarketText;
        switch(this)
        {
            case ANDROID:
                noMarketText = R.string.toast_no_android;
                break;
            case AMAZON:
                noMarketText = R.string.toast_no_amazon;
                break;
            case NOOKCOLOR:
                noMarketText = R.string.toast_no_nook;
                break;
            default:
                noMarketText = R.string.toast_no_android;
        }
        return noMarketText;
    }
}
