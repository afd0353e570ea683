/*
 * Reads settings from one of three XML resources, chosen by target, using Android's pull parser.
 * getConfigValue returns one element's text and prefers a named group over "general".
 * getConfigValues gathers the first attribute of every element with a given name. Each call
 * reopens and closes the resource.
 */
package rego.printlib.config;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlConfigReader {
	
	/**
	 * Checked on every call: PT_COMMAND, PT_CONFIG and PT_PAGEMODE map to printcmd.xml,
	 * printconf.xml and pagecmd.xml under /assets/ on the classpath.
	 */
	public PrintTarget target = PrintTarget.PT_COMMAND;
	
	/**
	 * A "print" element's first attribute sets the current group until the next "print" element.
	 * In group par (case-insensitive), an element named key returns its text at once. In
	 * "general", a match only sets value and scanning goes on, so a par match anywhere wins.
	 * Example: general has w=8 and group A later has w=5, so par "A" and key "w" give 5. Returns
	 * null if neither group has key or parsing fails.
	 */
	public final String getConfigValue(String par, String key) {
		String value = null;
		String lastTag = null;
		
		String assetPath = "/assets/";
		XmlPullParser parser = null;
		InputStream is = null;
		
		switch (target) {
			case PT_COMMAND:
				assetPath = assetPath + "printcmd.xml";
				break;
			case PT_CONFIG:
				assetPath = assetPath + "printconf.xml";
				break;
			case PT_PAGEMODE:
				assetPath = assetPath + "pagecmd.xml";
				break;
		}
		
		try {
			is = this.getClass().getResourceAsStream(assetPath);
			parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if ("print".equals(tag)) {
							lastTag = parser.getAttributeValue(0);
						}
						if (lastTag != null) {
							if (lastTag.equalsIgnoreCase(par)) {
								// 指定分组中的值优先，直接返回
								if (key.equalsIgnoreCase(tag)) {
									return parser.nextText();
								}
							} else if (lastTag.equalsIgnoreCase("general")) {
								if (key.equalsIgnoreCase(tag)) {
									value = parser.nextText();
									break;
								}
							}
						}
					case XmlPullParser.END_TAG:
						tag = parser.getName();
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
		return value;
	}
	
	public final ArrayList<String> getConfigValues(String par, int key) {
		ArrayList<String> values = new ArrayList();
		
		String assetPath = "/assets/";
		XmlPullParser parser = null;
		InputStream is = null;
		
		switch (target) {
			case PT_COMMAND:
				assetPath = assetPath + "printcmd.xml";
				break;
			case PT_CONFIG:
				assetPath = assetPath + "printconf.xml";
				break;
			case PT_PAGEMODE:
				assetPath = assetPath + "pagecmd.xml";
				break;
		}
		
		try {
			is = this.getClass().getResourceAsStream(assetPath);
			parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// This match is case-sensitive, unlike getConfigValue. Values keep
						// document order, and entries found before a parse error are still
						// returned.
						if (tag.equals(par)) {
							values.add(parser.getAttributeValue(0));
						}	
					case XmlPullParser.END_TAG:
						tag = parser.getName();
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
		return values;
	}
}
