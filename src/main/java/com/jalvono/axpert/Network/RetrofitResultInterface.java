/*
 * Callback pair: response text on success, two message strings on failure.
 */
package com.jalvono.axpert.Network;

public interface RetrofitResultInterface {
     void onGetSuccess(String response);
     void onGetFailed(String errormsg,String response);

}
