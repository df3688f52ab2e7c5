/*
 * Bundles the socket, context, message text and a screen tag for one SendMessage task.
 */
package org.zalvario.games.backgammon;

import android.content.Context;

import java.net.Socket;

public class SocketData 
{
  Context ctx;
  Socket sock;
  String message;
  
  int activeActivity;
}
