package com.obleno.obfuscated.bridge;

import android.app.Application;
import android.content.Context;

import com.obleno.obfuscated.analytics.MobileAnalyticsTracker;
import com.obleno.obfuscated.detection.TimeListener;
import com.obleno.obfuscated.detector.AccelShakeDetector;
import com.obleno.obfuscated.detector.WebSocketShakeDetector;
import com.obleno.obfuscated.detector.WebViewShakeDetector;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.interactive4.InteractiveAdController;
import com.obleno.obfuscated.monitoringservices.MonitoringService;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.obfuscated.speech.SpeechDetector;
import com.obleno.obfuscated.vendor.ApiFramework;
import com.obleno.obfuscated.vendor.ResourceType;
import com.obleno.obfuscated.vendor.VendorType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Maps the zero-config's settings to the objects that carry them out: the detector of a detection method, and the
 * monitoring services.
 */
public class SonarMapper {

    /**
     * Creates the detector of a detection method: a ResourceType for a shake, an ApiFramework for speech, and none
     * (null) for the in-app notification.
     */
    public static TimeListener createDetector(VendorType detectionMethod, Context context, EventAction eventAction) {
        if (detectionMethod == null) {
            return new InteractiveAdController(context, eventAction);
        }
        if (detectionMethod instanceof ApiFramework) {
            return SpeechDetector.create(context, eventAction, (ApiFramework) detectionMethod);
        }
        switch ((ResourceType) detectionMethod) {
            case NATIVE:
                return new AccelShakeDetector(SensorCollector.getInstance(context), eventAction);
            case JAVASCRIPT:
                return WebViewShakeDetector.create(context, eventAction);
            case GR_SERVICE:
                return WebSocketShakeDetector.create(context, eventAction);
            default:
                return null;
        }
    }

    /**
     * Reads the monitoring services of the zero-config's <sdk-monitoring-services>: each
     * <mobile-analytics><app-id/><identity-pool-id/><region-type/><allows-wan-delivery/></mobile-analytics>
     * becomes a MobileAnalyticsTracker.
     */
    public static List<MonitoringService> parseAnalyticsServices(Application app, NodeList servicesNodes) {
        List<MonitoringService> services = new ArrayList<>();
        Element servicesElement = (Element) servicesNodes.item(0);
        if (servicesElement == null) {
            return services;
        }
        NodeList trackers = servicesElement.getElementsByTagName("mobile-analytics");
        for (int i = 0; i < trackers.getLength(); i++) {
            Element tracker = (Element) trackers.item(i);
            String appId = tracker.getElementsByTagName("app-id").item(0).getTextContent().trim();
            String identityPoolId = tracker.getElementsByTagName("identity-pool-id").item(0).getTextContent().trim();
            String regionType = tracker.getElementsByTagName("region-type").item(0).getTextContent().trim();
            boolean allowsWanDelivery = tracker.getElementsByTagName("allows-wan-delivery").getLength() > 0
                    && Boolean.parseBoolean(tracker.getElementsByTagName("allows-wan-delivery").item(0).getTextContent().trim());
            services.add(new MobileAnalyticsTracker(app, appId, identityPoolId, regionType, allowsWanDelivery));
        }
        return services;
    }
}
