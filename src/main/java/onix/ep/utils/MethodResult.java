/*
 * Carries an operation's outcome: a success flag, a numeric code, a returned object and a message.
 * setError and setValue reset all four together.
 */
package onix.ep.utils;

public class MethodResult { 

	public boolean success; 
	public int code;
	public Object returnValue;
	public String message;
	
	public MethodResult(){
		
		success = true;
		code = 0;
		returnValue = null;
		message = "";
		
	}
	public void setError(String er) {
		// -1 is the failure code used when none is given.
		setError(er,-1);
	}

	public void setError(String er, int code) {
		success = false;
		this.code = code;
		returnValue = null;
		message = er;
	}

	public void setValue(Object value) {

		success = true;
		code = 0;
		returnValue = value;
		message = "";
	}
}
