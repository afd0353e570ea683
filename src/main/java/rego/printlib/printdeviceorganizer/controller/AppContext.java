package rego.printlib.printdeviceorganizer.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import rego.printlib.config.PrintTarget;
import rego.printlib.config.XmlConfigReader;
import rego.printlib.graphics.draw.DrawContext;

/**
 * 打印机句柄管理：每个连接的打印机一个句柄
 */
public final class AppContext {

	/**
	 * The context of the last regoPrinter made; the USB connection gets its UsbManager from it.
	 */
	public static Context context;

	/**
	 * The printer models named in /assets/printconf.xml.
	 */
	public static ArrayList<String> supportedPrinters = readSupportedPrinters();

	private final HashMap<Integer, PrinterController> controllers = new HashMap<Integer, PrinterController>();
	private int lastHandle = 0;

	private static ArrayList<String> readSupportedPrinters() {
		XmlConfigReader reader = new XmlConfigReader();
		reader.target = PrintTarget.PT_CONFIG;
		return reader.getConfigValues("printer", 0);
	}

	/**
	 * @return the handle of the connected printer, 0 when it could not be connected
	 */
	public int connectDevices(String model, String address) {
		PrinterController controller = new PrinterController(model);
		if (controller.connect(address) != 1) {
			return 0;
		}
		controllers.put(++lastHandle, controller);
		return lastHandle;
	}

	public PrinterController getController(int handle) {
		return controllers.get(handle);
	}

	/**
	 * @return the label page that CON_PageStart began in graphics mode, null without one
	 */
	public DrawContext getDrawContext(int handle) {
		PrinterController controller = controllers.get(handle);
		return controller == null ? null : controller.labelImage;
	}

	/**
	 * @return 1 when closed, 0 for an unknown handle or a failed close
	 */
	public int closeDevices(int handle) {
		PrinterController controller = controllers.remove(handle);
		return controller == null ? 0 : controller.disconnect();
	}
}
