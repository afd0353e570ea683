/*
 * Turns a printer command template looked up by key and subKey into bytes. A quoted template
 * becomes a format string filled with the arguments and argumentString, with each backslash pair
 * turned into CR LF and the text encoded. Any other template is hex in which bracketed specs are
 * replaced by hex bytes taken from the arguments in order, then decoded, with argumentString's
 * bytes appended. Null comes back when no template exists or a quoted template's encoding is
 * unsupported.
 */
package rego.printlib.core.command;

import barcode.writer.BarcodeEncoder;
import rego.printlib.config.XmlConfigReader;

import java.io.UnsupportedEncodingException;

public final class CommandBuilder {
	private XmlConfigReader configReader = new XmlConfigReader();

	public final byte[] build(String key, String subKey, Integer[] arguments, String argumentString, String encoding) {
		if (encoding == null) {
			// Text is encoded as gb2312 unless the caller names an encoding.
			encoding = "gb2312";
		}

		// A null template makes the method return null.
		String command = this.configReader.getConfigValue(key, subKey);

		if (command != null) {
			StringBuffer result = new StringBuffer();

			int pointForStartIndex = 0;
			int arguIndex = 0;
			// Bracketed parameter specs are replaced by hex values of the arguments;
			// the text after the last "]" is kept as it is
			for (pointForStartIndex = 0; pointForStartIndex < command.length();) {
				int pointForStartTmp = command.indexOf("[", pointForStartIndex);
				if (pointForStartTmp == -1) {
					result.append(command.substring(pointForStartIndex));
					break;
				}

				result.append(command.substring(pointForStartIndex, pointForStartTmp));

				pointForStartIndex = pointForStartTmp;
				// Always true, since the index came from searching for '['.
				if ('[' == command.charAt(pointForStartIndex)) {
					// A missing closing ']' gives -1 and the substring below throws.
					pointForStartTmp = command.indexOf("]", pointForStartIndex);
					pointForStartIndex++;
					String order = command.substring(pointForStartIndex, pointForStartTmp);

					String[] orderArray = order.split(",");
					int controlCode;
					// Bit-field spec: each item's first character is the shift and third the bit
					// width. For example "[0(2),4(1)]" with arguments 3 and 1 gives (3&3)|(1&1)<<4
					// = 19, appended as "13".
					if (order.contains("(")) {
						controlCode = 0;
						for (String a : orderArray) {
							int shift = Integer.parseInt("0" + a.charAt(0));
							int bits = Integer.parseInt("0" + a.charAt(2));
							// Widths 1 to 4 pick a mask; any other width masks to one bit.
							switch (bits) {
							case 1:
								controlCode |= (arguments[arguIndex] & 0x1) << shift;
								break;
							case 2:
								controlCode |= (arguments[arguIndex] & 0x3) << shift;
								break;
							case 3:
								controlCode |= (arguments[arguIndex] & 0x7) << shift;
								break;
							case 4:
								controlCode |= (arguments[arguIndex] & 0xF) << shift;
								break;
							default:
								controlCode |= (arguments[arguIndex] & 0x1) << shift;
							}

							arguIndex++;
						}
						// Undoes the last increment because the shared increment after the spec
						// follows, so each field consumes exactly one argument.
						arguIndex--;

						// Two lowercase hex digits; values above 0xFF produce more digits.
						result.append(String.format("%02x", controlCode));
					} else if (orderArray.length > 2) {
						boolean found = false;
						for (String a : orderArray) {
							int tmp = Integer.parseInt(a);
							if (tmp == arguments[arguIndex]) {
								result.append(String.format("%02x", Integer.parseInt(a)));
								found = true;
								break;
							}
						}
						if (!found) {
							result.append(String.format("%02x", Integer.parseInt(orderArray[0])));
						}
					} else {
						// Two items are minimum and maximum, and the minimum is also the fallback:
						// "[1,8]" gives "03" for 3 and "01" for 9.
						int defaultValue = Integer.parseInt(orderArray[0]);
						int max = Integer.parseInt(orderArray[1]);
						if ((arguments[arguIndex] < defaultValue) || (arguments[arguIndex] > max)) {
							result.append(String.format("%02x", defaultValue));
						} else {
							result.append(String.format("%02x", arguments[arguIndex]));
						}
					}
					// Each bracketed spec consumes one argument, including bit-field specs.
					arguIndex++;
					pointForStartIndex = pointForStartTmp + 1;
				}
			}

			command = result.toString();
			if (command != null) {
				if (command.startsWith("\"")) {
					// Text after the last quote is dropped, and the outer quotes are stripped
					// below.
					int startIndex = command.lastIndexOf("\"", command.length());
					String format = command.substring(0, startIndex + 1);
					format = format.substring(1, format.length() - 1);
					String tmp = null;
					if (arguments == null) {
						tmp = format;
					} else {
						// argumentString is always passed after the integers; zero or more than
						// ten arguments leave tmp null.
						switch (arguments.length) {
						case 1:
							tmp = String.format(format, arguments[0], argumentString);
							break;
						case 2:
							tmp = String.format(format, arguments[0], arguments[1], argumentString);
							break;
						case 3:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], argumentString);
							break;
						case 4:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], argumentString);
							break;
						case 5:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], argumentString);
							break;
						case 6:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], arguments[5], argumentString);
							break;
						case 7:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], arguments[5], arguments[6], argumentString);
							break;
						case 8:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], arguments[5], arguments[6], arguments[7], argumentString);
							break;
						case 9:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], arguments[5], arguments[6], arguments[7], arguments[8], argumentString);
							break;
						case 10:
							tmp = String.format(format, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], arguments[5], arguments[6], arguments[7], arguments[8], arguments[9], argumentString);
						}
					}

					// A backslash and the character after it become CR LF: the characters A, B,
					// backslash, n become "AB\r\n". The do-while reads at least one character, so
					// an empty format fails on charAt(0).
					String sendStr = "";
					int exIndex = 0;
					do {
						char sstr = tmp.charAt(exIndex);
						if (sstr == '\\') {
							sendStr = sendStr + '\r';
							sendStr = sendStr + '\n';
							exIndex += 2;
						} else {
							sendStr = sendStr + tmp.charAt(exIndex);
							exIndex++;
						}
					} while (exIndex < tmp.length());
					try {
						return sendStr.getBytes(encoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// An unsupported encoding yields null for quoted templates.
						return null;
					}
				} else {
					// argumentString is appended unformatted after the decoded bytes; if its
					// encoding is unsupported, only the decoded bytes are returned.
					byte[] b = BarcodeEncoder.fromHex(command);
					if (argumentString != null) {
						try {
							return concat(b, argumentString.getBytes(encoding));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

							return b;
						}
					}
					return b;
				}
			}
		}
		return null;
	}

	private static byte[] concat(byte[] data1, byte[] data2) {
		// The result holds data1 followed by data2.
		byte[] data = new byte[data1.length + data2.length];

		for (int i = 0; i < data1.length; i++)
			data[i] = data1[i];
		int k = data1.length;
		for (int j = 0; j < data2.length; j++) {
			data[k] = data2[j];
			k++;
		}

		return data;
	}
}
