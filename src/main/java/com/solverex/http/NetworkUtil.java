/*
 * Sorts the active network into a numeric type code using the Android connectivity and telephony
 * services. Each check asks ConnectivityManager for the active network again, so the calls inside
 * getNetworkType can see different states if the network changes between them.
 */
package com.solverex.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

  /**
   * 获取网络类型：无网络(0),Wifi(1),3G(3),2G(2),未知网络(4)
   * 
   * @return 0:无网络, 1,Wifi, 3,3G, 2,2G, 4,未知网络
   */
  public static int getNetworkType(Context context) {
    // Wi-Fi is tested before mobile. A connected network that is neither, such as Ethernet,
    // returns 4, and mobile returns 3 when its subtype is fast and 2 otherwise.
    if (isConnected(context)) {
      if (isWifi(context)) {
        return 1;
      } else if (isMobile(context)) {
        return isConnectedFast(context) ? 3 : 2;
      } else {
        return 4;
      }
    } else {
      // 0-无网络
      return 0;
    }
  }


  /**
   * Returns null when there is no active network; each caller here checks for that.
   */
  public static NetworkInfo getActiveNetworkInfo2(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo();
  }

  /**
   * Check if there is any connectivity
   */
  public static boolean isConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo2(context);
    return (info != null && info.isConnected());
  }

  /**
   * Check if there is any connectivity to a Wifi network
   */
  public static boolean isWifi(Context context) {
    NetworkInfo info = getActiveNetworkInfo2(context);
    return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
  }

  /**
   * Check if there is any connectivity to a mobile network
   */
  public static boolean isMobile(Context context) {
    NetworkInfo info = getActiveNetworkInfo2(context);
    return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
  }

  /**
   * Check if there is fast connectivity
   */
  public static boolean isConnectedFast(Context context) {
    NetworkInfo info = getActiveNetworkInfo2(context);
    // Uses both type and subtype, so a connected mobile link on EDGE returns false.
    return (info != null && info.isConnected() && isFastNetworkType(info.getType(),
        info.getSubtype()));
  }

  /**
   * CHeck if the connection is fast
   */
  public static boolean isFastNetworkType(int type, int subType) {
    // Wi-Fi always counts as fast, and any type other than Wi-Fi or mobile as slow. For mobile,
    // 1xRTT, CDMA, EDGE, GPRS, iDEN and unknown or unlisted subtypes are slow. The EVDO,
    // HSPA-family, UMTS, eHRPD, LTE and NR subtypes are fast.
    if (type == ConnectivityManager.TYPE_WIFI) {
      return true;
    } else if (type == ConnectivityManager.TYPE_MOBILE) {
      switch (subType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          return false;
        case TelephonyManager.NETWORK_TYPE_CDMA:
          return false;
        case TelephonyManager.NETWORK_TYPE_EDGE:
          return false;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
          return true;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
          return true;
        case TelephonyManager.NETWORK_TYPE_GPRS:
          return false;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
          return true;
        case TelephonyManager.NETWORK_TYPE_HSPA:
          return true;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
          return true;
        case TelephonyManager.NETWORK_TYPE_UMTS:
          return true;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
          return true;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
          return true;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
          return true;
        case TelephonyManager.NETWORK_TYPE_LTE:
          return true;
        case TelephonyManager.NETWORK_TYPE_NR:
          return true;
        case TelephonyManager.NETWORK_TYPE_IDEN:
          return false;
          // Unknown and all other subtypes
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
          return false;
      }
    } else {
      return false;
    }
  }
}
