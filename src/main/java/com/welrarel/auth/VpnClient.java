/*
 * Sets up a session with a UDP relay in two encrypted handshakes whose order matters. First,
 * connectWithPort sends an INFO packet through requestInfo and learns the relay's address, its
 * port (serverPort) and the local IP and port. Next, register sends a hello packet that carries
 * serverPort through requestRegistration. It decrypts the 48-byte reply with a key made from
 * publicIp and stores the relay ports, session id and connection index. Last, buildAuthPacket
 * packs that session id and index into the ping that VpnPinger resends. Every outgoing packet is
 * 16 fresh random key bytes followed by the payload encrypted with that key.
 */
package com.welrarel.auth;

import android.content.Context;

import com.welrarel.data.AppPreferences;
import com.welrarel.data.CallSummary;
import com.welrarel.data.ResultBean;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.sip.SipAccount;
import com.welrarel.utils.Logger;
import com.welrarel.utils.StringUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public class VpnClient 
{
	public String publicIp;
	private String localIp;
	private String key;
	
	private int localPort;
	private String serverIp;
	private int serverPort;
	private int vpnSendPort;
	private int vpnReceivePort;
	private int rtpSendPort;
	private int rtpRecvPort;
	private int rtcpPort;
	private int sessionId;		
	private int rtpBundleSize;
	private int rtpQueueMax;
	private int rtpDropMax;
	private int vpnConnectionIndex;
	private Map<Integer, Integer> portMap;
	private Object socketLock=new Object();
	
	
	private Context context;
	private boolean connected;
	private ResponseParser settings;
	private SecretKeySpec keySpec;
	
	/**
	 * Splits the native bytes on spaces and uses item 2 as key and item 3 as publicIp, so fewer
	 * than four items throws ArrayIndexOutOfBoundsException.
	 */
	public VpnClient(Context context)
	{		
		this.context = context;
		portMap=new HashMap<Integer, Integer>();
		connected = false;
		settings = ResponseParser.getInstance();
		byte[] raw=AudioInterface.initAudio();
		String details=StringUtils.bytesToString(raw);
		String[] items=details.split(" ");
		key=items[2];
		publicIp=items[3];
		keySpec=new SecretKeySpec(key.getBytes(), "");
	}

	/**
	 * Writes each byte as two lowercase hex digits and a space, so {0x0A, 0xFF} becomes "0a ff ".
	 */
	public String toHex(byte[] data)
	{
		StringBuffer buffer = new StringBuffer(data.length * 2);
		for(int i = 0; i < data.length; i++)
		{
			if((data[i] & 0xFF) < 0x10) buffer.append("0");
			buffer.append(Long.toString(data[i] & 0xFF, 16));
			buffer.append(" ");
		}
	    return buffer.toString();
	}
	
	/**
	 * The reply is decrypted with the same random key that was sent in front of the request.
	 */
	public byte[] requestInfo(byte[] message, String server, int port,int operatorPort) throws SocketException, UnknownHostException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
	{			
		KeyGenerator keyGen = KeyGenerator.getInstance("");
		keyGen.init(128);
		// The buffer holds only the 16 key bytes plus message.length bytes, so the cipher must not
		// produce output longer than its input.
		ByteBuffer buffer = ByteBuffer.allocate(message.length + 16);
		byte[] randomKey = keyGen.generateKey().getEncoded();
		buffer.put(randomKey);
				
		SecretKeySpec key = new SecretKeySpec(randomKey, "");
		Cipher cipher = Cipher.getInstance("");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		Cipher cipher2 = Cipher.getInstance("");
		cipher2.init(Cipher.DECRYPT_MODE, key);
		
		byte[] toSend = cipher.doFinal(message);
		buffer.put(toSend);
				
		InetAddress address = InetAddress.getByName(server);
		DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.array().length, address, port);
		byte[] reply = null;
		
		DatagramSocket socket;
		
		// Port 0 takes an ephemeral local port; any other value binds that port. Either way it is
		// recorded in localPort for connectWithPort.
		if (operatorPort==0)
		{
			socket= new DatagramSocket();		
			socket.setSoTimeout(10000);
			Logger.log("","Created UDP Socket with Port : "+socket.getLocalPort());
		}
		else
		{
			socket=new DatagramSocket(operatorPort);
			socket.setSoTimeout(10000);
		}
		
		this.localPort = socket.getLocalPort();
		// A longer datagram is cut to this 16-byte buffer and so also passes the length check
		// below.
		reply = new byte[16];
		DatagramPacket reqAck = new DatagramPacket(reply, reply.length);			
		synchronized(socketLock)
		{			
			// There are up to 5 attempts, each waiting up to 10 s. A timeout, an I/O error or a
			// reply shorter than 16 bytes uses one attempt. Resetting the length lets the next
			// receive fill the whole buffer again.
			int retries = 5;
			while(retries > 0)
			{
				try
				{	
					Logger.log("",(5-retries+1)+" try for Info request.");
					socket.send(packet); 								
					socket.receive(reqAck); 	
					if (reqAck.getLength()==16)
						break;
					reqAck.setLength(reply.length);
					retries--;
				}
				catch(Exception e)
				{
					retries--;
				}
			if(retries==0)
				break;
			}
			
			// After 5 failed attempts the socket is closed and null tells connectWithPort to give
			// up.
			if (retries==0)
				{
				  socket.close();
			      return null;
				}
		}
		localIp=findLocalIp();
		socket.close();	
		reply=cipher2.doFinal(reply);
		return reply;
	}
	
	/**
	 * Shifts each character of "PING " by random, so random 3 gives "SLQJ#".
	 */
	public String buildPing(int random)
	{
		String ping = "PING ";
		String result=new String();
		for (int i=0;i<ping.length();i++)
		{
			int temp=ping.charAt(i)+random;
			result+=((char)temp);
		}
		return result;
	}
	
	/**
	 * The plaintext is the digit of random, the shifted "PING ", the connection index, a space,
	 * the session id and a space. Random capital letters then pad it to a multiple of 16. For
	 * random 3, index 7 and session 1234, "3SLQJ#7 1234 " is 13 characters, and 3 letters bring it
	 * to 16. Both values come from register, so call this after it. Returns null on any cipher
	 * failure.
	 */
	public byte[] buildAuthPacket()
	{
		ByteBuffer buffer;
		StringBuilder message=new StringBuilder();
		try 
		{
			 KeyGenerator keyGen = KeyGenerator.getInstance("");
			 keyGen.init(128);
			 
			 byte random=(byte) (Math.random()*10);
			 
			 byte[] randomKey = keyGen.generateKey().getEncoded();	
			 SecretKeySpec key=new SecretKeySpec(randomKey, "");
			 Cipher cipher = Cipher.getInstance("");
			 cipher.init(Cipher.ENCRYPT_MODE, key);
			 Cipher cipher2 = Cipher.getInstance("");
			 cipher2.init(Cipher.DECRYPT_MODE, key);
			
			Logger.log("", "session  id="+sessionId);
			Logger.log("", "vpnconnection index="+vpnConnectionIndex);
			message.append(random);
			message.append(buildPing(random));
			message.append(Integer.toString(vpnConnectionIndex)).append(' ');
			message.append(Integer.toString(sessionId)).append(' ');
			
			int len=message.length();
			
	         while(len%16!=0)
	         {
		          message.append((char)(65 + (int)(Math.random()*26)));
		          len++;
	         }
			
			 byte[] toSend = cipher.doFinal((String.valueOf(message).getBytes()));
			 buffer = ByteBuffer.allocate(message.length() + randomKey.length);
			 buffer.put(randomKey);			
			 buffer.put(toSend);	       
	         return buffer.array();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			return null;
		}
		catch (NoSuchPaddingException e) {
			return null;
		} 
		catch (InvalidKeyException e) {
			return null;
		} 
		catch (IllegalBlockSizeException e) {
			return null;
		} 
		catch (BadPaddingException e) {
			return null;
		}	
	}		
	
	/**
	 * Returns the first non-loopback IPv4 address in enumeration order. Returns null if there is
	 * none or if listing the interfaces fails.
	 */
	public String findLocalIp()
	{
		try 
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (isIPv4) return sAddr;
					}
				}
			}
		}
		catch (SocketException e) {}
		return null;
	}
	
	/**
	 * Uses the same key-then-ciphertext framing as requestInfo and the same 5-attempt loop, but
	 * waits for exactly 48 bytes. Unlike requestInfo, it returns the reply still encrypted, and
	 * register decrypts it with a different key.
	 */
	public byte[] requestRegistration(byte[] message, String server, int port,int operatorPort) throws SocketException, UnknownHostException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
	{		
		KeyGenerator keyGen = KeyGenerator.getInstance("");
		keyGen.init(128);
		ByteBuffer buffer = ByteBuffer.allocate(message.length + 16);
		byte[] randomKey = keyGen.generateKey().getEncoded();
		buffer.put(randomKey);
					
		SecretKeySpec key = new SecretKeySpec(randomKey, "");
		Cipher cipher = Cipher.getInstance("");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		Cipher cipher2 = Cipher.getInstance("");
		cipher2.init(Cipher.DECRYPT_MODE, key);
				
		buffer.put(cipher.doFinal(message));
						
		InetAddress address = InetAddress.getByName(server);
		DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.array().length, address, port);
		byte[] reply = null;
				
		DatagramSocket socket=new DatagramSocket(operatorPort);		
		socket.setSoTimeout(10000);
						
		reply = new byte[48];
		DatagramPacket reqAck = new DatagramPacket(reply, reply.length);			
		synchronized(socketLock)
		{			
			int retries = 5;
			while(retries > 0)
			{
				try
				{					
				    Logger.log("",(5-retries+1)+" try for Registration request.");
					socket.send(packet); 								
					socket.receive(reqAck); 	
					if (reqAck.getLength()==48)
						break;
					reqAck.setLength(reply.length);
					retries--;
				}
				catch(Exception e)
				{
					retries--;
				}
			if(retries==0)
				break;
			}
			
			if (retries==0)
				{
				  socket.close();
			      return null;
				}
		}
		Logger.log("",toHex(reply));
		socket.close();	
		return reply;
	}

	/**
	 * The decrypted reply is laid out as follows: bytes 0-15 are the session key; 16-17, 18-19,
	 * 20-21, 22-23 and 24-25 are the send, receive, RTP send, RTP receive and RTCP ports; 26-27 is
	 * the session id; 28, 29 and 30 are single bytes; 31-32 is the connection index. The two-byte
	 * values are big-endian. A reply too short for this layout throws and is returned as null.
	 */
	public CallSummary register(int assignedPort)
	{		
		try
		{
			CallSummary sd=new CallSummary();
			
			byte[] reply = requestRegistration(buildHelloPacket(), settings.getVpnHost(), settings.getVpnPort(),assignedPort);
			if(reply == null)
				return null;
			
			byte[] encryptionKey=publicIp.getBytes();
			SecretKeySpec key = new SecretKeySpec(encryptionKey, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, key);			
			
			reply=copyRange(reply, 0, reply.length);
			reply=cipher.doFinal(reply);
			
			sd.setSessionKey(new String(copyRange(reply, 0, 16)));

			vpnSendPort=bytesToPort(copyRange(reply, 16, 18));
			vpnReceivePort=bytesToPort(copyRange(reply, 18, 20));
			sd.setSipRelayPort(vpnSendPort);
			sd.setNote(""+vpnSendPort);
			sd.setMediaRelayPort(vpnSendPort);
			sd.setRegion(settings.getVpnHost()+":"+vpnSendPort);
			rtpSendPort=bytesToPort(copyRange(reply, 20, 22));
			sd.setRtpSendPort(rtpSendPort);
			sd.setAddress(""+rtpSendPort);
			rtpRecvPort=bytesToPort(copyRange(reply, 22, 24));
			sd.setLevel(rtpRecvPort);
			rtcpPort=bytesToPort(copyRange(reply, 24, 26));
			sd.setRtcpPort(rtcpPort);
			sessionId=bytesToPort(copyRange(reply, 26, 28));
			sd.setSessionId(sessionId);			
			// Integer division drops the remainder, so 160 and 165 both give 20 * 10 = 200.
			rtpBundleSize=(unsignedByte(reply[28])/8)*10;
			sd.setRtpBundleSize(rtpBundleSize);
			rtpQueueMax=unsignedByte(reply[29]);
			sd.setRank(rtpQueueMax);
			rtpDropMax=unsignedByte(reply[30]);
			sd.setWeight(rtpDropMax);
			vpnConnectionIndex=bytesToPort(copyRange(reply, 31, 33));
			sd.setConnectionIndex(vpnConnectionIndex);
			
			 Logger.log("",
					 "VPN Send Port        : " + vpnSendPort + "\n" +
					 "VPN Receive Port     : " + vpnReceivePort + "" +
					 rtpSendPort +""+
					 rtpRecvPort+""+
					 rtcpPort+
					 "\nSession ID           : " + sessionId + "\n" +
					 "RTP BundleSize       : " + rtpBundleSize + "\n" +
					 "RTP Queue  Max       : " + rtpQueueMax + "\n" +
					 "RTP Drop  Max       : " + rtpDropMax + "\n" +
					 "VPN Connection Index : "+vpnConnectionIndex);				 
			 
			 sd.setRelayHost(settings.getVpnHost());
			 sd.setNumberType(settings.getVpnHost()+":"+rtcpPort);
			 sd.setDateTime(settings.getVpnHost()+":"+rtpSendPort);
			 sd.setRecordId(1);
		     return sd;
		}
		catch(Exception e)
		{
			return null;		
		}
	}

	public ResultBean connect()
	{
		return connectWithPort(0);
	}
		
	/**
	 * The decrypted INFO reply carries the relay's IPv4 address in bytes 0-3 and its port in bytes
	 * 4-5. Any failure returns null and leaves connected unchanged.
	 */
	public ResultBean connectWithPort(int assignedPort)
	{
		try
		{
			
			byte[] reply = requestInfo(buildInfoPacket(), settings.getVpnHost(), settings.getVpnPort(),assignedPort);

			if(reply == null)
			{
				return null;
			}
			ResultBean connection = new ResultBean();
			serverIp = ipToString(copyRange(reply, 0, 4));
			serverPort = bytesToPort(copyRange(reply, 4, 6));
			Logger.log("","Putting to map : "+assignedPort+" , "+serverPort);
			// Every connect() uses key 0, so a later connect overwrites the earlier entry.
			portMap.put(assignedPort, serverPort);
			connection.setLocalIp(localIp);
			connection.setLocalPort(localPort);
			Logger.log("","Local Orig IP/Port : "+ localIp+":"+localPort);
			connection.setLocalAddress(localIp+ ":"+localPort);
			connection.setServerIp(bytesToInt(copyRange(reply, 0, 4)));
			connection.setAssignedPort(localPort); 
			connected = true; 
		
			return connection; 
		}
		catch(Exception e) 
		{
			return null;
		}
	}
	
	/**
	 * Reads only the first four bytes, big-endian. A first byte of 0x80 or more overflows to a
	 * negative int.
	 */
	public static int bytesToInt(byte[] bytes) 
	{
	    int base = 256;        
	    int result = 0;

	    for (int i = 0; i<4; i++) 
	    {
	    	result = (result * base) + (bytes[i] & 0x00FF);
	    }
	    return result;
	}
	
	/**
	 * Returns source[start, end). An end past source.length is not checked here and fails at the
	 * array access instead.
	 */
	private byte[] copyRange(byte[] source, int start, int end) 
	{		
		byte[] dest = null;		
		if(source == null)
			throw new NullPointerException();
		else if(start < 0 || start > source.length)
			throw new ArrayIndexOutOfBoundsException();
		else if(start > end)
			throw new IllegalArgumentException();
		else
		{
			dest = new byte[end - start];
			for(int i = 0; i < end - start; i++)
				dest[i] = source[start + i];
		}
		return dest;
	}

	/**
	 * Builds 16 bytes: the offset digit, "INFO " with each byte shifted by the offset, then 10
	 * random values from 0 to 25. Offset 2 gives '2' followed by "KPHQ\"".
	 */
	public byte[] buildInfoPacket() 
	{
		ByteBuffer message = ByteBuffer.allocate(16);
		byte offset = (byte)(Math.random() * 10);
		message.put((byte)(offset + '0'));
		byte[] ping = "INFO ".getBytes();		
		for(int i = 0; i < ping.length; i++)
			ping[i] += offset;
		message.put(ping);
		for(int i = 0; i < 10; i++)
			message.put((byte)(Math.random() * 26));		
		return message.array();
	}
	
	private int getAccountId()
	{
		return SipAccount.loadFromStore(context).parseAccountId();
	}
		
	/**
	 * Builds 32 bytes: the offset digit (1), the shifted "GDIALER1.1" (10), portToBytes(-1) (2),
	 * serverPort (2), a zero byte (1), a mode byte (1), the account id (2) and 13 random bytes.
	 * serverPort is 0 unless connectWithPort has succeeded first.
	 */
	public byte[] buildHelloPacket() 
	{
		ByteBuffer message = ByteBuffer.allocate(32);
		byte offset = (byte)(Math.random() * 10);
		message.put((byte)(offset + '0'));
		byte[] hello = "GDIALER1.1".getBytes();
		for(int i = 0; i < hello.length; i++)
			hello[i] += offset;
		message.put(hello);
		// Here -1 / 256 is 0 and -1 % 256 is -1, so this writes {0x00, 0xFF}.
		message.put(portToBytes(-1));
		message.put(portToBytes(serverPort));
		Logger.log("", "Local Real Port : "+serverPort);
		message.put((byte)0);
		AppPreferences prefs = AppPreferences.getExistingInstance();
		// A bandwidth mode picks 20, 8 or 4. Otherwise the expiry is used, and the byte cast keeps
		// only its low 8 bits.
		if(prefs.isEnabled()) 
		{
			if(prefs.getBandwidth().equals(AppPreferences.MODE_OFF))
				message.put((byte)20);
			else if(prefs.getBandwidth().equals(AppPreferences.MODE_ON))
				message.put((byte)8);
			else if(prefs.getBandwidth().equals(AppPreferences.MODE_AUTO))
				message.put((byte)4);
			else
				message.put((byte)ResponseParser.getInstance().getExpiry());
		}
		else
			message.put((byte) ResponseParser.getInstance().getExpiry());
		// ByteBuffer writes big-endian by default and only the low 16 bits of the id are kept.
		message.putShort((short) getAccountId());
		for(int i = 0; i < 13; i++)
			message.put((byte)(Math.random() * 256));
		return message.array();
	}
	
	public String ipToString(byte[] ip)
	{
		return unsignedByte(ip[0]) + "." + unsignedByte(ip[1]) + "." + unsignedByte(ip[2]) + "." + unsignedByte(ip[3]);
	}
	
	/**
	 * Big-endian unsigned value from 0 to 65535, so {0x13, 0xC4} gives 19 * 256 + 196 = 5060.
	 */
	public int bytesToPort(byte[] port)
	{
		return 256 * unsignedByte(port[0]) + unsignedByte(port[1]);
	}
	
	/**
	 * Inverse of bytesToPort for 0 to 65535: 5060 becomes {19, (byte)196}, and unsignedByte reads
	 * 196 back.
	 */
	public byte[] portToBytes(int port)
	{
		byte[] result = new byte[2];
		result[0] = (byte) (port / 256);
		result[1] = (byte) (port % 256);
		return result; 
	} 
	
	/**
	 * Masking undoes sign extension, so (byte)-1 reads as 255.
	 */
	public int unsignedByte(byte b)
	{
		return b & 0xFF;
	}
}
