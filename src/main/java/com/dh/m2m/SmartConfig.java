/*
 * Runs the Wi-Fi provisioning broadcast on its own thread. A constructor turns the SSID, password,
 * server address, port, baud rate and feature flags into a Wificfg. run repeats its ten-pass
 * broadcast until isRunning is cleared, the thread is interrupted or a call throws, and then
 * closes the Wificfg socket.
 */
package com.dh.m2m;

public class SmartConfig extends Thread{
    /**
     * Volatile, so a false written from another thread is seen at the next loop check; a broadcast
     * already under way finishes its ten passes first.
     */
    public volatile boolean isRunning=true;
    Wificfg cfg;
    public SmartConfig(String ssid,String pwd,String ip,short port,int baudrate){
        try {
            // Uses station mode with local UDP, DHM2M UDP and user UDP1 enabled, which gives
            // connect flags 0x01|0x02|0x04 = 7.
            cfg=new Wificfg(ssid,pwd,ip,port,baudrate,
    					Wificfg.DEVICE_MODE_STA,
                        Wificfg.CONNECT_EN_LOCAL_UDP|
                        Wificfg.CONNECT_EN_DHM2M_UDP|
                        Wificfg.CONNECT_EN_USER_UDP1);	
        } catch (Exception e) {
            // If building the Wificfg throws, the error is printed and cfg stays null. run then
            // fails on its first call, breaks out of the loop and skips the close.
            e.printStackTrace();
        }
    }
    
    public SmartConfig(String ssid,String pwd,String ip,short port,int baudrate,
            boolean enable_dhm2m,boolean enable_udp,boolean enable_tcp){
        int en_dhm2m=0;
        if(enable_dhm2m){
            en_dhm2m=Wificfg.CONNECT_EN_DHM2M_UDP;
        }
        try {
            // Local UDP is always on; the other connection bits are OR-ed in only when their flag
            // is true. For example, enable_udp and enable_tcp alone give 0x01|0x04|0x20 = 0x25.
            cfg=new Wificfg(ssid,pwd,ip,port,baudrate,
                    Wificfg.DEVICE_MODE_STA,
                    Wificfg.CONNECT_EN_LOCAL_UDP|
                    en_dhm2m|
                    (enable_udp?Wificfg.CONNECT_EN_USER_UDP1:0)|
                    (enable_tcp?Wificfg.CONNECT_EN_USER_TCP1:0)
            );	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public SmartConfig(String ssid,String pwd,String ip,short port,int baudrate,
            boolean enable_ap,
            boolean enable_dhm2m,boolean enable_udp,boolean enable_tcp){
        try {
            int mode=Wificfg.DEVICE_MODE_STA;
            // Adding the AP bit to station mode gives 0x03, the value of DEVICE_MODE_STAP.
            if(enable_ap){
                mode|=Wificfg.DEVICE_MODE_AP;
            }
            int en_dhm2m=0;
            if(enable_dhm2m){
                en_dhm2m=Wificfg.CONNECT_EN_DHM2M_UDP;
            }
            cfg=new Wificfg(ssid,pwd,ip,port,baudrate,
                    mode,
                    Wificfg.CONNECT_EN_LOCAL_UDP|
                    en_dhm2m|
                    (enable_udp?Wificfg.CONNECT_EN_USER_UDP1:0)|
                    (enable_tcp?Wificfg.CONNECT_EN_USER_TCP1:0)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void run(){
        System.out.println("smart config starting...\r\n");
        while(isRunning){
            try {
                cfg.wifi_boradcast_cfg(10);
                // The interrupt flag is checked only between whole broadcast runs. An interrupt
                // during one of Wificfg's sleeps throws InterruptedException instead, and both
                // cases end in the catch.
                if(Thread.currentThread().isInterrupted()){
                    System.out.printf("Stopped by Interrupted\r\n");
                    throw new InterruptedException("Stopped by ifInterruptedStop()");
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        if(cfg!=null) cfg.m_client.close();
        System.out.println("smart config stop...\r\n");
    }
}
