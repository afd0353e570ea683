package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.Socket;

public final class NetworkConnection extends PrinterTransport {
	
	Socket socket;
	public String address;
	private ConnectThread connectThread;

    public NetworkConnection() {
    	this.connected = false;
	}
	
	/**
	 * The socket is opened on ConnectThread. This waits up to 100 × 50 ms ≈ 5 s, matching the
	 * thread's connect timeout.
	 */
	@Override
	public final int connect(String address) {
		// 在单独线程中建立网络连接
		this.address = address;
		connectThread = new ConnectThread(this);
		connectThread.start();
		for(int x=0; x< 100; x++) {//wait at most 5sec. to connect
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (this.connected) return 1;
		}
		return 0;
	}

	@SuppressWarnings("resource")
	@Override
	public final int read(byte[] rsp) { //just try to read some bytes
		int readed = 0, tryTimes = 0;
		try{
			while( ( readed = input.available() ) == 0 ) {//poll until data is available.
				//try 10 times to read data, at most one second.
				if ( tryTimes < 10) {
					tryTimes++;
					Thread.sleep(100);
				} else {
					break;
				}
			}
			// Reads up to rsp.length bytes in one call. Returns 0 after about one second without
			// data or on IOException.
			readed = readed == 0 ? 0 : input.read(rsp, 0, rsp.length);
		} catch(IOException e) {
			readed = 0;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return readed;
	}
	@SuppressWarnings("resource")
	@Override
	public final int readFully(byte[] rsp, int expect) { //try to read expected bytes
		int bytesRead = 0;
		int reads = 0;
		int tryTimes=0;
		try{
			while(true) {
				//wait at most one second.
				while( (reads = input.available() ) == 0 ) {//poll until data is available.
						if (tryTimes < 10) {
							tryTimes++;//try to read 10 times
							Thread.sleep(100);
						} else {
							break;
						}
				}
				if (reads == 0) {
					return 0;//no data
				}
				reads = input.read(rsp, bytesRead, expect-bytesRead);
				bytesRead+=reads;
				if (bytesRead == expect) {
					return (bytesRead);//number of bytes read.
				}
			}
		} catch(IOException e) {
			//do nothing
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bytesRead;
	}
	
	@Override
	public final int write(byte[] buffer, int offset, int count) {
		int written = 0;
		try {
			output.write(buffer, offset, count);
			// Flushed on every write so the bytes go out immediately.
			output.flush();
			written = count;
		} catch(IOException e) {
			written = 0;
		}
		return written;
	}

	@Override
	public final boolean isConnected() {
		return this.connected;
	}
	
	@Override
	public final int disconnect() {
		// Streams close before the socket. Any IOException returns 0.
		try {
			output.close();
			input.close();
			socket.close();
			address = null;
			this.connected = false;
		} catch (IOException e) {
			return 0;
		}
		return 1;
	}
}
