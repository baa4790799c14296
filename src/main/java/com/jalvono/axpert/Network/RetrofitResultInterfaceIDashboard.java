/*
 * Success also passes webview URI, action and call type; failure, one message.
 */
package com.jalvono.axpert.Network;

public interface RetrofitResultInterfaceIDashboard {
     void onGetSuccess(String response, String webviewURI,String action,String calltype);
     void onGetFailed(String errormsg);
}
