/*
 * Creates the game canvas, shows it and starts a thread that calls the canvas's run method over
 * and over until running is cleared, then reports the MIDlet destroyed. Pausing in canvas state 4
 * releases the car's four direction keys, stops the session and moves to menu 4 in state 23.
 */
package com.raldania.monsterjam;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet implements Runnable{
	private GameCanvas canvas;

	private Thread thread;

	public GameMIDlet() {
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		thread = new Thread(this);
		thread.start();
	}

	public void startApp() {
	}

	public void pauseApp() {
		if (canvas != null) {
			if (canvas.state == 4) {
				canvas.car.keyLeft = false;
				canvas.car.keyRight = false;
				canvas.car.keyUp = false;
				canvas.car.keyDown = false;
				canvas.session.stop();
				canvas.renderer.playSound(10);
				canvas.renderer.playSound(9);
				canvas.setMenu(4);
				canvas.cursor = 0;
				canvas.state = 23;
			}
			if (canvas.state == 6) {
				canvas.setMenu(1);
			}
			// Also runs right after the state-4 branch, because that branch leaves the state at
			// 23.
			if (canvas.state == 23) {
				canvas.setMenu(4);
			}
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public void run() {
		running = true;
		while (running) {
			canvas.run();
		}
		notifyDestroyed();
	}
	
	public boolean running;
}
