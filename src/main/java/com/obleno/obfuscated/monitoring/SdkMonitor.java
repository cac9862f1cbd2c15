/*
 * Holds process-wide monitoring settings in static fields and sends analytics events through the
 * configured services. configure reads a level, a list of services and a list of categories from
 * the first config element. It falls back to reset when any of these is missing, zero or fails to
 * parse. isEnabled then reports whether monitoring is on, and sendEvent records one event on each
 * service.
 */
package com.obleno.obfuscated.monitoring;

import android.app.Application;

import com.obleno.obfuscated.analytics.MobileAnalyticsTracker;
import com.obleno.obfuscated.bridge.SonarMapper;
import com.obleno.obfuscated.monitoringservices.MonitoringService;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdkMonitor {

    /**
     * Levels are kept as plain ints in monitoringLevel, so any parsed number is accepted, and only
     * values above None (0) turn monitoring on.
     */
    public enum MonitoringLevel {
        Unknown(-1), None(0), Error(1), Debug(2), Verbose(3);

        public final int level;
        private MonitoringLevel(int level) {
            this.level = level;
        }
    }

    public static int monitoringLevel = MonitoringLevel.None.level;
    public static List<String> categories;
    public static List<MonitoringService> services;

    public static void configure(Application app, NodeList configNodeList) {
        try {
            // Does nothing once monitoring is already enabled, so a second configuration cannot
            // replace a working one.
            if (configNodeList != null && configNodeList.getLength() > 0 && !isEnabled()) {
                // monitoring level
                monitoringLevel = Integer.valueOf(((Element)configNodeList.item(0)).getElementsByTagName("sdk-monitoring-level").item(0).getTextContent());
                if (monitoringLevel <= MonitoringLevel.None.level) {
                    reset();
                    return;
                }

                // monitoring services
                services = SonarMapper.parseAnalyticsServices(app, ((Element)configNodeList.item(0)).getElementsByTagName("sdk-monitoring-services"));
                if (services == null || services.size() == 0) {
                    reset();
                    return;
                }
                // monitoring category
                categories = new ArrayList<>();
                // Only element children count as categories, so whitespace text between the tags
                // is skipped.
                NodeList categoryNodeList = ((Element)configNodeList.item(0)).getElementsByTagName("sdk-monitoring-categories").item(0).getChildNodes();
                for (int j = 0; j < categoryNodeList.getLength(); j++) {
                    if (categoryNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        categories.add(categoryNodeList.item(j).getTextContent());
                    }
                }
                if (categories.size() <= 0) {
                    reset();
                    return;
                }
            }
        }
        catch(Exception error) {
            reset();
        }
    }

    public static void reset() {
        services = null;
        categories = null;
        monitoringLevel = MonitoringLevel.None.level;
    }

    public static boolean isEnabled() {
        // services is not checked here, but configure only leaves categories set after services
        // were found, and reset clears both.
        return monitoringLevel > MonitoringLevel.None.level &&
                categories != null && categories.size() > 0;
    }

    public static void sendEvent(Map<String, Object> data) {
        // Expects services to have been set by configure; each entry is treated as a
        // MobileAnalyticsTracker, and trackers without an analyticsManager are skipped.
        for(MobileAnalyticsTracker mat : (List<MobileAnalyticsTracker>) (List) services) {
            if (mat.analyticsManager == null) continue;
            String id = (String) data.get("id");
            AnalyticsEvent ae = mat.analyticsManager.getEventClient().createEvent(id);

            // Example: {id=load, ms=120, cat=x} records event load with metric ms=120.0 and
            // attribute cat=x; the string id entry becomes neither, and null values become the
            // attribute text null.
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof Number) {
                    ae.addMetric(entry.getKey(), Double.valueOf(entry.getValue().toString()));
                } else {
                    if ("id".equalsIgnoreCase(entry.getKey())) continue;
                    ae.addAttribute(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            mat.analyticsManager.getEventClient().recordEvent(ae);
        }
    }

}
