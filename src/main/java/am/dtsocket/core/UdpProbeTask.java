/*
 * Asks the SIS server over UDP for the list of IM server addresses. run builds a fixed 128-byte
 * request holding a marker, the device UUID, a numeric operator code, the client's SIS target
 * address and the SDK version, and sends it to host:port. It then gathers reply datagrams until
 * the bytes parse as JSON. The "ips" array of a parsed reply goes to an IpListUpdateTask on the
 * main handler, which replaces the stored address list. A failure ends the probe with a log entry
 * and leaves the stored list unchanged.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;
import am.dtsocket.core.app.env.DTAppEnv;
import app.jsonconfig.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向 SIS 发送 UDP 请求, 获取 IM 服务器地址列表.
 */
final class UdpProbeTask implements Runnable {

	private DTSocket client;

	/**
	 * Destination of the request; host may be a name or a literal IP and is resolved just before
	 * sending.
	 */
	private final String host;
	private final int port;

	UdpProbeTask(DTSocket client, String host, int port) {
		this.client = client;

		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
		DTLog.d("udp==udpThread begin");
		// make packet
		DatagramSocket udpSocket = null;
		try {
			udpSocket = new DatagramSocket();
			udpSocket.setSoTimeout(3000); // each receive gives up after 3 s, so a lost reply ends the probe
		} catch (SocketException e) {
			e.printStackTrace();
			DTLog.e("udpSocket connect error!");
			DTLog.d("udp==" + e.toString());
		}

		// Request layout: bytes 0-1 are 0x00 0x80, 2-3 the UTF-8 "UA", 4-33 the UUID, 34-37 the
		// operator code, 42-91 the SIS target address and 92-101 the SDK version. Each field is
		// cut to its width, and unused bytes stay zero.
		byte[] buffer = new byte[128];
		buffer[0] = 0;
		buffer[1] = (byte)0x80; 
				
		byte[] signBuf = null;
		String signStr = "UA";
				
		try {
			signBuf = signStr.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + signStr + "\n udp==" + e.toString());
			return;
		}

		buffer[2] = signBuf[0];
		buffer[3] = signBuf[1];
		
		DTLog.d("send params==" + signStr);

		String uuidStr = DeviceInfo.getUuid(DTAppEnv.getContext());
		DTLog.d("send params==" + uuidStr);
		byte[] uuidBuf = null;
		try {
			uuidBuf = uuidStr.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + uuidStr);
			DTLog.d("udp==" + e.toString());
			return;
		}

		// UUID bytes past 30 are dropped; a shorter UUID leaves the rest of bytes 4-33 zero.
		int maxIndex = 30;
		for (int i = 0; i < maxIndex; i++) {
			if (i >= uuidBuf.length) {
				break;
			}
			buffer[4 + i] = uuidBuf[i];
		} // end for

		// mOperatorCode
		String operatorCodeStr = DeviceInfo.getOperatorCode(DTAppEnv.getContext());
		// A null or empty operator code leaves bytes 34-37 zero; a code of 1 to 3 characters ends
		// the probe before anything is sent.
		if ((operatorCodeStr != null) && (operatorCodeStr.length() != 0)) {
			if (operatorCodeStr.length() < 4) {
				DTLog.w("operatorCode is error! operatorCode=" + operatorCodeStr);
				closeSocket(udpSocket);
				return;
			} // end if

			if (operatorCodeStr.length() > (5)) {
				operatorCodeStr = operatorCodeStr.substring(0, 5);
			} // end if

			DTLog.d("send params==" + operatorCodeStr);
			int operatorCode = 0;
			try {
				// The first three digits are scaled by 100 and the rest added: "12345" gives
				// 123*100+45 = 12345, while "1234" gives 123*100+4 = 12304. Non-numeric text gives
				// 0.
				int operatorCodeStart = Integer.parseInt(operatorCodeStr.substring(0, 3));
				int operatorCodeEnd = Integer.parseInt(operatorCodeStr.substring(3));
				operatorCode = operatorCodeStart * 100 + operatorCodeEnd;
			} catch (Exception e) {
				e.printStackTrace();
				operatorCode = 0;
			} // end try

			// Written big-endian.
			buffer[34] = (byte) (operatorCode >> 24);
			buffer[35] = (byte) (operatorCode >> 16);
			buffer[36] = (byte) (operatorCode >> 8);
			buffer[37] = (byte) (operatorCode);
		}
		String sis_address_ = client.getSisTargetAddress();
		DTLog.d("send params==" + sis_address_);
		byte[] sis_address_buf = null;
		try {
			sis_address_buf = sis_address_.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + sis_address_);
			DTLog.d("udp==" + e.toString());
			return;
		}

		maxIndex = 50;
		for (int i = 0; i < maxIndex; i++) {
			if (i >= sis_address_buf.length) {
				break;
			}
			buffer[42 + i] = sis_address_buf[i];
		} // end for

		String mIMEI = DTSocket.SDK_VERSION_NAME;
		DTLog.d("send params==" + mIMEI);
		byte[] mIMEIBuf = null;
		try {
			mIMEIBuf = mIMEI.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + mIMEI);
			DTLog.d("udp==" + e.toString());
			return;
		}

		maxIndex = 10;
		for (int i = 0; i < maxIndex; i++) {
			if (i >= mIMEIBuf.length) {
				break;
			}
			buffer[92 + i] = mIMEIBuf[i];
		} // end for
		
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			DTLog.e("is unknow host , host=" + host);
			DTLog.d("udp==" + e.toString());
			closeSocket(udpSocket);
			return;
		}

		DTLog.d("send nds==" + host + ":" + port);
		DatagramPacket sendPacket = new DatagramPacket(buffer, 128, inetAddress, port);

		try {
			udpSocket.send(sendPacket);
		} catch (IOException e) {
			if (DTAppEnv.isNetworkAvailable()) {
				e.printStackTrace();
				DTLog.e("network is ok , but can't udpSocket.send , inetAddress=" + inetAddress + " port=" + port);
				DTLog.d("udp==" + e.toString());
			}
			closeSocket(udpSocket);
			return;
		}
		
		DTLog.d("udpSocket sent");

		byte[] inbuffer = new byte[1024];
		byte[] saveBuffer = new byte[1024];
		int saveLength = 0;
		boolean success = false;
		JSONObject jsonResult = null;
		int countEmptyPacket = 0;
		int countJsonFailed = 0;
		int countEmptyData = 0;
		
		while (true) {
			// Datagrams are appended until the data parses as JSON. More than three consecutive
			// empty datagrams or failed parses end the loop, as does data past 1024 bytes. The
			// socket is closed whether or not a reply parses.
			DatagramPacket recvPacket = new DatagramPacket(inbuffer, inbuffer.length);

			try {
				// Any receive error, a timeout included, closes the socket and ends the probe
				// without touching the stored list.
				udpSocket.receive(recvPacket);
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.e("udpSocket.receive error!");
				DTLog.d("udp==" + e.toString());
				closeSocket(udpSocket);
				return;
			}
			
			DTLog.d("udp==udpSocket recv Length:" + recvPacket.getLength());
			if(recvPacket.getLength() == 0){
				if(++countEmptyPacket > 3){
					break;
				}
				continue;
			}else {
				countEmptyPacket = 0 ;
			}
			// Checked before copying, so nothing is written past the 1024-byte store; with 900
			// bytes saved, a 200-byte datagram ends the loop.
			if (recvPacket.getLength() > saveBuffer.length - saveLength) {
				DTLog.e("udpSocket recv data exceeds buffer, saveLength=" + saveLength + " recvLength=" + recvPacket.getLength());
				break;
			}
			for(int i = 0 ;i < recvPacket.getLength(); i++){
				saveBuffer[saveLength + i ] = inbuffer[i]; 
			}
			saveLength += recvPacket.getLength();
			// The whole accumulation is decoded with the platform default charset and parsed again
			// each time, so a reply split over several datagrams parses once its last part
			// arrives.
			String resultString = new String(saveBuffer, 0, saveLength);
			DTLog.d("udp==udpSocket recv String:" + resultString);
			
			if(!resultString.equals("")){
				try {
					jsonResult = new JSONObject(resultString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				if(++countEmptyData > 3){
					break;
				}
				continue;
			}
			
			// countJsonFailed is never reset, so the fourth failed parse in the loop ends it; each
			// failed parse resets the two empty counters.
			if(jsonResult == null){
				if(++countJsonFailed > 3){
					break;
				}
				countEmptyData = 0;
				countEmptyPacket = 0;
				continue;
			}else{
				DTLog.d("udp==UDP Result:" + resultString);
				success = true;
				udpSocket.close();
				break;
			}
		}
		
		// Reached after repeated empty or unparsable data or a full buffer; the stored list is
		// left as it was.
		if (!success) {
			DTLog.d("udp==UDP Failed");
			closeSocket(udpSocket);
			return;
		}

		JSONArray array = null;
		try {
			// A reply without an "ips" array ends the probe here.
			array = jsonResult.getJSONArray("ips");
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("get ips error! jsonResult=" + jsonResult);
			DTLog.d("udp==" + e.toString());
			return;
		}

		DTLog.d("udp==UDP Succeeded ips=" + array);

		final JSONArray finalArray = array;
		if (finalArray == null) {
			DTLog.e("array is null");
		} else if (!(finalArray instanceof JSONArray)) {
			DTLog.e("array is not JSONArray");
		} else {
			// The address list is replaced on the main thread, not on the probe thread.
			DTAppEnv.getMainHandler().post(new IpListUpdateTask(this, finalArray));
		}
	}

	/**
	 * Tolerates null, for exit paths where creating the socket failed.
	 */
	private static void closeSocket(DatagramSocket socket) {
		if (socket != null) {
			socket.close();
		}
	}

}
