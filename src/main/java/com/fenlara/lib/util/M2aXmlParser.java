package com.fenlara.lib.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps an XmlPullParser and keeps the input stream it reads. The caller closes it with
 * closeStream.
 */
public class M2aXmlParser {
	
	/**
	 * These mirror the XmlPullParser event codes, so callers can compare event types without
	 * importing it.
	 */
	public static final int START_DOCUMENT = XmlPullParser.START_DOCUMENT;
	public static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
	public static final int START_TAG = XmlPullParser.START_TAG;
	public static final int END_TAG = XmlPullParser.END_TAG;
	private XmlPullParser parser;
	private InputStream input;
	
	/**
	 * Instances come only from M2aXmlBuilder.build, which always sets the input.
	 */
	private M2aXmlParser()
	{
		parser = Xml.newPullParser();
	}
	
	public void closeStream () throws IOException
	{
		if ( input != null )
		{
			input.close();
		}	
	}
	
	
	/*Returns the value of the given attribute of the current tag*/
	public String getAttributeValue(String namespace, String name)
	{
		return parser.getAttributeValue(namespace, name);
	}
	
	/*Returns the type of the current event: START_TAG, END_TAG, TEXT, etc.
	 * throws  XmlPullParserException - If parsing error occurs.*/
	public int getEventType () throws XmlPullParserException
	{
		return parser.getEventType();
	}
	
	/*Returns the next text event in the input, it is also reported as an
	 * output
	 * Throws IOException - on I/O error 
	 * XmlPullParseException - in case of malformed input*/
	public String nextText () throws IOException, XmlPullParserException
	{
		return parser.nextText();
	}
	
	
	/*SetInput for elements
	 * Throws XMLPullParserException if a parsing error occurs*/
	private void setInput(InputStream input, String inputEncoding) throws XmlPullParserException
	{
		parser.setInput(input, inputEncoding);
	}

	/*Returns the name of the head (aka the current element) (aka path)
	 * Rreturns the name of the current element or null if the event type is text,
	 * start of document, end of document*/
	public String getName ()
	{
		return parser.getName();
	}
	/*Returns the next event in the input, it is also reported as an
	 * output
	 * Throws IOException - on I/O error 
	 * XmlPullParseException - in case of malformed input*/
	public int next() throws IOException, XmlPullParserException
	{
		return parser.next();
	}
	
	/*Returns an instance of an XmlParser
	 * Throws XmlPullParseException - if the input can't be set*/

	
	public static class M2aXmlBuilder {
		public static M2aXmlParser build ( InputStream input ) throws XmlPullParserException {
			M2aXmlParser p = new M2aXmlParser ();
			p.input = input;
			// A null encoding lets the parser detect it from the XML declaration or a byte order
			// mark.
			p.setInput(p.input, null); 
			return p;
		}
	}
}
