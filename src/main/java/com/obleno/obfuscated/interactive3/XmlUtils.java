package com.obleno.obfuscated.interactive3;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {
    private static final String TAG = "XmlUtils";

    public static String placeholder = "Missing mandatory field! ";

    // name of the first direct child whose tag is one of the names, "" if none
    public static String findChildTagIn(Element element, String[] names) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                for (String name : names) {
                    if (name.equals(child.getNodeName())) {
                        return name;
                    }
                }
            }
        }
        return "";
    }

    // first direct child with the tag
    public static Element getChildElement(Element element, String name) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    public static Element getElementWithContent(Element element, String name, boolean deep) {
        if (deep) {
            NodeList list = element.getElementsByTagName(name);
            return list.getLength() > 0 ? (Element) list.item(0) : null;
        }
        return getChildElement(element, name);
    }

    public static NodeList getNodeList(Element element, String name, boolean required) {
        if (element == null) {
            return null;
        }
        NodeList list = element.getElementsByTagName(name);
        if (required && list.getLength() == 0) {
            Logger.log(LoggingBehavior.ERRORS, TAG, placeholder + "NodeName: " + name);
        }
        return list;
    }

    public static NodeList getNodeListOptional(Element element, String name) {
        return getNodeList(element, name, false);
    }

    // the elements with the name inside the Extension elements of an Extensions element
    public static List<Element> getExtensionNodes(Element extensions, String name) {
        List<Element> result = new ArrayList<>();
        if (extensions == null) {
            return result;
        }
        NodeList list = extensions.getElementsByTagName("Extension");
        for (int i = 0; i < list.getLength(); i++) {
            NodeList nodes = ((Element) list.item(i)).getElementsByTagName(name);
            for (int j = 0; j < nodes.getLength(); j++) {
                result.add((Element) nodes.item(j));
            }
        }
        return result;
    }

    // trimmed text of the first element with the name that has any, null if none
    public static String getFirstNonEmptyText(Element element, String name) {
        NodeList list = element.getElementsByTagName(name);
        for (int i = 0; i < list.getLength(); i++) {
            String text = getTextContent((Element) list.item(i));
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    public static String getTextContent(Element element) {
        if (element == null) {
            return null;
        }
        String text = element.getTextContent();
        return text != null ? text.trim() : null;
    }

    public static ArrayList<String> getTextList(Element element, String name, boolean required) {
        ArrayList<String> texts = new ArrayList<>();
        NodeList list = getNodeList(element, name, required);
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                String text = getTextContent((Element) list.item(i));
                if (text != null && !text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    public static String getAttributeValue(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public static String getRequiredAttribute(Element element, String name, boolean logIfMissing) {
        String value = getAttributeValue(element, name);
        if (value == null && logIfMissing) {
            Logger.log(LoggingBehavior.ERRORS, TAG, placeholder + "NodeName: " + element.getNodeName() + " -> attribute: " + name);
        }
        return value;
    }

    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Element parseDocument(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        return builder.parse(inputStream).getDocumentElement();
    }

    public static Document parseString(DocumentBuilder builder, String xml) throws SAXException, IOException {
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    // the nodes written by serializeNodes
    public static NodeList parseNodes(String xml) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        return parseString(builder, "<nodes>" + xml + "</nodes>").getDocumentElement().getChildNodes();
    }

    public static String serializeNodes(NodeList nodes) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        for (int i = 0; i < nodes.getLength(); i++) {
            transformer.transform(new DOMSource(nodes.item(i)), new StreamResult(writer));
        }
        return writer.toString();
    }
}
