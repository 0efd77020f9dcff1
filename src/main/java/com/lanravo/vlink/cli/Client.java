/*
 * Runs a standalone check of the CLI helpers. A string is encrypted, written to a file, read back
 * and decrypted, and the result becomes both the login and the enable password for a telnet
 * connection on port 23. The device address comes from the client.device.ip system property, with
 * a fallback. Two show commands then run through the two executeCLI overloads, and each non-empty
 * result is sorted with MyComparator and printed before the session is closed.
 */
package com.lanravo.vlink.cli;

import com.cisco.nm.lib.cmdsvc.CmdSvc;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

public class Client {
	public static void main(String[] args) throws Exception {
		MyComparator myComparator = new MyComparator();
        
		String cli1 = "show controllers Integrated-Cable card 7/1 wideband";
		String cli2 = "show hw-module bay 1/1/0 config wideband-channel";

		String fileName = "C:\\file1.txt";
		String textToBeWritten = "PASSWORD_PLACEHOLDER";

		/**
		 * EncryptorUtil.getInstance().encrypt is used to encrypt string
		 */

		String textToBeWritten_encrypt = EncryptorUtil.getInstance().encrypt(
				textToBeWritten);

		FileUtil.writeToFile(fileName, textToBeWritten_encrypt);

		if (FileUtil.isFileExists(fileName)) {
			System.out.println("Exists.");
		} else {
			System.out.println("Did not Exists.");
		}

		System.out.println(EncryptorUtil.getInstance().decrypt(
				FileUtil.readFromFile(fileName)));

		String dexcrypted_text = EncryptorUtil.getInstance().decrypt(
				FileUtil.readFromFile(fileName));

		CmdSvcsUtil cmdsvcutil = new CmdSvcsUtil();

		// ConnectDevice returns null when the address, protocol, user or login password is empty,
		// or when connecting still fails after its retries.
		CmdSvc cmdsvc = cmdsvcutil.ConnectDevice(System.getProperty("client.device.ip", "10.52.206.2"),
				"netoperator", dexcrypted_text, dexcrypted_text,
				"telnet", 23);

		if (cmdsvc != null) {
			
				Hashtable<String, String> obj = cmdsvcutil.executeCLI(cmdsvc, cli1,
						"Wideband-Cable", 5, 0, 0, 1);
				if (obj != null && !obj.isEmpty()) {
					obj.keys();
					@SuppressWarnings("unchecked")
					Object[] myArray = obj.entrySet().toArray();
                    // Hashtable iteration order is not defined, so the entries are sorted first to
                    // give a stable listing.
                    Arrays.sort(myArray, myComparator);
					System.out
							.println("----------------------------Output 1------------------------------------");
					for (int i = 0; i < myArray.length; i++) {
						System.out.println(
								((Map.Entry<String, String>) myArray[i]).getKey()
										+ " = "
										+ ((Map.Entry<String, String>) myArray[i])
												.getValue());
					}
				}
				// The five-argument overload also writes a non-empty result as key=value lines to
				// a csv file named after the device address. This is the instance's first recorded
				// command, so it truncates that file rather than appending.
				obj = cmdsvcutil.executeCLI(cmdsvc, cli2,
						"Wideband-Cable", 0, 1);
				if (obj != null && !obj.isEmpty()) {
					obj.keys();
					System.out.println();
					System.out.println(); 
					System.out
							.println("----------------------------Output 2------------------------------------");
					@SuppressWarnings("unchecked")
					Object[] myArray = obj.entrySet().toArray();
					Arrays.sort(myArray, myComparator);
					for (int i = 0; i < myArray.length; i++) {
						System.out.println(
								((Map.Entry<String, String>) myArray[i]).getKey()
										+ " = "
										+ ((Map.Entry<String, String>) myArray[i])
												.getValue());
					}
					
				}

			

			cmdsvcutil.disconnectDevice(cmdsvc);
		}
	}
}
