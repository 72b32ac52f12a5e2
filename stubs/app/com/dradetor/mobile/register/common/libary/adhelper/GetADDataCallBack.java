// Stand-in for the ad service's callback interface: there is no ad service in this build, so no
// ad data ever arrives and the interface declares nothing.
package com.dradetor.mobile.register.common.libary.adhelper;

public interface GetADDataCallBack {
}
