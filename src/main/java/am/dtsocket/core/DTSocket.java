/*
 * Keeps one connection to an IM server open through the native IMProtocol calls. A send thread
 * connects and then drains sendQueue, and a receive thread reads framed packets into recvBuffer.
 * Each packet is a 24-byte big-endian header (length, command type, version, sequence, error code,
 * uid, compress) followed by a UTF-8 JSON body. Replies are matched to pendingRequests by command
 * type and serial, while sequence 0 marks a push handed to the subclass through getPushCommand;
 * replies, failures and pushes are posted as tasks to the DTAppEnv handler. The lock object guards
 * sendThread and status, and every thread re-checks under it that it is still current, so threads
 * of a closed connection quit on their own. connect and reconnect tear down, pick an address and
 * start the send thread, and the rotation methods step through the configured list, the last good
 * address, the domain address and the fallback.
 */
package am.dtsocket.core;

import am.core.jni.IMProtocol;
import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.address.AddressConfig;
import am.imsdk.t.DTLog;

import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 核心的网络层 */
public abstract class DTSocket
{
	/**
	 * Both callbacks are called directly from the send thread inside connectAndSend, not posted to
	 * the handler, so implementations must not assume they run on the main thread.
	 */
	public interface DTSocketListener{
		void onConnected();
		/** 连接失败的回调 */
		void onConnectFailed();
	}
		
    /**
     * Status moves to Connecting in reconnect, to Connected once InitIMSDK succeeds on the send
     * thread, and back to None in closeSocket or when the receive loop ends on a read error.
     */
    public enum DTSocketStatus {
        None(0), Connecting(1), Connected(2);
        
        private final int value;
        
        private DTSocketStatus(int value) {
            this.value = value;
        }
        
        private int getValue() {
            return value;
        }
    }
    
	/**
	 * Carries one server reply from the receive thread to RecvTask on the handler; json stays null
	 * when the packet was header only, that is when its length was exactly 24.
	 */
	final class Response {
		/** 结果Json字符串 */
		public String json;
		/** 错误码 */
		public long errorCode;
		/** 原始的命令 */
		public Command request;
		
		private DTSocket owner;

		private Response() {}
	}
	
	/** The SDK's version name, sent in the SIS probe; IMSDK.getVersionName returns it. */
	public static final String SDK_VERSION_NAME = "1.3.9";

	/**
	 * Shared instance returned by getInstance; volatile so a write made on one thread is visible
	 * to readers on other threads.
	 */
	protected static volatile DTSocket sInstance = null;
	
	private boolean shuttingDown = false;
	
	/** sis的域名。 */
	String sisDomainName = "";
	
	/** 默认的sis地址（ip:port）。 */
	private String sisDefaultAddress = "";
	
	/** sis的IP地址。 */
	String sisIpAddress = "";
	
	/** 备用的IM服务器地址，其他地址都不可用时使用。 */
	String fallbackIMAddress = "";
	
	/** 私有云的sis地址。 */
	private String privateSisAddress = "";
	
	/** 当前正在用的服务器地址。 */
	String currentIMAddress = "";
	
	private String sisTargetAddress = "";
	
	private long lastPingTime = 0;
	
	long lastHeartbeatTime = 0;
	
	/** 上次开始试图连接新imAddress的时间（秒）。 */
	long lastTryConnectTime = 0;
	
	/**
	 * Guards sendThread (with its linked receive thread and cancelled flag) and status; the
	 * staleness checks in connectAndSend and recvLoop read these under it, and closeSubThreads
	 * clears sendThread under it so those checks fail for old threads.
	 */
	Object lock = new Object();
	
	/**
	 * Null when no connection attempt is running; startSendThread refuses to start another while
	 * it is set, and closeSubThreads is the only method here that clears it.
	 */
	SendThread sendThread = null;
	
	private DTSocketStatus status = DTSocketStatus.None;
	
	/** 接收缓冲区的容量。一个缓冲区内可能包含多个包，也可能只有半个包，半包留在缓冲区中等待后续数据。 */
    int recvBufferCapacity = 2 * 25 * 1024;
    
    /**
     * Holds 2 * 25 * 1024 = 51200 bytes. RecvIMSDK appends after recvBufferContentSize, parsing
     * always reads a packet from offset 0 and then shifts the leftover bytes down, and a length
     * field above this capacity can never fit, so it counts as a protocol error.
     */
    byte[] recvBuffer = new byte[recvBufferCapacity];
    
    /** recvBuffer内数据的长度。 */
    int recvBufferContentSize = 0;
    
    /** 待发送的请求队列。 */ 
    ArrayList sendQueue = new ArrayList();
    
    /** 存放已经发送给服务器的，但是仍未取得response的request。 */
    ArrayList pendingRequests = new ArrayList();
    
    /**
     * Scheduled by startSendThread when a connection attempt starts and cancelled by
     * setStatus(Connected), so it stays queued only while the attempt has not connected; reconnect
     * and the rotation methods also cancel it.
     */
    Runnable reconnectTask = new RetryConnectTask(this);
    
    /**
     * Queued with zero delay on every malformed header and with the remaining wait in the rotation
     * methods; each caller cancels a queued copy before scheduling a new one.
     */
    Runnable connectionErrorTask = new ConnectionErrorTask(this);
    
	DTSocketListener listener;
	
	/**
	 解析接收缓冲区中的完整包
	 */
	private void parseRecvBuffer()
	{
		// 24 bytes is the fixed header, so with fewer bytes not even the packet length can be read
		// yet and parsing waits for more data.
		while(recvBufferContentSize >= 24)
		{
			// Each field is read big-endian by shifting the running value left 8 bits and adding
			// the next unsigned byte. For example, bytes 0x01 0x2C at offset 0 give (1 << 8) + 44
			// = 300 for length1, which includes the header. Offsets are: length 0, command type 2,
			// version 4, sequence 6, error code 8 (4 bytes), uid 12 (8 bytes), compress 20 (4
			// bytes).
			long temp = 0;
			int size = 2;
			// 读取的时候必须按照网络字序读取！ 高位在前，低位在后
			int length1 = 0;
			for(int i=0; i<size; ++i)
			{
				length1 = (length1 << 8);
				temp = recvBuffer[i] & 0xff;
				length1 += temp;
			}
			int cmdTypeValue = 0;
			for(int i=0; i<size; ++i)
			{
				cmdTypeValue = (cmdTypeValue << 8);
				temp = recvBuffer[i+2] & 0xff;
				cmdTypeValue += temp;
			}
			
			int version = 0;
			for(int i=0; i<size; ++i)
			{
				version = (version << 8);
				temp = recvBuffer[i+4] & 0xff;
				version += temp;
			}
			
			int sequenceID = 0;
			for(int i=0; i<size; ++i)
			{
				sequenceID = (sequenceID << 8);
				temp = recvBuffer[i+6] & 0xff;
				sequenceID += temp;
			}
			
			long errorCode = 0;
			size = 4;
			for(int i=0; i<size; ++i)
			{
				errorCode = (errorCode << 8);
				temp = recvBuffer[i+8] & 0xff;
				errorCode += temp;
			}
			
			long uid = 0;
			size = 8;
			for(int i=0; i<size; ++i)
			{
				uid = (uid << 8);
				temp = recvBuffer[i+12] & 0xff;
				uid += temp;
			}
			
			long compress = 0;
			size = 4;
			for(int i=0; i<size; ++i)
			{
				compress = (compress << 8);
				temp = recvBuffer[i+20] & 0xff;
				compress += temp;
			}

			DTLog.d("===length:" + length1 + " cmdTypeValue:" + cmdTypeValue + " version:" + version + " sequenceID:" + sequenceID +
					" errorCode:" + errorCode + " uid:" + uid + " compress:" + compress);
			
			// The next four checks reject headers that cannot be valid. Each cancels and re-queues
			// connectionErrorTask with zero delay, then stops parsing with the bytes left in
			// place.
			if(length1 > recvBufferCapacity)
			{
				DTLog.e(cmdTypeValue + " DTSocket recv error: length(" + length1 + ")>" + recvBufferCapacity);
				DTAppEnv.cancelTask(connectionErrorTask);
				DTAppEnv.scheduleTask(0L, connectionErrorTask);
				return;
			}
			
			if(version > 10)
			{
				DTLog.e(cmdTypeValue + " DTSocket recv error: version>10");
				DTAppEnv.cancelTask(connectionErrorTask);
				DTAppEnv.scheduleTask(0L, connectionErrorTask);
				return;
			}
			
			if(length1 < 24)
			{
				DTLog.e(cmdTypeValue + " DTSocket recv error: length(" + length1 + ")<24");
				DTAppEnv.cancelTask(connectionErrorTask);
				DTAppEnv.scheduleTask(0L, connectionErrorTask);
				return;
			}
			
			if(cmdTypeValue == 0)
			{
				DTLog.e(cmdTypeValue + " DTSocket recv error: cmdTypeValue=0");
				DTAppEnv.cancelTask(connectionErrorTask);
				DTAppEnv.scheduleTask(0L, connectionErrorTask);
				return;
			}
			
			// Half packet: the header is valid but the body has not fully arrived, so parsing
			// stops and the bytes wait for the next read.
			if(length1 > recvBufferContentSize)
			{
				DTLog.d(cmdTypeValue + "length(" + length1 + ") > mRecvBufferContentSize(" + recvBufferContentSize + ")");
				return;
			}
			
			String json = null;
			try {
				// The body is the length1 - 24 bytes after the header; a header-only packet gives
				// an empty string.
				json = new String(recvBuffer, 24, length1 - 24, "UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DTLog.e(e.getMessage());
				DTLog.d(e.toString());
				return;
			}

			DTLog.d(cmdTypeValue + " DTSocket recv Code: " + errorCode + " \n recv Json:" + json + " \n length:" + length1 + " \n mRecvBufferContentSize:" + recvBufferContentSize);

			// The sequence field is unsigned 16-bit and so never negative: zero marks a server
			// push, and any other value is a reply to the request sent with that serial.
			if(sequenceID > 0)
			{
				Command request = null;
				
				// Only the first pending request with the same command type and serial is taken
				// and removed, so one reply completes at most one request. A reply with no match
				// posts nothing, but its bytes are still consumed below.
				synchronized(pendingRequests) {
					Iterator<Command> it=pendingRequests.iterator();
					while (it.hasNext())
					{
						Command candidate = it.next();
						if(candidate.getCmdType() == cmdTypeValue &&
								candidate.getSerial() == sequenceID)
						{
							pendingRequests.remove(candidate);
							request = candidate;
							break;
						}
					}
				}
				
				if(request != null)
				{
					Response response = new Response();

					if(length1 > 24)
					{
						response.json = json;
					}

					response.errorCode = errorCode;
					response.request = request;
					DTAppEnv.getHandler().post(new RecvTask(this, response));
				}
			}
			else
			{
				// A push whose type the subclass does not map, or whose body is not valid JSON,
				// makes this method return with that packet still at the front of the buffer.
				PushCommand cmdPush = getPushCommand(cmdTypeValue);
				
				if(cmdPush == null)
				{
					DTLog.e("cmdPush == null");
					return;
				}
				
				JSONObject jsonData = null;
				
				try {
					// An empty body becomes an empty JSONObject instead of a parse error.
					if(json.length() > 0)
					{
						jsonData = new JSONObject(json);
					}
					else
					{
						jsonData = new JSONObject();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DTLog.e(e.getMessage() + " json:" + json);
					return;
				}
				
				DTAppEnv.getHandler().post(new PushTask(this, cmdPush, json, errorCode, jsonData));
			}

			if(recvBufferContentSize < length1) 
			{
				DTLog.w("mRecvBufferContentSize < length");
				return;
			}
			
			// Compaction example: with 350 bytes held and a 300-byte packet, newSize is 50, so
			// bytes 300..349 move to 0..49 and the loop parses the next packet from offset 0.
			int newSize = recvBufferContentSize - length1;
			
			if(newSize > 0)
			{
				for(int i=0; i< newSize; ++i)
				{
					recvBuffer[i] = recvBuffer[length1 + i];
				}

				recvBufferContentSize = newSize;
				continue;
			}
			recvBufferContentSize = 0;
		}
	}
    
    /**
     * Takes the first non-empty source in this order: entry 0 of the configured IM address list,
     * the last address that connected, the address from the domain, then fallbackIMAddress. It
     * stamps lastTryConnectTime in seconds, which the rotation methods use to wait ten seconds
     * before starting a new cycle. An empty or colonless result is only logged here;
     * connectAndSend refuses it later.
     */
    void chooseIMAddress()
    {              
    	currentIMAddress = null;
    	lastTryConnectTime = System.currentTimeMillis() / 1000;
    	
    	if (AddressConfig.getInstance().getImAddressList().size() > 0)
    	{
    		// 优先使用地址列表中的第一个地址
    		currentIMAddress = (String) AddressConfig.getInstance().getImAddressList().get(0);
    		
    		if(currentIMAddress.length() == 0)
    		{
    			DTLog.e("mCurrentIMAddress.length() == 0");
    		}
    		else
    		{
    	        if(!currentIMAddress.contains(":")) 
    	        {
    	        	DTLog.e("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress);
    	        }
    		}
    	}
    	else if(AddressConfig.getInstance().getLastIMAddress().length() > 0)
    	{
    		currentIMAddress = AddressConfig.getInstance().getLastIMAddress();
    		if(currentIMAddress.length() == 0)
    		{
    			DTLog.e("mCurrentIMAddress.length() == 0");
    		}
    		else
    		{
    	        if(!currentIMAddress.contains(":")) 
    	        {
    	        	DTLog.e("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress);
    	        }
    		}

    	}
    	else if(AddressConfig.getInstance().getImAddressFromDomain().length() > 0)
    	{
    		currentIMAddress = AddressConfig.getInstance().getImAddressFromDomain();
    		if(currentIMAddress.length() == 0)
            {
            	DTLog.e("mCurrentIMAddress.length() == 0");
            }
            else
            {
        		if(!currentIMAddress.contains(":")) 
                {
                	DTLog.e("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress);
                }
            }
    	}
    	else
    	{
    		currentIMAddress = fallbackIMAddress;
    		if(currentIMAddress.length() == 0)
            {
            	DTLog.e("mCurrentIMAddress.length() == 0");
            }
            else
            {
        		if(!currentIMAddress.contains(":")) 
                {
                	DTLog.e("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress);
                }
            }
    	}

    }
    
    /**
	 关闭子线程
	 */
    final void closeSubThreads()
    {
        DTLog.d("checkCloseSubThreads");
        // Cancelling and clearing sendThread under lock makes the next staleness check in the old
        // send and receive threads fail, so they return.
        synchronized(lock)
        {
            // Returns early when no send thread exists, so buffers and queues are reset only when
            // a connection attempt was running.
            if(sendThread == null)  return;
            sendThread.cancel();
            sendThread=null;
        }

        recvBufferContentSize = 0;
        // A fresh array replaces the buffer, so no partial packet from the old connection is
        // parsed on the next one.
        recvBuffer = new byte[recvBufferCapacity];

        // Queued requests never reached the server and get SendFailedTask, while sent ones
        // awaiting a reply get NoRecvTask. Both are posted to the handler and run after this
        // returns.
        synchronized(sendQueue) {
            for(Command request : (ArrayList<Command>)sendQueue)
            {
            	DTAppEnv.getHandler().post(new SendFailedTask(DTSocket.this, request));
            }
            sendQueue.clear();
        }

        synchronized(pendingRequests) {
            for(Command request : (ArrayList<Command>)pendingRequests)
            {
            	DTAppEnv.getHandler().post(new NoRecvTask(DTSocket.this, request));
            }
            pendingRequests.clear();
        }

        // The cancelled send thread may be waiting on the queue: it wakes, finds itself stale and ends.
        synchronized(sendQueue) {
            sendQueue.notifyAll();
        }
    }
    
    /**
     * May return null; it only logs in that case, so callers must check the result.
     */
    public static DTSocket getInstance()
    {
    	if (sInstance == null)
    	{
    		DTLog.e("sSingleton is null");
    	}
    	return sInstance;
    }
    
    /**
     * 把response交给主线程处理
     * 
     * @param response
     */
    private void dispatchResponse(Response response) {
    	// Posting moves response handling from the receive thread to the thread of the DTAppEnv
    	// handler.
    	DTAppEnv.getHandler().post( new RecvTask(this, response) );
    }
	
	/**
	 * Maps a push's command type to the subclass's handler. A null result makes recvLoop drop the
	 * push and parseRecvBuffer stop parsing.
	 */
	public abstract PushCommand getPushCommand(int cmdType);

	private void setListener(DTSocketListener listener)
	{
		this.listener = listener;
	}
	private void setPrivateSisAddress(String privateSisAddress)
	{
		this.privateSisAddress = privateSisAddress;
	}
	
	private synchronized boolean isRecvPaused()
	{
		return false;
	}
	private String getSisDefaultAddress()
	{
		return sisDefaultAddress;
	}
	private String getSisDomainName()
	{
		return sisDomainName;
	}
	private String getSisIpAddress()
	{
		return sisIpAddress;
	}
	private String getPrivateSisAddress()
	{
		return privateSisAddress;
	}
	private String getCurrentIMAddress()
	{
		return currentIMAddress;
	}
	public final void setLastPingTime(long lastPingTime)
	{
		this.lastPingTime = lastPingTime;
	}
	/**
	 * Times are whole seconds. The loop runs from the end so that removing index i does not shift
	 * entries still to be visited. A request expires only when the elapsed time is strictly
	 * greater than its timeout: with start 100 and timeout 30 it stays at 130 and goes at 131,
	 * posting NoRecvTask2. Nothing happens while DTAppEnv has no context.
	 */
	final void removeTimedOutRequests()
	{
		if(DTAppEnv.getContext()== null)
		{
	        DTLog.e("DTAppEnv.getContext() == null");
	        return;
	    }

		synchronized(pendingRequests) {
	        for(int i=pendingRequests.size() - 1; i >= 0; --i)
	        {
				Command request = (Command)pendingRequests.get(i);
	            
	            long now = System.currentTimeMillis() / 1000;
	            if(now - request.getStartTime() > request.getTimeoutInterval())
	            {
	            	DTAppEnv.getHandler().post( new NoRecvTask2(this, request) );

	                pendingRequests.remove(i);

	            }
	        }
	    }
	}
	
	/**
	 * Acts only while Connecting, so it does nothing once connected or closed. It cancels both
	 * timer tasks and closes the current threads, builds the rotation list, and starts a send
	 * thread on the address it picks.
	 */
	void retryWithNextIMAddress()
	{
		if (getStatus() != DTSocketStatus.Connecting)
		{
			DTLog.w("getStatus() != DTSocketStatus.Connecting");
			return;
		}
		
		DTLog.d("reconnectWithNextIMAddress");
		DTAppEnv.cancelTask(connectionErrorTask);
		DTAppEnv.cancelTask(reconnectTask);

		closeSubThreads();
		
		// Candidate order is the configured list, then the last good address, the domain address
		// and the fallback, each removed and re-appended so it appears once, at the end. Example:
		// list [A,B], last B, domain C, fallback D gives [A,B,C,D].
		ArrayList array = new ArrayList();
		if (AddressConfig.getInstance().getImAddressList().size() > 0)
		{

			for(String imAddress : (List<String>) AddressConfig.getInstance().getImAddressList())
			{
				array.add(imAddress);
			}
			
		}
		if(AddressConfig.getInstance().getLastIMAddress().length() > 0)
		{
			array.remove(AddressConfig.getInstance().getLastIMAddress());
			array.add(AddressConfig.getInstance().getLastIMAddress());
		}
	    
	    if(AddressConfig.getInstance().getImAddressFromDomain().length() > 0)
		{
			array.remove(AddressConfig.getInstance().getImAddressFromDomain());
			array.add(AddressConfig.getInstance().getImAddressFromDomain());
		}
	    
	    if(fallbackIMAddress.length() > 0)
		{
			array.remove(fallbackIMAddress);
			array.add(fallbackIMAddress);
		}
	    
	    if(array.size() <= 0)
	    {
	        DTLog.e("array.size() <= 0");
	    }
	    else
	    {
	        // A current address not in the list restarts at the first entry. Otherwise the next
	        // entry is taken, and stepping past the last sets currentIMAddress to null: with
	        // [A,B,C,D], B moves to C and D moves to null.
	        int index = array.indexOf(currentIMAddress);
	        if(index == -1) 
	        {
	        	currentIMAddress = (String) array.get(0);
	        }
	        else
	        {
	            index++;
	            if(index == array.size())
	            {
	            	currentIMAddress = null;
	            }
	            else
	            {
	                if(index >= array.size())
	                {
	                    DTLog.e("index >= array.size()");
	                }
	                else
	                {
	                	currentIMAddress = (String) array.get(index);
	                    if(currentIMAddress.length() <= 0)
	                    {
	                        DTLog.e("mCurrentIMAddress.length() <= 0");
	                    }
	                    else
	                    {
	                        if(!currentIMAddress.contains(":"))
	                        {
	                            DTLog.e("!mCurrentIMAddress.contains(:) , mCurrentIMAddress=" + currentIMAddress);
	                        }
	                    }
	                }
	            }
	        }
	    }

	    if(currentIMAddress != null)
	    {
	    	startSendThread();
	    }
	    else 
	    {
	        // After a full cycle, chooseIMAddress starts over only if more than ten seconds have
	        // passed since lastTryConnectTime. Otherwise connectionErrorTask is scheduled with 10
	        // minus the elapsed seconds as its delay, so 4 elapsed gives 6. If lastTryConnectTime
	        // was never set, nothing is started.
	        if(lastTryConnectTime == 0) 
	        {
	            DTLog.e("mLastTryConnectTime == 0");
	        }
	        else
	        {
	        	long now = System.currentTimeMillis() / 1000;
	            if(now - lastTryConnectTime > 10)
	            {
	                chooseIMAddress();
	                if(currentIMAddress == null)
	                {
	                    DTLog.e("mCurrentIMAddress == null");
	                }
	                else
	                {
	                	startSendThread();
	                }
	            }
	            else
	            {
	            	DTAppEnv.scheduleTask(10 - (now - lastTryConnectTime), connectionErrorTask);
	            }
	        }
	    }

	}
	
	/**
	 * Applies the same rotation to currentIMAddress as retryWithNextIMAddress, but without closing
	 * threads, cancelling tasks or starting a connection; a null result is left for the caller.
	 */
	private void selectNextIMAddress()
	{
		ArrayList array = new ArrayList();
		if (AddressConfig.getInstance().getImAddressList().size() > 0)
		{
			for(String imAddress : (List<String>) AddressConfig.getInstance().getImAddressList())
			{
				array.add(imAddress);
			}
		}
		if(AddressConfig.getInstance().getLastIMAddress().length() > 0)
		{
			array.remove(AddressConfig.getInstance().getLastIMAddress());
			array.add(AddressConfig.getInstance().getLastIMAddress());
		}
	    
	    if(AddressConfig.getInstance().getImAddressFromDomain().length() > 0)
		{
			array.remove(AddressConfig.getInstance().getImAddressFromDomain());
			array.add(AddressConfig.getInstance().getImAddressFromDomain());
		}
	    
	    if(fallbackIMAddress.length() > 0)
		{
			array.remove(fallbackIMAddress);
			array.add(fallbackIMAddress);
		}
	    
	    if(array.size() <= 0)
	    {
	        DTLog.e("array.size() <= 0");
	    }
	    else
	    {
	        int index = array.indexOf(currentIMAddress);
	        if(index == -1) 
	        {
	            currentIMAddress = (String) array.get(0);
	        }
	        else
	        {
	            index++;
	            if(index == array.size())
	            {
	            	currentIMAddress = null;
	            }
	            else
	            {
	                if(index >= array.size())
	                {
	                    DTLog.e("index >= array.size()");
	                }
	                else
	                {
	                	currentIMAddress = (String) array.get(index);
	                    if(currentIMAddress.length() <= 0)
	                    {
	                        DTLog.e("mCurrentIMAddress.length() <= 0");
	                    }
	                    else
	                    {
	                        if(!currentIMAddress.contains(":"))
	                        {
	                            DTLog.e("!mCurrentIMAddress.contains(:) , mCurrentIMAddress=" + currentIMAddress);
	                        }
	                    }
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Same steps as retryWithNextIMAddress without the Connecting check, so it also rotates from
	 * None or Connected. closeSubThreads runs first, so the current connection is dropped and its
	 * requests are failed before the next address is tried.
	 */
	void reconnectWithNextIMAddress()
	{    	
		DTLog.d("reconnectWithNextIMAddress");

		DTAppEnv.cancelTask(connectionErrorTask);
		DTAppEnv.cancelTask(reconnectTask);
		
		closeSubThreads();
		
	    ArrayList array = new ArrayList();
		if (AddressConfig.getInstance().getImAddressList().size() > 0)
		{
			for(String imAddress : (List<String>) AddressConfig.getInstance().getImAddressList())
			{
				array.add(imAddress);
			}
		}
		if(AddressConfig.getInstance().getLastIMAddress().length() > 0)
		{
			array.remove(AddressConfig.getInstance().getLastIMAddress());
			array.add(AddressConfig.getInstance().getLastIMAddress());
		}
	    
	    if(AddressConfig.getInstance().getImAddressFromDomain().length() > 0)
		{
			array.remove(AddressConfig.getInstance().getImAddressFromDomain());
			array.add(AddressConfig.getInstance().getImAddressFromDomain());
		}
	    
	    if(fallbackIMAddress.length() > 0)
		{
			array.remove(fallbackIMAddress);
			array.add(fallbackIMAddress);
		}
	    
	    if(array.size() <= 0)
	    {
	        DTLog.e("array.size() <= 0");
	    }
	    else
	    {
	        int index = array.indexOf(currentIMAddress);
	        if(index == -1) 
	        {
	            currentIMAddress = (String) array.get(0);
	        }
	        else
	        {
	            index++;
	            if(index == array.size())
	            {
	            	currentIMAddress = null;
	            }
	            else
	            {
	                if(index >= array.size())
	                {
	                    DTLog.e("index >= array.size()");
	                }
	                else
	                {
	                	currentIMAddress = (String) array.get(index);
	                    if(currentIMAddress.length() <= 0)
	                    {
	                        DTLog.e("mCurrentIMAddress.length() <= 0");
	                    }
	                    else
	                    {
	                        if(!currentIMAddress.contains(":"))
	                        {
	                            DTLog.e("!mCurrentIMAddress.contains(:) , mCurrentIMAddress=" + currentIMAddress);
	                        }
	                    }
	                }
	            }
	        }
	    }

	    if(currentIMAddress != null)
	    {
	    	startSendThread();
	    }
	    else 
	    {
	        if(lastTryConnectTime == 0) 
	        {
	            DTLog.e("mLastTryConnectTime == 0");
	        }
	        else
	        {
	        	long now = System.currentTimeMillis() / 1000;
	            if(now - lastTryConnectTime > 10)
	            {
	                chooseIMAddress();
	                if(currentIMAddress == null)
	                {
	                    DTLog.e("mCurrentIMAddress == null");
	                }
	                else
	                {
	                	startSendThread();
	                }
	            }
	            else
	            {
	            	DTAppEnv.scheduleTask(10 - (now - lastTryConnectTime), connectionErrorTask);
	            }
	        }
	    }
	}

	/**
	 * Does the buffer reset and request failing of closeSubThreads without cancelling the send or
	 * receive thread or changing status.
	 */
	private void resetBuffersAndQueues()
	{
		recvBufferContentSize = 0;
		recvBuffer = new byte[recvBufferCapacity];
		
		synchronized(sendQueue) {
			for(Command request : (ArrayList<Command>)sendQueue)
			{
				DTAppEnv.getHandler().post(new SendFailedTask(DTSocket.this, request));
			}
			sendQueue.clear();
		}
		
		synchronized(pendingRequests) {
			for(Command command : (ArrayList<Command>)pendingRequests)
			{
				DTAppEnv.getHandler().post(new NoRecvTask(DTSocket.this, command));
			}
			pendingRequests.clear();
		}
	}
	
	/**
	 * startSendThread returns early while a send thread exists, so the newly chosen address is
	 * connected to only when none is running.
	 */
	private void refreshIMAddress()
	{
        chooseIMAddress();
        startSendThread();
	}

	/**
	 * Runs on the receive thread linked by connectAndSend. It returns as soon as that thread is no
	 * longer sendThread's receive thread or the send thread is cancelled; the checks surround the
	 * blocking RecvIMSDK call because closeSubThreads can run on another thread at any time.
	 */
	void recvLoop() {

		DTLog.d("recvThread");
		while(true) {

			synchronized(lock) {
				if (sendThread == null ||
						sendThread.getReceiveThread() != Thread.currentThread() ||
						sendThread.isCanceled())
				{
					return;
				}
			}

			//传递的参数分别为缓存，还有内容长度,剩余缓存
			int length = IMProtocol.RecvIMSDK(recvBuffer, recvBufferContentSize, recvBufferCapacity - recvBufferContentSize);

			// Checked again after the read returns, since a close during the blocking call means
			// the bytes belong to a connection that is gone.
			synchronized(lock) {
				if (sendThread == null ||
						sendThread.getReceiveThread() != Thread.currentThread() ||
						sendThread.isCanceled())
				{
					return;
				}
			}

			//接收错误。退出循环
			if(length<0)
			{
				// A negative count is a read error; leaving the loop lets the code after it close
				// the threads and set status None.
				break;
			}

			synchronized(lock) {
				if (sendThread == null ||
						sendThread.getReceiveThread() != Thread.currentThread() ||
						sendThread.isCanceled())
				{
					return;
				}
			}

			//每次读到的不一定都是完整的包，不完整的部分留在缓冲区中
			recvBufferContentSize = length+recvBufferContentSize;
			// Same framing as parseRecvBuffer, but a malformed header or half packet only ends
			// this inner loop; the outer loop then reads again, appending after the bytes kept.
			parseRecvBuffer: 
			while(true) {
				if(recvBufferContentSize < 24)
				{
					break parseRecvBuffer;
				}
				
				long temp = 0;
				int size = 2;
				// 读取的时候必须按照网络字序读取！ 高位在前，低位在后
				int length1 = 0;
				for(int i=0; i<size; ++i)
				{
					length1 = (length1 << 8);
					temp = recvBuffer[i] & 0xff;
					length1 += temp;
				}
				int cmdTypeValue = 0;
				for(int i=0; i<size; ++i)
				{
					cmdTypeValue = (cmdTypeValue << 8);
					temp = recvBuffer[i+2] & 0xff;
					cmdTypeValue += temp;
				}
				
				int version = 0;
				for(int i=0; i<size; ++i)
				{
					version = (version << 8);
					temp = recvBuffer[i+4] & 0xff;
					version += temp;
				}
				
				int sequenceID = 0;
				for(int i=0; i<size; ++i)
				{
					sequenceID = (sequenceID << 8);
					temp = recvBuffer[i+6] & 0xff;
					sequenceID += temp;
				}
				
				long errorCode = 0;
				
				size = 4;
				for(int i=0; i<size; ++i)
				{
					errorCode = (errorCode << 8);
					temp = recvBuffer[i+8] & 0xff;
					errorCode += temp;
				}
				
				long uid = 0;
				size = 8;
				for(int i=0; i<size; ++i)
				{
					uid = (uid << 8);
					temp = recvBuffer[i+12] & 0xff;
					uid += temp;
				}
				
				long compress = 0;
				size = 4;
				for(int i=0; i<size; ++i)
				{
					compress = (compress << 8);
					temp = recvBuffer[i+20] & 0xff;
					compress += temp;
				}

				DTLog.d("===length:" + length1 + " cmdTypeValue:" + cmdTypeValue + " version:" + version + " sequenceID:" + sequenceID +
						" errorCode:" + errorCode + " uid:" + uid + " compress:" + compress);
				
				if(length1 > recvBufferCapacity)
				{
					DTLog.e(cmdTypeValue + " DTSocket recv error: length(" + length1 + ")>" + recvBufferCapacity);
					DTAppEnv.cancelTask(connectionErrorTask);
	                DTAppEnv.scheduleTask(0L, connectionErrorTask);
					break parseRecvBuffer;
				}
				
				if(version > 10)
				{
					DTLog.e(cmdTypeValue + " DTSocket recv error: version>10");
					DTAppEnv.cancelTask(connectionErrorTask);
	                DTAppEnv.scheduleTask(0L, connectionErrorTask);
					break parseRecvBuffer;
				}
				
				if(length1 < 24)
				{
					DTLog.e(cmdTypeValue + " DTSocket recv error: length(" + length1 + ")<24");
					DTAppEnv.cancelTask(connectionErrorTask);
	                DTAppEnv.scheduleTask(0L, connectionErrorTask);
					break parseRecvBuffer;
				}
				
				if(cmdTypeValue == 0)
				{
					DTLog.e(cmdTypeValue + " DTSocket recv error: cmdTypeValue=0");
					DTAppEnv.cancelTask(connectionErrorTask);
	                DTAppEnv.scheduleTask(0L, connectionErrorTask);
					break parseRecvBuffer;
				}
				
				if(length1 > recvBufferContentSize)
				{
					DTLog.d(cmdTypeValue + "length(" + length1 + ") > mRecvBufferContentSize(" + recvBufferContentSize + ")");
					break parseRecvBuffer;
				}
				else
				{
					String string = null;
					String json = null;
					try {
						string = new String(recvBuffer, 24, length1 - 24, "UTF8");
						json = string;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						DTLog.e(e.getMessage());
						DTLog.d(e.toString());
						break parseRecvBuffer;
					}

					DTLog.d(cmdTypeValue + " DTSocket recv Code: " + errorCode + " \n recv Json:" + json + " \n length:" + length1 + " \n mRecvBufferContentSize:" + recvBufferContentSize);

					if(sequenceID > 0)
					{
						Command request = null;
						
						synchronized(pendingRequests) {
                            Iterator<Command> it=pendingRequests.iterator();
                            while (it.hasNext())
                            {
                                Command candidate=it.next();
                                if(candidate.getCmdType() == cmdTypeValue &&
                                        candidate.getSerial() == sequenceID)
                                {
                                    pendingRequests.remove(candidate);
                                    request = candidate;
                                    break;
                                }
                            }
						}
						
						if(request != null)
						{
							Response response = new Response();

							if(length1 > 24)
                            {
								response.json = json;
							}

							response.errorCode = errorCode;
							response.request = request;
							DTAppEnv.getHandler().post(new RecvTask(DTSocket.this, response));

						}
					}
					else
					{
						// An unmapped type or bad JSON only skips posting the push; the packet is
						// still consumed below, so parsing moves on to the next one.
						PushCommand cmdPush = getPushCommand(cmdTypeValue);
						
						if(cmdPush == null)
						{
							DTLog.e("cmdPush == null");
						}
						
						JSONObject jsonData = null;
						
						try {
							if(json.length() > 0)
							{
								jsonData = new JSONObject(json);
							}
							else
							{
								jsonData = new JSONObject();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DTLog.e(e.getMessage() + " json:" + json);
						}
						
						if(cmdPush != null && jsonData != null)
						{
							DTAppEnv.getHandler().post(new PushTask(DTSocket.this, cmdPush, json, errorCode, jsonData));
						}
					}

					if(recvBufferContentSize < length1) 
                    {
						DTLog.w("mRecvBufferContentSize < length");
						break parseRecvBuffer;
					}
					
					int newSize = recvBufferContentSize - length1;
					
					if(newSize > 0)
					{
						for(int i=0; i< newSize; ++i)
						{
							recvBuffer[i] = recvBuffer[length1 + i];
						}

						recvBufferContentSize = newSize;
					}
					else
					{
						recvBufferContentSize = 0;
					}
				}
				
			}

			// After parsing, another read happens only if this thread is still the current receive
			// thread.
			synchronized(lock) {
				if (sendThread != null &&
						sendThread.getReceiveThread() == Thread.currentThread() &&
						!sendThread.isCanceled())
				{
					continue;
				}
				return;
			}
		}

        // Reached only after a read error. The status check skips a socket already closed
        // elsewhere, and closeSubThreads takes lock again, which a Java monitor allows on the same
        // thread.
        synchronized(lock)
        {
            if(getStatus() != DTSocketStatus.None)
            {
            	closeSubThreads();

            	setStatus(DTSocketStatus.None);
            }
        }
	
	}
	
	/**
	 * 连接IM服务器，成功后在当前线程循环发送队列中的请求
	 */
	void connectAndSend()
    {   	    	
    	// currentIMAddress must be host:port with exactly one colon. A null, colonless or
    	// multi-colon address, or a port of zero or less, returns without connecting and with
    	// status unchanged.
    	if(currentIMAddress == null)
        {
            DTLog.e("mCurrentIMAddress == null");
            return;
        }
        else
        {
            if(!currentIMAddress.contains(":")) 
            {
            	DTLog.e("!mCurrentIMAddress.contains(:),mCurrentIMAddress=" + currentIMAddress);
            	return;
            }
        }
    	
    		String[] arrayStrings = currentIMAddress.split(":");
    	    if(arrayStrings.length != 2)
    	    {
    	        DTLog.e("arrayStrings.length != 2");
    	        return;
    	    }
    	    
    	    int port = Integer.parseInt(arrayStrings[1]);
    	    if(port <= 0)
    	    {
    	        DTLog.e("port <= 0");
    	        return;
    	    }

            // The staleness check (sendThread is this thread and not cancelled) runs around the
            // blocking InitIMSDK call and before each step that changes shared state, so a thread
            // replaced by closeSubThreads quits without touching the new connection.
            synchronized(lock) {
            	if(sendThread == null ||
                        sendThread.isCanceled() ||
                        SendThread.currentThread() != sendThread) {

            		DTLog.w("mSendThread.isCanceled");
    				return;
            	}
    	    }

    	    int result = IMProtocol.InitIMSDK(arrayStrings[0], port);
    	    
    	    synchronized(lock) {
            	if(sendThread == null ||
                        sendThread.isCanceled() ||
                        SendThread.currentThread() != sendThread) {

            		DTLog.w("mSendThread.isCanceled");
    				return;
            	}
    	    }
    	    
    	    // A result of zero or more from InitIMSDK counts as connected.
    	    if(result >= 0)
    	    {
    	    	synchronized(lock) {
                	if(sendThread == null ||
                            sendThread.isCanceled() ||
                            SendThread.currentThread() != sendThread) {

                		DTLog.w("mSendThread.isCanceled");
        				return;
                	}
        	    }
    	    	
    	    	DTLog.i("connected success");
    	    	
    	    	// Setting Connected also saves this address as the last good one and cancels
    	    	// reconnectTask, so the timer armed by startSendThread is dropped.
    	    	setStatus(DTSocketStatus.Connected); 
    	        
    	        if(listener != null)
                {
    	        	listener.onConnected();
    	        }
    	        
    	        // The receive thread is linked to sendThread under lock before it starts, so its
    	        // first check in recvLoop finds itself current.
    	        ReceiveThread recvThread = new ReceiveThread(new RecvLoopTask(this));
    	        
    	        synchronized(lock) {
                	if(sendThread == null ||
                            sendThread.isCanceled() ||
                            SendThread.currentThread() != sendThread) {

                		return;
                	}
    	    		sendThread.setReceiveThread(recvThread);
    	    	}
    	    		    	    	
    	    	recvThread.start();
    	    	
    	    	// Send loop: takes requests one at a time from the head of sendQueue and waits on
    	    	// the queue's monitor while it is empty; sendCommand and closeSubThreads wake it
    	    	// with notifyAll.
    	    	while(true)
    	        {
    	            Command request = null;
    	            synchronized(sendQueue) {
                        if(sendQueue.size() > 0)
                        {
                        	request = (Command)sendQueue.get(0);
                            sendQueue.remove(0);
                        }
                    }
    	            
    	            if(request == null)
    	            {
    	            	// Checked before waiting so a stale thread returns instead of sleeping on
    	            	// the queue.
    	            	synchronized(lock) {
                        	if(sendThread == null ||
                                    sendThread.isCanceled() ||
                                    sendThread != SendThread.currentThread()) {
                        		
                        		return;
                        	}
    	        		}
    	            	
    	            	// The queue is looked at again under its lock: a request added since it was found
    	            	// empty has been notified already, and waiting would leave it unsent.
    	            	synchronized(sendQueue) {
    	            		try {
    	            			if(sendQueue.size() == 0)
									sendQueue.wait();
							} catch (InterruptedException e) {
							}
    	            	}
    	            	
    	        		continue;
                    }

        	        byte[] buffer = request.getSendBuffer();
    	            // A request with no buffer is failed and skipped, but an empty buffer or a
    	            // command type of 0 ends this send loop without changing status and without
    	            // posting a task for that request.
    	            if(buffer == null)
    	            {
    	                DTLog.e("buffer == null");
    	                DTAppEnv.getHandler().post(new SendFailedTask(this, request));
    	                continue;
    	            }

        	        if(buffer.length == 0)
        	        {
        	            DTLog.e("buffer.length == 0");
        	            return;
        	        }

                	if(request.getCmdType() == 0)
                	{
                		DTLog.e("cmd.getCmdTypeValue() == 0");
                		return;
                	}
    	            
    	            DTLog.d("TCP Send CmdType:" + request.getClass().getSimpleName() + " " + request.getCmdType() + "\n TCP Send Json:" + request.getSendJsonString());

    	            int length = request.getLength();
    	            
    	            synchronized(lock) {
                    	if(sendThread == null ||
                                sendThread.isCanceled() ||
                                sendThread != SendThread.currentThread()) {

                    		// A stale thread that woke after a reconnect leaves the request to the current one.
                    		synchronized(sendQueue) {
                    			sendQueue.add(0, request);
                    			sendQueue.notifyAll();
                    		}
                    		return;
                    	}
        	    	}
    	            
    	            // A request waits in pendingRequests until a reply, a timeout or a close removes
    	            // it. It is put there before it is sent, since the reply can arrive on the receive
    	            // thread before SendIMSDK returns. A failed send ends this thread after reporting
    	            // the request.
    	            synchronized(pendingRequests) {
                        pendingRequests.add(request);
                    }

                    int sendResult = IMProtocol.SendIMSDK(buffer, 0, length);
		            
    	            DTLog.d("TCP length:" + length);
    	            DTLog.d("TCP Send Result:" + sendResult);
    	            
    	            synchronized(lock) {
                    	if(sendThread == null ||
                                sendThread.isCanceled() ||
                                sendThread != Thread.currentThread()) {

                    		return;
                    	}
        	    	}
    	            
    	            // A non-zero SendIMSDK result is a failure: the request leaves
    	            // pendingRequests, FinishTask is posted and the send thread ends, with status
    	            // not changed here.
    	            if(sendResult != 0)
    	            {
    	            	synchronized(pendingRequests) {
                            pendingRequests.remove(request);
                        }
    	            	DTAppEnv.getHandler().post(new FinishTask(this, request));
    	            	return;
    	            }
    	    	    
    	    	}
    	    }
    	    else
    	    {
    	    	// On a failed connect, ScheduleTask goes to the handler and the listener is told
    	    	// on this send thread. sendThread stays set, so startSendThread starts nothing new
    	    	// until closeSubThreads clears it.
    	    	DTAppEnv.getHandler().post(new ScheduleTask(this));
    	        
    	    	DTLog.w("===connect imsdk fail " + arrayStrings[0] + ":" + port);
    	    	if(listener != null)
    	    	{
    	    		listener.onConnectFailed();
    	    	}
    	    	
    	    	return;
    	    }
    	    
    }
	
    /**
     * At most one send thread exists at a time: a set sendThread, even one whose run has ended,
     * blocks a new start until closeSubThreads clears it. Each start re-arms reconnectTask with a
     * delay of 3, which setStatus(Connected) cancels.
     */
    final void startSendThread()
    {
        DTLog.d("startSendThread");

		synchronized(lock) {

			if (sendThread != null)
			{
				DTLog.i("DTSocket.this.mSendThread != null");
				return;
			}
		}

		synchronized(lock) {

			sendThread = new SendThread(new SendLoopTask(this));

			sendThread.start();
		}

        DTLog.d("======Try connect " + currentIMAddress);
        
        DTAppEnv.cancelTask(reconnectTask);
        DTAppEnv.scheduleTask(3L, reconnectTask);
    	
	}
    
    /**
    更新状态

    @param newStatus 新状态。
    */
    public final void setStatus(DTSocketStatus newStatus)
    {
    	// Only a real change has effects, so a repeated Connected does not save the address again.
    	if (getStatus() != newStatus)
        {
    		synchronized (lock)
        	{
    			status = newStatus;		
        	}

    		if(newStatus == DTSocketStatus.Connected)
            {
            	// The address that just connected becomes the last IM address and is written to
            	// file, which makes it the second choice in chooseIMAddress.
            	AddressConfig.getInstance().setLastIMAddress(currentIMAddress);
            	AddressConfig.getInstance().saveToFile();

            	DTAppEnv.cancelTask(reconnectTask);
            }
            DTLog.d("newStatus:" + newStatus.toString());
        }
    }
    
    /**
     * Must be called on the main looper and only while Connected; otherwise the request is dropped
     * after logging, with no failure task. A null request still prunes timed-out requests and
     * wakes the send thread. For a real request, SendTimeoutTask is posted after its timeout in
     * seconds converted to milliseconds, so 30 becomes 30000.
     */
    public final void sendCommand(Command request)
    {
    	if(Looper.myLooper() != Looper.getMainLooper())
        {
    		DTLog.e("Looper.myLooper() != Looper.getMainLooper()");
            return;
        }

        if(getStatus() != DTSocketStatus.Connected)
        {
            DTLog.e("getStatus() != DTSocketStatus.Connected");
            return;
        }
        
        if(request != null)
        {
        	synchronized(sendQueue) {
                sendQueue.add(request);
            }
        }
        
        removeTimedOutRequests();

        DTLog.d("notifyAll");
        synchronized(sendQueue) {
        	sendQueue.notifyAll();
        }
        
        if(request != null)
        {
        	DTAppEnv.getHandler().postDelayed(new SendTimeoutTask(this), request.getTimeoutInterval() * 1000L);
        }
        
    }

	/**
	 * Stores the listener and then runs reconnect, which closes any existing connection first.
	 */
	public final void connect(DTSocketListener listener)
	{
		this.listener = listener;
		
		reconnect();
	}
    
    public final void setSisDefaultAddress(String address)
    {
    	
        this.sisDefaultAddress = address;
    }
    
    /**
     * Read under lock so a value set by the send or receive thread is seen here.
     */
    public final DTSocketStatus getStatus()
    {
        synchronized(lock){
        	return this.status;
        }
    }
    
    public final void setSisDomainName(String domain)
    {
    	this.sisDomainName = domain;
    }
    
    public final void setLastHeartbeatTime(long lastHeartbeatTime)
    {
    	this.lastHeartbeatTime = lastHeartbeatTime;
    }
    
    public final String getFallbackIMAddress()
    {
    	return this.fallbackIMAddress;
    }
    
    public final void setSisIpAddress(String ip) 
    { 
    	this.sisIpAddress = ip; 
    }
    
    public final String getSisTargetAddress()
    {
    	return this.sisTargetAddress;
    }
    
    public final void setFallbackIMAddress(String fallbackIMAddress)
    {
    	this.fallbackIMAddress = fallbackIMAddress;
    }
    
    /**
     * Needs both the SIS domain and the default address to be set. DomainResolveTask then runs on
     * a new thread of its own, so this returns at once.
     */
    public final void startSisQuery()
    {
    	DTLog.d("===begin runSIS");
    	
    	if(sisDomainName.length() == 0)
        {
            DTLog.e("mSISDomainName is null");
    		return;
    	}
        
        if(sisDefaultAddress.length() == 0)
        {
            DTLog.e("mSISDefaultAddress is null");
    		return;
    	}
    	
    	new Thread(new DomainResolveTask(this)).start();
    }
    
    public final void setSisTargetAddress(String sisTargetAddress)
    {
    	this.sisTargetAddress = sisTargetAddress;
    }
    
    /**
     * Prefers the SIS address saved in AddressConfig and falls back to sisDefaultAddress. The
     * chosen value must split into exactly ip and port, with a non-empty ip and a non-zero port,
     * before UdpProbeTask starts on a new thread.
     */
    public final void connectToSis() 
    { 
    	String currentSISAddress = "";
    	if(AddressConfig.getInstance().getSisAddress().length() > 0)
    	{
    		currentSISAddress = AddressConfig.getInstance().getSisAddress();
    	}
    	else
    	{
    		if(sisDefaultAddress.length() == 0)
    		{
    			DTLog.e("mSISDefaultAddress is null");
        		return;
    		}
    		
    		currentSISAddress = sisDefaultAddress;
    	}
    	
    	if(currentSISAddress.length() == 0)
    	{
    		DTLog.e("currentSISAddress is null");
    		return;
    	}
    	
    	String[] array = currentSISAddress.split(":");
    	
    	if(array.length != 2)
    	{
    		DTLog.e("address.length != 2 , address=" + currentSISAddress);
    		return;
    	}
    	
    	String ip = array[0];
    	int port = Integer.parseInt(array[1]);
    	
    	if(ip.length() == 0)
    	{
    		DTLog.e("ipAddress != null");
    		return;
    	}
    	
    	if(port == 0)
    	{
    		DTLog.e("port == 0");
    		return;
    	}

        new Thread( new UdpProbeTask(this, ip, port) ).start();
       
    }
    
    /**
     * 运行私有云sis
     */
    public final void runPrivateSis()
    {
    	DTLog.d("===begin runPrivateSIS");
    	
		// Runs on a new thread, so this returns at once with no result.
		new Thread(new PrivateSisTask(this)).start();
    }
    
    public final long getLastPingTime()
    {
    	return lastPingTime;
    }
    
    public final long getLastHeartbeatTime()
    {
    	return lastHeartbeatTime;
    }
    
    /**
     * 重连到IMserver
     */
	public final void reconnect()
	{
		DTLog.d("reconnect");
		// Both timer tasks are cancelled first, so neither is still queued from an earlier attempt
		// when the new one starts.
		DTAppEnv.cancelTask(connectionErrorTask);
		DTAppEnv.cancelTask(reconnectTask);
		
		// The old connection is torn down and its requests failed before a new address is chosen.
		// Status becomes Connecting before the send thread starts, which may reach Connected at once.
		closeSocket();
		
		chooseIMAddress();
		setStatus(DTSocketStatus.Connecting);
		
		startSendThread();
	}
	
	/**
	 * Status becomes None even when no send thread existed and closeSubThreads returned early.
	 */
	public final void closeSocket()
    {
		DTLog.d("checkCloseSocket");
		
        closeSubThreads();
        
        setStatus(DTSocketStatus.None);
    }
}
