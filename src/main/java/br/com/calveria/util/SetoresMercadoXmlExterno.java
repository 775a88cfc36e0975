/*
 * Reads the bundled raw XML resource of market sectors with a pull parser and builds a list of
 * Setor objects, each holding the SubSetor entries nested inside its element. carregar has to run
 * before getSetores returns parsed data, and each run replaces the list. XML and I/O errors are
 * logged and swallowed, so the list keeps whatever sectors were completed before the failure.
 */
package br.com.calveria.util;

import android.content.Context;

import br.com.calveria.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SetoresMercadoXmlExterno{
	private Context context;
	
	private List<Setor> setores;
	
	public List<Setor> getSetores() {
		return setores;
	}

	public void setSetores(List<Setor> setores) {
		this.setores = setores;
	}

	public SetoresMercadoXmlExterno(Context context) {
		this.context = context;
	}
	
	/**
	 * Walks the parser events once, matching tag names without regard to case. The current setor
	 * and subSetor are only appended to their parent list when their end tag is reached, so an
	 * element left unclosed is never added.
	 */
	public void carregar(){
		InputStream inputStream = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    XmlPullParser parser;
			parser = factory.newPullParser();
	
			inputStream = context.getResources().openRawResource(
					R.raw.setoresmercado);
	
			// auto-detect the encoding from the stream
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
	
			int eventType;
	
			eventType = parser.getEventType();
			Setor setor = null;
			SubSetor subSetor = null;
			// A fresh list is created on each call, after the resource has been opened, so a
			// failure to open it leaves the previous list in place.
			setores = new ArrayList<Setor>();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("setor")) {
					
					setor = new Setor();
					setor.setSubSetores(new ArrayList<SubSetor>());
				} else if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("nomesetor")) {
					
					setor.setNomeSetor(parser.nextText());
				} else if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("subsetor")) {
					
					subSetor = new SubSetor();
				} else if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("codigotiposubsetor")) {
					// Integer.parseInt throws NumberFormatException on non-numeric text, and
					// neither catch block below handles it, so it reaches the caller.
					subSetor.setCodigoTipoSubSetor(Integer.parseInt(parser.nextText()));
				} else if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("codigosubsetor")) {
					subSetor.setCodigoSubSetor(Integer.parseInt(parser.nextText()));
				} else if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("nomesubsetor")) {
					subSetor.setNomeSubSetor(parser.nextText());
				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equalsIgnoreCase("subsetor")) {
					setor.getSubSetores().add(subSetor);
				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equalsIgnoreCase("setor")) {
					setores.add(setor);
				} 
	
				// nextText leaves the parser on the element's END_TAG, so this call moves past it
				// and never revisits that end tag as a separate event.
				eventType = parser.next();
	
			}
		} catch (XmlPullParserException e) {
			ValeLog.e("Error 1", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			ValeLog.e("Error 2", e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, so the raw resource stream is released once
			// parsing stops.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
