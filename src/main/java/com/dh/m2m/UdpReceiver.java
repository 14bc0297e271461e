/*
 * Reads datagrams on its own thread from a socket it is given (in SessionManager, one owned by a
 * UdpSender) and passes each non-empty one to a ReceiveCallback. The socket timeout makes each
 * receive return 0 when nothing arrives, which lets the loop reach its interrupt check. The
 * callback runs on this receiver thread.
 */
package com.dh.m2m;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class UdpReceiver extends Thread{
    int m_port = 7000;
    
    DatagramSocket m_client;
    InetAddress m_remote_addr;
    ReceiveCallback m_rcv_cb;
    
    Queue<SendPkt> 			sendQ=new LinkedList<SendPkt>();
    public Handler 			m_rcvHandler;

    public UdpReceiver(DatagramSocket socket,int rcv_timeout,ReceiveCallback cb)throws IOException
    {	
       
    	m_client = socket;
        // The timeout is set on the shared socket itself, so it also applies to any other receive
        // on that socket.
        m_client.setSoTimeout(rcv_timeout);
     
        m_rcv_cb=cb;
        
        System.out.printf("UdpReceiver \r\n");
    }
    
    public DatagramSocket getSocket(){
        return m_client;
    }

    public int rcvFrom(byte[] buf, int len)throws IOException
    {
        try{
        	
        	// DatagramSocket.receive cuts off data longer than the buffer; the reported length is
        	// what was actually stored.
        	DatagramPacket recvPacket = new DatagramPacket(buf,buf.length);
            m_client.receive(recvPacket);  
            
            if(recvPacket.getLength()>0){
                return recvPacket.getLength();
            }
        }catch(SocketTimeoutException e){
            // nothing received within the timeout
        }
        return 0;
    }
    
    public void run(){
        System.out.printf("UdpReceiver %s starting...\r\n",this.getName());
        int len;
        byte[] bufRcv=new byte[4096];
        try {
            while(true){
                len=rcvFrom(bufRcv, bufRcv.length);
                if(len>0){
                    // Each callback gets its own array of exactly len bytes, so bufRcv can be
                    // reused for the next receive while the callee keeps the data.
                    byte[] buf=Arrays.copyOf(bufRcv, len);
                    m_rcv_cb.receive_cb(buf,len);
                }
                // Checked after every receive or timeout, so an idle thread stops within about one
                // timeout period of an interrupt.
                if(Thread.currentThread().isInterrupted()){
                    System.out.printf("%s Stopped by Interrupted\r\n",this.getName());
                    throw new InterruptedException("Stopped by ifInterruptedStop()");
                }    
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.printf("%s UdpClient stop...\r\n",this.getName());
        }       
    }
}
