package com.talvivex.qmdv11;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/*==========================================================================
 * The serial (SPP) link to the QMD device: one thread connects, one thread reads the
 * device's lines while connected. Every state change and every line goes to Connect's handler.
 */

public class QMDBluetoothSerialService {

	private static final String LOG_TAG = "QMDAndroid";

	// The serial port profile
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// States, as Connect reads them
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public QMDBluetoothSerialService(Context context, Handler handler) {
		mHandler = handler;
		mState = STATE_NONE;
	}

	private synchronized void setState(int state) {
		mState = state;
		// This is sent under the lock, so the handler sees state changes in the order they were
		// set. arg1 carries the new state.
		mHandler.obtainMessage(Connect.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any connect or connected work and leaves the service idle, ready to connect.
	 */
	public synchronized void start() {
		// Same as stop(): both threads are cancelled and STATE_NONE is reported.
		stop();
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	public synchronized void connect(BluetoothDevice device) {
		// Clearing the old threads first makes their identity checks fail, so a connect or link
		// being replaced reports nothing.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Writes to the connected device; nothing when not connected.
	 */
	public void write(byte[] out) {
		ConnectedThread connected;
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// hold up stop() or connect(). A link closed in the meantime only logs an IOException.
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			connected = mConnectedThread;
		}
		connected.write(out);
	}

	/**
	 * Callers hold the lock.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
		if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// The socket now belongs to the connected thread. Clearing this field keeps a later
		// cancelThreads() from closing it through the connect thread's cancel().
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// Sent before STATE_CONNECTED, so the handler has the name when it sees the new state.
		send(Connect.MESSAGE_DEVICE_NAME, Connect.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	private void send(int what, String key, String text) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				// Blocks until connected. A cancel() from another thread closes the socket and
				// ends this with an IOException.
				mSocket.connect();
			} catch (IOException e) {
				Log.e(LOG_TAG, "unable to connect", e);
				cancel();
				synchronized (QMDBluetoothSerialService.this) {
					// A connect that was dropped by stop() or a new connect reports nothing.
					if (mConnectThread != this) return;
					mConnectThread = null;
					send(Connect.MESSAGE_UNABLE_CONNECT, Connect.TOAST, "Unable to connect device");
					setState(STATE_NONE);
				}
				return;
			}
			synchronized (QMDBluetoothSerialService.this) {
				// If the service was stopped or replaced while connecting, the new socket is
				// closed, not handed on.
				if (mConnectThread != this) {cancel(); return;}
				connected(mSocket, mDevice);
			}
		}

		void cancel() {
			try {
				if (mSocket != null) mSocket.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "close of connect socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(LOG_TAG, "socket streams not available", e);
			}
		}

		/**
		 * Each line the device sends, ended by \n, goes to the handler as one MESSAGE_READ; a \r
		 * before the \n is dropped.
		 */
		public void run() {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			try {
				int b;
				// Ends on -1 or, when cancel() closes the socket, on an IOException. Bytes after
				// the last \n are dropped.
				while ((b = mInStream.read()) != -1) {
					if (b == '\n') {
						byte[] bytes = line.toByteArray();
						int length = bytes.length;
						if (length > 0 && bytes[length - 1] == '\r') length--;
						// The whole array goes out with the line's length in arg1, so readers must
						// use arg1. For example, "1,2\r\n" gives 4 bytes and arg1 of 3.
						mHandler.obtainMessage(Connect.MESSAGE_READ, length, -1, bytes).sendToTarget();
						// toByteArray() copied the bytes, so clearing the buffer leaves the array
						// already sent intact.
						line.reset();
					} else {
						line.write(b);
					}
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "disconnected", e);
			}
			synchronized (QMDBluetoothSerialService.this) {
				// A disconnect the app asked for is not a lost link.
				if (mConnectedThread != this) return;
				mConnectedThread = null;
				send(Connect.MESSAGE_CONNECTION_LOST, Connect.TOAST, "Device connection was lost");
				setState(STATE_NONE);
			}
		}

		void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
			} catch (IOException e) {
				Log.e(LOG_TAG, "exception during write", e);
			}
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "close of connected socket failed", e);
			}
		}
	}
}
