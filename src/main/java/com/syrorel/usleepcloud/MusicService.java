/*
 * Plays a bundled raw audio resource from a started service: each start releases any earlier
 * player and starts a new one, and destroying the service releases it.
 */
package com.syrorel.usleepcloud;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dalrivo.health08.R;

import java.io.IOException;

public class MusicService extends Service {
MediaPlayer mp;

@Override
public IBinder onBind(Intent intent) {
return null;
}

@Override
public void onStart(Intent intent, int startId) {
super.onStart(intent, startId);
String play = intent.getExtras().getString("path");
// a new start replaces the player of the last one
if (mp != null) {
  mp.release();
}
mp = new MediaPlayer();
mp.reset();
try {
  System.out.println("Service傳來的信息，收到"+play); 
  // create returns an already prepared player, or null on failure, in which case the blank player
  // is kept.
  MediaPlayer created = MediaPlayer.create(this, R.raw.a1);
  if (created != null) {
    mp.release();
    mp = created;
  }
  mp.prepare();
                          
} catch (IllegalArgumentException e) {
} catch (IllegalStateException e) {
} catch (IOException e) {
  System.out.println("exception : "+e);
}
mp.start();
}

// stopService ends the playing too
@Override
public void onDestroy() {
mp.release();
super.onDestroy();
}
}
