/*
 * Wraps the system Vibrator looked up from the activity it is given. vibrate() runs for 100 ms,
 * vibrate(ms) runs for the given time, and the pattern form repeats from the given index, or plays
 * once when repeat is -1. The two single-duration calls do nothing when no vibrator service was
 * returned.
 */
package com.brirovik.hundredwarrior;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayerActivity;

@SuppressLint("NewApi")
public class Vibration {
 private Vibrator vibrator;
 
 public Vibration(UnityPlayerActivity activity){
  this.vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
 }
 
 public void vibrate(){
  if(this.vibrator != null) this.vibrator.vibrate(100);
 }
 
 public void vibrate(long milliseconds){
  if(this.vibrator != null) this.vibrator.vibrate(milliseconds);
 }
 
 public void vibrate(long[] pattern, int repeat){  
  this.vibrator.vibrate(pattern, repeat);
 }
 
 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
 public boolean hasVibrator(){
  return this.vibrator.hasVibrator();
 }
 
 public void cancel(){
  this.vibrator.cancel();
 }
}
