/*
 * Starts a Bluetooth connection to a chosen device through the inherited connection, which must be
 * a BluetoothService. For a device whose name begins with PCS-REVII, it first wraps that
 * connection in an EngineMessageQueue, stores it as the LED queue and hands it the controller's
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.talviro.util.Optional;

import java.util.UUID;

public final class BluetoothDeviceConnector extends LedBoardController {
   /**
    * Standard Bluetooth Serial Port Profile service UUID.
    */
   public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

   @Override
   public final boolean connectDevice(Activity activity, BluetoothDevice device) {
      BluetoothService service = (BluetoothService)this.connection;
      // A null connection returns false with nothing changed. The queue is set up before connect
      // is called, so it already exists when connecting starts.
      if (service != null) {
         // boards named PCS-REVII get their own message queue
         if (device.getName() != null && device.getName().startsWith("PCS-REVII")) {
            EngineMessageQueue queue = new EngineMessageQueue(this.connection);
            this.ledQueue = new Optional<>(queue);
            ((EngineMessageQueue)this.ledQueue.get()).listener = this.listener;
         }

         service.connect(device.getAddress());
         return true;
      } else {
         return false;
      }
   }

   public BluetoothDeviceConnector(ByteSink connectionListener, ChessLinkHandler settings, BoardEventListener moveHandler, boolean flag, ChessLogger callback) {
      super(connectionListener, settings, moveHandler, flag, callback);
   }
}
