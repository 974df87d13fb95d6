/*
 * Gathers device and network details through Android system services and stores them in the shared
 * fields of custom. GetCustomInfo builds model names for two platforms from setup.company, adding
 * edition suffixes only when enabled.disp_with_sw_type is set. It also fills firmware, SDK level
 * and device identifiers. WState and WName also cache their result in custom.
 */
package com.belbelor.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.setup;

public class util_custom {

    public static WifiManager WMgr (Context c) {
	return (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
    }
    public static WifiInfo WInfo (Context c) {return WMgr(c).getConnectionInfo();}

    public static int WState (Context c) {
	custom.wifiState=WMgr(c).getWifiState(); return custom.wifiState;
    }

    public static String WName (Context c) {
	custom.wifiName=WInfo(c).getSSID(); return custom.wifiName;
    }

    /**
     * A null or rejected id becomes empty. With combi, the MAC with its colons removed is joined
     * before the id with a dash, or used alone when the id is empty.
     */
    private static String GetDeviceID(Context c,boolean combi)  {
	TelephonyManager m=(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
	String imei=m.getDeviceId();
	if (imei==null||imei.equals("000000000000000")) imei="";
	if (combi) {
	    String mac=WInfo(c).getMacAddress();
	    if (mac!=null) {
		mac=mac.replaceAll(":","");
		if (!imei.equals("")) imei=mac+"-"+imei; else imei=mac;
	}   }
	return imei;
    }

    public static void GetCustomInfo(Context c) {
	boolean pure=!enabled.disp_with_sw_type;
	String a_LITE=pure? "" : " LITE";
	String a_CAL=pure? "" : " CAL";
	String a_STD=pure? "" : " STD";
	String a_PRO=pure? "" : " PRO";
	String p=setup.company;
	if (SDK_util.eq(p,"Examplesoft")) p="BelbeLor";
	SDK_util.Log_t("GetCustomInfo",SDK_util.Apo(p));
	p+=" Client ";
	custom.manufacturer="Examplesoft Inc";
	String pP=p+"PocketPC";
	custom.model_W=pP;
	custom.model_W_LITE=pP+a_LITE;
	custom.model_W_CAL=pP+a_CAL;
	custom.model_W_STD=pP+a_STD;
	custom.model_W_PRO=pP+a_PRO;

	String pA=p+"Android";
	custom.model_A=pA;
	custom.model_A_LITE=pA+a_LITE;
	custom.model_A_CAL=pA+a_CAL;
	custom.model_A_STD=pA+a_STD;
	custom.model_A_PRO=pA+a_PRO;
	custom.vFirmware="Android/"+Build.VERSION.RELEASE;
	custom.vHardware="Android";
	custom.vSDK=Integer.parseInt(Build.VERSION.SDK);
	custom.imei=GetDeviceID(c,false);
	custom.deviceID=GetDeviceID(c,true);
	// The combined id is empty only when both sources gave nothing; both ids then read
	// "unavailable" and the hardware is tagged as an emulator.
	if (SDK_util.empty(custom.deviceID)) {
	    custom.deviceID=custom.imei="unavailable"; custom.vHardware+=" Emulator";
	}
	else custom.vHardware+=" "+Build.MODEL;
    }
}
