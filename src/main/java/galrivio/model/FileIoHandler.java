package galrivio.model;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import galrivio.resources.messages.Messages;
import galrivio.util.XMLHelpers;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads and writes question files (<code>.iez</code>): XML documents with the root element
 * <code>lim-data</code> holding one <code>question</code> element per question, as written by
 * {@link EditQuestionTableModel#storeInDocument()}.
 */
public class FileIoHandler {

	/** the root element of a question file */
	private static final String ROOT_ELEMENT = "lim-data";

	// logging
	private static final Logger log = Logger.getLogger("galrivio.io");

	/**
	 * No instances; only the static methods are used.
	 */
	private FileIoHandler() {
	}

	/**
	 * Reads the questions of a file and appends them to a model.
	 * 
	 * @param file
	 *            the question file
	 * @param model
	 *            the model the questions are appended to
	 * @throws PartialFileAccessException
	 *             if the file was read but some of its questions could not be imported; the
	 *             others were appended
	 * @throws FileAccessException
	 *             if the file cannot be read, is not XML or is not a question file; nothing was
	 *             appended
	 */
	public static void readFromFile(File file, EditQuestionTableModel model)
			throws FileAccessException {
		Document doc;
		try {
			doc = XMLHelpers.readDocument(file);
		} catch (SAXException e) {
			// A parse failure means the content is not XML, whatever its file name.
			throw failure(Messages.getString("FileIoHandler.notXmlFile"), file, e);
		} catch (IOException e) {
			// The IOException's own message fills the placeholder, so the user sees the underlying
			// reason.
			throw failure(MessageFormat.format(Messages.getString("FileIoHandler.cannotReadFile"),
					e.getMessage()), file, e);
		}
		// checked here, so that a file of another kind adds nothing to the model
		if (!ROOT_ELEMENT.equals(doc.getDocumentElement().getTagName()))
			throw failure(Messages.getString("FileIoHandler.notQuestionFile"), file, null);
		// A false result leaves the questions that could be read in the model; only the partial
		// failure is reported.
		if (!model.importFrom(doc)) {
			String message = Messages.getString("FileIoHandler.someQuestionsNotRead");
			log.error(message + " (" + file + ")");
			// Logged here rather than through failure, because no single exception caused it, so
			// there is no cause to pass.
			throw new PartialFileAccessException(message);
		}
	}

	/**
	 * Writes all questions of a model to a file, replacing its content.
	 * 
	 * @param model
	 *            the model holding the questions
	 * @param file
	 *            the question file
	 * @throws FileAccessException
	 *             if the file cannot be written
	 */
	public static void storeToFile(EditQuestionTableModel model, File file)
			throws FileAccessException {
		try {
			// An IllegalStateException from building or writing the document is reported like an
			// IO failure, so callers only handle FileAccessException.
			XMLHelpers.writeDocument(model.storeInDocument(), file);
		} catch (IOException | IllegalStateException e) {
			throw failure(MessageFormat.format(Messages.getString("FileIoHandler.cannotWriteFile"),
					e.getMessage()), file, e);
		}
	}

	/** Logs a failure with the file and returns the exception to throw. */
	private static FileAccessException failure(String message, File file, Exception cause) {
		// cause may be null, as for a file with the wrong root element; the log entry then has no
		// stack trace.
		log.error(message + " (" + file + ")", cause);
		// Returned, not thrown, so callers write "throw failure(...)" and the compiler sees that
		// the branch ends.
		return new FileAccessException(message, cause);
	}

	/**
	 * Thrown when a question file cannot be read or written; its message says why, for the user.
	 */
	public static class FileAccessException extends Exception {

		/**
		 * @param message
		 *            the reason, for the user
		 */
		public FileAccessException(String message) {
			super(message);
		}

		/**
		 * @param message
		 *            the reason, for the user
		 * @param cause
		 *            the exception that caused it
		 */
		public FileAccessException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Thrown when a question file was read but not all of its questions could be imported; the
	 * others were added.
	 */
	public static class PartialFileAccessException extends FileAccessException {

		/**
		 * @param message
		 *            the reason, for the user
		 */
		public PartialFileAccessException(String message) {
			// A subclass, so a catch of FileAccessException also catches it; catch this first to
			// tell a partial import apart.
			super(message);
		}
	}
}
