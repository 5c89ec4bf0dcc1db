package galrivio.test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import galrivio.net.message.ArtificialPayload;

/**
 * Tests and compares the amount of data needed to transmit various objects over a TCP socket.
 */
public class ObjectStreamTest {
	static ByteArrayOutputStream byteOutput;

	static ObjectOutputStream objectOutput;

	public static void testObject(String msg, Object obj) throws Exception {
		// Only the byte buffer is cleared; the object stream keeps its handle table, so class
		// descriptors written earlier are not written again.
		byteOutput.reset();
		// Each call passes a new instance, so the size reflects a new object, not a
		// back-reference.
		objectOutput.writeObject(obj);
		objectOutput.flush();
		if (msg == null)
			msg = "Object '" + obj + "'";
		// The first of each group of three includes the class descriptor; the later two show the
		// size of the instance alone.
		System.out.println(msg + ": " + byteOutput.size() + " bytes when serialized");
	}

	public static class SerObj implements Serializable {
		/*
		 * Add code to introduce some kind of state to be able to test that fields in the Object
		 * have no impact on the size.
		 */
	}

	public static void main(String[] args) throws Exception {

		byteOutput = new ByteArrayOutputStream();
		objectOutput = new ObjectOutputStream(byteOutput);

		// Flushing here captures only the stream header that the constructor writes, before any
		// object.
		objectOutput.flush();
		System.out.println("Object stream header: " + byteOutput.size());
		System.out.println();

		// Three identical calls show how the size falls once the class descriptor has been cached.
		testObject("ArtificialPayload(0)", new ArtificialPayload(0, 0));
		testObject("ArtificialPayload(0)", new ArtificialPayload(0, 0));
		testObject("ArtificialPayload(0)", new ArtificialPayload(0, 0));

		testObject("ArtificialPayload(1024)", new ArtificialPayload(0, 1024));
		testObject("ArtificialPayload(1024)", new ArtificialPayload(0, 1024));
		testObject("ArtificialPayload(1024)", new ArtificialPayload(0, 1024));

		testObject("ArtificialPayload(4096)", new ArtificialPayload(0, 4096));
		testObject("ArtificialPayload(4096)", new ArtificialPayload(0, 4096));
		testObject("ArtificialPayload(4096)", new ArtificialPayload(0, 4096));

		testObject("Serializable Object()", new SerObj());
		testObject("Serializable Object()", new SerObj());
		testObject("Serializable Object()", new SerObj());

		objectOutput.close();
		byteOutput.close();
	}
}
