/*
 * Callback pair invoked when a client connects and when it disconnects.
 */
package galrivio.control;

import galrivio.model.ClientRecord;

public interface ClientEventListener {
	public void clientConnected(ClientRecord clientRecord);

	public void clientDisconnected(ClientRecord clientRecord);
}
