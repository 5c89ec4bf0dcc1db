package galrivio.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SessionManager {
	
	private static class SessionHeader implements Serializable {
		public String version = "1.0";
	}

	public static void saveSession(File destFile, Session session) throws IOException {
		// We have 2 parts. One part is a header that carries the file format version.
		// The second part is the Session itself.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(destFile));
		oos.writeObject(new SessionHeader());
		// Write out the Session:
		oos.writeObject(session);
		// Close the output stream:
		oos.close();
		session.wasSaved();
	}
	
	public static Session loadSession(File srcFile) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(srcFile));
		SessionHeader header = (SessionHeader) ois.readObject();
		Session session = (Session) ois.readObject();
		ois.close();
		return session;
	}
	
	public static boolean isSessionFile(File file) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			SessionHeader header = (SessionHeader) ois.readObject();
			try { ois.close(); } catch(Exception ignore) {}
			return true;
		} catch(Exception e) {
			return false;
		}
	}

}
