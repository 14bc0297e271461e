/*
 * Sends addressed messages over a WAN and a LAN UDP channel and keeps each one in a pending table
 * until a matching reply arrives or its retries run out. pushMsg numbers the message per
 * destination, encodes it, records a Session under "dst/seq" and queues it on both senders. The
 * run loop ticks every 100 ms, resending on the LAN each tick and on the WAN when a session's
 * timer expires. pushWorker is called from both receiver threads; it matches replies and hands
 * them to the callback. All three paths share the two maps under one write lock, and the callback
 * runs while that lock is held.
 */
package com.dh.m2m;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SessionManager extends Thread{
    // Keyed by destination and sequence number, "dst/seq", so no two pending sends share a key.
    HashMap<String,Session> m_session_map=new HashMap<String,Session>();
    /**
     * Last sequence number given out for each destination id; a missing entry means nothing has
     * been sent there yet.
     */
    HashMap<Long,Byte> m_seq_map=new HashMap<Long,Byte>();
    /**
     * pushMsg, the tick loop and pushWorker each take the write lock, so they never touch the maps
     * at the same time even though they run on the caller's thread, this thread and the two
     * receiver threads.
     */
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock readLock = rwl.readLock();
    private final Lock writeLock = rwl.writeLock();
    
    M2mRcvCb m_rcv_cb;
    
    UdpSender m2m_sender;
    UdpReceiver m2m_receiver;
    
    UdpSender m_broadcast_sender;
    UdpReceiver m_broadcast_receiver;
    
    public SessionManager(String ip,int port,M2mRcvCb cb)throws IOException {
        m_rcv_cb=cb;
        m2m_sender=new UdpSender(ip, port);
        m2m_sender.setName("sender [WAN]");
        // The receiver reads from the sender's own socket, so replies addressed to the port the
        // WAN sender uses arrive here. The 2500 ms timeout lets the receive loop wake up to check
        // for interrupts.
        m2m_receiver=new UdpReceiver(m2m_sender.getSocket(), 2500,new ReceiveCallback(){
            @Override
            public void receive_cb(byte[] buf, int len) {
                System.out.printf("PushServer rcv:%d\r\n", len);
                pushWorker(buf, len);
            }          
        });
        m2m_receiver.setName("receiver [WAN]");
		
        m_broadcast_sender=new UdpSender(M2m.BROADCAST_ADDR,port);
        m_broadcast_sender.setName("sender[LAN]");
        // The LAN broadcast channel is paired the same way, with a shorter 200 ms receive timeout.
        // Replies from both channels go through pushWorker.
        m_broadcast_receiver=new UdpReceiver(m_broadcast_sender.getSocket(), 200,new ReceiveCallback(){
            @Override
            public void receive_cb(byte[] buf, int len) {
                System.out.printf("PushServer bc rcv:%d\r\n", len);
                pushWorker(buf, len);
            }          
        });
        m_broadcast_receiver.setName("receiver [LAN]");
        // Because the threads start here, queued sends are drained even before this manager's own
        // run loop is started.
        m2m_sender.start();
        m2m_receiver.start();
        m_broadcast_sender.start();
        m_broadcast_receiver.start();
    }
    
    void stopUdpClient(){
        m2m_sender.interrupt();
        m_broadcast_sender.interrupt();
		
    }
    
    public void pushMsg(long src,long dst,byte cmd,byte[] buf,int len)throws IOException{
        writeLock.lock();
        // A destination seen for the first time starts at 0, so its first message carries seq 1.
        if(m_seq_map.get(dst)==null){
            m_seq_map.put(new Long(dst), new Byte((byte)0));
        }
        Byte seq=m_seq_map.get(dst);
        // The Byte counter wraps from 127 to -128, and masking with 0xff maps that to 128. The
        // wire seq and the key therefore run 1 to 255, then 0, 1 and so on.
        seq++;
        m_seq_map.put(new Long(dst), new Byte(seq));
        M2m m2m=new M2m(src,dst,cmd,(byte)(seq&0xff),buf,(short)len);
        byte[] tmpbuf=new byte[4096];
        m2m.to_buf(tmpbuf);
        // The retry count starts at 10, so the first expiry in run raises it to 11, past the limit
        // of 10. A message that gets no reply is therefore dropped after its first 2500 ms timer
        // runs out.
        Session si=new Session(src,dst,cmd,tmpbuf,m2m.len,true,10);
        String key=dst+"/"+(seq&0xff);
        m_session_map.put(key,si);
        System.out.printf("pushMsg %d, key=%s\r\n",si.len,key);
        // Each message goes out once right away on both channels; resends are left to the tick
        // loop.
        m2m_sender.send(si.buf, si.len);
        m_broadcast_sender.send(si.buf, si.len);
        writeLock.unlock();
        Log.d("PUSH","session queue size:"+m_session_map.size());
    }
    
    public void run(){
        System.out.printf("PushServer %s starting...\r\n",this.getName());
        byte[] buf=new byte[4096];
        try {
            while(true){
                // Interrupting this thread interrupts the two sender threads and ends the loop
                // through the catch below.
                if(Thread.currentThread().isInterrupted()){           			
                    this.stopUdpClient();
                    System.out.printf("%s Stopped by Interrupted\r\n",this.getName());
                    throw new InterruptedException("Stopped by ifInterruptedStop()");
                }
                writeLock.lock();
                Set set = m_session_map.entrySet();
                Iterator iterator = set.iterator(); 
                while(iterator.hasNext()) {
                    Map.Entry mapentry = (Map.Entry) iterator.next(); 
                    Session si=(Session)mapentry.getValue();
                    // Each 100 ms tick takes 100 ms off every timer. On expiry the gap grows by
                    // 500 ms, so WAN resends wait 3000, 3500, 4000, 4500 and 5000 ms; the next
                    // step, 5500, exceeds 5000 and the gap restarts at 2500.
                    si.m_retransTimer-=100;
                    if(si.m_retransTimer<=0){
                        si.m_retransGap+=500;
                        if(si.m_retransGap>5000){
                            si.m_retransGap=2500;
                        }
                        si.m_retransTimer=si.m_retransGap;
                        si.m_retransCnt++;
                        // Removing through the iterator lets the entry go during iteration. The
                        // callback gets the destination, the command and a zero length, which
                        // marks a message that was never answered.
                        if(si.m_retransCnt>10){
                            //retry many times, delete the session
                            iterator.remove();
                            m_rcv_cb.receive_cb(si.duid,si.cmd,buf,0);
                        }
                        System.out.println(mapentry.getKey()+"/"+mapentry.getValue()+"/"+si.m_retransCnt);
                        m2m_sender.send(si.buf, si.len);
                    }
                    // The LAN copy is resent on every tick, whether or not the WAN timer expired.
                    m_broadcast_sender.send(si.buf, si.len);
                }
                writeLock.unlock();
                // The lock is released before sleeping so that replies and new messages can get in
                // between ticks.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.printf("%s PushServer stop...\r\n",this.getName());
        }       
    }
    
    int pushWorker(byte[] buf,int len){
        M2m m2m=new M2m();
        m2m.from_buf(buf, len);
        // A reply comes from the destination and carries the sent seq+1, wrapping from 255 to 0.
        String key=m2m.suid+"/"+((m2m.seq-1)&0xff);
        // device search reply
        if(m2m.cmd==M2m.M2M_CMD_DEV_SEARCH){
            key=M2m.UID_BROADCAST+"/"+((m2m.seq-1)&0xff);
        }
        writeLock.lock();
        // A hit is the reply to a pending send: its payload goes to the callback and the entry is
        // removed. A second reply with the same seq then falls to the unmatched branch.
        Session si=m_session_map.get(key);
        if(si!=null){
            Log.d("PUSH","get reply :"+m2m.suid+"/"+(int)m2m.seq+",retry:"+si.m_retransCnt);
            m_rcv_cb.receive_cb(m2m.suid,m2m.cmd,m2m.payload,m2m.payload_len);
            m_session_map.remove(key);
            Log.d("PUSH","session queue size:"+m_session_map.size());
        }else{
            String log=new String();
            // Search replies are forwarded even with no matching entry, because the first matching
            // reply to a broadcast search has already removed the session.
            if(m2m.cmd==M2m.M2M_CMD_DEV_SEARCH){
                log=String.format("get dev search reply from[%X],seq=%d,key=%s\r\n", m2m.suid,m2m.seq,key);
                m_rcv_cb.receive_cb(m2m.suid,m2m.cmd,m2m.payload,m2m.payload_len);
            }else{
                log=String.format("get unknow reply from[%d],seq=%d,key=%s\r\n", m2m.suid,m2m.seq,key);
            }
            Log.d("PUSH",log);
        }
        writeLock.unlock();
        return 0;
    }
}
