// Stand-in for the ad SDK's request: nothing is requested.
package com.google.ads;

/**
 * Empty here; the SDK's AdRequest has methods for building a request.
 */
public class AdRequest
{
}
