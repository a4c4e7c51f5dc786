/*
 * Resolves the SIS host name, stores the IP as the SIS address on port 18000, clears the last IM
 * address and saves. It then resolves client.sisIpAddress and stores that result as the IM address
 * from domain on port 443, saving again. A failed lookup leaves its setting unchanged, and the
 * failure is logged only when the network is reported available. The task ends by asking the
 * client to connect to SIS.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;
import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.address.AddressConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 解析 SIS 和 IM 服务器的域名.
 */
final class DomainResolveTask implements Runnable {
	private DTSocket client;

	DomainResolveTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		InetAddress sisInetAddress = null;
		try {
			sisInetAddress = InetAddress.getByName(client.sisDomainName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if(DTAppEnv.isNetworkAvailable()) {
				DTLog.d("sis==network is ok , but host is unknow " + client.sisDomainName);
			} // end if
		}

		String sisIpAddress = "";
		if (sisInetAddress != null) {
			sisIpAddress = sisInetAddress.getHostAddress();
		}

		if (sisIpAddress.length() > 0) {
			AddressConfig.buildDirPath().setSisAddress(sisIpAddress + ":18000");
			AddressConfig.buildDirPath().setLastIMAddress("");
			AddressConfig.buildDirPath().saveToFile();
			DTLog.d("sis==sis domain name " + client.sisDomainName + " to ip:" + AddressConfig.buildDirPath().getSisAddress());
		} else {
			DTLog.d("sis==Failed transfer sis domain name " + client.sisDomainName + " to IP Address");
		}

		// With an empty second host name the task stops here, and connectToSis is not called.
		if(client.sisIpAddress.length() == 0){
			DTLog.e("mDomainName is null");
			return; 
		}

		InetAddress imInetAddress = null;
		try {
			imInetAddress = InetAddress.getByName(client.sisIpAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if(DTAppEnv.isNetworkAvailable()) {
				DTLog.d("sis==network is ok , but host is unknow " + client.sisIpAddress);
			} // end if
		}

		String imIpAddress = "";
		if (imInetAddress != null) {
			imIpAddress = imInetAddress.getHostAddress();
		}
		
		DTLog.d("sis==imAddress: " + imIpAddress);
		
		if (imIpAddress.length() > 0) {
			AddressConfig.buildDirPath().setImAddressFromDomain(imIpAddress + ":443");
			AddressConfig.buildDirPath().saveToFile();
			DTLog.d("sis==domain name " + client.sisIpAddress + " to ip:" + AddressConfig.buildDirPath().getImAddressFromDomain());
		} else {
			DTLog.d("sis==Failed transfer sis domain name " + client.sisIpAddress + " to IP Address");
		}

		client.connectToSis();
	}
}
