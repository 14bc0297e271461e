/*
 * Delivers M2M messages over UDP with retries. pushMsg encodes a message with a sequence number
 * for its destination, sends it on a WAN socket and a LAN broadcast socket, and stores it as a
 * Session keyed by destination uid. The run loop resends sessions on their timers and reports
 * those that run out with len 0. pushWorker, fed by both receivers, removes the session a reply
 * matches and passes the reply on. All three share the two maps under writeLock, and the callback
 * always runs while that lock is held.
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

public class PushServer extends Thread{
	HashMap<Long, Session>  m_session_map=  new  HashMap<Long, Session> (); 		//保存多个session，多个设备UDP收发
	/**
	 * Holds the last seq sent to each destination; the first message to a uid gets 1.
	 */
	HashMap<Long, Byte>  m_seq_map=  new  HashMap<Long, Byte> (); 		//每个设备的发送seq
	
	private final ReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock readLock = rwl.readLock();
	private final Lock writeLock = rwl.writeLock();
	
	UdpSender m2m_sender;
	UdpReceiver m2m_receiver;
	UdpSender m_broadcast_sender;
	UdpReceiver m_broadcast_receiver;
	M2mRcvCb m_rcv_cb;
	int counter=0;
	
	public PushServer(String addr, int port,M2mRcvCb cb) throws IOException{
		m_rcv_cb=cb;
		m2m_sender=new UdpSender(addr,port);
		m2m_sender.setName("sender [WAN]");
		// Each receiver is given its sender's socket and passes what it reads to pushWorker.
		m2m_receiver=new UdpReceiver( m2m_sender.getSocket(),2500,new ReceiveCallback() {
			
			@Override
			public void receive_cb(byte[] buf, int len) {
				System.out.printf("PushServer rcv:%d\r\n", len);
	    		pushWorker(buf, len);
			}
		});
		m2m_receiver.setName("receiver [WAN]");
		
		// The LAN pair targets M2m.BROADCAST_ADDR on the same port.
		m_broadcast_sender=new UdpSender( M2m.BROADCAST_ADDR,port);
		m_broadcast_sender.setName("sender[LAN]");
		m_broadcast_receiver=new UdpReceiver( m_broadcast_sender.getSocket(),200,new ReceiveCallback() {
			
			@Override
			public void receive_cb(byte[] buf, int len) {
				System.out.printf("PushServer bc rcv:%d\r\n", len);
	    		pushWorker(buf, len);
			}
		});
		m_broadcast_receiver.setName("receiver [LAN]");
		
		// The senders and receivers start here; run, which drives the retries, starts only when
		// the owner calls start, as DeviceManager does.
		m2m_sender.start();
		m2m_receiver.start();
		m_broadcast_sender.start();
		m_broadcast_receiver.start();
	 }
	
	 void stopUdpClient(){
		m2m_sender.interrupt();
		m_broadcast_sender.interrupt();
	}
	
	//发送方发消息
	public void pushMsg(long src, long dst, byte cmd, byte[] buf,int len,int retry_cnt) throws IOException{
		Byte seq;
		
		Log.d("PUSH", src+"->"+dst+" :"+cmd);
		// The maps are shared with this thread's run and the receiver threads, so every use holds writeLock.
		writeLock.lock();
		try {
			System.out.printf("pushMsg lock\r\n");
			if(m_seq_map.get(dst)== null){
				m_seq_map.put(new Long(dst),new Byte((byte) 0));
			}
			seq=m_seq_map.get(dst);
			// Byte unboxes, increments and reboxes, so 127 wraps to -128; the M2m seq byte holds
			// the same bits.
			seq++;
			m_seq_map.put(new Long(dst),new Byte(seq));
			
			M2m m2m=new M2m(src, dst, cmd, (byte) (seq&0xff),buf, (short)len);
			byte[] tmpbuf = new byte[4096];
			m2m.to_buf(tmpbuf);
			Session si = new Session(src, dst, cmd, tmpbuf, m2m.len,true,retry_cnt);
			si.seq=m2m.seq;
			
			Long key=dst;
			// A new message to the same dst replaces its pending session, which is then neither
			// resent nor reported as failed.
			m_session_map.put(key, si);
			System.out.printf("pushMsg %d, key=%d\r\n",si.len,key );
			m2m_sender.send(si.buf, si.len);
			m_broadcast_sender.send(si.buf, si.len);
			Log.d("PUSH","session queue size:"+m_session_map.size());
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeLock.unlock();
			System.out.printf("pushMsg unlock\r\n");
		}
	}
	
	/**
	 * Every 100 ms, counts down each session's timer; an expired session is sent again while it has
	 * retries left, else removed and reported with an empty buffer and len 0. A reply removes it first.
	 */
	@Override
	public void run() {
		byte[] buf = new byte[4096]; 
		Session si;
		System.out.printf("PushServer %s starting...\r\n",this.getName());
				
		while (true) {
			try {
				// 检查是否请求中断线程
				if (Thread.currentThread().isInterrupted()) {
					// Stops both senders; the thrown exception then reaches the outer catch, which
					// ends the thread.
					stopUdpClient();
					System.out.printf("%s Stopped by Interrupted\r\n", this.getName());
					throw new InterruptedException("Stopped by ifInterruptedStop()");
				}
				writeLock.lock();
				try {
			        Set<Map.Entry<Long, Session>> set = m_session_map.entrySet();
			        Iterator<Map.Entry<Long, Session>> iterator = set.iterator();
					while (iterator.hasNext()) {
						si = iterator.next().getValue();
						si.m_retransTimer -= 100;
						if (si.m_retransTimer > 0)
							continue;
						si.m_retransTimer = si.m_retransGap;
						// m_retransCnt holds the retries left, as pushMsg's retry_cnt gave them.
						if (si.m_retransCnt-- > 0) {
							m2m_sender.send(si.buf, si.len);
							m_broadcast_sender.send(si.buf, si.len);
						} else {
							iterator.remove();
							// Reports the session's destination uid as suid along with its
							// command, so DeviceManager sees a search timeout as a DEV_SEARCH
							// message.
							m_rcv_cb.receive_cb(si.duid,si.cmd,buf,0);
						}
					}
				}catch (Exception e) {
					// Any exception while scanning ends the thread after finally releases the
					// lock.
					e.printStackTrace();
					System.out.printf("%s PushServer stop...\r\n",this.getName());
					return;
				} finally {
					writeLock.unlock();
				}
				// An interrupt during sleep sets the flag again, so the check at the loop top
				// stops the thread.
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.printf("%s PushServer stop...\r\n",this.getName());
				return;
			}
		}
	}
	
	int pushWorker(byte[] buf,int len){
		M2m m2m=new M2m();
		m2m.from_buf(buf,len);
		Long key=m2m.suid;
		// Search replies match the broadcast session from searchDevice whatever uid answered; the
		// first reply removes that session, and later ones still reach the callback.
		if(m2m.cmd==M2m.M2M_CMD_DEV_SEARCH)//搜索探测包
			key=M2m.UID_BROADCAST;
		
		writeLock.lock();
		System.out.printf("pushWorker lock\r\n");
		try {
			// 查询session map: the reply ends its session, so it is neither sent again nor reported failed
			m_session_map.remove(key);
			// The callback gets the parsed payload, an array sized exactly to payload_len, and
			// that length.
			m_rcv_cb.receive_cb( m2m.suid,m2m.cmd,m2m.payload,m2m.payload_len);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeLock.unlock();
			System.out.printf("pushWorker unlock\r\n");
		}
		return 0;
		
	}
}
