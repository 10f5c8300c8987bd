/*
 * Runs a local TCP proxy listener as an Android foreground service. onStartCommand reads the port
 * from the start intent, posts an ongoing notification that opens the tethering screen, then
 * starts the listener from a separate thread. The listener is an inner daemon thread that accepts
 * connections and passes each one to ProxyClientHandler. startServer and stopServer synchronize on
 * the service and share serverThread, the stopped flag and the static running flag. Once a stop
 * has run, later starts do nothing.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.privatesocialv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ChannelFactory;
import unnamed.DrawableIds;
import unnamed.OreoHelper;
import unnamed.ProxyClientHandler;
import unnamed.StringDecoder;

public class ProxyService extends Service {
	public static boolean running=false;
    public int port;
	public ProxySocketServer serverThread;
	public final String tag= StringDecoder.decode("","");

	// Start and stop are run on threads of their own; a stop that comes first leaves the server unmade
	public boolean stopped;

	/**
	 * Replaces any earlier listener: interrupting the old thread closes its socket, so the new one
	 * can bind the same port.
	 */
	public final synchronized void startServer() {
		if(stopped) return;
		if(serverThread!=null) serverThread.interrupt();
		serverThread=new ProxySocketServer(this.port);
		serverThread.setDaemon(true);	
        serverThread.start();
		running=true;
	}
	/**
	 * Sets stopped before interrupting, so a startServer waiting on the lock returns without
	 * making a server; nothing clears stopped, so this instance stays stopped.
	 */
	public final synchronized void stopServer(){
		stopped=true;
		running=false;
		if(serverThread!=null) serverThread.interrupt();
	}

	@Override
	public IBinder onBind(Intent intent) {
		StringDecoder.decode("","");
		return null;
	}

	@Override
    public void onCreate() {
        super.onCreate();
	}

	@Override
    public void onDestroy() {
		// The stop thread may not have run yet when onDestroy returns, so running is also cleared
		// here at once.
		new Thread(()->{stopServer();}).start();
		running=false;
        super.onDestroy();
		StringDecoder.decode("","");
    }

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
        this.port=startIntent==null?8080:startIntent.getIntExtra(StringDecoder.decode("",""),8080);//Default to 8080 if unavailable (a sticky restart has no intent)
		//Notification
		Intent intent=new Intent(this, wifiTethering.class);
				// From Android 12 (S) a PendingIntent must state its mutability; older versions
				// get no flags.
				PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent,Build.VERSION.SDK_INT>=Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE:0);
				NotificationManager notificationManager=null;
				// Channels exist only from Android 8 (O); the channel id is the package name, the
				// same id the builder below uses.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
					OreoHelper.prepare();
					String channelID=this.getPackageName();
					String channelName=StringDecoder.decode("","");
					NotificationChannel channel=ChannelFactory.create(channelID, channelName, NotificationManager.IMPORTANCE_NONE);
					channel.setLightColor(Color.BLUE);
					channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
					notificationManager =(NotificationManager)getSystemService(StringDecoder.decode("",""));
					notificationManager.createNotificationChannel(channel);
				}
				Notification notification=new NotificationCompat.Builder(this,this.getPackageName())
				.setOngoing(true)
					.setSmallIcon(DrawableIds.notificationIcon)
					.setContentTitle(StringDecoder.decode("",""))
					.setContentText(StringDecoder.decode("","")).setContentIntent(pendingIntent)
					.build();
				// Going to the foreground with notification id 1 happens before the listener
				// starts.
				startForeground(1, notification);
                new Thread(()->{startServer();}).start();
				// The default result asks the system to restart the service after it is killed,
				// with a null intent, hence the 8080 fallback above.
				return super.onStartCommand(startIntent, flags, startId);
	}

	public class ProxySocketServer extends Thread
	{
		public final int port;
		/**
		 * Set by run() on the server thread but read by interrupt() from the start or stop thread,
		 * hence volatile.
		 */
		private volatile ServerSocket serverSocket;
		public ProxySocketServer(int port)
		{
			this.port=port;
		}

		// Closing the socket releases the port and unblocks accept()
		@Override
		public void interrupt()
		{
			super.interrupt();
			ServerSocket socket=serverSocket;
			if(socket!=null)
			{
				try {socket.close();}
				catch(IOException e) {e.printStackTrace();}
			}
		}

		@Override
		public void run()
		{
			try
			{
				serverSocket=new ServerSocket(this.port);
				// The check clears the interrupt flag; the loop mostly ends when a closed socket
				// makes accept() throw.
				while(!Thread.interrupted())
				{
					Socket client=serverSocket.accept();
					System.out.println(StringDecoder.decode("",""));
					// Each client gets its own thread so accept() is not held up; nothing here
					// keeps or stops these handlers.
					new ProxyClientHandler(client).start();
				}
			}
			// when the newest server ends (a port in use, a stop), the proxy is no longer running
			catch(IOException e) {e.printStackTrace(); synchronized(ProxyService.this) {if(serverThread==this) running=false;}}
			// a stop that came before the socket was made ends the loop at once: the socket is closed here
			finally
			{
				try {if(serverSocket!=null) serverSocket.close();}
				catch(IOException e) {e.printStackTrace();}
			}
		}		
	}
}
