/*
 * Marker type for the monitoring services that SdkMonitor holds and iterates.
 */
package com.obleno.obfuscated.monitoringservices;

public interface MonitoringService {

}
