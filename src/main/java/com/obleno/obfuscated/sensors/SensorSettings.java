/*
 * Holds a sensor's frequency and latency, either given directly or read from the "frequency" and
 * "latency" child elements of an XML node.
 */
package com.obleno.obfuscated.sensors;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SensorSettings {
    public int frequency = 0;
    public int latency = 0;

    public SensorSettings(Node node) {
        NodeList childNodes = node.getChildNodes();
        // Missing elements leave the value at 0; if an element repeats, the last one wins.
        int newFrequency = this.frequency;
        int newLatency = this.latency;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("frequency")) {
                // The text is trimmed and parsed with Integer.valueOf, which throws
                // NumberFormatException on non-numeric input, then passed to clampInt with bounds
                // 0 and 1000000.
                newFrequency = InteractiveAdsUtils.clampInt(Integer.valueOf(child.getChildNodes().item(0).getTextContent().trim()).intValue(), 0, 1000000);
            } else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("latency")) {
                newLatency = InteractiveAdsUtils.clampInt(Integer.valueOf(child.getChildNodes().item(0).getTextContent().trim()).intValue(), 0, Integer.MAX_VALUE);
            }
        }
        this.frequency = newFrequency;
        this.latency = newLatency;
    }

    public SensorSettings(int frequency, int latency) {
        this.frequency = frequency;
        this.latency = latency;
    }
}
