/*
 * Reads the hardware addresses of network interfaces through java.net.NetworkInterface and formats
 * each one as uppercase hex pairs joined by dashes. Both lookup methods pass the raw bytes through
 * convertBytesToLong and then macToString. getVolumeLabel returns whatever getMACAddress returns,
 * and the host-name and disk-serial methods return fixed strings that Playlist compares with its
 * stored UID.
 */
package com.selsalor.karaoke.client.registry;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class HostService {


	public static String getHostName() {
		 return "MAC-ADDR";
	 }

	 public static String getVolumeLabel() {

		 return getMACAddress();

	 }

	 public static ArrayList<String> getMACAddresses() {

		 ArrayList <String> list = new ArrayList<String>();

		    try {
		        // Get enumeration of all network interfaces
	            Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
		        while (netInterfaces.hasMoreElements()) {
		            NetworkInterface netInterface = (NetworkInterface) netInterfaces.nextElement();

					byte[] mac = netInterface.getHardwareAddress();
					// Interfaces that report no hardware address are skipped, so the list can be
					// empty.
					if ( mac == null ) {
						continue;
					}
					long macNumber = convertBytesToLong(mac);
					String macString = macToString(macNumber);
					list.add(macString);

			    	}
		    	}
		        catch ( Exception e ) {
		        e.printStackTrace();
		        list.add("UNKNOWN_MAC");
				return list;
		    }

		 	return list;
	 }



	 public static String getMACAddress() {
		    try {
		        // Get enumeration of all network interfaces
	            Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
		        while (netInterfaces.hasMoreElements()) {
		            NetworkInterface netInterface = (NetworkInterface) netInterfaces.nextElement();

		            String interfaceDisplayName = netInterface.getDisplayName();

		            // Only active interfaces whose name starts with "en" are considered
		            String interfaceName = netInterface.getName();
		            // The first interface that is up, has a name starting with "en" and reports a
		            // hardware address wins. If none qualifies, or an exception occurs,
		            // MAC_NOT_FOUND is returned.
		            if (netInterface.isUp() && interfaceName.startsWith("en")) {

		                byte[] mac = netInterface.getHardwareAddress();
						if ( mac == null ) {
							continue;
						}
		                long macNumber = convertBytesToLong(mac);
		                String macString = macToString(macNumber);
			            return macString;
		            }
		        }
		    }
		    catch ( Exception e ) {
		        e.printStackTrace();
		        return "MAC_NOT_FOUND";
		    }
			return "MAC_NOT_FOUND";
	 }

	 /**
	  * Packs the bytes big-endian, and masking with 0xFF stops a negative byte from
	  * sign-extending, so {0x00,0x1A,0x2B,0x3C,0x4D,0x5E} gives 0x001A2B3C4D5E. With more than 8
	  * bytes, the earliest bytes shift out.
	  */
	 private static long convertBytesToLong(byte[] bytes) {
		    long result = 0;
		    for (int i = 0; i < bytes.length; i++) {
		        if (i > 0) {
		            result <<= 8;
		        }
		        result |= (bytes[i] & 0xFF);
		    }
		    return result;
		}

	 /**
	  * Walks the nibbles from bit 44 down to bit 0, so only the low 48 bits appear, as 12 digits
	  * with a dash after each pair except the last: 0x001A2B3C4D5E becomes 00-1A-2B-3C-4D-5E,
	  * which is 17 characters.
	  */
	 private static String macToString(long macLong) {
		    StringBuffer sb = new StringBuffer(17);
		    for (int i = 44; i >= 0; i-=4) {
		        int digit = (int) (macLong >>> i) & 0xf;
		        char ch = (char)((digit> 9) ? 'A' + digit - 10: '0' + digit );
				sb.append(ch);

				if (((i & 7) == 0 ) && (i != 0)) {
					sb.append('-');
				}
			}
			String  macString = sb.toString();
			return macString;

		}


	 public static String getDiskSerialNumber() {
		 return "NOT_USED";
	 }
}
