/*
 * Resolves client.sisIpAddress and stores the IP as the IM address from domain. It then clears the
 * last IM address, the SIS address and the IM address list, and saves. With an empty host name,
 * every one of those settings is cleared, the IM address from domain included. A failed lookup
 * keeps the previous IM address from domain, though the other settings are still cleared.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;
import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.address.AddressConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class PrivateSisTask implements Runnable {
	private DTSocket client;

	PrivateSisTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		if(client.sisIpAddress.length() == 0){
			DTLog.d("mDomainName is null");
			AddressConfig.buildDirPath().setImAddressFromDomain("");
			AddressConfig.buildDirPath().setLastIMAddress("");
			AddressConfig.buildDirPath().setSisAddress("");
			AddressConfig.buildDirPath().getImAddressList().clear();
			AddressConfig.buildDirPath().saveToFile();
			return; 
		}

		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(client.sisIpAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if(DTAppEnv.isNetworkAvailable()) {
				DTLog.d("sis==network is ok , but host is unknow " + client.sisIpAddress);
			} // end if
		}
		
		String imAddress = "";
		if(inetAddress != null){
			imAddress = inetAddress.getHostAddress(); 
		}
		
		DTLog.d("runPrivateSIS==imAddress: " + imAddress);
		
		if (imAddress.length () > 0)
		{
			if (client.getFallbackIMAddress().length() > 0)
			{
				String[] domainPortString = client.getFallbackIMAddress().split(":");
				AddressConfig.buildDirPath().setImAddressFromDomain(imAddress + ":" + domainPortString[1]);
			} else {
				AddressConfig.buildDirPath().setImAddressFromDomain(imAddress);
			}
			AddressConfig.buildDirPath().saveToFile();
			DTLog.d("runPrivateSIS==domain name " + client.sisIpAddress + " to ip:" + AddressConfig.buildDirPath().getImAddressFromDomain());
		} else {
			DTLog.d("runPrivateSIS==Failed transfer sis domain name " + client.sisIpAddress +" to IP Address");
		}
		
		AddressConfig.buildDirPath().setLastIMAddress ( "");
		AddressConfig.buildDirPath().setSisAddress("");
		AddressConfig.buildDirPath().getImAddressList().clear();
		AddressConfig.buildDirPath().saveToFile();
	}
}
