/*
 * Pairs a SensorType with its SensorSettings, and parseList builds these pairs from XML. Under the
 * first node of the given list, it finds every "sensor" element at any depth. For each one it
 * reads the text of its first "name" child to choose the type and passes the sensor element to
 * SensorSettings for the values.
 */
package com.obleno.obfuscated.sensors;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SensorEntry {
    public SensorType sensorType;
    public SensorSettings settings;

    public SensorEntry(SensorType sensorType, SensorSettings sensorSettings) {
        this.sensorType = sensorType;
        this.settings = sensorSettings;
    }

    /**
     * sensorType is null when fromName finds no matching name.
     */
    public SensorEntry(Node node, String name) {
        this.sensorType = SensorType.fromName(name);
        this.settings = new SensorSettings(node);
    }

    public static List<SensorEntry> parseList(NodeList nodeList) {
        SensorEntry sensorEntry;
        ArrayList arrayList = new ArrayList();
        Element element = (Element) nodeList.item(0);
        // A missing first node gives null rather than an empty list.
        if (element == null) {
            return null;
        }
        NodeList elementsByTagName = element.getElementsByTagName("sensor");
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            Node sensorNode = elementsByTagName.item(i);
            if (sensorNode.getNodeType() == Node.ELEMENT_NODE) {
                NodeList childNodes = sensorNode.getChildNodes();
                String name = null;
                int j = 0;
                while (true) {
                    if (j >= childNodes.getLength()) {
                        break;
                    }
                    Node child = childNodes.item(j);
                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("name")) {
                        name = child.getChildNodes().item(0).getTextContent();
                        break;
                    }
                    j++;
                }
                // Sensors with no "name" child are skipped; an unknown name still yields an entry,
                // with a null type.
                if (name == null) {
                    sensorEntry = null;
                } else {
                    sensorEntry = new SensorEntry(sensorNode, name);
                }
                if (sensorEntry != null) {
                    arrayList.add(sensorEntry);
                }
            }
        }
        return arrayList;
    }
}
