/*
 * Starts GimbalService whenever any broadcast reaches this receiver, without checking the intent's
 * action or extras.
 */
package com.dradetia.gb.gimbal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartBroadcastReceiver
    extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    context.startService(new Intent(context, GimbalService.class));
  }
}
