/*
 * Reads a three-level XML config into nested maps and answers lookups on them. parse returns a map
 * from each second-level element's key attribute to a section map. Its "key" entry holds that
 * element's attributes, and its "val" entry maps each third-level element's value attribute to
 * that element's attributes, with its text added as "name". Lookups fall back to empty maps, so a
 * missing section or item gives "" instead of throwing. Parsing state lives in static fields, so
 * parse calls share it.
 */
package com.lanvavio.android.baselib.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConfigParser {
  private static String currentKey;

  private static HashMap<String, Object> root;

  private static HashMap<String, Object> keyMap;

  /**
   * Items of the section being read, keyed by value attribute; replaced at every second-level
   * start tag and attached to the section at its end tag.
   */
  private static HashMap<String, HashMap<String, String>> valueMap;

  private static Comparator<Object> comparator = new NumericStringComparator();

  /**
   * Reads an attribute of the section element itself; getName(data, key) calls it with "name". A
   * missing section or attribute gives "".
   */
  public static String getValue(HashMap<String, Object> data, String key,
    String value) {
    HashMap<String, String> section = getSection(data, key);
    if (section.containsKey(value)) {
      return section.get(value);
    }
    return "";
  }

  /**
   * Reads an attribute of one item in a section. The item's text is stored as "name", so
   * getName(data, key, value) returns that text.
   */
  public static String getAttrValue(HashMap<String, Object> data, String key,
    String value, String attr) {
    HashMap<String, HashMap<String, String>> section = getValueSection(data,
      key);
    if (section.containsKey(value) && section.get(value).containsKey(attr)) {
      return section.get(value).get(attr);
    }
    return "";
  }

  /**
   * Ranks each section by its order attribute, or by its key attribute when order is absent, and
   * lists the section names in comparator order. Ranks are HashMap keys, so sections with equal
   * ranks collapse to one, and HashMap iteration order decides which one is kept.
   */
  public static ArrayList<String> getSectionNamesSorted(
    HashMap<String, Object> data) {
    HashMap<String, String> map = new HashMap<String, String>();
    // Each value must be a section map with a "key" entry, as parseXml builds; otherwise the cast
    // or the containsKey call throws.
    for (Map.Entry<String, Object> entry : data.entrySet()) {
      String section = entry.getKey();
      @SuppressWarnings("unchecked")
      HashMap<String, String> keyData = (HashMap<String, String>) ((HashMap<String, Object>) entry
        .getValue()).get("key");
      if (keyData.containsKey("order")) {
        map.put(keyData.get("order"), section);
      } else {
        map.put(keyData.get("key"), section);
      }
    }
    TreeMap<String, String> nMap = new TreeMap<String, String>(comparator);
    nMap.putAll(map);

    ArrayList<String> array = new ArrayList<String>();
    for (Map.Entry<String, String> entry : nMap.entrySet()) {
      array.add(entry.getValue());
    }

    return array;
  }

  /**
   * Ranks the items of one section by order, or by value when order is absent; equal ranks
   * collapse as in getSectionNamesSorted, and a missing section gives an empty list.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<String> getItemNamesSorted(
    HashMap<String, Object> data, String key) {
    HashMap<String, String> map = new HashMap<String, String>();
    HashMap<String, Object> nodData = new HashMap<String, Object>();
    if (data != null && data.containsKey(key)) {
      nodData = (HashMap<String, Object>) data.get(key);
    }
    HashMap<String, HashMap<String, String>> valData = new HashMap<String, HashMap<String, String>>();
    if (nodData.containsKey("val")) {
      valData = (HashMap<String, HashMap<String, String>>) nodData.get("val");
    }
    for (Map.Entry<String, HashMap<String, String>> valEntry : valData
      .entrySet()) {
      String value = valEntry.getKey();
      HashMap<String, String> valueData = valEntry.getValue();
      if (valueData.containsKey("order")) {
        map.put(valueData.get("order"), value);
      } else {
        map.put(valueData.get("value"), value);
      }
    }

    TreeMap<String, String> nMap = new TreeMap<String, String>(comparator);
    nMap.putAll(map);

    ArrayList<String> array = new ArrayList<String>();
    for (Map.Entry<String, String> entry : nMap.entrySet()) {
      array.add(entry.getValue());
    }

    return array;
  }

  public static HashMap<String, Object> parse(InputStream is) {
    return parseXml(is);
  }

  private static HashMap<String, String> readAttributes(XmlPullParser parser) {
    HashMap<String, String> data = new HashMap<String, String>();
    int count = parser.getAttributeCount();
    if (count > 0) {
      int i = 0;
      while (i < count) {
        String name = parser.getAttributeName(i);
        data.put(name, parser.getAttributeValue(null, name));
        i++;
      }
    }
    return data;
  }

  public static String getName(HashMap<String, Object> data, String key) {
    return getValue(data, key, "name");
  }

  public static String getName(HashMap<String, Object> data, String key,
    String value) {
    return getAttrValue(data, key, value, "name");
  }

  /**
   * nextText leaves the parser on the item's END_TAG, so the main loop's next() moves past it and
   * that end tag never reaches the switch.
   */
  private static String readText(XmlPullParser parser)
    throws XmlPullParserException, IOException {
    String data = parser.nextText();
    if (parser.getEventType() != XmlPullParser.END_TAG) {
      parser.nextTag();
    }
    return data;
  }

  /**
   * Returns the root map, or null if parsing throws; the stream is closed in every case.
   */
  private static HashMap<String, Object> parseXml(InputStream inStream) {
    XmlPullParser parser = Xml.newPullParser();
    try {
      parser.setInput(inStream, "utf-8");
      int eventType = parser.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        // getDepth is 1 at the root element's tags, 2 at section tags and 3 at item tags.
        int depth = parser.getDepth();
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            if (depth == 1) {
              // Each root element starts a fresh map, so maps returned by earlier parses are not
              // changed.
              root = new HashMap<String, Object>();
            } else if (depth == 2) {
              keyMap = new HashMap<String, Object>();
              valueMap = new HashMap<String, HashMap<String, String>>();
              // A section without a key attribute is stored under the null key.
              currentKey = parser.getAttributeValue(null, "key");
              keyMap.put("key", readAttributes(parser));
            } else if (depth == 3) {
              // Items with the same value attribute overwrite each other, and the text stored as
              // "name" replaces any attribute called name.
              String key = parser.getAttributeValue(null, "value");
              HashMap<String, String> data = readAttributes(parser);
              data.put("name", readText(parser));
              valueMap.put(key, data);
            }
            break;
          case XmlPullParser.END_TAG:
            if (depth == 1) {

            } else if (depth == 2) {
              // The section joins root only at its end tag, after all its items are in valueMap.
              keyMap.put("val", valueMap);
              root.put(currentKey, keyMap);
            }
            break;
          case XmlPullParser.TEXT:
            break;
        }
        eventType = parser.next();
      }
      return root;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        inStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Returns the section's own attribute map from inside data, not a copy, or a new empty map when
   * data is null or lacks the section.
   */
  private static HashMap<String, String> getSection(
    HashMap<String, Object> data, String key) {
    HashMap<String, Object> nodData = new HashMap<String, Object>();
    if (data != null && data.containsKey(key)) {
      nodData = (HashMap<String, Object>) data.get(key);
    }
    HashMap<String, String> nSection = new HashMap<String, String>();
    if (nodData.containsKey("key")) {
      nSection = (HashMap<String, String>) nodData.get("key");
    }
    return nSection;
  }

  /**
   * Returns the section's item map from inside data, with the same empty-map fallback.
   */
  private static HashMap<String, HashMap<String, String>> getValueSection(
    HashMap<String, Object> data, String key) {
    HashMap<String, Object> nodData = new HashMap<String, Object>();
    if (data != null && data.containsKey(key)) {
      nodData = (HashMap<String, Object>) data.get(key);
    }
    HashMap<String, HashMap<String, String>> nSection = new HashMap<String, HashMap<String, String>>();
    if (nodData.containsKey("val")) {
      nSection = (HashMap<String, HashMap<String, String>>) nodData.get("val");
    }
    return nSection;
  }

}
