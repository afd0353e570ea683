/*
 * Manages one printer: picks a transport from the address string, optionally runs an encrypted
 * challenge handshake, and builds label jobs as a list of command byte arrays. A job runs
 * startLabel first, which resets the list and may create a drawing canvas. Then addCommand calls
 * append commands built for deviceName, and printLabel renders any canvas, appends an end command
 * and hands the list to a sender chosen by the page-end mode. queryStatus and sendIdQuery exchange
 * request and reply commands over the same connection.
 */
package rego.printlib.printdeviceorganizer.controller;

import barcode.writer.BarcodeEncoder;

import android.util.Log;

import java.util.ArrayList;

import rego.printlib.core.command.CommandBuilder;
import rego.printlib.graphics.draw.DrawContext;
import rego.printlib.export.PageEndMode;
import rego.printlib.printdeviceorganizer.interacion.BluetoothConnection;
import rego.printlib.printdeviceorganizer.interacion.NetworkConnection;
import rego.printlib.printdeviceorganizer.interacion.PrinterTransport;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.UsbPrinterConnection;
import rego.printlib.transfer.PageDataSender;
import rego.printlib.transfer.PlainPrintJob;
import rego.printlib.transfer.PrintDataBuffer;
import rego.printlib.transfer.StartJobSender;

/**
 * 打印设备管理器
 */
public final class PrinterController {
	
	//fields
	String deviceName;
	//2: idle, 1: error
	private int state;
	/**
	 * Turns a command name plus optional integer arguments, text and encoding into bytes for
	 * deviceName; a null result is skipped or treated as failure by the callers here.
	 */
	private CommandBuilder commandBuilder;
	/**
	 * Created with a back-reference to this controller; consulted for which transports are
	 * allowed, the v2 handshake feature, command-set versions and the label size string.
	 */
	private PrinterCapabilities capabilities;
	/**
	 * Byte arrays queued between startLabel and printLabel; null until startLabel runs, and while
	 * null addCommand and printLabel return 0.
	 */
	private ArrayList pendingCommands;
	
	/**
	 * 条签打印机像
	 */
	public DrawContext labelImage;
	
	//当前连接
	private PrinterTransport connection;
	
	/**
	 * Starts idle with no transport and no job; connect and startLabel must follow before anything
	 * can be printed.
	 */
	public PrinterController(String deviceName) {
		state = 2;
		this.deviceName = deviceName;
		connection = null;
		
		commandBuilder = new CommandBuilder();
		capabilities = new PrinterCapabilities(this);
		pendingCommands = null;
	}
	
	//Take care of 'connect-then-send-cipher' challenge
	private boolean verifyChallenge() {
		// Returns true only when the printer sends 8 bytes whose double decryption, read backwards
		// from index 7, matches the first four challenge bytes; a short read, a mismatch, an
		// interrupt or an index error all give false.
		boolean pass = false;
		ChallengeCipher cipher = new ChallengeCipher();
		//ENQ: 0x1F, 0x0C, 0x1D, 0x2F, 0x3E
		final byte[] enq = {0x1f, 0x0c, 0x1d, 0x2f, 0x3e};
		
		byte[] request = new byte[8+enq.length];//enq + cipher_key
		byte[] challenge = new byte[8];//8 bytes taken from the current time
		long now = System.currentTimeMillis();
		// Bytes 0-3 take the low 32 bits of the current millisecond time, most significant first,
		// and bytes 4-7 repeat them.
		challenge[0] = (byte) ((now>>24)&0xFF); challenge[1] = (byte) ((now>>16)&0xFF);
		challenge[2] = (byte) ((now>> 8)&0xFF); challenge[3] = (byte) ((now)&0xFF);
		challenge[4] = (byte) ((now>>24)&0xFF); challenge[5] = (byte) ((now>>16)&0xFF);
		challenge[6] = (byte) ((now>> 8)&0xFF); challenge[7] = (byte) ((now)&0xFF);
		//encryption
		byte[] encrypted_challenge = new byte[8];
		cipher.encrypt(challenge, encrypted_challenge);
		byte[] encrypted_challenge2 = new byte[8];
		cipher.encrypt(encrypted_challenge, encrypted_challenge2);
		//build the Enq command
		for (int i=0; i<8; i++) {
			// The request is the 5 fixed bytes followed by the twice-encrypted challenge, while
			// the plain challenge is copied into cipher.key for the reply check below.
			request[i+enq.length] = encrypted_challenge2[i];
			cipher.key[i] = challenge[i];
		}
		for (int i=0; i<enq.length; i++) request[i] = enq[i];
		//run questions
		final int expect_bytes = 8;
		byte[] response = new byte[expect_bytes];
		byte[] plainsgn = new byte[8];
		byte[] cipher_sgn = new byte[8];
		try {
			//determine cipher response valid.
			connection.write(request, 0, request.length);
			Log.d("REGOLIB", BarcodeEncoder.toHex(request, request.length));
			Thread.sleep(100);
			if (connection.readFully(response, expect_bytes)!=expect_bytes) return pass;
			cipher.decrypt(response, plainsgn);
			cipher.decrypt(plainsgn, cipher_sgn);
			//compare the result
			for (int x=0; x<4; x++) {
				if (cipher.key[x] != cipher_sgn[(7-x)]) {
					return pass;
				}
			}
			pass = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(IndexOutOfBoundsException e) {	
			e.printStackTrace();
		}
		return pass;
	}
	
	/**
	 * 断开连接
	 * @return 操作结果
	 */
	final public  int disconnect() {
		// Returns 0 when nothing is connected, otherwise the transport's own result; the reference
		// is cleared even if closing fails.
		int result = 0;
		if (connection != null) {
			result = connection.disconnect();
			connection = null;
		}
		return result;
	}
	
	/**
	 * 尝试查询打印机设置的指定ID
	 * @param idA ID位段
	 * @param idB ID位段
	 * @param idC ID位段
	 * @param idD ID位段
	 * @return 操作结果
	 */
	final public int sendIdQuery(int idA, int idB, int idC, int idD) {
		// Returns 2 when the reply matches, 1 when there is no connection, the command cannot be
		// built or the write fails, and otherwise whatever queryStatus returns (0, 1 or 3).
		if (connection == null) return 1;
		
		Integer[] ids = {idA, idB, idC, idD};
		byte[] req = commandBuilder.build(deviceName, "id", ids, null, null);
		
		// For ids 1, 2, 3, 4 this is "55341234"; the reply is turned into the same kind of decimal
		// string below and searched for it.
		String expectedId = "5534"+ ids[0]+ids[1]+ids[2]+ids[3];
		String prsId = "";
		
		//response
		if (req != null) {
			//run questions
			byte[] rsp = new byte[14];
			// After a non-idle result, one read first takes and discards whatever is already
			// waiting.
			if (state != 2) {
				connection.read(rsp);
			}
			
			state = connection.write(req, 0, req.length);
			if (state > 0) {
				state = connection.read(rsp);
				// Each byte is appended as its signed decimal value, so 0x35 adds "53", 0xF0 adds
				// "-16" and an unfilled byte adds "0".
				for (int i=0; i< 14; i++) {
					prsId = prsId + rsp[i];
				}
				if (prsId.contains(expectedId)) {
					state = 2;
					return 2;
				} else {
					return (state = this.queryStatus());
				}
			} else {				
				state = 1;
			}
		} else {
			state = 1;
		}
		return 1;
	}
	
	/**
	 * 连接到打印设备
	 * @param address 设备描述。各种连接方式的连接字段格式如下:<br/>
	 * <ul>
	 * <li>USB设备:设备描述中包含usb即可</li>
	 * <li>网口连接:IP:port</li>
	 * <li>蓝牙设置:蓝牙MAC地址或设备名</li> 
	 * <li>串口连接:设备节点:波特率</li>
	 * </ul>
	 * @return 返回值为以下几种码：<br/>
	 *  1 - 连接成功<br/>
	 *  0 - 连接失败<br/>
	 *   
	 */
	final public int connect(String address) {
		int opResult = 0;
		// Any earlier transport is closed and dropped first, so an unsupported type leaves
		// connection null.
		disconnect();
		//0: bluetooth, 1: ethernet, 2: usb, 3: serial
		int connType = 0;
		if (address.contains("usb") || address.contains("USB") ) {
			connType = 2;
		} else
			if (address.contains("/dev") || address.contains("/DEV")) {
				connType = 3;
			} else {
				//address in "ip:port" format ?
				int dot_num = 0, colon_count = 0;
				for (int i=0 ;i<address.length(); i++) {
					if (address.charAt(i) == '.') dot_num++;
					if (address.charAt(i) == ':') colon_count++;
				}
				if( dot_num == 3 && colon_count == 1 ) {
					connType = 1;
				}
			}
		// A type the capabilities do not allow creates no transport, so opResult stays 0.
		switch(connType) {
		case 2:
			if (capabilities.supports("usb")) connection = new UsbPrinterConnection();
			break;
		case 1:
			if (capabilities.supports("ethernet")) connection = new NetworkConnection();
			break;
		case 0:
			if (capabilities.supports("bluetooth")) connection = new BluetoothConnection();
			break;
		case 3:
			if (capabilities.supports("serial")) connection = new SerialPort();
			break;
		default:
			connection = null;
			break;
		}
		
		if (connection != null) {
			opResult = connection.connect(address);
		}
		
		// With the v2 feature a successful link still fails and is closed unless the challenge
		// handshake passes.
		if (opResult == 1) {
			//handle encrypted challenge is required.
			if ( capabilities.features.contains("v2") 
					&& verifyChallenge() == false ) {
					disconnect();
					return 0;
			}
		}
		
		return opResult;
	}
	
	/**
	 * 插入打印命令
	 * @param command 命令名
	 * @param args 打印参数
	 * @param text 命令后的文本
	 * @param encoding 文本编码
	 * @return 操作结果
	 */
	final public int addCommand(String command, Integer[] args, String text, String encoding) {
		// Returns 1 only when the command was built and queued.
		if (connection==null || command==null || pendingCommands==null) return 0;
		
		byte[] cmd = commandBuilder.build(deviceName, command, args, text, encoding);
		if (cmd != null) {
			pendingCommands.add(cmd);
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * 把打印数据发送到打印设备
	 * @param mode 打印模式
	 * @return 操作结果
	 */
	final public int printLabel(PageEndMode mode) {
		if (pendingCommands == null || connection == null
			|| !connection.isConnected()) {
			return 0;//not init
		}
		
		//如果有条签打印机像，先把像素数据表达成相应的打印命令
		if (labelImage != null) {
			//generate the PRINT_IMAGE command according to built-in commandset
			int labelPrinterCommandSet;
			// v1 wins, then v5, then v6, otherwise set 1; the canvas renders its pixels as one
			// command for that set.
			if (capabilities.hasVersion("v1")) {
				labelPrinterCommandSet = 1;
			} else {
				if (capabilities.hasVersion("v5")) {
					labelPrinterCommandSet = 5;
				} else {
					if (capabilities.hasVersion("v6")) {
						labelPrinterCommandSet = 6;
					} else {
						labelPrinterCommandSet = 1;
					}
				}
			}
			
			byte[] printpage_cmd = labelImage.render(labelPrinterCommandSet );
			if (printpage_cmd != null)   pendingCommands.add(printpage_cmd);
		}
		
		//发送结束命令到队列
		byte[] cmd = commandBuilder.build(deviceName,"labelend", null, null, null);
		// The end command goes last, after any rendered canvas.
		if (cmd != null) {
			pendingCommands.add(cmd);
		}
		
		PrintDataBuffer sender;
		// TM_NONE and any other mode send the list as is; the two DT modes use their own senders
		// over the same connection and list.
		switch (mode) {
		case TM_NONE:
			sender = new PlainPrintJob(connection, pendingCommands);
			break;
		case TM_DT_V1:
			sender = new PageDataSender(connection, pendingCommands);
			break;
		case TM_DT_V2:
			sender = new StartJobSender(connection, pendingCommands);
			break;
		default:
			sender = new PlainPrintJob(connection, pendingCommands);
			break;
		}
		//run the sender
		int result = 1;
		// Only a sender result of 0 counts as failure; the RG-DT1 sender returns 0 when every
		// packet went out.
		int sent = sender.execute(0);
		// The V1 code is inverted here, so a V1 result of 2 fails while a V2 or plain result of 2
		// succeeds.
		switch(mode == PageEndMode.TM_DT_V1 ? (sent == 0 ? 1 : 0) : sent) {
		//failed
		case 0:
			result = 0;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * 为打印的设计画布
	 * @param graphicsMode 打印模式:
	 * <ul>
	 * <li>true:使用图形画布打印</li>
	 * <li>false:直接发送页面开始命令</li>
	 * </ul>
	 * @param firstArg 前缀命令的第一个参,详细描述参考命令文档
	 * @param label_typeOrFullJobLen 前缀命令的第二个参数,详细描述参考命令文档
	 * @return 操作结果
	 */
	//graphicsMode-false: use printtext api. true: use printgraphic api all the way.
	final public int startLabel(boolean graphicsMode, int firstArg, int label_typeOrFullJobLen) {
		// Every call discards the previous canvas and queue, so commands added before it are lost;
		// it always returns 1.
		labelImage = null;
		pendingCommands = new ArrayList();
		// A second argument of 0 queues only the ASCII start command and creates no canvas,
		// whatever graphicsMode is.
		if (label_typeOrFullJobLen==0) {
			byte[] cmd = commandBuilder.build(deviceName, "labelstartascii", null, null, null);
			if (cmd != null) {
				pendingCommands.add(cmd);
			}
		} else
			if (graphicsMode) {
				byte[] cmd = commandBuilder.build(deviceName, "labelstartascii", null, null, null);
				if (cmd != null) {
					pendingCommands.add(cmd);
				}
				float canvasWidth =1, canvasHeight = 1;
				// labelSize is read as "width,height", so "60,40" gives canvasWidth 60 and
				// canvasHeight 40; without it both stay 1.
				if (capabilities.labelSize!=null) {
					String[] dims = capabilities.labelSize.split(",");
					canvasWidth = Float.parseFloat(dims[0]);
					canvasHeight = Float.parseFloat(dims[1]);
				}
				labelImage = DrawContext.create(firstArg, label_typeOrFullJobLen, canvasWidth, canvasHeight);
			} else {
				// Non-graphics mode passes both arguments to the page start command and leaves
				// labelImage null.
				Integer[] args = {firstArg, label_typeOrFullJobLen};
				byte[] cmd = commandBuilder.build(deviceName, "labelstartpage", args, null, null);
				if (cmd != null) {
					pendingCommands.add(cmd);
				}
			}
		return 1;
	}
	
	/**
	 * 向打印设备写入客户端生成的打印数据
	 * @param buffer 打印数据
	 * @param offset 数据区间的偏移量
	 * @param count 数据量
	 * @return 操作结果
	 */
	final public int writeRaw(byte[] buffer, int offset, int count) {
		// Writes straight to the transport, outside any queued job; connect must have succeeded
		// first.
		return connection.write(buffer, offset, count);
	}
	
	/**
	 * 查询打印机状态
	 * @return 0 - 状态正常, 1 - 操作失败, 3 - 返回值不匹配
	 */
	final public int queryStatus() {
		// Sends the status command and reads exactly as many bytes as the statusreply template
		// holds, e.g. a 4-byte template needs 4 bytes back.
		if (connection==null) return 1;
		
		byte[] req = commandBuilder.build(deviceName, "status", null, null, null);
		byte[] rsp = commandBuilder.build(deviceName, "statusreply", null, null, null);
		
		int status = 0;
		
		//response
		if (req != null && rsp != null) {
			//run questions
			byte[] confirm = new byte[rsp.length];
			
			if (connection.write(req, 0, req.length) <= 0) {
				status = 1;
			} else {
				status = 1;
				// A short or timed-out read keeps status 1, and a full read that differs in any
				// byte gives 3.
				if (connection.readFully(confirm, confirm.length)==confirm.length){
					status = 0;
					for (int i=0; i<rsp.length; i++) {
						if (rsp[i] != confirm[i]) {
							status = 3;
							break;
						}
					}
				}
			}
		} else {
			status = 1;
		}
		return status;
	}
}
