package galrivio.model;

import java.io.Serializable;
import java.net.Socket;

/**
 * Identifies a connected client by its IP address. While the preference
 * "allowMultipleConnections" is on, connections from one address differ by their port, so each
 * counts as a client of its own.
 */
public class ClientRecord implements Serializable {
	private String address;
	private int port;

	/** @param socket the client's connection */
	public ClientRecord(Socket socket) {
		address = socket.getInetAddress().getHostAddress();
		port = socket.getPort();
	}

	/**
	 * Reads the preference on every call, so equality follows its current value.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ClientRecord)) {
			return false;
		}
		ClientRecord other = (ClientRecord) o;
		// With multiple connections off, the address alone decides, so any second connection from
		// one address equals the first.
		return address.equals(other.address)
				&& (other.port == port || !ServerPreferences
						.getBooleanProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY));
	}

	/** Only the address, so records equal under either setting of the preference hash alike. */
	public int hashCode() {
		return address.hashCode();
	}

	public String toString() {
		return address + ":" + port;
	}
}
