package com.welrarel.dialer;

public class AudioInterface  {
	
	private static native byte[] audioinit();
	private static native byte[] encode(byte[] buf, int ulen);
	private static native byte[] encodeGSM(byte[] buf);
	private static native int openudp(String remIP, int remPort);
	private static native byte[] decode(byte[] buf,int blen, int ulen);
	private static native byte[] decodeGSM(byte[] buf,int ulen);
	private static native void initCodec();
	private native void open(int ioFreq, int port, int blockSize);

	private static native int openudpserver(int port);
	private static native int closeudp(int handle);
	private static native void sendudp1(int handle, byte[] buf, int ulen, String remIP, int remPort);
	private static native void sendudp(int handle, byte[] buf, int ulen);
	private static native byte[] rcvudp(int handle);
	
	private static boolean loaded = false;
	
	private static native void initGSMCodec();

	/**
	 * wrapper to encode send-buffer for RTP packets
	 * @param buffer data to be encoded
	 * @param blen number of bytes to encode
	 * @return encoded data
	 */
	public static byte [] encodeFrame(byte [] buffer, int blen)
	{
		return encode(buffer, blen);
	}
	/**
	 * wrapper to encode audio send-buffer to gsm
	 * @param buffer data to be encoded
	 * @return gsm encoded data
	 */
	public static byte [] encodeGsmFrame(byte [] buffer)
	{
		return encodeGSM(buffer); 
	}
	
	/**
	 * wrapper to decode receive-buffer
	 * @param buffer data to be decoded
	 * @param blen bytes valid in buffer
	 * @param ulen encoded length in bytes of received/decode data
	 * @return decoded buffer
	 */
	public static byte [] decodeFrame(byte [] buffer, int blen, int ulen)
	{
		return decode(buffer, blen, ulen); 
	}
	
	/**
	 * wrapper to decode received gsm-encoded buffer
	 * @param buffer gsm encoded buffer
	 * @param blen in bytes to decode
	 * @return decoded byte array
	 */
	public static byte [] decodeGsmFrame(byte [] buffer, int blen)
	{
		return decodeGSM(buffer, blen); 
	}
	
	public AudioInterface()
	{
		
	}
	public final void openPort(int frameSamples)
	{
		if(loaded)
		open(8000, frameSamples, 800); 
	}
	public final short [] processAudio(short [] arec,short [] aplay,int length )
	{
		return process(arec, aplay, length);
	}
	static {
		  try
		  {
		         
			  System.loadLibrary("dialer-jni");
			  loaded = true;
			  initCodec();
			  initGSMCodec();
		  }
		  catch(java.lang.UnsatisfiedLinkError e){
			  
		  }
	}
	private native short [] process(short [] arec,short [] aplay,int length );
	
	
	public static int openUdpSocket(String remIP, int remPort)
	{
		return openudp(remIP, remPort);
	}
	
	public static void closeUdpSocket(int handle)
	{
		closeudp(handle);
	}
	public static void sendUdpPacket(int handle, byte[] buf, int ulen)
	{
		sendudp(handle, buf, ulen);
	}
	
	public static void sendUdpPacketTo(int handle, byte[] buf, int ulen, String remIP, int remPort)
	{
		sendudp1(handle, buf, ulen, remIP, remPort);
	}
	
	public static int openUdpServerSocket(int port)
	{
		return openudpserver(port);
	}
	
	public static byte[] receiveUdp(int handle)
	{
		return rcvudp(handle);
	}
	
	public static byte [] initAudio()
	{
		return audioinit();
	}
	
	

};
