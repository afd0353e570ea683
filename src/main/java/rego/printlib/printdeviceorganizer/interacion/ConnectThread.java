/*
 * Performs the blocking TCP connect for a NetworkConnection on its own thread, splitting
 * owner.address at the first colon into host and port. It connects with a 5 s timeout, sets a 1 s
 * read timeout, fills the owner's streams and sets connected last, which the owner's polling loop
 * waits on. Any failure, including a missing colon or a non-numeric port, leaves connected false.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

final class ConnectThread extends Thread {
	
	private NetworkConnection owner;
	
	ConnectThread(NetworkConnection owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		String connStr = owner.address;
		owner.connected = false;
		
		try {//create outputStream to socket
			if (connStr.indexOf(':')==-1) return;
			String ip = connStr.substring(0,connStr.indexOf(':'));
			String sPort = connStr.substring(connStr.indexOf(':')+1, connStr.length());
			int port = Integer.parseInt(sPort);
			if ( ip == null || sPort == null) return;
			//connect to printer
			InetSocketAddress dest = new InetSocketAddress(ip, port);
			owner.socket = new Socket();
			owner.socket.connect(dest, 5000);
			owner.socket.setSoTimeout(1000);
			owner.output = owner.socket.getOutputStream();
			owner.input = owner.socket.getInputStream();
			owner.address = connStr;
			owner.connected = true;
		} catch(SocketException e) {
			e.getMessage();//do nothing
		} catch(IndexOutOfBoundsException | IllegalArgumentException e) {
			e.printStackTrace();
		} catch(UnknownHostException e) {
			e.getMessage();//do nothing
		} catch(IOException e) {
			e.getMessage();//do nothing
		}
	}
}
