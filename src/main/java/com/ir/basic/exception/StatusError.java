/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.ir.basic.exception;

public class StatusError extends Exception {

	private static final long serialVersionUID = 1L;

	public StatusError( String message ) {
		super( message );
	}

}
