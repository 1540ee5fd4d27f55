/*
 * Bluetooth RFCOMM worker thread that runs in one of two modes for a BluetoothService. Connect
 * mode, built from a device, creates an insecure socket and sets the service to CONNECTING. Its
 * run() connects, then passes the socket to service.connected. Connected mode, built from that
 * socket, takes its streams and sets the service to CONNECTED. Its run() reads in a loop and posts
 * each chunk to the service handler. In either mode a failure sends a handler message, sets the
 * service to DISCONNECTED and calls start() on it.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SocketThread extends Thread {

   /**
    * Null in connect mode when socket creation failed.
    */
   public final BluetoothSocket socket;

   // Connect mode: the device and the socket type name; connected mode: the streams
   public final Object inputStream;
   public final Object outputStream;
   /**
    * 0 for connect mode, set by the device constructor; 1 for connected mode, set by the socket
    * constructor. Selects the branch in both cancel() and run().
    */
   public final byte socketType;
   public final BluetoothService service;

   /**
    * Creation failure is only logged and leaves the socket null, and run() turns that into a
    * connection failure. The service is marked CONNECTING when the object is built, before the
    * thread starts.
    */
   public SocketThread(BluetoothService service, BluetoothDevice device) {
      super();
      this.socketType=0;
      this.service = service;
      this.inputStream = device;
      this.outputStream = "Insecure";

      BluetoothSocket createdSocket;
      try {
         createdSocket = device.createInsecureRfcommSocketToServiceRecord(service.uuid);
      } catch (IOException e) {
         Log.e("k9", "Socket Type: " + (String)this.outputStream + "create() failed", (Throwable)e);
         createdSocket = null;
      }

      this.socket = createdSocket;
      service.state = ConnectionState.CONNECTING;
   }

   /**
    * Connect mode closes only the socket. Closing it aborts a blocking connect(), so run() takes
    * its failure path.
    */
   public final void cancel() {
      BluetoothSocket socket = this.socket;
      switch (socketType){
         case 0:
         try {
            if (socket != null) {
               socket.close();
            }
         } catch (IOException e) {
            Log.e("k9", "close() of connect " + (String) this.outputStream + " socket failed", (Throwable) e);
         }
         break;
         // Connected mode closes both streams and then the socket. Each close has its own try, so
         // one failure does not skip the rest.
         default:

            if (this.inputStream != null) {
               try {
                  ((InputStream)this.inputStream).close();
               } catch (IOException e) {
                  Log.e("k9", "close() of input stream failed", (Throwable)e);
               }
            }

            if (this.outputStream != null) {
               try {
                  ((OutputStream)this.outputStream).close();
               } catch (IOException e) {
                  Log.e("k9", "close() of output stream failed", (Throwable)e);
               }
            }

            if (socket != null) {
               try {
                  socket.close();
               } catch (IOException e) {
                  Log.e("k9", "close() of connect socket failed", (Throwable)e);
               }
            }
            break;
      }


   }

   @Override
   public final void run() {
      byte b = socketType;
      switch (b){
         case 0:
            String typeName = (String) this.outputStream;
            Log.i("k9", "BEGIN mConnectThread SocketType:" + typeName);
            this.setName("ConnectThread" + typeName);
            BluetoothService connectService = this.service;
            BluetoothAdapter adapter = connectService.adapter;
            // An active discovery slows down connection attempts, so it is stopped first.
            adapter.cancelDiscovery();
            try {
               BluetoothSocket connectSocket = this.socket;
               // A null socket from the constructor is thrown as an IOException so that it takes
               // the same failure path as a failed connect().
               if(connectSocket == null){
                  throw new IOException("socket not created");
               }
               connectSocket.connect();
            } catch (IOException e) {
               try {
                  if (this.socket != null) {
                     this.socket.close();
                  }
               } catch (IOException closeError) {
                  Log.e("k9", "unable to close() " + (String)this.outputStream + " socket during connection failure", (Throwable)closeError);
               }

               BluetoothService failedService = this.service;
               Handler failedHandler = failedService.handler;
               // Sends message 6 before the state is reset and the service restarted.
               failedHandler.sendMessage(failedHandler.obtainMessage(6));
               failedService.state = ConnectionState.DISCONNECTED;
               failedService.start();
               return;
            }

            BluetoothService owner = this.service;
            // Cleared under the service's monitor before connected() is called, so the service no
            // longer holds this finished thread as connectThread.
            synchronized(owner){
               owner.connectThread = null;
            }

            connectService = this.service;
            // The device stored in inputStream and the type name in outputStream are handed over
            // with the connected socket.
            connectService.connected(this.socket, (BluetoothDevice) this.inputStream, typeName);
            break;

         default:
            BluetoothService connectedService = this.service;
         Log.i("k9", "BEGIN mConnectedThread");
         // One buffer is reused for every read.
         byte[] buffer = new byte[1024];

         while(true) {
            // The loop exits without sending a message once the service state is no longer
            // CONNECTED.
            if (connectedService.state != ConnectionState.CONNECTED) {
               return;
            }

            try {
               int read = ((InputStream)this.inputStream).read(buffer);
               // A return of -1 means end of stream. It is thrown as an IOException so that it
               // goes through the disconnect path.
               if (read < 0) {
                  throw new IOException("stream closed");
               }
               // The bytes are copied to an exact-length array because the next read overwrites
               // buffer. A 20-byte read posts message 2 with arg1 = 20, arg2 = -1 and a 20-byte
               // chunk.
               byte[] chunk = new byte[read];
               System.arraycopy(buffer, 0, chunk, 0, read);
               connectedService.handler.obtainMessage(2, read, -1, chunk).sendToTarget();
            } catch (IOException e) {
               StringBuilder message = new StringBuilder();
               message.append("disconnected");
               Log.i("k9", message.toString(), (Throwable)e);
               Handler lostHandler = connectedService.handler;
               // Sends message 5, then resets the state and restarts the service.
               lostHandler.sendMessage(lostHandler.obtainMessage(5));
               connectedService.state = ConnectionState.DISCONNECTED;
               connectedService.start();
               return;
            }
         }
      }
   }


   /**
    * A failure to get the streams is only logged and leaves them null, and the output stream is
    * skipped when the input stream fails. The state is set to CONNECTED in any case, which is the
    * condition run() loops on.
    */
   public SocketThread(BluetoothService service, BluetoothSocket socket, String socketTypeName) {
      super();
      this.socketType=1;
      this.service = service;
      Log.d("k9", "create ConnectedThread: " + socketTypeName);
      this.socket = socket;
      OutputStream tmpOut = null;
      InputStream tmpIn = null;

      try {
         tmpIn = socket.getInputStream();
         tmpOut = socket.getOutputStream();
      } catch (IOException e) {
         Log.e("k9", "temp sockets not created", (Throwable)e);
      }

      this.inputStream = tmpIn;
      this.outputStream = tmpOut;
      service.state = ConnectionState.CONNECTED;
   }
}
