package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Instaces implementing this Interface get data from Tcp/ip Connection.
 */
public interface ITcpDataListener {
	
	/**
	 * Called when new data is recived from Connection. 
	 * @param xmlData the received data
	 */
	void XMLDataChanged(IXMLElement xmlData);
	
	/**
	 * Means that the connection is closed.
	 */
	void ConnectionClosed();
	
}
