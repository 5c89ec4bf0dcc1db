package galrivio.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SessionManager {
	
	/**
	 * Its class name and fields define the first object of the file format. Changing them changes
	 * its default serialVersionUID, and older files then no longer read as session files.
	 */
	private static class SessionHeader implements Serializable {
		public String version = "1.0";
	}

	public static void saveSession(File destFile, Session session) throws IOException {
		// We have 2 parts. One part is a header that carries the file format version.
		// The second part is the Session itself.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(destFile));
		try {
			oos.writeObject(new SessionHeader());
			// Write out the Session:
			oos.writeObject(session);
		} finally {
			// Close the output stream, also after a failed write:
			oos.close();
		}
		// Reached only when both objects were written and the stream closed without an exception.
		session.wasSaved();
	}
	
	public static Session loadSession(File srcFile) throws IOException, ClassNotFoundException {
		FileInputStream in = new FileInputStream(srcFile);
		try {
			ObjectInputStream ois = new ObjectInputStream(in);
			SessionHeader header = (SessionHeader) ois.readObject();
			return (Session) ois.readObject();
		} finally {
			// closed also when the file is no session file
			in.close();
		}
	}
	
	public static boolean isSessionFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(in);
			// Only the header is read. Any failure, including a missing file, gives false.
			SessionHeader header = (SessionHeader) ois.readObject();
			return true;
		} catch(Exception e) {
			return false;
		} finally {
			try { if (in != null) in.close(); } catch(Exception ignore) {}
		}
	}

}
