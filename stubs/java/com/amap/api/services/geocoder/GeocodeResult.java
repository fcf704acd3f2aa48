// Stand-in for the AMap search SDK's GeocodeResult: a forward-geocoding answer (the app never asks one).
package com.amap.api.services.geocoder;

/**
 * Empty here; the SDK's result carries geocoded addresses.
 */
public class GeocodeResult {
}
