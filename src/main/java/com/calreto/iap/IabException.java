package com.calreto.iap;

// Thrown by IabHelper's blocking calls when the store refuses or can't be reached.
public class IabException extends Exception
{
	public IabException(int response, String message)
	{
		super(new IabResult(response, message).toString());
	}
}
