/*
 * Sends datagrams to one fixed address and port from a queue drained on its own thread. send
 * queues a packet and returns at once; run polls the queue, sends each packet in order and sleeps
 * 1 ms when the queue is empty. The socket is exposed so that a UdpReceiver can read replies on
 * the same local port.
 */
package com.dh.m2m;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UdpSender extends Thread{
    int m_port = 7000;
    DatagramSocket m_client;
    InetAddress m_remote_addr;
    String objname;
    
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock readLock = rwl.readLock();
    private final Lock writeLock = rwl.writeLock();
    Queue<SendPkt> 			sendQ=new LinkedList<SendPkt>();

    public UdpSender(String ip,int port)throws IOException
    {	
        m_client = new DatagramSocket();
        // Broadcast is enabled so the same class serves both a unicast server address and the LAN
        // broadcast address.
        m_client.setBroadcast(true);
        // Resolving the name may need a DNS lookup; if it fails, the constructor throws.
        m_remote_addr = InetAddress.getByName(ip);
        m_port=port;
        System.out.printf("UdpSender: connect to %s:%d\r\n",ip,port);
    }
    
    public DatagramSocket getSocket(){
        return m_client;
    }

    private int sendTo(byte[] buf, int len)throws IOException
    {
        DatagramPacket sendPacket = new DatagramPacket(buf,len,m_remote_addr,m_port);
        try{
            m_client.send(sendPacket);
        }catch(Exception e){
            System.out.println("send err:"+e.toString());
        }
        
        return 0;
    }
    
    public void run(){
        System.out.printf("UdpSender %s starting...\r\n",this.getName());
        SendPkt s;
        try {
            while(true){
                try{
                    readLock.lock();
                    s=sendQ.poll();
                }finally{
                    readLock.unlock();
                }
                // An empty queue costs a 1 ms sleep. An interrupt during that sleep throws
                // InterruptedException, which ends the thread through the outer catch.
                if(s==null){
                    Thread.sleep(1);
                }else{
                    sendTo(s.buf, s.len);
                }
                if(Thread.currentThread().isInterrupted()){
                    System.out.printf("Stopped by Interrupted\r\n");
                    throw new InterruptedException("Stopped by ifInterruptedStop()");
                }    
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("UdpClient stop...\r\n");
        }       
    }
	
    /**
     * Only queues the packet; the datagram is built and sent later on the sender thread. The
     * return value is 0 whether or not that send succeeds.
     */
    public int send(byte[] buf, int len)throws IOException{
        SendPkt s=new SendPkt(buf,len);
        writeLock.lock();
        sendQ.add(s);
        writeLock.unlock();
        return 0;
    }
}
