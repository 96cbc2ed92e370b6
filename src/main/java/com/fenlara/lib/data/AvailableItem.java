/*
 * Holds one availability entry read from XML: an id, an agg value, the raw stato text and the
 * AvailableView status that stato maps to. XMLBuilder wraps a Reader, and build runs a SAX parse
 * with a new content handler and returns that handler's list. The handler creates an item at each
 * opening impianto or pista tag. It fills id, stato and agg from the trimmed text of their closing
 * tags, and adds the item to the list at the item's own closing tag.
 */
package com.fenlara.lib.data;

import android.util.Log;

import com.fenlara.lib.widget.AvailableView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AvailableItem {
	
	private static final String TAG = AvailableItem.class.getSimpleName();
	
	public String id, agg;
	
	public TYPE actualType = TYPE.impianti;
	
	private String stato = "...";
	
	public AvailableView.AVAILABILITY_STATUS availabilityStatus = AvailableView.AVAILABILITY_STATUS.NO_VALUE;
	
	public String getStato() {
		return stato;
	}

	public void setStato(String stato) {
		this.stato = stato;
		try { 
			// The text is read as an ordinal index, so "0" selects the first AVAILABILITY_STATUS
			// constant and "2" the third; non-numeric text is logged and leaves the previous
			// status, NO_VALUE by default.
			availabilityStatus = AvailableView.AVAILABILITY_STATUS.values()[Integer.parseInt(this.stato)]; 
		} catch (NumberFormatException e) { 
			M2ALog.e(TAG, Log.getStackTraceString(e)); 
		}
	}
	
	enum TYPE {
		impianti, piste
	};

	// ---------------------------------------------------
	// Things for parsing XML availability contents
	// ---------------------------------------------------
	public static class XMLBuilder {
		protected Reader reader;
		protected List<AvailableItem> result;
		protected AvailableXMLParserContentHandler handler;

		
		public XMLBuilder(Reader r) {
			this.reader = r;
		}
	
		/**
		 * Create a result list of AvailableItem from the reader.
		 * 
		 * @throws ParserConfigurationException
		 * @throws IOException
		 * @throws SAXException
		 */
		@SuppressWarnings("unchecked")
		public <T extends AvailableItem> List<T> build()
				throws ParserConfigurationException, SAXException, IOException {
			// Standard SAX Parsing with the default handler
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A new handler per build gives each call its own result list; the field keeps the
			// last handler.
			handler = new AvailableXMLParserContentHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(reader));
			return (List<T>) ((AvailableXMLParserContentHandler) xr.getContentHandler()).result;
		}
		
		/**
		 * SAX XML Parser to convert the availability XML contents
		 * into a list of AvailableItem
		 */
		public class AvailableXMLParserContentHandler extends DefaultHandler {
			public List<AvailableItem> result = new ArrayList<AvailableItem>();
			
			private AvailableItem item;

			private String currentValue;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// Reset at every opening tag, so text gathered for one element never carries into
				// the next.
				currentValue = "";
				switch (qName) {
				case "impianto":
					item = new AvailableItem();
					item.actualType = TYPE.impianti;
					break;
				case "pista":
					item = new AvailableItem();
					item.actualType = TYPE.piste;
				default:
					break;
				}
			}
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// SAX may split one text node over several calls, so chunks are appended rather
				// than replaced.
				currentValue += new String(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// Trimming drops indentation and line breaks around values, e.g. stato text "  1 "
				// becomes "1" before setStato parses it.
				currentValue = currentValue.trim();
				switch (qName) {
				case "impianto":
					// Items are added at their closing tag, after their child tags have set the
					// fields, so the list keeps document order.
					result.add(item);
					break;
				case "pista":
					result.add(item);
					break;
				case "id":
					item.id = currentValue;
					break;
				case "stato":
					item.setStato(currentValue);
					break;
				case "agg":
					item.agg = currentValue;
					break;
				default:
					break;
				}
			}
		}
	}

	
}
