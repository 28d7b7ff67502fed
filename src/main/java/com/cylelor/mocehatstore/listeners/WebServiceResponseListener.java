package com.cylelor.mocehatstore.listeners;

public interface WebServiceResponseListener {

	public void preExecute();

	public void noConnectivity();

	public void positiveResponse();

	public void connectionFailed();

	public void unpublished();

	public void jsonParsingError();

}
