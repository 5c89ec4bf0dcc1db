package galrivio.net.message;

import java.io.Serializable;

/**
 * Tells a client why the server closes its connection.
 */
public class DisconnectMessage implements Serializable {
	private String reason;

	/** @param reason the reason, shown to the student */
	public DisconnectMessage(String reason) {
		// Nothing here rejects null; toString then shows "DisconnectMessage[null]".
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	public String toString() {
		return "DisconnectMessage[" + reason + "]";
	}
}
