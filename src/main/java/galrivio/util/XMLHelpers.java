package galrivio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers for DOM documents: creating, reading and writing them with the XML parser and
 * transformer of the Java platform. Files are written in UTF-8 and indented.
 */
public class XMLHelpers {

	/**
	 * Only static helpers; no instances.
	 */
	private XMLHelpers() {
	}

	/**
	 * Creates a new, empty document with a root element of the given name.
	 * 
	 * @param rootName
	 *            the tag name of the root element
	 * @return the new document
	 */
	public static Document createNewDocument(String rootName) {
		Document doc = newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	/**
	 * Reads a document from a file.
	 * 
	 * @param file
	 *            the file to read
	 * @return the document
	 * @throws IOException
	 *             if the file cannot be read
	 * @throws SAXException
	 *             if the file is not well-formed XML
	 */
	public static Document readDocument(File file) throws IOException, SAXException {
		DocumentBuilder builder = newDocumentBuilder();
		// Reports fatal errors by throwing them instead of printing them to the console.
		builder.setErrorHandler(new DefaultHandler());
		// The default factory neither validates nor handles namespaces, so prefixed names stay
		// plain tag names.
		return builder.parse(file);
	}

	/**
	 * Writes a document to a file, in UTF-8 and indented. An existing file is replaced.
	 * 
	 * @param doc
	 *            the document to write
	 * @param file
	 *            the file to write to
	 * @throws IOException
	 *             if the file cannot be written
	 */
	public static void writeDocument(Document doc, File file) throws IOException {
		// Opening truncates an existing file at once, before anything is transformed. A file that
		// cannot be opened fails here with FileNotFoundException.
		OutputStream out = new FileOutputStream(file);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The namespaced key sets two spaces per level for the JDK's Apache-derived
			// transformer; INDENT alone does not set the width.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			// Callers only handle IOException; the cause stays attached for the stack trace.
			throw new IOException(e.getMessage(), e);
		} finally {
			// Closed in finally, so the file is released when transforming fails as well.
			out.close();
		}
	}

	/** The platform's document builder; its default configuration is always available. */
	private static DocumentBuilder newDocumentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
