/*
 * Command-line check that sends a fixed plain XML request to downloadDataForMobile through
 * StringWsCaller and prints the outcome.
 */
package com.mitetia.analyzer.ws;

import com.mitetia.analyzer.ws.common.Callback;
import com.mitetia.analyzer.ws.common.StringWsCaller;

/**
 * 测试程序
 */
public class WsTester
{
    public static void main(String[] args)
    {
    	// The first argument, if given, replaces the default endpoint.
    	String url = args.length > 0 ? args[0] : "http://10.10.4.145:8080/demo/services/CoreService?wsdl";
		String namespace = "";
		String methodName = "downloadDataForMobile";
	
	    String paramName = "xml";
	     
		// Sent as-is, without the XmlMessageEncrypt encoding that DownLoadDataWsCaller applies.
		String param = "<root identity=\"\" version=\"1.0\"><items><item><lastUpdateTime>2013-04-01 15:21:00</lastUpdateTime><mobilePhone>1342323</mobilePhone><loginname>004</loginname><password>004</password></item></items></root>";
		
		Callback<String> callback = new Callback<String>() {
            @Override public void onSuccess(String response) throws Exception {
                // Prints the literal word "response", not the reply's content.
                System.out.println("response");
            }
            
            @Override public void onFailure(Throwable e) {
            	System.out.println(e.getMessage());
            	e.printStackTrace();
            }
        };
    	
        // This overload passes timeout 0, so the default transport is used.
        StringWsCaller.callWebService(url, namespace, 
				methodName, paramName, 
				param, 
				callback
				);
        
    }
}
