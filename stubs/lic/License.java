package lic;

import tool.ErrorMessage;

/**
 * Stand-in for the licence service behind licensed database entries. It always refuses: no
 * licence can be had here.
 */
public class License {
	public static void checkLicense(String code) throws ErrorMessage {
		throw new ErrorMessage("The license '" + code + "' could not be verified: no license service is available.");
	}
}
