/*
 * Checked exception that carries only a detail message to its caller.
 */
package com.lanravo.vlink.cli;

public class Base64FormatException extends Exception{
	public Base64FormatException(String msg) {
        super(msg);
    }
	
}
