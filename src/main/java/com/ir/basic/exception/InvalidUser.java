/*
 * Checked exception whose message is shown when a login or user check fails.
 */
package com.ir.basic.exception;

public class InvalidUser extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidUser( String message ) {
		super( message );
	}

}
