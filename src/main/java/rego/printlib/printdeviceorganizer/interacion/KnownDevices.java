package rego.printlib.printdeviceorganizer.interacion;

/**
 * 已知的POS或手持打印终端.
 */

public final class KnownDevices {

	//USB VendorId & ProductId for devices
	private static int[][] knownIds = {
		{0x067B, 0x2303},				//<-- 067B:2303
		{0x0FE6, 0x811E},				//<-- 0FE6:811E
		{0x0483, 0x5720}				//<-- 0483:5720
	};

	static {
		//names of known devices
		String[] knownNames = {
			"MPT-II","MPT-III",
			"RG-E48","E48",
			"RG-E80","E80",
			"RG-E112","E112",
			"RG-POS88V","POS88V",
			"EPT-561"
		};
	}
	//return true if known pos or mobile terminal,false otherwise.
	public static boolean isKnownDevice(int vid, int pid) {
		// Both vendor id and product id must match the same entry. Any other pair returns false.
		boolean known = false;
		for (int i=0; i<knownIds.length; i++) {
			if ( (knownIds[i][0] == vid)&&(knownIds[i][1] == pid) ) {
				known = true;
				break;
			}
		}
		return known;
	}
}
