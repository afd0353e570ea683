/*
 * Connects to an already paired Bluetooth printer over an RFCOMM socket using the standard Serial
 * Port Profile UUID, and serves the PrinterTransport read, write and disconnect calls through its
 * streams. connect looks the target up among bonded devices by name or MAC. read and readFully
 * poll the input stream for up to about one second. The adapter is fetched once and shared by
 * every instance.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public final class BluetoothConnection extends PrinterTransport {
	
	private static BluetoothAdapter adapter = null;
	
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothDevice remoteDevice;
	private BluetoothSocket socket;

	
    public BluetoothConnection() {
    	this.connected = false;
    	initAdapter();
	}
    
	/**
	 * Lists bonded devices as strings of the form "name,address;"; the list is empty when there is
	 * no Bluetooth adapter.
	 */
	public static ArrayList getPairedDevices() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		ArrayList devicesList = new ArrayList();
		if ( mBluetoothAdapter != null ) {
	    	//Get a set of currently paired devices
			Set<BluetoothDevice> pairedDevices =  mBluetoothAdapter.getBondedDevices();
			//Get paired bluetooth device names and addresses
			String deviceName;
			for( BluetoothDevice device: pairedDevices) {
			    deviceName = device.getName() + "," +device.getAddress() + ";";
			    devicesList.add(deviceName);
			}
		}
		return devicesList;
	}
	
	/**
	 * True only when an adapter exists and is enabled; the constructor ignores the result, so
	 * connect checks it again.
	 */
	private static boolean initAdapter() {
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return ( adapter != null && adapter.isEnabled());
	}
	
	@Override
	public final int connect(String connStr) {
		// An instance that is already connected returns 1 without reconnecting.
		if (!this.connected) {
			try {
				//query the bond of the Bluetooth
				//set up a socket for communications if a printer device is located.
				String address = null;
				if (adapter != null) {
					Set<BluetoothDevice> bondedPrinterList = adapter.getBondedDevices();
					if(bondedPrinterList.size()>0) {
						for(BluetoothDevice btd : bondedPrinterList) {
							// The match ignores case against both the device name and its MAC
							// address.
							if (connStr.equalsIgnoreCase(btd.getName()) || btd.getAddress().equalsIgnoreCase(connStr)) {
								address = btd.getAddress();
								break;
							}
						}
					}
				}
				// An unmatched name, a missing or disabled adapter, or an invalid address ends in
				// 0, and discovery is cancelled in every case.
				if (address==null) throw new IOException();
				//set up the client socket
				if (!initAdapter()) throw new IOException();
				remoteDevice = adapter.getRemoteDevice(address);
				socket = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);
	
			} catch (IllegalArgumentException e) {
				return 0;
			} catch (IOException e) {
				return 0;
			} finally {
				if (adapter != null) adapter.cancelDiscovery();
			}
			//try connect to printer
			try {
				// If the socket connect fails, the socket is closed and the result is 0.
				socket.connect();
				input = socket.getInputStream();
				output = socket.getOutputStream();
				this.connected = true;
			} catch (IOException ex) {
				this.connected = false;
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		return (this.connected == true ? 1 : 0);
	}

	@SuppressWarnings("resource")
	@Override
	public final int read(byte[] rsp) {
		int readed = 0, tryTimes=0;
		try{
			//wait at most one second.
			while( ( readed = input.available() ) == 0 ) {//poll until data is available.
					if (tryTimes < 10) {
						tryTimes++;//try to read 10 times
						Thread.sleep(100);
					} else {
						break;
					}
			}
			// Returns 0 after ten empty polls, otherwise one read of at most rsp.length bytes,
			// which may be fewer than the buffer holds.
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
	public final int readFully(byte[] rsp, int expect) {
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
				// tryTimes is never reset, so the ten 100 ms polls are shared over the whole call;
				// if 5 of 8 expected bytes arrive and then nothing, the result is 0, not 5.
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
		// Returns count after a successful stream write and 0 after an IOException, without
		// flushing.
		int written = 0;
		try {
			output.write(buffer, offset, count);
			written = count;
		} catch(IOException e) {
			e.printStackTrace();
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
		//do check before internal resource close
		try {
			// Returns 1 when not connected too; 0 only if closing the socket throws, in which case
			// connected stays true.
			if (this.connected) {
				socket.close();
				this.connected = false;
			}
		} catch (IOException e) {
			return 0;
		}
		return 1;
	}
}
