/*
 * Builds detection configurations from XML elements named 'sdk-ad-interaction-<type>' and
 * validates them. parseDetectionConfigs() walks the element children of the first node it gets and
 * builds a DetectionConfig from each. It drops those whose type could not be read and swaps any
 * config that fails its type's checks for the one createDefault() returns. A config holds the
 * interaction type, a detection method (a ResourceType for shake and tap, an ApiFramework for
 * speech), the sensor list and, for some methods, a settings object checked through
 * Validatable.isValid().
 */
package com.obleno.obfuscated.detection;

import com.obleno.obfuscated.vendor.ApiFramework;
import com.obleno.obfuscated.vendor.ResourceType;
import com.obleno.obfuscated.vendor.VendorType;
import com.obleno.obfuscated.settings2.GestureSettings;
import com.obleno.obfuscated.settings2.JavascriptSettings;
import com.obleno.obfuscated.interaction.InteractionType;
import com.obleno.obfuscated.lex.LexRecognizerSettings;
import com.obleno.obfuscated.sensors.SensorEntry;
import com.obleno.obfuscated.sensors.SensorSettings;
import com.obleno.obfuscated.sensors.SensorType;
import com.obleno.obfuscated.validation.Validatable;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetectionConfig {
    public InteractionType detectionType;
    public Validatable detector;
    public VendorType detectionMethod;
    public List<SensorEntry> sensors;

    /**
     * Leaves every field null when the node name lacks the prefix, which parseDetectionConfigs()
     * uses to skip the node.
     */
    public DetectionConfig(Node detectionNode) {
        // the root node is called 'sdk-ad-interaction-<type>'
        String configType = detectionNode.getNodeName();
        if (configType.startsWith("sdk-ad-interaction-")) {
            // The prefix is 19 characters, so 'sdk-ad-interaction-shake' passes 'shake' to
            // InteractionType.fromValue().
            detectionType = InteractionType.fromValue(configType.substring(19));
            Element elm = (Element) detectionNode;
            if (elm.getElementsByTagName("confidencyLevel").getLength() > 0) {
                Node confidenceNode = elm.getElementsByTagName("confidencyLevel").item(0).getChildNodes().item(0);
                double confidenceLevel = Double.valueOf(confidenceNode.getTextContent());

            }

            // Sensors are read for every type, but validation requires a non-empty list only for
            // shake and tap.
            sensors = SensorEntry.parseList(elm.getElementsByTagName("sensors"));

            // Without a 'detector' element, detectionMethod and detector stay null, which
            // validation rejects for shake, tap and speech.
            if (elm.getElementsByTagName("detector").getLength() != 0) {
                String rawDetectorType = elm.getElementsByTagName("detector").item(0).getTextContent();
                // The same text is read as a ResourceType for shake and tap and as an ApiFramework
                // for speech; other types keep a null method.
                switch (detectionType) {
                    case SHAKE:
                    case TAP:
                        detectionMethod = ResourceType.fromString(rawDetectorType);
                        break;
                    case SPEECH:
                        detectionMethod = ApiFramework.fromString(rawDetectorType);
                        break;
                    default:
                        break;
                }
                // If detectionMethod is null the inner switch throws NullPointerException; that
                // and any failure in a settings constructor are caught here, leaving detector null
                // for validation to judge.
                try {
                    switch (detectionType) {
                        case SHAKE:
                        case TAP:
                            switch ((ResourceType) detectionMethod) {
                                case JAVASCRIPT:
                                    detector = new JavascriptSettings(elm);
                                    break;
                                // URL needs no settings object, and neither does NATIVE for
                                // speech, so detector stays null for them.
                                case URL:
                                    break;
                                case GR_SERVICE:
                                    detector = new GestureSettings(elm);
                            }
                            break;
                        case SPEECH:
                            switch ((ApiFramework) detectionMethod) {
                                case NATIVE:
                                    break;
                                case LEX:
                                    detector = new LexRecognizerSettings(elm);
                                    break;

                            }
                            break;
                    }
                } catch (Throwable throwable) {
                    // ignore
                }

            }
        }
    }

    /**
     * Reads only modules.item(0) and expects it to exist; text and other non-element children are
     * skipped. Output order follows child order, and a rejected config is replaced in place rather
     * than dropped.
     */
    public static List<DetectionConfig> parseDetectionConfigs(NodeList modules) {

        List<DetectionConfig> configs = new ArrayList<>();
        Node toplevelNode = modules.item(0);

        for (int i = 0; i < toplevelNode.getChildNodes().getLength(); i++) {
            Node node = toplevelNode.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {

                DetectionConfig config = new DetectionConfig(node);
                // A null type means the node name lacked the prefix or fromValue() gave nothing;
                // such nodes add no entry.
                if (config.detectionType != null) {
                    boolean isValid = true;

                    switch (config.detectionType) {
                        case SHAKE:
                        case TAP:
                            // Shake and tap need a method and at least one sensor. JAVASCRIPT and
                            // GR_SERVICE also need a detector that reports itself valid, URL needs
                            // nothing more, and any other ResourceType passes with no further
                            // check.
                            isValid = config.detectionMethod != null && config.sensors != null && config.sensors.size() != 0;
                            if (isValid) {
                                switch ((ResourceType) config.detectionMethod) {
                                    case URL:
                                        break;
                                    case JAVASCRIPT:
                                    case GR_SERVICE:
                                        isValid = isValid && config.detector != null && config.detector.isValid();
                                }
                            }
                            break;
                        case SPEECH:
                            // Speech is valid with NATIVE, or with LEX when its detector is valid;
                            // any other method, or none, is rejected.
                            if (config.detectionMethod != null) {
                                switch ((ApiFramework) config.detectionMethod) {
                                    case NATIVE:
                                        break;
                                    case LEX:
                                        isValid = isValid && config.detector != null && config.detector.isValid();
                                        break;
                                    default:
                                        isValid = false;
                                        break;
                                }
                            } else {
                                isValid = false;
                            }
                            break;
                        default:
                            // any other type always falls back to its default configuration
                            isValid = false;
                            break;
                    }

                    // For example, a tap config with an empty sensor list becomes the
                    // accelerometer-plus-gyroscope default for tap.
                    if (!isValid) {
                        config = createDefault(config.detectionType);
                        Logger.log(LoggingBehavior.ERRORS, DetectionConfig.class.getSimpleName(),
                                "Failed to create " + DetectionConfig.class.getSimpleName() +
                                        " of type " + config.detectionType + " with detection method " +
                                        ((config.detectionMethod != null) ? config.detectionMethod.toString() : "") +
                                        ". Switching to default ");
                    }
                    configs.add(config);
                }
            }
        }

        return configs;
    }

    /**
     * Shake gets a linear accelerometer and ResourceType.NATIVE, tap gets an accelerometer and a
     * gyroscope with no method, speech gets ApiFramework.NATIVE with no sensors, and dialog gets
     * neither; any other type returns null.
     */
    public static DetectionConfig createDefault(InteractionType type) {
        switch (type) {
            case SHAKE:
                return new DetectionConfig(InteractionType.SHAKE, 0.3, new ArrayList<SensorEntry>() {{
                    add(new SensorEntry(SensorType.LINEAR_ACCELEROMETER, new SensorSettings(60, 0)));
                }}, ResourceType.NATIVE);
            case TAP:
                return new DetectionConfig(InteractionType.TAP, 0.3, new ArrayList<SensorEntry>() {{
                    add(new SensorEntry(SensorType.ACCELEROMETER, new SensorSettings(60, 0)));
                    add(new SensorEntry(SensorType.GYROSCOPE, new SensorSettings(30, 0)));
                }});
            case SPEECH:
                return new DetectionConfig(InteractionType.SPEECH, 0.0, null, ApiFramework.NATIVE);
            case DIALOG:
                return new DetectionConfig(InteractionType.DIALOG, 0.0, null);
        }

        return null;
    }

    /**
     * Leaves detectionMethod and detector null; createDefault() uses it for tap and dialog.
     */
    public DetectionConfig(InteractionType detectionType, double confidenceLevel, List<SensorEntry> sensorEntries) {
        this.detectionType = detectionType;
        this.sensors = sensorEntries;
    }

    /**
     * Also sets the method; detector still stays null, since createDefault() supplies no settings
     * object.
     */
    public DetectionConfig(InteractionType detectionType, double confidenceLevel, List<SensorEntry> sensorEntries, VendorType method) {
        this.detectionType = detectionType;
        this.sensors = sensorEntries;
        detectionMethod = method;
    }
}
