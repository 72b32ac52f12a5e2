/*
 * OkHttp resolver that returns every address for a host with IPv4 entries placed ahead of IPv6
 * ones. It falls back to the system resolver when the hostname is empty or the lookup throws.
 */
package com.dradetor.mobile.register.common.libary.network;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * 優先使用IPV4連線的DNS
 */
public class EngDNS implements Dns {
    //自己刻一個DNS 放在OkHttp的環境
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (TextUtils.isEmpty(hostname))
        {
            return Dns.SYSTEM.lookup(hostname);
        }
        else
        {
            try {
                List<InetAddress> addressList = new ArrayList<>();
                for (InetAddress inetAddress : InetAddress.getAllByName(hostname))
                {
                    if (inetAddress instanceof Inet4Address)
                    {
                        // Inserting at index 0 reverses the IPv4 entries among themselves: results
                        // v6a, v4a, v4b become v4b, v4a, v6a.
                        addressList.add(0, inetAddress);
                    }
                    else
                    {
                        addressList.add(inetAddress);
                    }
                }
                return addressList;
            } catch (NullPointerException e) {
                // The fallback lookup can still throw UnknownHostException to the caller.
                return Dns.SYSTEM.lookup(hostname);
            } catch (UnknownHostException e) {
                return Dns.SYSTEM.lookup(hostname);
            }
        }
    }
}
