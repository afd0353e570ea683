package rego.printlib.printdeviceorganizer.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rego.printlib.config.PrintTarget;
import rego.printlib.config.XmlConfigReader;

/**
 * What a printer model supports, from /assets/printconf.xml: the model's own group first, then
 * general.
 */
final class PrinterCapabilities {

	/**
	 * The model's feature list, such as the command set versions v1, v5, v6.
	 */
	final List<String> features;
	/**
	 * "width,height", or null when the model gives none.
	 */
	final String labelSize;

	private final XmlConfigReader configReader = new XmlConfigReader();
	private final String model;

	PrinterCapabilities(PrinterController controller) {
		model = controller.deviceName;
		configReader.target = PrintTarget.PT_CONFIG;
		String featureList = configReader.getConfigValue(model, "features");
		features = featureList == null ? new ArrayList<String>()
				: Arrays.asList(featureList.trim().split("\\s*,\\s*"));
		labelSize = configReader.getConfigValue(model, "labelsize");
	}

	/**
	 * @param connection usb, ethernet, bluetooth or serial
	 */
	boolean supports(String connection) {
		return "1".equals(configReader.getConfigValue(model, connection));
	}

	boolean hasVersion(String version) {
		return features.contains(version);
	}
}
