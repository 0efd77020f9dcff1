package com.lanravo.vlink.device;

/** This class indicates that a query was stopped.
 *
 */
public class QueryStoppedException extends Exception
{

   
	private static final long serialVersionUID = 4071412409797836006L;
	
	//------------------- Constructors -------------------//
	
	/**
	 * c'tor
	 * @param _stopReason
	 * @param msg
	 */
	public QueryStoppedException(short _stopReason, String msg){
		// The message goes to Exception. The stop reason is stored separately and only
		// getStopReason exposes it.
		super(msg);
		this.stopReason = _stopReason;
	}
    
    //------------------- Getters -------------------//
    
	/**
	 * @return Returns the stopReason.
	 */
	public final short getStopReason(){
		return stopReason;
	}
	
	
	/**
	 * Gives the same output as Throwable: class name and message, without the stop reason.
	 */
	public String toString()
	{
		return super.toString();
	}

	
	
	
	//////////////// Members //////////////////
	private final short stopReason;

}
